/*
 * Grid adapter showing at most five visitor avatars, loaded by Universal Image Loader with a
 * progress bar per cell. When the total visitor count passed in exceeds five, the fifth cell shows
 * a "more" icon instead. setItemData swaps in a new list and refreshes the grid.
 */
package com.lanbetia.tab5.user;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.main.manager.Logg;
import com.app.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeGuest;

import java.util.LinkedList;

public class UserCenterGuestAdapter extends BaseAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LinkedList<ModeGuest> _mListItems;

	LayoutInflater inflater;
	/**
	 * Total visitor count, which can exceed the list size; it only decides whether the fifth cell
	 * becomes the "more" tile.
	 */
	int count = 0;

	public UserCenterGuestAdapter(LinkedList<ModeGuest> mListItems,
			LayoutInflater inflater, int count) {
		_mListItems = mListItems;
		this.inflater = inflater;
		this.count = count;
	}

	public void setItemData(LinkedList<ModeGuest> mListItems) {
		_mListItems = mListItems;
		this.notifyDataSetChanged();
	}

	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public int getCount() {
		// Caps the grid at five cells, e.g. eight items give 5 and three items give 3.
		return _mListItems.size() <= 5 ? _mListItems.size() : 5;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must index the list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder;
		// Holder pattern: child views are looked up once per inflated cell and reused through the
		// tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.user_center_guestitem_grid,
					parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.imageView = (ImageView) view
					.findViewById(R.id.usercenter_guestitem_image);
			holder.progressBar = (ProgressBar) view
					.findViewById(R.id.usercenter_guestitem_progress);

			holder.image_vip = (ImageView) view
					.findViewById(R.id.search_image_vip);
			if (holder.image_vip != null) {

				// The VIP badge is hidden once at inflation and is never shown again.
				holder.image_vip.setVisibility(View.GONE);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String img = Util.getImagePath(_mListItems.get(position).getAvatar());
		// E.g. with count 8 and five items, cell 4 loads the bundled more icon; with count 5 it
		// keeps the fifth visitor's avatar.
		if(position == 4 && count > 5) {
			img = "drawable://"+R.drawable.icon_visit_more;
		}

		Logg.i("", " ...图片... " + " position=" + position + ",size="
				+ _mListItems.size() + " -img =" + img);

		// Memory and disk caching both apply, and the listeners show the bar on start and hide it
		// on failure or completion.
		imageLoader.displayImage(img, holder.imageView, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setProgress(0);
						holder.progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Converts bytes to a percentage, e.g. 30 of 120 gives 25.
						holder.progressBar.setProgress(Math
								.round(100.0f * current / total));
					}
				});

		return view;
	}

	static class ViewHolder {

		ImageView imageView;
		ImageView image_vip;
		ProgressBar progressBar;
	}
}
