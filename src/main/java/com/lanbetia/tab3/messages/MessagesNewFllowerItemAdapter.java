/*
 * Adapter for the follower list shown in MessagesNew. getFollow fetches the list over HTTP, swaps
 * it in, refreshes the view and tells the NodateListener whether it came back empty. A long press
 * records the row in follower_select and opens an ActionSheet whose listener is main.
 * deletefollower then sends the delete for that row and removes it locally only when the server
 * reports no error. The fetch callbacks also end main's progress bar and pull-to-refresh state.
 */
package com.lanbetia.tab3.messages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.PhotosManager;
import com.app.util.DateUtil;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.ActionSheet;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeFollower;

import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 关注我的人列表：点击打开资料，长按确认后删除
 */
class MessagesNewFllowerItemAdapter extends BaseAdapter {

	/** 关注列表的返回 */
	static class ModeFollowers extends ModeError {
		/**
		 * Gson fills this from the reply's list key, next to the error fields inherited from
		 * ModeError.
		 */
		LinkedList<ModeFollower> list;
	}

	MessagesNew main;
	private MessagesNewItemAdapter.NodateListener nodateListener;
	/**
	 * Set on long press and read by deletefollower. It is never cleared, so a later delete targets
	 * the last row pressed.
	 */
	ModeFollower follower_select;
	private LinkedList<ModeFollower> _itemList = new LinkedList<ModeFollower>();

	public MessagesNewFllowerItemAdapter(MessagesNew main, MessagesNewItemAdapter.NodateListener nodate) {
		this.main = main;
		nodateListener = nodate;
	}

	public int getCount() {
		return _itemList.size();
	}

	public Object getItem(int position) {
		return _itemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ModeFollower _item = _itemList.get(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = main.getLayoutInflater().inflate(R.layout.message_fllower_item, parent, false);
		ImageView avatar = (ImageView) view.findViewById(R.id.iv_follow_item);
		TextView name = (TextView) view.findViewById(R.id.item_message_tv_nickname);
		TextView info = (TextView) view.findViewById(R.id.item_message_tv_content);
		name.setText(_item.getNickname());
		// Example: age 25 gives "25岁  " followed by the formatted follow time and " 关注了你".
		info.setText(_item.getAge() + "岁  " + DateUtil.getCustomTimeString(_item.getCreated_at()) + " 关注了你");
		PhotosManager.getInstance().displayImage(Util.getImagePath(_item.getAvatar()), avatar);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.transferUser(_item.getUid());
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Recorded so that deletefollower can find this row once the sheet is answered.
				follower_select = _item;
				ActionSheet.getInstance().showSheet(main, main, "确定要删除当前记录么");
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		return view;
	}

	public void getFollow() {
		HttpClientUtil.followers(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Progress and refresh are closed before parsing, so they end even when the reply
				// carries an error.
				main.setProgressBarHide();
				main.mPullRefreshListView.onRefreshComplete();
				ModeFollowers followers = new Gson().fromJson(new String(responseBody), ModeFollowers.class);
				// A negative error goes to errorCode, and the current list is left as it was.
				if (followers.getError() < 0) {
					MainApplication.getInstance().errorCode(followers, main);
					return;
				}
				// The whole list is replaced, not merged, so rows removed on the server disappear
				// here too.
				_itemList = followers.list;
				notifyDataSetChanged();
				if (_itemList.size() <= 0)
					nodateListener.dateNull();
				else
					nodateListener.dateSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				main.setProgressBarHide();
				main.mPullRefreshListView.onRefreshComplete();
				NetworkUtils.networkCheck(main);
			}
		});
	}

	public void deletefollower() {
		// Captured in a final local so the callback removes the row chosen now, even if
		// follower_select changes before the reply arrives.
		final ModeFollower follower = follower_select;
		if (follower == null)
			return;
		HttpClientUtil.deletefollower(follower.getUid(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ModeError error = new Gson().fromJson(new String(responseBody), ModeError.class);
				if (error.getError() >= 0) {
					// LinkedList.remove matches by equals, and the list changes only when the
					// server's error value is zero or more.
					_itemList.remove(follower);
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failure only runs the network check and leaves the row in place.
				NetworkUtils.networkCheck(main);
			}
		});
	}
}
