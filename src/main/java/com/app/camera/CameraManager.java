/*
 * Drives photo capture, gallery picking and cropping through the given activity, then uploads JPEG
 * bytes. The activity's onActivityResult must route request code 1000 to takePhotoResult, 999 to
 * selectPicResult and 100 to cropResult. Both of the first two start the crop, whose bitmap comes
 * back in the result's "data" extra. An upload posts the bytes as a multipart "file" part and
 * always ends in exactly one OnUploadComplete call, with a built error -1 result when the network
 * fails.
 */
package com.app.camera;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.http.Header;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.lanbetia.model.ModeUploadResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 拍照、相册选图、裁剪（请求码 1000、999、100，结果回到传入的 Activity），以及图片上传。
 */
public class CameraManager {
	private Activity activity;

	public CameraManager(Activity activity) {
		this.activity = activity;
	}

	/** 选择拍照或从相册选择 */
	public void doPickPhotoAction() {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera, and any other index opens the gallery.
				if (which == 0)
					doTakePicture(null);
				else
					doSelectPicture(null);
			}
		}).show();
	}

	/** 拍照，照片存到 AppGlobal.IMAGE_FILE_LOCATION */
	public void doTakePicture(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this fixed file and takePhotoResult crops from the
		// same path, so both must keep using AppGlobal.IMAGE_FILE_LOCATION.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppGlobal.IMAGE_FILE_LOCATION)));
		activity.startActivityForResult(intent, 1000);
	}

	/** 从相册选择 */
	public void doSelectPicture(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 999);
	}

	public void selectPicResult(Intent data) {
		// The picked image's Uri comes from the result intent's data, so data must not be null
		// here.
		startCrop(data.getData());
	}

	public void takePhotoResult() {
		startCrop(Uri.fromFile(new File(AppGlobal.IMAGE_FILE_LOCATION)));
	}

	private void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// "return-data" asks the crop activity to return the bitmap inside the result intent,
		// which is where cropResult reads it.
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, 100);
	}

	/** 裁剪后的图片，没有时为 null */
	public Bitmap cropResult(Intent data) {
		return data.getParcelableExtra("data");
	}

	/** 上传头像；path 不用（调用方都传 null），上传的是 jpeg 字节 */
	public void uploadAvatar(byte[] jpeg, String path, OnUploadComplete complete) {
		upload(Constants.API_AVATAR, jpeg, complete);
	}

	/** 上传相册照片 */
	public void uploadPhoto(byte[] jpeg, OnUploadComplete complete) {
		upload(Constants.API_PHOTOS, jpeg, complete);
	}

	/**
	 * Shared by avatar and photo uploads, which differ only in the endpoint passed in.
	 */
	private void upload(String api, byte[] jpeg, final OnUploadComplete complete) {
		RequestParams params = new RequestParams();
		params.put("file", new ByteArrayInputStream(jpeg), "image.jpeg");
		HttpClientUtil.post(api, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is parsed with Gson as a ModeUploadResult and passed on as is, so a
				// server-side error reaches the callback through the result's own error fields.
				complete.onComplete(new Gson().fromJson(new String(responseBody), ModeUploadResult.class));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A transport failure is turned into a result with error -1 and a network message,
				// so callers handle success and failure in the same callback.
				ModeUploadResult result = new ModeUploadResult();
				result.setError(-1);
				result.setError_reason("上传失败，请检查网络");
				complete.onComplete(result);
			}
		});
	}
}
