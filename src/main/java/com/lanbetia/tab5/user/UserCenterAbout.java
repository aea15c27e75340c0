/*
 * About screen that shows the installed version name, together with the constant site address and
 * company text.
 */
package com.lanbetia.tab5.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.lanbetia.main.R;

/**
 * 个人中心 -- 关于
 */

public final class UserCenterAbout extends AActivity {

	String _x_versionname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout._about);

		// "0" is passed as the action id for the back target.
		AppGlobal.getInstance().topBannerLeft(this, "关于我们", "0");

		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, this stays null and the label reads "版本号：null".
			_x_versionname = pkg.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView _versions = (TextView) this
				.findViewById(R.id.about_versions_code);
		if (_versions != null) {

			_versions.setText("版本号：" + _x_versionname);
		}

		TextView tvUrl = (TextView) this.findViewById(R.id.tv_url);
		tvUrl.setText(Constants.IE);

		final TextView tvCompany = (TextView) this.findViewById(R.id.tv_company);
		if (tvCompany != null) {
			tvCompany.setText(Constants.COMPLANY);
		}
	}

}
