/*
 * Shows the photos of the album that UsersManager holds in a Gallery, one full-size image per
 * item, opening at the album's stored position. onCreate reads the album once into _list, sets the
 * nickname as the banner title, and then attaches the adapter. The adapter takes its count and
 * items straight from _list, and each cell loads that photo's big image through PhotosManager.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeAlbumPhoto;

import java.util.LinkedList;

/**
 * 照片浏览：显示 UsersManager 中的相册，从相册的 position 开始，左右滑动翻页
 */
@SuppressWarnings("deprecation")
public class UserCenterPhotosPager extends AActivity {

	/**
	 * The album's photos, read once in onCreate. The adapter reads this list by index, so it must
	 * be set before setAdapter.
	 */
	LinkedList<ModeAlbumPhoto> _list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_photos_pager);

		ModeAlbum album = UsersManager.getInstance().getUserAlbum();
		_list = album.getAlbums();
		AppGlobal.getInstance().topBannerLeft(this, album.getNickname(), null);

		Gallery pager = (Gallery) findViewById(R.id.gallery);
		pager.setAdapter(new PhotoAdapter());
		// This runs after setAdapter so the gallery already has items to select. The album's
		// position is the index of the photo to open at.
		pager.setSelection(album.getPosition());
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _list.size();
		}

		@Override
		public Object getItem(int position) {
			return _list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is already an ImageView set up by an earlier call, so only a new one
			// gets its layout and scale. Every call still loads this position's big image, so a
			// reused view shows the right photo.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(UserCenterPhotosPager.this);
				image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			PhotosManager.getInstance().displayImage(Util.getImagePath(_list.get(position).getBig()), image);
			return image;
		}
	}
}
