/*
 * Screen where the signed-in user picks or takes a photo, crops it and uploads it as the new
 * avatar, then leaves for a screen chosen by the launching intent. onCreate reads the "actionid"
 * extra, wires the avatar image and the two photo rows to a CameraManager, and records an
 * "_update_avatar" message status for the owner's uid. Photo results return through
 * onActivityResult, where the crop result is JPEG-compressed and uploaded. Both the upload
 * callback and the top-right button run updateAvatarComplete and then finish.
 */
package com.lanbetia.tab5.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Logg;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.userregister.Register_PK;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

public class UpdateAvatar extends AActivity {

	/**
	 * Read and cleared in updateAvatarComplete; being static, a true value outlives this instance
	 * until one completion consumes it.
	 */
	public static boolean isRegister = false;

	/**
	 * Reassigned by every imageProfile call, so it holds the view of the most recently created
	 * screen.
	 */
	public static ImageView _imageview_avatar = null;

	LinearLayout _menu;
	boolean _menuVisibility = true;
	ModeUser _user;
	ScrollView _scrollview_main;

	String actionid;

	CameraManager cameraManager;

	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_updateavatar);

		_user = UsersManager.getInstance().getUserOwner();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null without extras, which updateAvatarComplete treats as the default route to
			// MainFrame.
			actionid = bundle.getString("actionid");
		}
		// Runs before cameraManager is assigned; this is fine because the listeners only read
		// cameraManager when clicked, after onCreate has finished.
		imageProfile();

		cameraManager = new CameraManager(this);

		// 更改用户状态
		if (_user != null) {
			String uid = _user.getUid();

			// The status is read once before and once after setMessagesStatus; both values are
			// only logged, to compare the flag across the write.
			boolean _avatar = MainApplication
					.getInstance()
					.getMessagesStatus(
							new StringBuilder(String.valueOf(uid))
									.append("_update_avatar").toString());

			UserMessagesStatus status = new UserMessagesStatus();
			status.setUid(uid);
			status.setStatus(new StringBuilder(String.valueOf(uid)).append(
					"_update_avatar").toString());
			MainApplication.getInstance().setMessagesStatus(status);

			boolean __avatar = MainApplication
					.getInstance()
					.getMessagesStatus(
							new StringBuilder(String.valueOf(uid))
									.append("_update_avatar").toString());

			Logg.i("", " --- 私信 头像 ---" + "_avatar=" + _avatar + "__avatar="
					+ __avatar);

			// Only set up when an owner exists; with no owner the banner keeps its layout
			// defaults.
			topBaner();
		}

	}

	// 头部切换
	private void topBaner() {

		TextView left = (TextView) this.findViewById(R.id.top_left);
		Button right = (Button) this.findViewById(R.id.top_right);
		TextView center = (TextView) this.findViewById(R.id.top_center);
		if (left != null) {
			left.setVisibility(View.GONE);
		}
		if (center != null) {
			center.setText("上传头像");
		}
		if (right != null) {
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateAvatarComplete();
					// The "105" branch of updateAvatarComplete does not call finish itself, so
					// this call closes the screen in that case too.
					finish();
				}
			});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回到主界面
			AppGlobal.getInstance().goHome(UpdateAvatar.this);
			isKey = true;
		} else {
			isKey = super.onKeyDown(keyCode, event);
		}
		return isKey;
	}

	private ImageView iv_mm;

	private void imageProfile() {

		ImageView iv_des = (ImageView) this
				.findViewById(R.id.update_avatar_des);

		if (UsersManager.getInstance().getUserOwner() != null) {
			// Sex 0 shows the girl hint image and any other value shows the boy image; with no
			// owner the layout's image stays.
			if (UsersManager.getInstance().getUserOwner().getSex() == 0) {
				iv_des.setImageResource(R.drawable.update_avatar_des_girl);

			} else {
				iv_des.setImageResource(R.drawable.update_avatar_des_boy);
			}
		}

		iv_mm = (ImageView) this.findViewById(R.id.img_update_mm);

		_imageview_avatar = (ImageView) this
				.findViewById(R.id.img_update_center);

		_imageview_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraManager.doPickPhotoAction();
			}
		});

		LinearLayout linear_take = (LinearLayout) this
				.findViewById(R.id.linear_take_photo);
		if (linear_take != null) {
			linear_take.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraManager.doTakePicture(v);
				}
			});
		}

		LinearLayout linear_select_album = (LinearLayout) this
				.findViewById(R.id.linear_select_photo);

		if (linear_select_album != null) {
			linear_select_album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraManager.doSelectPicture(v);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and each request code is handed to the matching
		// CameraManager step.
		if (resultCode == RESULT_OK) {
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
					// A failed crop closes the screen without uploading.
					if (bitmap == null) {
						this.finish();
						return;
					}

					// 上传头像
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Compressed in memory at JPEG quality 85; the bytes are uploaded directly,
					// with no file written.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					byte[] myByteArray = out.toByteArray();
					// The callback runs completion whatever the result holds; the result is not
					// inspected.
					cameraManager.uploadAvatar(myByteArray, null,
							new OnUploadComplete() {
								@Override
								public void onComplete(ModeUploadResult result) {
									updateAvatarComplete();
									finish();
								}
							});

				} catch (Exception ex) {
					ex.printStackTrace();
					this.finish();
				}
				break;
			}
		}
	}

	private void updateAvatarComplete() {

		// "105" is checked first, so it wins even when isRegister is set; in that case the flag
		// stays true for a later visit.
		if (actionid != null && actionid.equals("105")) {
			// 返回成功
			AppGlobal.getInstance().transferBack(UpdateAvatar.this, actionid);
		}

		else if (isRegister) {
			isRegister = false;
			this.startActivity(new Intent(UpdateAvatar.this, Register_PK.class));
			this.finish();
		} else if (actionid != null && actionid.equals("pk")) {
			this.startActivity(new Intent(UpdateAvatar.this, MainFrame.class));
			this.finish();
		} else {
			this.startActivity(new Intent(UpdateAvatar.this, MainFrame.class));
			this.finish();
		}
	}

	private float dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds once the caller truncates to int, e.g. 10 dp at density 2.0 gives 20.5,
		// which truncates to 20.
		return dpValue * scale + 0.5f;
	}
}
