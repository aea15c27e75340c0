/*
 * Backs the conversation list: it holds a linked list of ModeMessageUser entries, fetches pages of
 * them from the messages API in getMessages, and builds a row for each one in getView. An entry
 * with uid "1" is a placeholder that init inserts first, and it is drawn as a greeting row with
 * its own badge. Every other entry gets a full message row. A successful fetch updates the page
 * counters, the unpaid-group count and the shared mail badge count in Constants, and then reports
 * back through NodateListener. A long press stores the chosen entry, and deleteMessage removes
 * that entry once the server answers with a non-negative error code.
 */
package com.lanbetia.tab3.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.service.push.NetUtil;
import com.app.util.DateUtil;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeFollower;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeMessages;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

class MessagesNewItemAdapter extends BaseAdapter
{
	/**
	 * Callback to the host screen from getMessages: dateNull for an empty page, dateSuccess just
	 * before a non-empty page is appended.
	 */
	public interface NodateListener
	{
		public void dateNull();
		public void dateSuccess();
	}
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private NodateListener nodateListener;
	MessagesNew main;
	/**
	 * Taken from total_pages in each parsed response, and 1 until then.
	 */
	int pages_total=1;
	/**
	 * Set by a row's long press and read by deleteMessage, so the selection must happen before the
	 * delete call.
	 */
	ModeMessageUser messageUser_select;
	/**
	 * The next page to request: 1 after init or resetPages, and incremented after each non-empty
	 * page is appended.
	 */
	int page_current=1;
	private static Context ctx;
	/**
	 * Stays -1 until a response is parsed. init adds the placeholder row only when this is 0 or
	 * more, and getView shows its badge only when it is above 0.
	 */
	int unpaid_group_unread_num = -1;
	
	public ModeMessageUser getMessageUser_select()
	{
		return messageUser_select;
	}

	public void setMessageUser_select(ModeMessageUser messageUser_select)
	{
		this.messageUser_select = messageUser_select;
	}

	public MessagesNewItemAdapter(MessagesNew main, NodateListener nodate)
	{
		nodateListener = nodate;
		this.main = main;
		// Avatars show the default drawable while loading or for an empty URI and another drawable
		// on failure, are cached in memory and on disk, and are drawn with corners of radius 5.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable._avatar_default)
		.showImageForEmptyUri(R.drawable._avatar_default)
		.showImageOnFail(R.drawable._avatar).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(5)).build();
	}
	
	/**
	 * Empties the list and restarts paging. The placeholder is added only once the unpaid-group
	 * count is known: at -1 there is no greeting row, and at 0 the row appears with no badge.
	 */
	public void init()
	{
		if (_itemList == null)
			_itemList = new LinkedList<ModeMessageUser>();
		_itemList.clear();
		page_current = 1;
		ModeMessageUser tipUser = new ModeMessageUser();
		tipUser.setUid("1");
		if(unpaid_group_unread_num >= 0)
			_itemList.add(tipUser);
		
	}

	/**
	 * Null entries are ignored.
	 */
	public void add(ModeMessageUser _items)
	{
		if (_items != null)
			_itemList.add(_items);
	}

	public void syncData()
	{
		this.notifyDataSetChanged();
	}

	public void syncFollowerData(LinkedList<ModeFollower> _items)
	{
		
	}

	public int getCount()
	{
		return _itemList.size();
	}

	/**
	 * Returns the position itself, not the entry.
	 */
	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Every call inflates a new row; convertView is not used.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final ModeMessageUser _item = _itemList.get(position);
		View view = null;
		// uid "1" marks the placeholder entry added by init.
		if (_item.getUid().equals("1"))
		{
			view = View.inflate(main, R.layout.message_item_greet, null);
			FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.layout_main);
			BadgeView badgeView= new BadgeView(main, frameLayout);
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
			if (unpaid_group_unread_num > 0) {
				badgeView.setText(unpaid_group_unread_num + "");
				badgeView.show();
			}else {
				badgeView.hide();
			}
			frameLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					AppGlobal.getInstance().jump(main, 111, MessagesNewGreet.class);
				}
			});
		}
		else
		{
			view = getMessagesView(position);
		}
		return view;
	}

	/**
	 * 加载Messages view
	 */
	View getMessagesView(final int position)
	{
		if (position > _itemList.size())
			return null;
		final ModeMessageUser _item = _itemList.get(position);
		if (_item == null)
		{
			return null;
		}

		final ViewHolder holder;
		View view;

		view = main.getLayoutInflater().inflate(R.layout.messages_item, null, false);
		holder = new ViewHolder();
		holder.text_name = (TextView) view.findViewById(R.id.search_textview_info);
		holder.text_date = (TextView) view.findViewById(R.id.search_textview_date);
		holder.text_message = (TextView) view.findViewById(R.id.search_textview_message);
		holder.image_avatar = (ImageView) view.findViewById(R.id.image);
		holder.image_mail = (ImageView) view.findViewById(R.id.imageview_mail);
		holder.linearlayout = (LinearLayout) view.findViewById(R.id.message_linearlayout);
		holder.framelayouttouch = (FrameLayout) view.findViewById(R.id.layout_main);
		String dateString = DateUtil.getCustomTimeString(_item.getCreated_at());
		if (_item != null)
		{
			if(holder.text_date != null)
			holder.text_date.setText(dateString);
			// The nickname is HTML-escaped, so any markup in it shows as text, and is then wrapped
			// in a big black font span. imgGetter resolves img tags by loading them from a URL.
			String _name = "<big><font color='black'>" + TextUtils.htmlEncode(String.valueOf(_item.getNickname())) + "</font></big>" + " ";
			holder.text_name.setText(Html.fromHtml(_name, imgGetter, null));
			if(_item.getUnaccepted_num()==0){
			holder.image_mail.setImageResource(R.drawable.__mail_read);
			}else{
				holder.image_mail.setImageResource(R.drawable.__mail_unread);
			}
			String _htmls = "";
			// Uids longer than five characters get a profile line
			// "age岁|heightcm|province|marriage", for example "25岁|170cm|…". Shorter uids get the
			// system-message label.
			if (_item.getUid().length() > 5)
			{
				_htmls += _item.getAge() + "岁|" + _item.getHeight() + "cm" + "|" + 
			_item.getProvince() + "|"+ _item.getMarriage();
			}
			else
			{
				_htmls += "系统消息";
			}
			holder.text_message.setText(_htmls);
			ctx = main;
			String imgs = Util.getImagePath(_itemList.get(position).getAvatar());	
			// Loads the avatar asynchronously with the shared options, and the listener fades it
			// in the first time that URI is shown.
			imageLoader.displayImage(imgs, holder.image_avatar, options, animateFirstListener);
			// The unread-count badge is anchored to the date view and shown only for a positive
			// count.
			holder.badge = new BadgeView(main,holder.text_date);
			if(_item.getUnaccepted_num()>0){
				holder.badge.setText(_item.getUnaccepted_num()+"");
				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
				holder.badge.show();
			}else{
				holder.badge.hide();
			}
			
		}
		view.setTag(holder);
		if (holder.framelayouttouch != null)
		{
			// A tap registers the entry as the current chatter, passes its unread count and uid to
			// main.transfer, and hides the row badge.
			holder.framelayouttouch.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String uid = _item.getUid();
					UsersManager.getInstance().setUserChatter(_item);
					int num = _item.getUnaccepted_num();
					main.transfer(num,uid);
					if (holder.badge != null)
						holder.badge.hide();
						// Subtracts this conversation's unread count from the global mail badge, once: the
						// count is then read. This happens only when that badge exists and its count is positive.
						if(_item.getUnaccepted_num()>0){
						if(Constants.badgeMail!=null){
							if(Constants.current_badge_num>0){
							// Example: a global count of 12 and an entry count of 3 leave 9 on the
							// badge. Setting the entry to 0 afterwards keeps a later tap from
							// subtracting again.
							Constants.current_badge_num-=_item.getUnaccepted_num();
							Constants.badgeMail.show(Constants.current_badge_num);
							holder.image_mail.setImageResource(R.drawable.__mail_read);
							_item.setUnaccepted_num(0);
							}
						}
					}
				}
			});
			if (_item != null)
			{	
				// Uids "1" and "0" get no long-press delete.
				if (!_item.getUid().equals("1") && !_item.getUid().equals("0"))
				{
					holder.framelayouttouch.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View v)
						{
							// The entry is stored before the confirmation sheet opens, so
							// deleteMessage knows which conversation to remove.
							setMessageUser_select(_item);
							ActionSheet.getInstance().showSheet(main, main, "确定要删除当前记录么");
							return true;
						}
					});
				}	
			}
		}
		return view;
	}


	/**
	 * The loading dialog appears only when the list is empty. Each request asks for page
	 * page_current with 200 entries per page and paid=1.
	 */
	public void getMessages() {
		if (_itemList.size() == 0)
			Show.showLoading(main, "loading....");
		try {
//		    参数page和per_page控制分页
		    	String url = String.format(Constants.API_MESSAGES + "?page=%d&per_page=200&paid=1",page_current);
		    	HttpClientUtil.messages(url, new AsyncHttpResponseHandler()
			{
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					Show.loadingCancle(main);
					String result = new String(responseBody);
					Gson gson = new Gson();
					
					main.mPullRefreshListView.onRefreshComplete();
					main.setProgressBarHide();
					ModeMessages msr = null;
					try
					{
						// If parsing throws, msr stays null, so after the spinners stop nothing
						// else changes.
						msr = gson.fromJson(result, ModeMessages.class);
						pages_total = msr.getTotal_pages();
						int total = msr.getTotal_unaccepted_num();//消息留言数
						unpaid_group_unread_num = msr.getUnpaid_group_unread_num();//未读红点
						Constants.current_badge_num = total;
						Constants.badgeMail.show(Constants.current_badge_num);
						// The message helper starts only when the unread total is above 10.
						if (Constants.current_badge_num > 10)
							{
							main.initMessageHelper(msr);
							}
					}
					catch (JsonSyntaxException e)
					{
					}
					catch (JsonParseException e)
					{
						
					}
					
					// A non-negative error code counts as success.
					if (msr != null && msr.getError() >= 0)
					{
						if (msr.getList() != null && msr.getList().size() <= 0)
						{
								// An empty page more than five minutes after Regist_Time reports
								// dateNull; earlier, a toast suggests sending greetings first.
								if (System.currentTimeMillis()-Constants.Regist_Time>5*60*1000)
									nodateListener.dateNull();
								else
									Show.showFailToast(main, "当前没有更多消息，先去打些招呼吧");	
						}
						else
						{
							if (page_current == 1)
							{
								// Page 1 rebuilds the list (placeholder first) before appending,
								// so a refresh replaces rows instead of duplicating them.
								init();
							}
							nodateListener.dateSuccess();
							_itemList.addAll(msr.getList());
							syncData();
							page_current++;
						}
						
					}
				}
				
				
				// On HTTP failure the spinners stop and the network state is checked; the list is
				// left as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
				{
					Show.loadingCancle(main);
					main.setProgressBarHide();
					main.mPullRefreshListView.onRefreshComplete();
					NetworkUtils.networkCheck(main);
				}
			});
		}
		catch (Exception e1)
		{
		    Show.loadingCancle(main);
			return;
		}
	}

	/**
	 * Sends the selected entry's uid, appended to the messages endpoint, to
	 * HttpClientUtil.deletemessages. The local row is removed only when the reply parses with a
	 * non-negative error code. Parse exceptions are printed and the list is left unchanged.
	 */
	public void deleteMessage()
	{
		ModeMessageUser messageUser = getMessageUser_select();
		if(messageUser!=null){
		String uid =	messageUser.getUid();
		String url= String.format(Constants.API_MESSAGES+"/"+ uid);
		HttpClientUtil.deletemessages(url, new TextHttpResponseHandler()
		{
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				try
				{
					Gson gson = new Gson();
					ModeError error = gson.fromJson(responseString, ModeError.class);
					if(error!=null&&error.getError()>=0){
						_itemList.remove(messageUser);
						syncData();
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error)
			{
				NetUtil.isNetworkAvailable(main);
			}
		});
		
		}
	}


	DisplayImageOptions options;
	private LinkedList<ModeMessageUser> _itemList = new LinkedList<ModeMessageUser>();

	private static class ViewHolder
	{
		TextView	text;
		ImageView	image,image_avatar,image_mail;
		TextView text_name,text_date,text_message;
		LinearLayout linearlayout;
		FrameLayout framelayouttouch;
		BadgeView badge;
	}

	/**
	 * Treats each img source as an integer resource id; a non-numeric source makes parseInt throw.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Opens each img source as a URL and decodes it into a drawable sized to its intrinsic bounds.
	 * Any exception returns null.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			Drawable drawable = null;
			Log.i("RG","source---?>>>" + source);
			URL url;
			try
			{
				url = new URL(source);
				Log.i("RG","url---?>>>" + url );
				drawable = Drawable.createFromStream(url.openStream(), "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			Log.i("RG","url---?>>>" + url);
			return drawable;
		}
	};

	/**
	 * Fades a loaded image in over 500 ms only the first time its URI is displayed. The static
	 * list is shared by all adapters and only grows.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	public int getTotalPages()
	{
		return pages_total;
	}

	/**
	 * Returns the next page to request, not the last page loaded.
	 */
	public int getCureentPage()
	{
		return page_current;
	}

	/**
	 * Resets only the page counter; the entries stay in place.
	 */
	public void resetPages()
	{
		page_current = 1;
	}
}
