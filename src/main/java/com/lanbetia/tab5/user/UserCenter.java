/*
 * User center screen. onCreate sets the banner and the settings link. onResume first shows the
 * owner profile UsersManager already holds, then fetches fresh data and shows it again only on
 * success. showUser fills the avatar, nickname and visitor count, and rebuilds the guest grid
 * adapter when a visitor list exists.
 */
package com.lanbetia.tab5.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.BaseActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.lanbetia.main.OnGetUserComplete;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUser;

/**
 * 个人中心（Tab 5）：头像、昵称、访客，以及设置入口
 */
public class UserCenter extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_new);
		AppGlobal.getInstance().topBanner(this, getResources().getString(R.string.main_my_info));

		TextView _setting = (TextView) findViewById(R.id.usercenter_textview_item5);
		_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings opens as a separate activity, and onResume refreshes this screen when
				// the user returns.
				startActivity(new Intent(UserCenter.this, UserCenterSetting.class));
			}
		});
	}

	/** Tab 每次显示时：先显示已有的资料，再取最新的（含访客） */
	@Override
	protected void onResume() {
		super.onResume();
		showUser();
		UsersManager.getInstance().getUserData(this, new OnGetUserComplete() {
			@Override
			public void onComplete(boolean isSuccess) {
				if (isSuccess)
					showUser();
			}
		});
	}

	void showUser() {
		ModeUser _user = UsersManager.getInstance().getUserOwner();
		// With no owner yet nothing is drawn, and the fetch in onResume calls this again once data
		// arrives.
		if (_user == null)
			return;
		ImageView _avatar = (ImageView) findViewById(R.id.usercenter_imageview_avatar);
		PhotosManager.getInstance().displayImage(Util.getImagePath(_user.getAvatar()), _avatar);
		TextView _nickname = (TextView) findViewById(R.id.usercenter_textview_nickname);
		_nickname.setText(_user.getNickname());
		TextView _visitors = (TextView) findViewById(R.id.usercenter_textview_visitors);
		// Example: 12 total visitors gives "最近访客（12）".
		_visitors.setText("最近访客（" + _user.getTotal_visitors() + "）");
		// Without a visitor list, the grid keeps whatever adapter it had before.
		if (_user.getVisitors() != null) {
			GridView _guest = (GridView) findViewById(R.id.usercenter_gridview_guest);
			// A new adapter is built on every call from the visitor list, the inflater and the
			// total count.
			_guest.setAdapter(new UserCenterGuestAdapter(_user.getVisitors(), getLayoutInflater(),
					_user.getTotal_visitors()));
		}
	}
}
