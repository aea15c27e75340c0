/*
 * Album screen for the owner. The grid shows the owner's album list, and the add button starts
 * CameraManager's pick or capture flow. Results come back through onActivityResult, which hands
 * pick and capture results to CameraManager, then compresses the cropped bitmap to JPEG and
 * uploads it. A successful upload appends a photo with the returned url to the same list and
 * refreshes the grid, and the reason text is shown either way.
 */
package com.lanbetia.tab5.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.AActivity;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * 我的相册：列出照片，拍照或选图、裁剪后上传新照片
 */
public class UserCenterPhotos extends AActivity {

	ModeUser _user;
	LinkedList<ModeAlbumPhoto> _list;
	PhotoAdapter adapter = new PhotoAdapter();
	CameraManager cameraManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_photos);
		String actionid = null;
		if (getIntent().getExtras() != null)
			actionid = getIntent().getExtras().getString("actionid");
		AppGlobal.getInstance().topBannerLeft(this, "我的相册", actionid);
		cameraManager = new CameraManager(this);
		// getUserOwner must return a user here, since the next line dereferences it.
		_user = UsersManager.getInstance().getUserOwner();
		// The empty list is stored on the user itself, so _list and the owner's albums stay one
		// object and later additions show in both.
		if (_user.getAlbums() == null)
			_user.setAlbums(new LinkedList<ModeAlbumPhoto>());
		_list = _user.getAlbums();
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(adapter);
		Button add = (Button) findViewById(R.id.buttonphotos);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cameraManager.doPickPhotoAction();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK)
			return;
		// Routes by request code: 999 goes to selectPicResult, 1000 to takePhotoResult and 100 to
		// cropResult, and any other code is ignored.
		switch (requestCode) {
		case 999:
			cameraManager.selectPicResult(data);
			break;
		case 1000:
			cameraManager.takePhotoResult();
			break;
		case 100:
			Bitmap bitmap = cameraManager.cropResult(data);
			// A null crop result ends here with no upload and no dialog.
			if (bitmap == null)
				return;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG at quality 85, with the whole encoded image held in memory before upload.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			cameraManager.uploadPhoto(out.toByteArray(), new OnUploadComplete() {
				public void onComplete(ModeUploadResult result) {
					if (result.getError() >= 0) {
						// 新照片加入相册
						ModeAlbumPhoto photo = new ModeAlbumPhoto();
						// The reply carries a single url, so it fills both the small and big
						// fields.
						photo.setSmall(result.getUrl());
						photo.setBig(result.getUrl());
						_list.add(photo);
						adapter.notifyDataSetChanged();
					}
					// Shown for success and failure alike, with whatever error_reason the reply
					// holds.
					Show.showDialog(UserCenterPhotos.this, result.getError_reason());
				}
			});
			break;
		}
	}

	private class PhotoAdapter extends BaseAdapter {

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			return _list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(UserCenterPhotos.this);
				// Each cell is a full-width ImageView 200 pixels high, cropped to fill. Recycled
				// cells keep these settings and only get a new image.
				image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			PhotosManager.getInstance().displayImage(Util.getImagePath(_list.get(position).getSmall()), image);
			return image;
		}
	}
}
