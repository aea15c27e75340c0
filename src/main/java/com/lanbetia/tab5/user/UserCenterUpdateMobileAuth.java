/*
 * Lets the owner type a mobile number and writes it into the owner object held by UsersManager. It
 * then asks UsersManager to send the update and leaves through transferBack with the action id it
 * was opened with.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.R;

/**
 * 手机号码验证：填写手机号，随资料更新提交
 */
public class UserCenterUpdateMobileAuth extends AActivity {

	/**
	 * The action id comes from the "actionid" extra. It stays null when the screen is started
	 * without extras, and that null goes to both the banner and transferBack.
	 */
	String actionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_update_mobileauth);
		if (getIntent().getExtras() != null)
			actionid = getIntent().getExtras().getString("actionid");
		AppGlobal.getInstance().topBannerLeft(this, "手机验证", actionid);

		final EditText mobile = (EditText) findViewById(R.id.usercenter_security_edittext_mobileauth);
		Button ok = (Button) findViewById(R.id.usercenter_security_button_mobileauth);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The number is stored exactly as typed, with no check of format or emptiness.
				// transferBack is called as soon as updateUser returns.
				UsersManager.getInstance().getUserOwner().setMobile(mobile.getText().toString());
				UsersManager.getInstance().updateUser(UserCenterUpdateMobileAuth.this);
				AppGlobal.getInstance().transferBack(UserCenterUpdateMobileAuth.this, actionid);
			}
		});
	}
}
