/*
 * Avatar upload screen: the user picks or takes a photo through CameraManager, the results come
 * back in onActivityResult, and a cropped bitmap is compressed to JPEG and uploaded. A finished
 * upload, whether it succeeded or failed, an exception and the back key all send the user home,
 * while an empty crop or the top-right button just finish the activity. The tap handlers reach
 * cameraManager only when clicked, so creating it after initView is enough.
 */
package com.lanbetia.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.AActivity;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.lanbetia.model.ModeUploadResult;

import java.io.ByteArrayOutputStream;

public class VipActivity extends AActivity implements View.OnClickListener {

	private ImageView _imageview_avatar;
	private LinearLayout vip_camera;
	private LinearLayout vip_photo;
	/**
	 * Read from the launching intent's extras; it stays null when there are none.
	 */
	String actionid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_avatar);
		AppGlobal.getInstance().topBannerLeft(this, "缘分", "xx");

		initView();
		cameraManager = new CameraManager(VipActivity.this);
		Bundle bundle = getIntent().getExtras();
		if (bundle!= null) {
			actionid = bundle.getString("actionid");
		}
		topBaner();
	}

	private void initView() {
		// 按性别显示说明图
		ImageView iv_des = (ImageView) findViewById(R.id.update_avatar_des);
		// With no owner, neither image is set and the layout's own drawable stays; sex 0 shows the
		// girl image and any other value the boy image.
		if(UsersManager.getInstance().getUserOwner() != null){
			if(UsersManager.getInstance().getUserOwner().getSex() == 0){
				iv_des.setImageResource(R.drawable.update_avatar_des_girl);
			}else{
				iv_des.setImageResource(R.drawable.update_avatar_des_boy);
			}
		}
		
		_imageview_avatar = (ImageView) findViewById(R.id.img_update_center);
		// Tapping the central image starts CameraManager's pick action, a separate entry point
		// from the two buttons below.
		_imageview_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraManager.doPickPhotoAction();
			}
		});
		
		 vip_camera = (LinearLayout) findViewById(R.id.linear_take_photo);
		 vip_photo = (LinearLayout) findViewById(R.id.linear_select_photo);
		vip_camera.setOnClickListener(this);
		vip_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
	
		case R.id.linear_select_photo:
			cameraManager.doSelectPicture(v);
		break;
		
		case R.id.linear_take_photo:
			cameraManager.doTakePicture(v);
			
			break;

		default:
			break;
		}
	}
	private CameraManager cameraManager;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Code 999 goes to selectPicResult and 1000 to takePhotoResult, while 100 carries the
		// cropped image that gets uploaded.
		switch (requestCode) {
		case 999:
			cameraManager.selectPicResult(data);
			break;
		case 1000:
			cameraManager.takePhotoResult();
			break;
		case 100:
			try {
				Bitmap bitmap = cameraManager.cropResult(data);
				// A null crop ends the screen without uploading or going home.
				if(bitmap==null){
					this.finish();
				}else{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// JPEG at quality 85 becomes the byte payload uploaded as the avatar.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
					byte[] myByteArray = baos.toByteArray();
					cameraManager.uploadAvatar(myByteArray, null, new OnUploadComplete(){
						@Override
						public void onComplete(ModeUploadResult result) {
							// A failed upload shows its reason; either way the user goes home.
							if (result.getError() < 0)
								Show.showFailToast(VipActivity.this, result.getError_reason());
							else
								Show.showSuccessToast(VipActivity.this, "您的头像审核通过后，VIP会员才会生效，请耐心等待");
							AppGlobal.getInstance().goHome(VipActivity.this);
						}});
				}
			} catch (Exception ex) {
				// Any exception while cropping, compressing or starting the upload shows a failure
				// toast and still goes home.
				Show.showFailToast(this, "头像上传失败");
				AppGlobal.getInstance().goHome(this);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back goes home instead of taking the default handling; back and home both return false,
		// and only other keys reach super.
		case KeyEvent.KEYCODE_BACK:
	        AppGlobal.getInstance().goHome(this);
			break;
		case KeyEvent.KEYCODE_HOME:

			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	private void topBaner(){
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		TextView center = (TextView) findViewById(R.id.top_center);
		if(left != null ){
			left.setVisibility(View.GONE);
		}
		if(center !=null ){
			center.setText("上传头像");
		}
		if(right != null ){
			right.setVisibility(View.VISIBLE);
			Drawable drawable= getResources().getDrawable(R.drawable.update_avatar_next_selector);  
			// The button image is sized 50x25 dp through dip2px, for example 100x50 px at density
			// 2.0.
			drawable.setBounds(0, 0, (int) dip2px(this,50), (int)dip2px(this, 25));
			right.setCompoundDrawables(drawable, null, null, null);
			// Tapping the right button finishes this screen without uploading.
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VipActivity.this.finish();
				}
			});
		}
	}
	
	/**
	 * Adds 0.5 so that the caller's int cast rounds to the nearest pixel: 25 dp at density 1.5
	 * gives 37.5 + 0.5 = 38.
	 */
	private float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale + 0.5f;
	}
}
