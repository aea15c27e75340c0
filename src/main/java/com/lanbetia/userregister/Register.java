/*
 * Collects a sex and an age bracket for a new account and registers the device with the server.
 * Each sex button sets sex, reads the spinner's current item into age and calls register. register
 * posts sex, age, device number, IMEI and IMSI through HttpClientUtil and handles the reply in its
 * callback. On success the user is stored if its uid is new, made the current login, the welcome
 * and location steps run, and the flow moves on to RegisterQuestion. A negative error code is
 * handed to the application's errorCode. registerMain builds an equivalent Volley request whose
 * listeners route through setResultText.
 */
package com.lanbetia.userregister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.app.main.manager.AppManager;
import com.app.main.manager.BaiduMapManager;
import com.app.main.manager.HeaderManager;
import com.app.main.manager.Logg;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.NetUtil;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.MyVolley;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeUser;
import com.lanbetia.user.login.UserLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;

public class Register extends BaseActivity{

	ProgressDialog dialog;
	Spinner spinner;

	@Override
	public void onStop() {
		RequestQueue queue = MyVolley.getRequestQueue();
		// Cancels queued Volley requests whose tag is this activity object.
		queue.cancelAll(this);
		super.onStop();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_entry);
		// 记录起始时间
		Constants. Regist_Time = System.currentTimeMillis();
		AppManager.getAppManager().addActivity(this);

		TextView _tipmessage = (TextView) findViewById(R.id.register_tip_messages);
		_tipmessage.setText("");
		// Html.fromHtml turns the tags into spans, so the age word appears bold and red. The empty
		// setText just above is overwritten here.
		String source = "请选择您的" + "<b>" + "<font color='red'>" + "年龄" + "</font>"
				+ "</b>" + " ：";
		_tipmessage.setText(Html.fromHtml(source));

		TextView _agreement = (TextView) findViewById(R.id.register_textview_registrationagreement);
		String agreement = "通过注册，即表示接受" + "<b>" + getResources().getString(R.string.app_name)
				+ "网使用协议" + "</b>" + " ";

		// The agreement link is only wired when the layout has this view. Tapping it opens
		// RegistrationAgreement.
		if (_agreement != null) {
			_agreement.setText(Html.fromHtml(agreement));
			_agreement.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Register.this,
							RegistrationAgreement.class));
				}
			});
		}

		spinner = (Spinner) findViewById(R.id.spinner_age);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.userage,
						android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Preselects index 6 of R.array.userage. The selection listener below does nothing, so the
		// spinner is only read when a sex button is pressed.
		spinner.setSelection(6);
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int pos, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		Button manButton = (Button) findViewById(R.id.register_man);
		manButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button sends sex 1 and the other sends 0. age is read at click time, so the
				// spinner's latest choice is what register sends.
				sex = 1;
				age = (String) spinner.getSelectedItem();
				register();

			}
		});

		Button woman = (Button) findViewById(R.id.register_woman);
		woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = 0;
				age = (String) spinner.getSelectedItem();
				register();
			}
		});

		topBanner();

	}

	/**
	 * Defaults of 0 and "24" stay in place until a sex button overwrites both.
	 */
	int sex = 0;
	String age = "24";

	private void registerMain() {
		// The owner is cleared first, so no earlier user stays set while registration is pending.
		UsersManager.getInstance().setUserOwner(null);
		try {
			RequestQueue queue = MyVolley.getRequestQueue();
			queue.start();

			//			设备信息
			ModeDeviceActive active = MainApplication.getInstance().getDataMagager().getActive();
			if(null != active && null != active.getDevice_no()){
				device_no = active.getDevice_no();
			}

			StringRequest myReq = new StringRequest(Method.POST,
					Constants.FixIP(Constants.API_USERREGISTER),
					createMyReqSuccessListener(), createMyReqErrorListener()) {
				public Map<String, String> getHeaders() {

					List<BasicNameValuePair> list = HeaderManager.getInstance()
							.getHeaders();
					Map<String, String> headers = new HashMap<String, String>();
					for (BasicNameValuePair vp : list) {
						headers.put(vp.getName(), vp.getValue());
					}
					return headers;
				}

				protected Map<String, String> getParams()
						throws AuthFailureError {

					Map<String, String> params = new HashMap<String, String>();

					// device_no is first put as an empty string and then overwritten when the
					// field is non-null, so the key is always present. Example: a null field sends
					// "".
					params.put("device_no", "");

					params.put("sex", "" + sex);
					if (age != null) {
						params.put("age", age);
					}

					if (device_no != null) {
						params.put("device_no", device_no);
					}

					return params;
				}
			};

			queue.add(myReq);

			queue.start();
			// The dialog is assigned after the request is queued. Volley delivers responses on the
			// main thread, so it is set before either listener can run.
			dialog = ProgressDialog.show(Register.this, null, "正在注册中...",
					true);

		} catch (Exception ex) {
			dialog.dismiss();
			Logg.i("", " ex = " + ex.getMessage());
			ex.printStackTrace();
		}

	}

	private boolean success = false;
	private boolean registerSuccess = false;

	private Response.Listener<String> createMyReqSuccessListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logg.i("", "...测试...5");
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
				Logg.i("", "...测试...6" + error.getMessage());
				// After a failure, a connection that is still available points to a server problem
				// and gets the busy message. Otherwise the network check helper runs.
				if (NetUtil.isNetworkAvailable(Register.this)) {
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				} else {
					NetworkUtils.networkCheck(Register.this);
				}

			}
		};
	}

	private void setResultText(String response) {

		Gson gson = new Gson();
		try {
			Log.i("", "...测试...7");

			MainApplication app = (MainApplication) getApplicationContext();
			ModeUser _user = gson.fromJson(response, ModeUser.class);

			// A negative error code is handled by the application's errorCode. Otherwise sex is
			// taken from the local field and put on the parsed user before it is stored.
			if (_user.getError() < 0) {
				app.errorCode(_user, Register.this);
			} else {
				success = true;

				_user.setSex(sex);
				MainApplication.getInstance().getDataMagager()
						.createUser(_user);
				app.createUserLogin(_user);

				UsersManager.getInstance().setPk_register(true);
				UsersManager.getInstance().getWelcomePk();
//				注册成功后启动定位
				BaiduMapManager.getInstance().startMap();

				Logg.i("",
						" 流程 startActivity ( new Intent( main , RegisterQuestion.class ) ) ;");
				Logg.i("", "...测试...8");
				AppManager.getAppManager().startActivity(this,
						RegisterQuestion.class);
			}
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	Timer timer = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer if one was set, so its tasks do not run after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}

	}

	int timerCount;

	/**
	 * Hides the left slot with GONE, sets the title, and turns the right slot into a link back to
	 * UserLogin.
	 */
	private void topBanner() {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);

		if (left != null) {
			left.setVisibility(View.GONE);
		}

		if (center != null) {
			center.setText("注册");
		}

		if (right != null) {
			right.setText("登陆");
			right.setVisibility(View.VISIBLE);

			right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(Register.this, UserLogin.class));
				}
			});

		}
	}

	private TextView showAddress = null;
	private StringBuffer sb = new StringBuffer(256);

	/**
	 * Sent as "-1" unless a stored device record supplies a number. register and registerMain both
	 * refresh it before building their request.
	 */
	String device_no = "-1";

	public void register() {


		ModeDeviceActive active = MainApplication.getInstance().getDataMagager().getActive();
		if(null != active && null != active.getDevice_no()){
			device_no = active.getDevice_no();
		}

		// Shown before the request is sent. onFailure dismisses it, and onSuccess dismisses it
		// both at the start and in finally, so it closes even when parsing throws.
		dialog = ProgressDialog.show(Register.this, null, "正在注册中...",true);
		UsersManager.getInstance().setUserOwner(null);

		RequestParams params = new RequestParams();
		params.put("sex", sex + "");
		if (age != null) {
			params.put("age", age);
		}
		if (device_no != null) {
			params.put("device_no", device_no);
		}

		// Reading the device and subscriber ids needs the phone-state permission, and both can be
		// null, for example when there is no SIM.
		TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String imei = TelephonyMgr.getDeviceId(); // 获取IMEI号
		String imsi = TelephonyMgr.getSubscriberId();

		params.put("imei", imei);
		params.put("imsi", imsi);

		HttpClientUtil.register(params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				try {
					dialog.dismiss();
					MainApplication app = (MainApplication) getApplicationContext();
					ModeUser _user = gson.fromJson(responseString, ModeUser.class);

					if (_user.getError() < 0) {
						app.errorCode(_user, Register.this);
					} else {
						success = true;

						_user.setSex(sex);
						// Creates a stored user only when its uid is not already known, so
						// registering again on the same data does not add a duplicate record.
						if (!MainApplication.getInstance().getDataMagager().queryUser(_user.getUid())) {
							MainApplication.getInstance().getDataMagager().createUser(_user);
						}
						app.createUserLogin(_user);

						UsersManager.getInstance().setPk_register(true);
						UsersManager.getInstance().getWelcomePk();
//				注册成功后启动定位
						BaiduMapManager.getInstance().startMap();

						Logg.i("",
								" 流程 startActivity ( new Intent( main , RegisterQuestion.class ) ) ;");
						Logg.i("", "...测试...8");
						// After the owner is set, the flow moves on to RegisterQuestion through
						// the app manager.
						AppManager.getAppManager().startActivity(Register.this,
								RegisterQuestion.class);
					}
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				} catch (JsonParseException ex) {
					ex.printStackTrace();
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				} catch (Exception ex) {
					ex.printStackTrace();
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				}finally {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
								  Throwable throwable) {
				dialog.dismiss();
				if (NetUtil.isNetworkAvailable(Register.this)) {
					Show.showMessages(Register.this, "服务器繁忙，请稍后重试");
				} else {
					NetworkUtils.networkCheck(Register.this);
				}
			}
		});

	}
}
