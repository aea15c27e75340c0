/*
 * Activity that lists received greetings. onCreate sets the banner, binds GreetAdapter to the list
 * and calls getGreets, which loads items over HTTP and swaps them into _itemList. GreetAdapter
 * reads _itemList directly, so replacing that field and calling notifyDataSetChanged is what
 * refreshes the rows. Tapping a row passes its uid to AppGlobal.transfer.
 */
package com.lanbetia.tab3.messages;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.util.DateUtil;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

/**
 * 收到的招呼：点击打开对方资料
 */
public class MessagesNewGreet extends AActivity {

	/**
	 * Starts empty, so the list shows no rows before the first reply arrives.
	 */
	List<ModeMessageUser> _itemList = new LinkedList<ModeMessageUser>();
	/**
	 * As an inner class, the adapter reads _itemList through the enclosing activity and always
	 * sees the field's current value.
	 */
	GreetAdapter adapter = new GreetAdapter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_greet);
		String actionid = null;
		if (getIntent().getExtras() != null)
			actionid = getIntent().getExtras().getString("actionid");
		AppGlobal.getInstance().topBannerLeft(this, "收到的招呼", actionid);
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		// The fetch starts only after the adapter is attached, so the reply's notifyDataSetChanged
		// reaches a bound list.
		getGreets();
	}

	private void getGreets() {
		HttpClientUtil.greets(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ModeMessages greets = new Gson().fromJson(new String(responseBody), ModeMessages.class);
				// A negative error is handed to errorCode, and the previous list stays on screen.
				if (greets.getError() < 0) {
					MainApplication.getInstance().errorCode(greets, MessagesNewGreet.this);
					return;
				}
				// Replacing the reference is enough, because GreetAdapter reads the field on every
				// call.
				_itemList = greets.getList();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Failure only runs the network check, and the list stays unchanged.
				NetworkUtils.networkCheck(MessagesNewGreet.this);
			}
		});
	}

	private class GreetAdapter extends BaseAdapter {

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
			final ModeMessageUser _item = _itemList.get(position);
			// Reuses the follower row layout and inflates a fresh row for every position.
			View view = getLayoutInflater().inflate(R.layout.message_fllower_item, parent, false);
			ImageView avatar = (ImageView) view.findViewById(R.id.iv_follow_item);
			TextView name = (TextView) view.findViewById(R.id.item_message_tv_nickname);
			TextView info = (TextView) view.findViewById(R.id.item_message_tv_content);
			name.setText(_item.getNickname());
			// Unlike the follower rows, only the formatted time and " 向你打了招呼" are shown here, with
			// no age.
			info.setText(DateUtil.getCustomTimeString(_item.getCreated_at()) + " 向你打了招呼");
			PhotosManager.getInstance().displayImage(Util.getImagePath(_item.getAvatar()), avatar);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppGlobal.getInstance().transfer(MessagesNewGreet.this, _item.getUid());
				}
			});
			return view;
		}
	}
}
