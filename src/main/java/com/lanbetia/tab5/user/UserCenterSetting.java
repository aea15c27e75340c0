/*
 * Shows the settings screen with two rows. The update row asks the MainFrame instance for the
 * latest version, and the about row opens UserCenterAbout.
 */
package com.lanbetia.tab5.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.R;

/**
 * 个人中心 -- 设置：检查更新、关于我们
 */
public class UserCenterSetting extends AActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_setting);
		// The banner gets this title and the action id "0", the value the other fixed screens here
		// also pass.
		AppGlobal.getInstance().topBannerLeft(this, "设置", "0");

		findViewById(R.id.setting_layout_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 没有新版本时 MainFrameDataManager 在本页提示“已经是最新版！”
				MainFrame.getInstance().getlastVersion(false);
			}
		});

		findViewById(R.id.setting_layout_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The about page is started on top without finishing this screen, so going back
				// returns here.
				startActivity(new Intent(UserCenterSetting.this, UserCenterAbout.class));
			}
		});
	}
}
