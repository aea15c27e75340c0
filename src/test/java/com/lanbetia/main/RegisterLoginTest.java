/*
 * Robolectric tests of the path from the splash screen through registration or login into the app,
 * and of the routes the splash takes when a login is already stored. Each test starts at the
 * splash, uses ServerStub to seed users or to force the next response, and checks both the screens
 * that open and what gets stored: the local database through AppDataManager and the session
 * header. restart() imitates a new process by clearing the singletons' statics and the HTTP
 * headers while keeping the database, so the next launch has only the stored login to go on.
 */
package com.lanbetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.lanbetia.data.AppDataManager;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.user.login.ForgotPassword;
import com.lanbetia.user.login.UserLogin;
import com.lanbetia.userregister.Register;
import com.lanbetia.userregister.RegisterQuestion;
import com.lanbetia.userregister.Register_PK;
import com.lanbetia.userregister.RegistrationAgreement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ServerStub;

/** Registration, login, and Splash's routes for a stored login. */
public class RegisterLoginTest extends AppTestBase {

	private static AppDataManager data() {
		// The app's data manager, which holds stored logins in the database.
		return MainApplication.getInstance().getDataMagager();
	}

	/** A first start: the splash, then Register. */
	private static Register openRegister() throws Exception {
		// Two seconds is enough for the splash's delay to pass, after which follow returns the
		// screen it started.
		Activity splash = launch();
		advance(2000);
		return (Register) follow(splash);
	}

	/** Taps a button that sends a request under a busy dialog, and waits until the answer closes it. */
	private static void tapAndWait(Activity a, int id) {
		// The latest dialog is read right after the click, so it is the busy dialog this request
		// opened; the wait ends when the response hides it.
		a.findViewById(id).performClick();
		Dialog busy = ShadowDialog.getLatestDialog();
		waitFor(() -> !busy.isShowing());
	}

	/** As a new process starts: the app's memory is gone, its database stays. */
	private static void restart() throws Exception {
		// Clearing these four classes' statics drops the in-memory user and session; the headers
		// and the login status are reset as well.
		for (Class<?> c : new Class<?>[] { UsersManager.class, HeaderManager.class, AppManager.class, AppGlobal.class })
			clearStatics(c);
		HttpClientUtil.getClient().removeAllHeaders();
		MainApplication.getInstance().setLoginStatus(null);
	}

	@Test
	public void registerStoresUserAndOpensQuestionsThenWelcomeUsers() throws Exception {
		// Four seeded users give the welcome list something to show after registration.
		ServerStub.seed(4);
		Register register = openRegister();
		Spinner age = register.findViewById(R.id.spinner_age);
		// The age spinner starts at position 6.
		assertEquals(6, age.getSelectedItemPosition());
		register.findViewById(R.id.register_textview_registrationagreement).performClick();
		assertTrue(follow(register) instanceof RegistrationAgreement);
		register.findViewById(R.id.top_right).performClick();
		assertTrue(follow(register) instanceof UserLogin);

		// Registering as a woman stores the new user both on the server and in the local database,
		// and opens the questions screen.
		tapAndWait(register, R.id.register_woman);
		Activity question = follow(register);
		assertTrue(question instanceof RegisterQuestion);
		String uid = UsersManager.getInstance().getUid();
		ServerStub.User u = ServerStub.user(uid);
		assertEquals(0, u.sex);
		// The spinner's selected age is the one the server recorded, as its text starts with that
		// number.
		assertTrue(age.getSelectedItem().toString().startsWith(u.age + ""));
		assertTrue(data().queryUser(uid));
		assertEquals(u.password, data().getLastLogined().getPassword());
		// Exactly one x-sid header, so registration does not add it twice.
		assertEquals(1, HeaderManager.getInstance().getHeaders().stream().filter(h -> h.getName().equals("x-sid")).count());
		assertEquals(3, ((ListView) question.findViewById(R.id.registerlist)).getAdapter().getCount());

		// Waits for the welcome users to load before moving on, or the next screen would have none
		// to show.
		waitFor(() -> UsersManager.getInstance().getWelcomePkUsers() != null);
		question.findViewById(R.id.registerbutton).performClick();
		Activity pk = follow(question);
		assertEquals(2, ((GridView) pk.findViewById(R.id.gridview)).getAdapter().getCount());
		pk.findViewById(R.id.welcome_woman_pk_button_skip).performClick();
		assertTrue(follow(pk) instanceof MainFrame);
	}

	@Test
	public void registerRefusedOrFailedStaysOnRegister() throws Exception {
		Register register = openRegister();
		// A refused registration opens nothing and stores no login.
		ServerStub.answerNext("/user/register", 200, "{\"error\":-1,\"error_reason\":\"设备已停用\"}");
		tapAndWait(register, R.id.register_man);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(data().getLastLogined());

		// A server error also stays on Register, with a busy-server toast.
		ServerStub.answerNext("/user/register", 500, "{}");
		tapAndWait(register, R.id.register_man);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("服务器繁忙，请稍后重试", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void loginWithoutNetworkAtStartThenFromTheForm() throws Exception {
		Register register = openRegister();
		tapAndWait(register, R.id.register_man);
		String uid = UsersManager.getInstance().getUid();
		String sid = UsersManager.getInstance().getSid();
		ServerStub.User u = ServerStub.user(uid);

		restart();
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// No active network: after the stored owner has loaded, the splash sends the user to
		// UserLogin with request code 404.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = launch();
		waitFor(() -> UsersManager.getInstance().getUserOwner() != null);
		advance(2000);
		IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(UserLogin.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(404, next.requestCode);

		shadowOf(cm).setActiveNetworkInfo(net);
		UserLogin login = (UserLogin) start(UserLogin.class, next.intent);
		EditText name = login.findViewById(R.id.edittext_username);
		EditText password = login.findViewById(R.id.edittext_password);
		// The login form is filled in from the stored account.
		assertEquals(uid, name.getText().toString());
		assertEquals(u.password, password.getText().toString());

		// Both fields are checked on the client before anything is sent.
		password.setText("");
		login.findViewById(R.id.userlogin_button_login).performClick();
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		// A wrong password is turned away by the server with an error toast.
		password.setText("0");
		tapAndWait(login, R.id.userlogin_button_login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.button_userlogin_showusers).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		// advance(0) runs the popup's pending layout so that its list has rows to tap.
		advance(0);
		ListView users = pop.getContentView().findViewById(R.id.listview_userlogin_users);
		// Choosing the stored account closes the popup and puts its password back.
		users.getChildAt(0).findViewById(R.id.layout_main).performClick();
		assertFalse(pop.isShowing());
		assertEquals(u.password, password.getText().toString());

		tapAndWait(login, R.id.userlogin_button_login);
		assertTrue(follow(login) instanceof MainFrame);
		// A successful login gets a new session id, and that sid is saved with the stored login.
		assertNotEquals(sid, UsersManager.getInstance().getSid());
		assertEquals(u.sid, data().getLastLogined().getSid());

		login.findViewById(R.id.userlogin_button_register).performClick();
		assertTrue(follow(login) instanceof Register);
		login.findViewById(R.id.userlogin_textview_forgotpassword).performClick();
		Activity forgot = follow(login);
		((EditText) forgot.findViewById(R.id.edittext_username)).setText(u.login_name);
		forgot.findViewById(R.id.btn_regist_submit).performClick();
		assertTrue(forgot instanceof ForgotPassword);
		// The stub account has no bound phone, so password recovery ends in this toast.
		waitFor(() -> "该帐号没有绑定手机，无法找回密码".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void storedLoginRoutesByDayAvatarAndSex() throws Exception {
		// Two seeded users; when the stored sid is used, only one of them comes back as a welcome
		// user.
		ServerStub.seed(2);
		Register register = openRegister();
		tapAndWait(register, R.id.register_woman);
		String uid = UsersManager.getInstance().getUid();

		// first start of the day: welcome users and the owner's data, then Register_PK
		restart();
		Activity splash = launch();
		waitFor(() -> UsersManager.getInstance().getUserOwner() != null && UsersManager.getInstance().getWelcomePkUsers() != null);
		// The stub's login name is the uid with a u in front.
		assertEquals("u" + uid, UsersManager.getInstance().getUserOwner().getLogin_name());
		// asked with the stored sid: only the seeded man, never the owner herself
		assertEquals(1, UsersManager.getInstance().getWelcomePkUsers().size());
		assertEquals("王先生", UsersManager.getInstance().getWelcomePkUsers().get(0).getNickname());
		advance(2000);
		Activity pk = follow(splash);
		assertTrue(pk instanceof Register_PK);
		// The grid shows as many entries as there are loaded welcome users.
		assertEquals(UsersManager.getInstance().getWelcomePkUsers().size(), ((GridView) pk.findViewById(R.id.gridview)).getAdapter().getCount());

		// later start: a woman without an approved avatar goes to UpdateAvatar, with one to MainFrame
		restart();
		splash = launch();
		waitFor(() -> UsersManager.getInstance().getUserOwner() != null);
		advance(2000);
		assertTrue(follow(splash) instanceof UpdateAvatar);

		// Approving the avatar on the server sends the next start to MainFrame.
		ServerStub.user(uid).avatar_auth = 1;
		restart();
		splash = launch();
		waitFor(() -> UsersManager.getInstance().getUserOwner() != null);
		advance(2000);
		assertTrue(follow(splash) instanceof MainFrame);
	}
}
