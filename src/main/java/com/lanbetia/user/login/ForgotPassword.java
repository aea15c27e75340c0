/*
 * Sends the typed login name to the server's forgot-password call and shows the reply as a toast.
 * On any success status the body is parsed as ModeError JSON and its error_reason is shown as is,
 * whatever it says. A failed request shows a fixed busy message instead. Each tap sends a new
 * request.
 */
package com.lanbetia.user.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeError;

import org.apache.http.Header;

/**
 * 忘记密码：把用户名发给服务器，显示服务器的答复
 */
public class ForgotPassword extends AActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_forgotpassword);
		AppGlobal.getInstance().topBannerLeft(this, "忘记密码", "0");

		final EditText _username = (EditText) findViewById(R.id.edittext_username);
		Button _submit = (Button) findViewById(R.id.btn_regist_submit);
		_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				// The name is sent as typed, even when it is empty.
				params.put("login_name", _username.getText().toString());
				HttpClientUtil.forgotPassword(params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// The body is turned into a String with the platform's default charset
						// before Gson parses it.
						ModeError result = new Gson().fromJson(new String(responseBody), ModeError.class);
						Show.ToastMakeText(ForgotPassword.this, result.getError_reason());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						Show.ToastMakeText(ForgotPassword.this, "服务器繁忙，请稍后再试！");
					}
				});
			}
		});
	}
}
