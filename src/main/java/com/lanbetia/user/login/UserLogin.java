/*
 * Shows a login screen that prefills the last stored login, lets the user pick a stored account
 * from a drop-down list, and posts the entered name and password with Volley. onClick copies the
 * two fields into suid and spassword, and the request's getParams reads them when Volley builds
 * the body, so they must be set before userLogining runs. The success listener parses the reply
 * into a ModeUser. A negative error code shows the server's reason; otherwise the user becomes the
 * owner, is handed to the application's login store, and the app goes home. Every request carries
 * LOGINTAG, so onStop can cancel it and onRestart can resend it while the progress dialog is still
 * up.
 */
package com.lanbetia.user.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.BaseActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.MyVolley;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserLogined;
import com.lanbetia.userregister.Register;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.message.BasicNameValuePair;

public class UserLogin extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag shared by every login request. onStop cancels by this tag, so a login request without it
	 * would still deliver its callbacks after the activity stops.
	 */
	private static String LOGINTAG = "login";
	private PopupWindow popupWindow;

	private ImageView  _show;
	private EditText userName;
	private EditText password;
	private TextView forgot;
	private Button _login;
	private Button _register;
	private CheckBox _checkbox_autologin;
	private CheckBox _checkbox_rememberpassword;

	/**
	 * Progress dialog for the request in flight. Both listeners dismiss it, and onRestart reads
	 * its showing state to tell that a login was cut off by onStop.
	 */
	ProgressDialog dialog;
	/**
	 * Last reply parsed by setResultText; nothing else assigns it.
	 */
	ModeUser user = null;
	private boolean logined = false;
	private boolean loginedError = false;
	int timerCount = 0;
	Timer timer = null;

	 /**
	  * Field values captured when the login button is clicked. getParams reads these rather than
	  * the EditTexts, so edits made after the click do not change a request that is already
	  * queued.
	  */
	 String suid = "";
	 String spassword = "";

	@Override
	public void onStop() {
		// Dropping tagged requests here keeps their listeners from touching this activity while it
		// is stopped. The dialog is deliberately left showing, because onRestart uses it as the
		// signal to resend.
		RequestQueue queue = MyVolley.getRequestQueue();
		queue.cancelAll(LOGINTAG);
		super.onStop();
	}

	/** A login that onStop cancelled is sent again on return. */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (dialog != null && dialog.isShowing())
			userLogining();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Constants. IsFirstLogin =true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		topBanner();
		// Only the last element of this list is used for the prefill. A null or empty list leaves
		// both fields blank.
		List<ModeUserLogined> Loginedlist = MainApplication.getInstance().getDataMagager()
				.selectLogined();

		// Must run before the prefill below, because it binds userName and password; without it
		// the null checks would skip the prefill silently.
		initView();



		if (Loginedlist != null && Loginedlist.size() != 0) {
			ModeUserLogined loginuser = Loginedlist.get(Loginedlist.size() - 1);
			if (userName != null) {
				userName.setText(loginuser.getUid());
			}

			if (password != null) {
				password.setText(loginuser.getPassword());
			}
		}

	}

	private void initView(){
		_show=(ImageView ) findViewById(R.id.button_userlogin_showusers);
		userName=(EditText)findViewById(R.id.edittext_username);
		password=(EditText)findViewById(R.id.edittext_password);
		_login =(Button)findViewById(R.id.userlogin_button_login);
		_register=(Button)findViewById(R.id.userlogin_button_register);
		forgot=(TextView)findViewById(R.id.userlogin_textview_forgotpassword);


		_show.setOnClickListener(this);
		_login.setOnClickListener( this );
		_register.setOnClickListener(this);
		forgot.setOnClickListener(this);
	}


	private void userLogining() {
		// A resend from onRestart finds the old dialog still showing. Dismissing it first avoids
		// stacking two dialogs and losing the reference to the first.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		dialog = ProgressDialog.show(UserLogin.this, null, "正在登陆中...",
				true);
		RequestQueue queue = MyVolley.getRequestQueue();
		queue.start();
		StringRequest myReq = new StringRequest(Method.POST,
				Constants.FixIP(Constants.API_USERLOGIN),
				createMyReqSuccessListener(), createMyReqErrorListener()) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				for (BasicNameValuePair vp : HeaderManager.getInstance()
						.getHeaders()) {
					headers.put(vp.getName(), vp.getValue());
				}
				return headers;
			}

			// A null field is left out of the body rather than sent empty. onClick only starts a
			// request when both strings are non-empty, so both keys are normally present.
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (suid != null) {
					params.put("login_name", suid);
				}
				if (spassword != null) {
					params.put("password", spassword);
				}
				return params;
			}
		};
		myReq.setTag(LOGINTAG);

		queue.add(myReq);
	}

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				dialog.dismiss();

				setResultText(response);
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Show.showMessages(UserLogin.this, "当前网络繁忙，请稍后重试");
			}
		};
	}

	private void setResultText(String result) {
		try {
			Gson gson = new Gson();
			user = gson.fromJson(result, ModeUser.class);

			// A negative error code means the server refused the login, and its reason text is
			// shown. Zero or above counts as success.
			if (user.getError() < 0) {
				loginedError = true;
				Show.ToastMakeText(UserLogin.this, "" + user.getError_reason(), true);
			} else {
				Show.ToastMakeText(UserLogin.this, "登陆成功");
				loginedError = false;
				logined = true;
				// The typed password is put on the parsed user before it is stored as owner and
				// passed to createUserLogin, so those receive the credentials that were actually
				// used.
				user.setPassword(spassword);
				UsersManager.getInstance().setUserOwner(user);
				MainApplication.getInstance().createUserLogin(user);

				BaiduMapManager.getInstance().startMap();

				AppGlobal.getInstance().goHome(UserLogin.this);

			}
		} catch (JsonSyntaxException ex) {
			Show.showMessages(UserLogin.this, "当前网络繁忙，请稍后重试");
		} catch (JsonParseException ex) {
			Show.showMessages(UserLogin.this, "当前网络繁忙，请稍后重试");
		} catch (Exception ex) {
			Show.showMessages(UserLogin.this, "当前网络繁忙，请稍后重试");
		}
	}


	// 设置用户名密码。
	private void setUserNamePassword(String userNames, String passwords) {
		userName.setText(userNames);
		password.setText(passwords);
	}

	private void topBanner() {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);

		if (left != null) {
			left.setVisibility(View.INVISIBLE);
		}

		if (right != null) {
			right.setVisibility(View.INVISIBLE);
		}

		TextView title = (TextView) findViewById(R.id.top_center);

		if (title != null) {
			title.setText("登陆");
		}
	}

	void initPop() {
		// Built lazily on the first list-button click rather than in onCreate, because
		// userName.getWidth() is 0 before layout and the popup takes its width from that field.
		List<ModeUser> list = MainApplication.getInstance().getDataMagager()
				.selectUser();
		// A null or empty stored-user list becomes an empty list, so the adapter reports a count
		// of 0 instead of failing on null.
		if (list == null || list.size() == 0) {
			list = new LinkedList<ModeUser>();
		}
		adapter = new ItemAdapter(list);
		// 一个自定义的布局，作为显示的内容
		View contentView = View.inflate(UserLogin.this,
				R.layout.pop_user_acount, null);
		ListView listView = (ListView) contentView
				.findViewById(R.id.listview_userlogin_users);
		listView.setAdapter(adapter);

		popupWindow = new PopupWindow(contentView, userName.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

	};

	/**
	 * Popup visibility is tracked here by hand. Row clicks also reset it, so the next list-button
	 * press shows the popup rather than trying to dismiss it.
	 */
	boolean popupShowing = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userlogin_button_login:
			suid = userName.getText().toString();
			spassword = password.getText().toString();
			// Example: name "a" with an empty password gives the empty-field toast and sends
			// nothing. A request is only sent when both are non-empty and a network is available.
			if (suid.length() != 0 && spassword.length() != 0) {
				if (NetworkUtils.isNetworkAvailable(this)) {
					userLogining();
				} else {
					Show.showFailToast(this, "当前网络未连接，请检查网络");
				}
			} else {
				Show.ToastMakeText(UserLogin.this, "用户名或密码不能为空！", true);
			}

			break;
		case R.id.button_userlogin_showusers:

			// The first click builds the popup and shows it below the name field. Later clicks
			// alternate between dismissing and showing it.
			if (popupWindow != null) {

				if (popupShowing) {
					popupWindow.dismiss();
					popupShowing = false;
					return;
				}
				popupWindow.showAsDropDown(userName);
				popupShowing = true;
			} else {
				initPop();
				popupWindow.showAsDropDown(userName);
				popupShowing = true;
			}

			break;
		case R.id.userlogin_button_register:
			//  注册
			startActivity(new Intent(UserLogin .this,Register.class));
			break;
		case R.id.userlogin_textview_forgotpassword:
			//  忘记密码
			startActivity(new Intent(UserLogin .this, ForgotPassword.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	ItemAdapter adapter;

	/**
	 * Lists the stored users by uid. Tapping a row closes the popup and copies that user's uid and
	 * password into the two fields.
	 */
	class ItemAdapter extends BaseAdapter {

		List<ModeUser> list;

		public ItemAdapter(List<ModeUser> list) {
			super();
			this.list = list;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = null;
			ViewHolder holder = null;
			// Standard view recycling: a new row is inflated with its holder stored as the tag,
			// and a reused row takes its holder back from the tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.user_login_item,
						parent, false);
				holder = new ViewHolder();

				holder.layout_main = (FrameLayout) view
						.findViewById(R.id.layout_main);
				holder.tv = (TextView) view
						.findViewById(R.id.textview_login_user_uid);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(list.get(position).getUid());

			// The listener is replaced on every bind, so the captured position always matches the
			// row currently shown in this recycled view.
			holder.layout_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != popupWindow) {
						popupWindow.dismiss();
						popupShowing = false;
					}
					ModeUser user = list.get(position);
					setUserNamePassword(user.getUid(), user.getPassword());
				}
			});

			return view;
		}

	}

	private static class ViewHolder {
		FrameLayout layout_main;
		TextView tv;
	}

}
