/*
 * Adapter for a grid of album thumbnails backed by a caller-supplied list of photos. `setItemData`
 * swaps in a new list and refreshes the grid. `getView` reuses a holder per cell, picks the image
 * URI, and loads it through the shared image loader. The loader's callbacks drive a per-cell
 * progress bar.
 */
package com.lanbetia.tab2.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.main.manager.PhotosManager;
import com.app.util.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeAlbumPhoto;

import java.util.LinkedList;

public class UserDetailPhotoAdapter extends BaseAdapter {
	/**
	 * The caller's list is stored by reference, and `getCount` reports its size.
	 */
	private LinkedList<ModeAlbumPhoto> _mListItems;
	LayoutInflater inflater;
	Context context;

	public UserDetailPhotoAdapter(LinkedList<ModeAlbumPhoto> mListItems, LayoutInflater inflater, Context context) {
		super();
		this._mListItems = mListItems;
		this.inflater = inflater;
		this.context = context;
	}

	public void setItemData(LinkedList<ModeAlbumPhoto> mListItems) {
		this._mListItems = mListItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _mListItems.size();
	}

	@Override
	public Object getItem(int position) {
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

		if (view == null) {
			view = inflater.inflate(R.layout.user_center_guestitem_grid, parent, false);
			holder = new ViewHolder();

			assert view != null;
			holder.imageView = (ImageView) view.findViewById(R.id.usercenter_guestitem_image);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.usercenter_guestitem_progress);
			view.setTag(holder);

		} else {
			// A recycled cell brings its holder along, so no lookups are repeated.
			holder = (ViewHolder) view.getTag();
		}
		// The fifth cell shows a "more" picture when there are more than five photos
		String img;
		// With 8 photos, position 4 shows the "more" drawable in place of the fifth photo. With
		// exactly 5 photos, position 4 shows the fifth photo.
		if (position != 4 || _mListItems.size() <= 5) {
			img = Util.getImagePath(_mListItems.get(position).getSmall());
		} else {
			img = "drawable://" + R.drawable.__photo_more;
		}
		PhotosManager.getInstance().getImageLoader().displayImage(img, holder.imageView, PhotosManager.getInstance().getOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Progress is reset to 0 when loading starts, because a recycled holder may still
				// show the previous image's progress.
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Progress is shown as a percentage, e.g. 512 of 2048 bytes gives round(25.0) =
				// 25.
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
		return view;
	}

	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}
}
