/*
 * Shows the agreement layout under a banner with its title. Nothing else happens on this screen.
 */
package com.lanbetia.userregister;

import android.os.Bundle;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.lanbetia.main.R;

/**
 * 注册协议（协议文字在布局里）
 */
public class RegistrationAgreement extends AActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_agreement);
		AppGlobal.getInstance().topBannerLeft(this, "使用协议", "0");
	}
}
