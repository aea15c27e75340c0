/*
 * Shows paged search results as list rows and loads each page from the server with the filters
 * held by the `Search` panel. Call `setFlag` before `getData`. With the flag set, `getData` asks
 * for page 1 and `onGetDataSuccess` clears the running data before handing the new list to
 * `firstPageData`. Otherwise it asks for the page after `page_current` and hands the list to
 * `nextPageData`. `getView` draws each row: avatar, VIP badge, HTML text with an inline icon, and
 * a greeting button that records the greeting locally. Tapping a row stores the current list and
 * position in `SearchManager` and opens the user through `main.transfer`.
 */
package com.lanbetia.tab2.search;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeSearchResult;
import com.lanbetia.tab1.fate.PaginationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class SearchPaginationAdapter extends PaginationAdapter<ModeSearchItem> {

	/**
	 * Every row shares this one listener, so a given avatar URI fades in only the first time it is
	 * shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	int pages_total = 1;
	/**
	 * `page_current` starts at 0, so the first non-first-page request asks for page 1. After each
	 * successful response it is overwritten with the server's `current_page`.
	 */
	int page_current = 0;
	/**
	 * These lists hold only the latest page returned by the server, not the accumulated results.
	 */
	List<ModeSearchItem> firstpageList = new ArrayList<ModeSearchItem>();
	List<ModeSearchItem> nextpageList = new ArrayList<ModeSearchItem>();
	LayoutInflater inflater;
	Search main;
	/**
	 * Set through `setFlag`. It decides both which page `getData` requests and whether a success
	 * replaces the running data or adds to it.
	 */
	boolean firstPage;
	DisplayImageOptions options;

	public SearchPaginationAdapter(ListView listView) {
		super(listView);
	}

	public SearchPaginationAdapter(ListView listView, LayoutInflater inflater, Search mainPanel) {
		super(listView);
		this.inflater = inflater;
		this.main = mainPanel;
		// Stub, empty and error drawables cover the loading, missing-URI and failure cases. Images
		// are cached in memory and on disk. `RGB_565` uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ModeSearchItem _item = (ModeSearchItem) getItem(position);
		if (convertView == null)
			convertView = main.getLayoutInflater().inflate(R.layout.serch_pagination_item, parent, false);

		// `ViewHolder.get` caches each lookup in the row's tag, so a recycled row skips
		// `findViewById`.
		ImageView img_vip = ViewHolder.get(convertView, R.id.search_image_vip);
		ImageView avatar = ViewHolder.get(convertView, R.id.image);
		final Button call = ViewHolder.get(convertView, R.id.search_button_call);
		FrameLayout touch = ViewHolder.get(convertView, R.id.framelayout_touch);
		TextView text = ViewHolder.get(convertView, R.id.search_textview_info);
		String imgs = Util.getImagePath(this.getRunningData().get(position).getSmall_avatar());
		PhotosManager.getInstance().displayImage(imgs, avatar, options, animateFirstListener);
		// VIP users get a red nickname and the badge; everyone else gets a black nickname and no
		// badge.
		String fontcolor = "black";
		if (_item.isVip()) {
			img_vip.setVisibility(View.VISIBLE);
			fontcolor = "red";
		} else {
			img_vip.setVisibility(View.GONE);
		}
		final String uid = _item.getUid();
		/*
		 * 保存当前用户的UID
		 */
		_item.setUidowner(main.uidOwner);
		// The greeting record is keyed as "owner,target", e.g. "12,34". A grey button means this
		// owner has already greeted that user.
		boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner + "," + uid);
		if (calleduid) {
			call.setBackgroundResource(R.drawable.rb__button_inverse_rounded_gray_pressed);
		} else {
			call.setBackgroundResource(R.drawable.rb__button_inverse_rounded_red_default);
		}
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is read again at click time, so a greeting made after the row was
				// bound still triggers the "already greeted" toast.
				boolean calleduid = MainApplication.getInstance().getDataMagager().getCalledUser(main.uidOwner + "," + uid);
				if (calleduid) {
					call.setBackgroundResource(R.drawable.rb__button_inverse_rounded_gray_pressed);
					Show.showFailToast(main, "已打过招呼了！");
				} else {
					// The button turns grey at once. The ring request goes out, and the local
					// record is written so later rebinds also show grey.
					call.setBackgroundResource(R.drawable.rb__button_inverse_rounded_gray_pressed);
					UsersManager.getInstance().Ring(uid, "search", main);
					MainApplication.getInstance().getDataMagager().createRing(_item, main.uidOwner);
				}
			}
		});
		// Text fields are HTML-escaped and numbers are inserted as they are. The `img` src is the
		// drawable resource id as a decimal string, which `imageGetterDrawable` turns back into a
		// drawable.
		String _htmls = "<big><font color='" + fontcolor + "'>" + TextUtils.htmlEncode(String.valueOf(_item.getNickname())) + "</font></big>" + "<br></br>" + "<br></br>"
				+ _item.getAge() + "岁 | " + _item.getHeight() + "cm | " + TextUtils.htmlEncode(String.valueOf(_item.getIncome())) + "<br></br>"
				+ TextUtils.htmlEncode(String.valueOf(_item.getPersonalities()))
				+ "<br></br>" + _item.getTotal_albums() + " 张<img src='" + R.drawable._search_item_img + "'/> <br></br>";
		text.setText(Html.fromHtml(_htmls, imageGetterDrawable, null));
		touch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler saves the tapped position and a new list copied from the running
				// data, so later page loads do not change the list already given to
				// `SearchManager`.
				SearchManager.getInstance().setListItemsIndex(position);
				LinkedList<ModeSearchItem> list = new LinkedList<ModeSearchItem>();
				list.addAll(getRunningData());
				SearchManager.getInstance().setListItems(list);
				main.transfer(_item.getUid());
			}
		});
		return convertView;
	}

	/**
	 * Stores a `SparseArray` of child views keyed by view id as the row's tag. The row view's tag
	 * must not be used for anything else.
	 */
	private static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

	/**
	 * `Html.fromHtml` calls this for each `img` tag. Bounds are set to the drawable's intrinsic
	 * size because a drawable without bounds draws at zero size.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int iid = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(iid);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	@Override
	protected void firstPageData() {
		// Hands the freshly loaded first page to the base class. `onGetDataSuccess` has already
		// emptied the running data.
		notifyDataSetChanged(firstpageList, 100);
	}

	@Override
	protected void nextPageData() {
		notifyDataSetChanged(nextpageList, 100, nextpageList.size(), 0);
	}

	@Override
	protected void visibleItems(int startPosition, int endPosition) {
	}

	// ---------------------Net Work, Pull,First Page, Next Page----------
	public void getData() {
		// A first page (pull-down, filter change) asks for page 1, else the counter is incremented
		// before the request is sent. It stays incremented if the request fails.
		page_current = firstPage ? 1 : page_current + 1;
		// Only filters with a value are sent. A height or age of 0 means no bound, e.g. `min_age`
		// 20 and `max_age` 0 sends only `min_age`=20.
		try {
			RequestParams params = new RequestParams();
			if (main.min_height > 0) {
				params.put("min_height", main.min_height);
			}
			if (main.max_height > 0) {
				params.put("max_height", main.max_height);
			}
			if (main.min_age > 0) {
				params.put("min_age", main.min_age);
			}
			if (main.max_age > 0) {
				params.put("max_age", main.max_age);
			}
			if (main.min_income != null) {
				params.put("min_income", main.min_income);
			}
			if (main.province_id != null) {
				params.put("province_id", main.province_id);
			}
			// Requests always ask for 100 items per page, e.g. "?page=3&per_page=100".
			String _url = String.format("?page=%d&per_page=100", page_current);

			HttpClientUtil.search(_url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					/**
					 * 取消加载中和失败状态页
					 */
					main.setProgressBarHide();
					// Both the loading view and the error view are hidden before parsing, so a
					// previous failure's error view disappears.
					main.setErrorProgressBarHide();
					String result = new String(responseBody);
					onGetDataSuccess(result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// On failure, loading stops, the error view is shown, pull-refresh ends, and a
					// network check runs. The lists and adapter are left unchanged.
					main.setProgressBarHide();
					main.setErrorProgressBarShow();
					main.listRefreshComplete();
					NetworkUtils.networkCheck(main);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onGetDataSuccess(String result) {
		Gson gson = new Gson();
		// Refresh completion is signalled before parsing, so the pull indicator stops even when
		// the response is an error or fails to parse.
		main.listRefreshComplete();
		try {
			ModeSearchResult msr = gson.fromJson(result, ModeSearchResult.class);
			// A negative error code goes to the application's error handler, and the lists and
			// page counters stay as they were.
			if (msr.getError() < 0) {
				MainApplication.getInstance().errorCode(msr, main);
			} else {
				// The server's page numbers replace the local counters, so the next `getData`
				// increments from the page the server reported.
				pages_total = msr.getTotal_pages();
				page_current = msr.getCurrent_page();
				if (firstPage) {
					firstpageList = msr.getList();
					// The running data is cleared before `firstPageData`, so results from an
					// earlier filter or refresh do not stay in the list.
					this.getRunningData().clear();
					this.firstPageData();
				} else {
					nextpageList = msr.getList();
					this.nextPageData();
				}
			}
		} catch (JsonSyntaxException e) {
			Show.showMessages(main, "服务器繁忙，请稍后重试");
		} catch (JsonParseException e) {
			Show.showMessages(main, "服务器繁忙，请稍后重试");
		}
	}

	public void setFlag(boolean first) {
		this.firstPage = first;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, this set of URIs is shared by every listener. It only grows, so
		 * each URI fades in once for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
