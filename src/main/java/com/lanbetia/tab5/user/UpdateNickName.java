/*
 * Screen for editing the owner's nickname. On creation it records an "_update_nickname" message
 * status for the uid and pre-fills the edit box. The OK button writes the text into the shared
 * owner object, asks UsersManager to save it and returns by way of transferBack with the
 * "actionid" extra.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;

public class UpdateNickName extends AActivity {

	ScrollView _scrollview_main;
	ModeUser _user;

	String actionid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_nickname);

		// getUid is called with no null check, so an owner must be signed in before this screen
		// opens.
		_user = UsersManager.getInstance().getUserOwner();

		// 更改用户状态
		String uid = _user.getUid();

		UserMessagesStatus status = new UserMessagesStatus();
		status.setUid(uid);
		status.setStatus(new StringBuilder(String.valueOf(uid)).append(
				"_update_nickname").toString());
		// 私信状态
		MainApplication.getInstance().createMessagesStatus(status);

		EditText _nickname = (EditText) this
				.findViewById(R.id.user_update_edittext_nickname);
		if (_nickname != null) {

			String _nick = _user.getNickname();
			// These two placeholder nicknames are cleared so the box starts empty instead of
			// showing a default.
			if (_nick.equals("男士") || _nick.equals("女士")) {
				_nick = "";
			}

			_nickname.setText(_nick);

		}
		init();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			actionid = bundle.getString("actionid");
		}

		AppGlobal.getInstance().topBannerLeft(UpdateNickName.this, "更新昵称",
				actionid);

		Button _ok = (Button) this.findViewById(R.id.user_update_button_ok);
		if (_ok != null) {

			_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The same owner object held by UsersManager is changed in place, so
					// updateUser then sends the new name.
					_user.setNickname(_nickname.getText().toString());

					UsersManager.getInstance().updateUser(UpdateNickName.this);

					Logg.i("", "_UPDATE_NICKNAME" + " actionid= " + actionid);
					AppGlobal.getInstance().transferBack(UpdateNickName.this,
							actionid);
				}
			});
		}

	}

	private void init() {

		_scrollview_main = (ScrollView) this.findViewById(R.id.scrollview_main);
		// Scrolls 20 pixels down as the screen opens.
		_scrollview_main.smoothScrollTo(0, 20);
	}
}
