/*
 * Screen showing one user's profile. The user's uid comes from the launching intent. `onCreate`
 * sets the layout and banners, reads the uid and calls `init`. `init` starts a
 * `UserDetailsManager` fetch, reads the local greeting record and wires the buttons through
 * `initUI`. `initRing` switches the main action between writing a message and sending a greeting.
 * The "next" button calls `getdata`, which fetches another user, replaces `uid`, syncs the manager
 * and rewires the UI. Click handlers read `uid` when clicked, so they act on whichever user is
 * currently shown.
 */
package com.lanbetia.tab2.search;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab3.messages.MessagesUser;

import org.apache.http.Header;

public class UserDetails extends AActivity {

	/**
	 * Set in `init` from the local greeting record keyed "owner,target".
	 */
	boolean isRing;
	UserDetailsManager manager;
	ScrollView _scrollview_main;
	String uid;
	private String nickname;
	String avatar;

	private Button ring;
	private Button next;

	boolean isfromMessage = false;
	int _index = 0;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_detail);
		ring = (Button) this.findViewById(R.id.search_userdetail_button_ring);
		next = (Button) this.findViewById(R.id.search_userdetail_button_next);
		/*
		 * 广告条
		 */
		initWebPannel(Constants.getAd());
		AppGlobal.getInstance().topBannerLeft(this, "用户资料", "-99");
		// `uid` must be read before `init`, which uses it to request the profile.
		uid = this.getIntent().getExtras().getString("uid");
		init();
	}


	/**
	 * Opens the message screen for the given user, passing the uid under the key "uid".
	 */
	void transfer(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(this, MessagesUser.class);
		this.startActivity(intent);
	}

	
/**
 * Users who can be messaged get a "write letter" button. Everyone else gets a "greet" button. A
 * greeting sends the ring with a null source and records it locally under the owner's uid, using
 * an item that carries only the target uid.
 */
public void initRing(final ModeUser user) {
	if (ring != null && user != null) {
		if (user.isCan_message()) {
			ring.setText("写信");
			ring.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					transfer(user.getUid());
				}
			});
		} else {
			ring.setText("打招呼");
			ring.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsersManager.getInstance().Ring(user.getUid(), null, UserDetails.this);
					ModeSearchItem ms = new ModeSearchItem();
					ms.setUid(user.getUid());
					MainApplication.getInstance().getDataMagager().createRing(ms, UsersManager.getInstance().getUid());
				}
			});
		}
		}
	}

	/**
	 * Safe to call more than once. `getdata` calls it again after each new user, and the listeners
	 * are simply replaced.
	 */
	public void initUI() {
		LinearLayout _vip = (LinearLayout) findViewById(R.id.userdetail_linearlayout_vip);
		if (_vip != null) {
			_vip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only non-VIP owners are sent to the VIP page; for VIP owners the tap does
					// nothing.
					if (!UsersManager.getInstance().getUserOwner().isVip()) {
						AppGlobal.getInstance().jumpVip(UserDetails.this);
					}
				}
			});
		}
		TextView _info = (TextView) findViewById(R.id.usercenter_textview_info);
		if (_info != null) {
			_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!UsersManager.getInstance().getUserOwner().isVip()) {
						AppGlobal.getInstance().jumpVip(UserDetails.this);
					}
				}
			});
		}
		if (next != null) {
			// The ring panel is made visible only when the layout has a "next" button.
			FrameLayout pannel = (FrameLayout) findViewById(R.id.userdetail_framelayout_ringpannel);
			if (pannel != null) {
				pannel.setVisibility(View.VISIBLE);
			}
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getdata();
				}
			});
		}
		Button _followers = (Button) findViewById(R.id.userdetail_button_followers);
		_followers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsersManager.getInstance().follow(uid, UserDetails.this);
			}
		});
		Button _blacks = (Button) findViewById(R.id.userdetail_button_blacks);
		if (_blacks != null) {
			_blacks.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsersManager.getInstance().blacks(uid,  UserDetails.this);
				}
			});
		}
		Button _report = (Button) findViewById(R.id.userdetail_button_report);
		if (_report != null) {
			_report.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(uid)) {
						// The report screen receives the uid as an integer, and only when the uid
						// is non-empty.
						AppGlobal.getInstance().jump(UserDetails.this, Integer.parseInt(uid), Report.class);
					}
				}
			});
		}
	}

	public void init() {
		_scrollview_main = (ScrollView) this.findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);
		manager = new UserDetailsManager(this);
		// The profile is fetched only when a uid is present, while the greeting record is read
		// either way.
		if (uid != null) {
			manager.HttpGetUsers(uid);
		}
		isRing = MainApplication.getInstance().getDataMagager().getCalledUser(UsersManager.getInstance().getUid() + "," + uid);
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		// Every key event is reported as handled, so only Back acts, by finishing the screen.
		return true;
	}

	private void getdata() {
		// The loading dialog stays up until the request succeeds or fails. Each path below
		// dismisses it.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在加载资料中..", false);
		HttpClientUtil.searchNext(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result;
				try {
					result = new String(responseBody);
					Gson gson = new Gson();
					ModeUser user = gson.fromJson(result, ModeUser.class);
					// A non-negative error code marks a valid user. `uid` is updated before
					// `syncData` and `initUI`, so the rewired buttons target the new user.
					if (user.getError() >= 0) {
						uid = user.getUid();
						manager.syncData(user);
						initUI();
					}
					dialog.dismiss();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					dialog.dismiss();
					// A malformed response closes the dialog and shows a failure toast, leaving
					// the current user on screen.
					Show.showFailToast(UserDetails.this, "加载失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(UserDetails.this);
				dialog.dismiss();
			}
		});
	}
}
