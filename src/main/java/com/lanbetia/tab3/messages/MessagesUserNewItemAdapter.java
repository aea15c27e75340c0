/*
 * Adapter for one MessagesUser conversation. getChatMessages loads the dialogue over HTTP,
 * replaces _itemList, passes the can_message flag to main and then has main check reply rights.
 * Two flags add virtual rows around the messages: tip puts a closable row at position 0, and
 * replay puts a row at the end. getView maps each position back to a message index by skipping
 * those rows. Closing the tip stores a UserMessagesStatus key for the owner.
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
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeMessagesUser;
import com.lanbetia.model.ModeMessagesUserDialogue;
import com.lanbetia.model.UserMessagesStatus;

import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 对话列表：顶部可有提示行，中间为消息（对方在左、自己在右），底部可有回复行
 */
public class MessagesUserNewItemAdapter extends BaseAdapter {

	MessagesUser main;
	private LinkedList<ModeMessagesUserDialogue> _itemList = new LinkedList<ModeMessagesUserDialogue>();
	/**
	 * When true, position 0 is the tip row and every message shifts down by one.
	 */
	boolean tip = false;
	/**
	 * When true, the last position is the reply row.
	 */
	boolean replay = false;

	public MessagesUserNewItemAdapter(MessagesUser main) {
		this.main = main;
	}

	public void init() {
		// Clears messages and both extra rows, and a single refresh covers all three changes.
		_itemList.clear();
		tip = false;
		replay = false;
		notifyDataSetChanged();
	}

	public void clearMessage() {
		_itemList.clear();
		notifyDataSetChanged();
	}

	public void showTip() {
		tip = true;
		notifyDataSetChanged();
	}

	public void removeTipReplay() {
		tip = false;
		replay = false;
		notifyDataSetChanged();
	}

	public void showReplay() {
		replay = true;
		notifyDataSetChanged();
	}

	public void removeReplay() {
		replay = false;
		notifyDataSetChanged();
	}

	public int getCount() {
		// Example: 5 messages with both flags set give 7 rows: 0 is the tip, 1 to 5 are messages,
		// and 6 is the reply row.
		return _itemList.size() + (tip ? 1 : 0) + (replay ? 1 : 0);
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (tip && position == 0)
			return getTipView(parent);
		// The tip is tested first, so with no messages and both flags set, position 0 is the tip
		// and position 1 is the reply row.
		if (replay && position == getCount() - 1)
			return getReplayView(parent);
		// Example: with the tip shown, position 3 maps to message index 2.
		ModeMessagesUserDialogue _item = _itemList.get(tip ? position - 1 : position);
		// Rows are inflated fresh each time because the layout and avatar depend on the sender,
		// and the tip and reply rows use other layouts.
		View view;
		String avatar;
		// 自己发的在右边
		if (_item.getUid().equals(main.get_owner().getUid())) {
			view = main.getLayoutInflater().inflate(R.layout.messages_user_item_right, parent, false);
			avatar = main._avatarPath;
		} else {
			view = main.getLayoutInflater().inflate(R.layout.messages_user_item_left, parent, false);
			avatar = main.get_chatter().getAvatar();
		}
		((TextView) view.findViewById(R.id.tv_chatcontent)).setText(_item.getContent());
		((TextView) view.findViewById(R.id.tv_sendtime)).setText(DateUtil.getCustomTimeString(_item.getCreated_at()));
		PhotosManager.getInstance().displayImage(Util.getImagePath(avatar), (ImageView) view.findViewById(R.id.iv_userhead));
		return view;
	}

	private View getTipView(ViewGroup parent) {
		View view = main.getLayoutInflater().inflate(R.layout.messages_user_item_tip, parent, false);
		view.findViewById(R.id.messages_user_tipmessages_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 记住已关闭提示
				String _ownerUid = main.get_owner().getUid();
				UserMessagesStatus status = new UserMessagesStatus();
				status.setUid(_ownerUid);
				// Example: owner uid 42 gives the key "42_update_tip_close".
				status.setStatus(_ownerUid + "_update_tip_close");
				MainApplication.getInstance().setMessagesStatus(status);
				// Hiding the tip locally removes its row right away, apart from the stored record.
				tip = false;
				notifyDataSetChanged();
			}
		});
		return view;
	}

	// 提示点击下方"回复"按钮取得回复权限
	private View getReplayView(ViewGroup parent) {
		return main.getLayoutInflater().inflate(R.layout.messages_user_item_replay, parent, false);
	}

	public void getChatMessages() {
		HttpClientUtil.chatMessages(main.getChatterUid(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Progress and refresh end before parsing, so both stop even when the reply
				// carries an error.
				main.setProgressBarHide();
				main.mPullRefreshListView.onRefreshComplete();
				ModeMessagesUser msr = new Gson().fromJson(new String(responseBody), ModeMessagesUser.class);
				if (msr.getError() < 0) {
					MainApplication.getInstance().errorCode(msr, main);
					return;
				}
				// The list is replaced, not merged, and the tip and replay flags keep their
				// current values.
				_itemList = msr.getList();
				// Set before checkRight runs below, so the rights check sees this reply's flag.
				main.setCan_message(msr.isCan_message());
				notifyDataSetChanged();
				// 载入对话后检查回复权限
				main.checkRight();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				main.setProgressBarHide();
				main.mPullRefreshListView.onRefreshComplete();
				// On failure the old messages stay and only the network check runs.
				NetworkUtils.networkCheck(main);
			}
		});
	}
}
