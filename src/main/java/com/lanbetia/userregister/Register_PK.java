/*
 * Shows the users that UsersManager holds for the welcome step in a grid; each cell has an avatar
 * loaded through PhotosManager and a nickname. The skip button hands off to AppGlobal.goHome. The
 * anonymous adapter reads the users field directly on every call, so the list is fixed before the
 * grid is attached.
 */
package com.lanbetia.userregister;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeWelcomePkUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页：显示 getWelcomePk 取到的推荐用户（头像、昵称），然后进入首页
 */
public class Register_PK extends AActivity {

	/**
	 * Read once in onCreate and never null after it.
	 */
	List<ModeWelcomePkUser> users;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_pk);
		AppGlobal.getInstance().topBannerLeft(this, "今日推荐", "0");

		users = UsersManager.getInstance().getWelcomePkUsers();
		// A null list becomes an empty one, giving an empty grid instead of a failure in getCount.
		if (users == null)
			users = new ArrayList<ModeWelcomePkUser>();

		GridView _grid = (GridView) findViewById(R.id.gridview);
		_grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return users.size();
			}

			@Override
			public Object getItem(int position) {
				return users.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				// Only a new cell is inflated. A recycled cell already holds both views, which are
				// refilled here for this position, so its old avatar and name are replaced.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.welcome_gridview_item, parent, false);
				ImageView _avatar = (ImageView) view.findViewById(R.id.welcome_pk_imageview_user1);
				PhotosManager.getInstance().displayImage(Util.getImagePath(users.get(position).getAvatar()), _avatar);
				TextView _nickname = (TextView) view.findViewById(R.id.welcome_pk_textview_user1);
				_nickname.setText(users.get(position).getNickname());
				return view;
			}
		});

		Button _home = (Button) findViewById(R.id.welcome_woman_pk_button_skip);
		_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppGlobal.getInstance().goHome(Register_PK.this);
			}
		});
	}
}
