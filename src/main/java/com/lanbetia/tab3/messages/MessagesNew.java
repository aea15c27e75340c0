/*
 * An activity that shows the user's private messages in one pull-to-refresh list, switching
 * between a paged messages adapter and a followers adapter through a radio group. The field
 * messageType records the active tab; refresh, pull-up, last-item and action-sheet callbacks all
 * branch on it to reach the matching adapter. onResume reloads the active tab every time the
 * screen returns. The message adapter keeps a page counter; once it passes the total page count,
 * pull-up runs NoDataTask to end the spinner. The adapters report empty or non-empty results back
 * through dateNull and dateSuccess, which toggle the empty-state layout.
 */
package com.lanbetia.tab3.messages;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.ActionSheet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeFollower;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;
import com.lanbetia.tab2.search.UserDetails;

import java.util.LinkedList;

import org.apache.http.Header;

public class MessagesNew extends BaseListActivity implements ActionSheet.OnActionSheetSelected,
		MessagesNewItemAdapter.NodateListener {
	/**
	 * The single list view; its adapter is swapped between adapterMessage and adapterFllower as
	 * the tab changes.
	 */
	PullToRefreshListView mPullRefreshListView;

	public enum MESSAGETYPE {
		MESSAGES, FOLLOW,
	}

	/**
	 * Starts as MESSAGES, so the first onResume refresh loads messages.
	 */
	MESSAGETYPE messageType = MESSAGETYPE.MESSAGES;
	int _index = 0;
	ScrollView _scrollview_main;
	LinkedList<ModeMessageUser> _mListItems;
	LinkedList<ModeMessageUser> messagesUserList;
	LinkedList<ModeFollower> followerList;
	MessagesNewItemAdapter adapterMessage;
	MessagesNewFllowerItemAdapter adapterFllower;
	String uid, uidOwner = "0";
	/**
	 * Empty-state layout, shown by dateNull and hidden by dateSuccess.
	 */
	private LinearLayout lay_dateerror;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.messages);
		lay_dateerror=(LinearLayout)findViewById(R.id.layout_nodate);
		topBanner();
		// 初始化变量
		uidOwner = UsersManager.getInstance().getUid();
		_mListItems = new LinkedList<ModeMessageUser>();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Paging ends once the current page exceeds the total; for example, with 3
						// total pages a counter of 4 only stops the spinner. The followers tab has
						// no paging here.
						if (messageType == MESSAGETYPE.FOLLOW || adapterMessage.getCureentPage() > adapterMessage
								.getTotalPages()) {
							mPullRefreshListView.onRefreshComplete();
						} else {
							adapterMessage.getMessages();
						}
					}
				});
		// BOTH lets a pull down reload the list and a pull up request the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新的监听器:
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (messageType == MESSAGETYPE.FOLLOW || adapterMessage.getCureentPage() > adapterMessage
								.getTotalPages()) {
							// No more pages: the task ends the refresh spinner on the UI thread
							// and shows a toast.
							new NoDataTask().execute();
						} else {
							adapterMessage.getMessages();
						}
					}
				});

		RadioGroup rg = (RadioGroup) this
				.findViewById(R.id.rb_group);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rb_left:
					changeFragment(0);
					break;
				case R.id.rb_right:
					changeFragment(1);
					break;

				}
			}
		});
		// The adapters are created last; the listeners above only use them on later user actions
		// or in onResume, which runs after onCreate.
		adapterMessage = new MessagesNewItemAdapter(this,this);
		adapterFllower = new MessagesNewFllowerItemAdapter(this,this);
	}

	/**
	 * Swaps the spinner for the list; setProgressBarShow does the reverse.
	 */
	public void setProgressBarHide() {
		ProgressBar progressBar1 = (ProgressBar) this
				.findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.GONE);
		}
		mPullRefreshListView.setVisibility(View.VISIBLE);
	}

	public void setProgressBarShow() {
		ProgressBar progressBar1 = (ProgressBar) this
				.findViewById(R.id.progressBar1);
		if (progressBar1 != null) {
			progressBar1.setVisibility(View.VISIBLE);
		}
		mPullRefreshListView.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param radio
	 *            0: messages, 1: followers
	 */
	private void changeFragment(int radio) {
		// Only the messages tab calls init on its adapter before loading; the followers adapter is
		// fetched as it stands.
		if (radio == 0) {
			setProgressBarShow();
			messageType = MESSAGETYPE.MESSAGES;
			adapterMessage.init();
			mPullRefreshListView.setAdapter(adapterMessage);
			adapterMessage.getMessages();
		} else if (radio == 1) {
			setProgressBarShow();
			messageType = MESSAGETYPE.FOLLOW;
			mPullRefreshListView.setAdapter(adapterFllower);
			adapterFllower.getFollow();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because refresh runs here, returning from a conversation or profile reloads the active
		// tab.
		Constants.isAvateDialogShow = true;
		refresh();
	}

	public void refresh() {
		// Messages restart from the first page: resetPages comes before getMessages, so the fetch
		// does not continue from an old page counter.
		if (messageType == MESSAGETYPE.MESSAGES) {
			setProgressBarShow();
			adapterMessage.resetPages();
			adapterMessage.getMessages();
			mPullRefreshListView.setAdapter(adapterMessage);
		} else if (messageType == MESSAGETYPE.FOLLOW) {
			adapterFllower.getFollow();
			mPullRefreshListView.setAdapter(adapterFllower);
		}
	}

	/**
	 * The right-hand "ignore all" button is shown and wired only when an owner exists with sex 0;
	 * it is hidden when there is no owner or when sex is 1.
	 */
	public void topBanner() {
		Button btn = (Button) findViewById(R.id.top_right);
		if (UsersManager.getInstance().getUserOwner() != null
				&& UsersManager.getInstance().getUserOwner().getSex() == 1
				) {
			btn.setVisibility(View.GONE);
		}
		TextView center = (TextView) findViewById(R.id.top_center);
		if (center != null) {
			center.setText("私信");
		}
		if (UsersManager.getInstance().getUserOwner() != null) {
			if (UsersManager.getInstance().getUserOwner().getSex() == 0) {
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The badge count is cleared before the ignore request is sent.
						Constants.current_badge_num = 0;
						ignoreAll();
					}
				});
			}
		} else {
			btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Pops the head of messagesUserList and returns null once it is empty, which ends the copy
	 * loop in initFollowerData.
	 */
	public ModeMessageUser getSearchItem() {
		if (!messagesUserList.isEmpty()) {
			return messagesUserList.removeFirst();
		} else {
			return null;
		}
	}

	void transfer(int num, String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);

		intent.setClass(this, MessagesUser.class);
		startActivity(intent);
		// While Constants.isRefresh is false, initMessageHelper will not show its dialog.
		Constants.isRefresh = false;
	}

	void transferUser(String uid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		intent.setClass(this, UserDetails.class);
		startActivity(intent);
	}

	public void initUI() {
		final Button ring = (Button) this.findViewById(R.id.search_userdetail_button_ring);
		ring.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ring.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.__background_gray));
			}
		});
	}

	public Drawable gray(int id) {
		Drawable mDrawable;
		mDrawable = getResources().getDrawable(id);
		// mutate gives this drawable its own state, so the gray filter does not spread to other
		// drawables loaded from the same resource.
		mDrawable.mutate();
		// 创建一个ColorMatrix对象，并设置饱和度为0.0f
		ColorMatrix cMatrix = new ColorMatrix();
		// A saturation of 0 removes all color, which renders the drawable in grayscale.
		cMatrix.setSaturation(0.0f);
		/*
		 * 创建ColorMatrixColorFilter过滤器对象，创建一个颜色过滤器。并将其应用到drawable上。
		 */
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		mDrawable.setColorFilter(colorFilter);
		return mDrawable;
	}

	private void init() {
		_scrollview_main = (ScrollView) findViewById(R.id.scrollview_main);
		_scrollview_main.smoothScrollTo(0, 20);
		Button button = (Button) findViewById(R.id.buttoninformation);
	}

	private void buttonClickEvent(Button _button, final int requestCode,
			final Class<?> _class) {
		if (_button != null) {
			_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MessagesNew.this, _class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", MessagesNew.this.toString());
					intent.putExtras(bundle);
					MessagesNew.this.startActivityForResult(intent,
							requestCode);
				}
			});
		}
	}

	/**
	 * Moves up to 20 items from messagesUserList into _mListItems, removing them from the source;
	 * with 7 queued items, all 7 move and the loop returns early on the eighth.
	 */
	public void initFollowerData() {
		int num = 20;
		int index = 0;
		ModeMessageUser mli;
		_mListItems.clear();
		for (int i = 0; i < num; i++) {
			if (messagesUserList.size() >= 0) {
				mli = null;
				mli = getSearchItem();
				if (mli == null) {
					return;
				}
				_mListItems.add(mli);
				index++;
			}
		}
	}

	/**
	 * Runs with a 5 ms background delay so onRefreshComplete is called after the pull gesture has
	 * started, not inside the same callback.
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Short delay before completing the refresh.
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(MessagesNew.this, "没有更多信息!",
					false);
			super.onPostExecute(result);
		}
	}

	public void initMessageHelper(ModeMessages modemsg) {
		SPManager sPManager = SPManager.getInstance(this, "tip_msg");
		boolean helper_used = sPManager.getBoolean("helper");
		// The dialog appears only when the refresh flag is set, the "helper" preference has not
		// been stored yet, and an owner exists whose sex is not 1.
		if (Constants.isRefresh
				&& !helper_used
				&& UsersManager.getInstance().getUserOwner() != null
				&& UsersManager.getInstance().getUserOwner().getSex() != 1) {
			final Dialog dialog;
			dialog = new Dialog(this, R.style.dialog);
			View view = View.inflate(this, R.layout.message_helper_dialog, null);
			// The three counts are the total unaccepted messages, that total minus the
			// unpaid-group unread count, and the unpaid-group count itself; for example, 30 and 12
			// give 30, 18 and 12.
			String msg = String
					.format("亲，"
							+ this.getResources().getString(R.string.app_name)
							+ "小助手发现你收到未读消息总数%d封，有%d未读私信%d封是普通的招呼消息，为提高未读私信的处理能力，你是否愿意使用缘分小助手批量处理这些招呼信件？",
							modemsg.getTotal_unaccepted_num(),
							modemsg.getTotal_unaccepted_num()
									- modemsg.getUnpaid_group_unread_num(),
							modemsg.getUnpaid_group_unread_num());
			TextView msginfo = (TextView) view
					.findViewById(R.id.txt_messager_info);
			msginfo.setText(msg);
			Button btn_use_helper;
			Button btn_cancle_helper;
			btn_use_helper = (Button) view.findViewById(R.id.btn_use_helper);
			btn_cancle_helper = (Button) view.findViewById(R.id.btn_cancel_helper);
			// Not cancelable, so the user must close the dialog with one of its two buttons.
			dialog.setCancelable(false);
			dialog.setContentView(view);
			// Clearing the flag before showing keeps repeated calls from stacking dialogs; cancel
			// sets it back, so the helper can be offered again.
			Constants.isRefresh = false;
			btn_cancle_helper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Constants.isRefresh = true;
				}
			});

			btn_use_helper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					SPManager sPManager = SPManager.getInstance(
							MessagesNew.this, "tip_msg");
					// Storing the preference stops the helper dialog from ever being offered again
					// on this device.
					sPManager.putBoolean("helper", true);
					MessagesNew.this.ignoreAll();
				}
			});

			dialog.show();
		}
	}

	public void ignoreAll() {
		// On success the active tab reloads through refresh; on failure only the network check
		// runs and the list is left unchanged.
		AsyncHttpResponseHandler mAsyncHttpResponseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				refresh();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				NetworkUtils.networkCheck(MessagesNew.this);
			}
		};
		HttpClientUtil.ignore(mAsyncHttpResponseHandler);
	}

	@Override
	public void onClick(int which) {

		// Only action-sheet item 0, delete, is handled, and it acts on whichever adapter matches
		// the current tab; any other index is ignored.
		switch (which) {
		case 0:
			if (messageType == MESSAGETYPE.MESSAGES) {
				adapterMessage.deleteMessage();
			} else if (messageType == MESSAGETYPE.FOLLOW) {
				adapterFllower.deletefollower();
			}
			break;
		}
	}

	@Override
	public void dateNull() {
		lay_dateerror.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void dateSuccess() {
		lay_dateerror.setVisibility(View.GONE);
		
	}
}
