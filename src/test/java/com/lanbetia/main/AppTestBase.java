/*
 * Shared harness for the app under Robolectric. It starts the server stub once, resets the stub,
 * the managers' singletons and the Constants flags before each test, and after each test waits
 * until the HTTP client has no pending request. Helpers start activities from launcher intents and
 * from the intents the app recorded, move the main looper's clock, and chain the registration
 * screens to reach MainFrame. A test usually calls launch, then advance or waitFor to let timers
 * and replies land, then follow to move to the next screen.
 */
package com.lanbetia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.app.constants.Constants;
import com.app.util.net.HttpClientUtil;

import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.server.ServerStub;

/** Runs the app under Robolectric against the server stand-in, with the app's static state reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSandboxAuthority.class)
public abstract class AppTestBase {

	private static boolean serverUp;

	@BeforeClass
	public static void startServer() throws Exception {
		if (!serverUp) {
			// The port comes from the "server.port" system property, with 18765 as the default.
			ServerStub.start(Integer.getInteger("server.port", 18765));
			// loopj hands one HttpContext to all its threads. httpclient 4.5's proxy-credentials step reads the
			// connection back from it and may find another request's released one, which fails the request
			// with "Connection has been shut down". No proxy is used here, so that step goes.
			((DefaultHttpClient) HttpClientUtil.getClient().getHttpClient())
					.removeRequestInterceptorByClass(RequestProxyAuthentication.class);
			serverUp = true;
		}
	}

	@Before
	public void resetState() throws Exception {
		// Every test starts from the stub's reset state.
		ServerStub.reset();
		// AsyncTasks run their background part at once, so no onPostExecute lands in the next test
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clearing these singleton fields keeps the next test from reaching the instances that the
		// previous test built.
		for (String c : new String[] { "com.app.main.manager.UsersManager", "com.app.main.manager.HeaderManager",
				"com.app.main.manager.AppManager", "com.app.main.manager.AppGlobal",
				"com.app.main.manager.BaiduMapManager" })
			clearStatics(Class.forName(c));
		// Constants holds mutable statics that the app and tests change during a run. Each one is
		// set back to a fixed value here.
		Constants.ResetIP("");
		Constants.isRegister = false;
		Constants.ISAUTOINSTALL = true;
		Constants.isRefresh = true;
		Constants.isAvateDialogShow = false;
		Constants.CALL_COUNT = 0;
		Constants.current_badge_num = 0;
		Constants.badgeMail = null;
	}

	/** Lets the replies that this test's requests still await land before the next test resets the state. */
	@After
	public void awaitReplies() {
		waitFor(AppTestBase::answered);
	}

	/** Sets the static singleton fields of a class back to null. */
	protected static void clearStatics(Class<?> c) throws Exception {
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			// Only non-final static fields whose declared type is exactly this class are cleared,
			// such as a field of type UsersManager inside UsersManager. Static fields of other
			// types, and finals, keep their values.
			if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getType() == c) {
				// Lets private fields be written too.
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activity that the manifest names as MAIN/LAUNCHER, started the way Android starts it. */
	protected static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		// Takes the first activity that answers MAIN/LAUNCHER in the app's own package. If none
		// answers, get(0) throws.
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return start(cls, main);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup drives the activity through create, start, post-create, resume and becoming
		// visible, so it is resumed on return.
		return c.setup().get();
	}

	/** Starts the activity that {@code from} asked Android to start last, as Android would. */
	protected static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// followed at most once. The application's queue is checked second, for starts made
		// through the application context.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = shadowOf(app()).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity was started from " + from);
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return start(cls, next);
	}

	/** Runs the main looper's due tasks and waits (for replies from other threads) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// The 10 s limit is wall-clock time because replies come from real threads. idle runs only
		// tasks already due on the paused looper and does not move its clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs whatever the arrival posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether every request sent so far has its reply (whose callback then waits on the main looper). */
	protected static boolean answered() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpClientUtil.getClient().getThreadPool();
		// ThreadPoolExecutor reports both counts as approximate. When they are equal, for example
		// 5 done of 5, no task is queued or running.
		return pool.getCompletedTaskCount() == pool.getTaskCount();
	}

	/** Lets the app's timers (Handler.postDelayed) run. */
	protected static void advance(long ms) {
		// Moves the paused main looper's clock forward by ms and runs every task that falls due,
		// so postDelayed timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A new user's way in: the splash, then Register, then "man" or "woman"; returns the screen that opens. */
	protected static Activity registerFromStart(boolean man) throws Exception {
		Activity splash = launch();
		// Two seconds cover the splash's delayed start of the next screen.
		advance(2000);
		Activity register = follow(splash);
		register.findViewById(man ? R.id.register_man : R.id.register_woman).performClick();
		// peekNextStartedActivity leaves the intent in place, so follow can still take it once the
		// click's work has started the screen.
		waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
		return follow(register);
	}

	/** Taps MainFrame's tab i and returns its screen. */
	protected static Activity tab(MainFrame home, int i) {
		((ViewGroup) home.findViewById(R.id.main_tab)).getChildAt(i).performClick();
		// Tab screens live in MainFrame's LocalActivityManager, so its current activity is the tab
		// just clicked.
		return home.getLocalActivityManager().getCurrentActivity();
	}

	/** Registers from the start and goes on through the questions and the welcome users to MainFrame. */
	protected static MainFrame home(boolean man) throws Exception {
		Activity question = registerFromStart(man);
		// RegisterQuestion's button leads to Register_PK, whose skip button leads to MainFrame.
		// Each hop is taken with follow.
		question.findViewById(R.id.registerbutton).performClick();
		Activity pk = follow(question);
		pk.findViewById(R.id.welcome_woman_pk_button_skip).performClick();
		MainFrame home = (MainFrame) follow(pk);
		waitFor(AppTestBase::answered); // the messages tab's first page among them
		return home;
	}
}
