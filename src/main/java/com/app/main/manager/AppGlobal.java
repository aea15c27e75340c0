/*
 * Process-wide helper that starts app screens with Intent extras, sets up a shared top banner
 * layout, keeps a key-value map and a pending product order, and sends avatar uploads, payment
 * results and device activation to the server. The promotion jumps save a ModeProductOrders with
 * set_product_order before they start the target screen, and that screen can read it back through
 * get_product_order. Screens started for a result mostly receive an "actionid" or "uid" string
 * extra. transferBack and one banner variant return RESULT_OK and put the answer in the result
 * Intent's action. Network calls go through HttpClientUtil and finish in async callbacks; for
 * activation, the parsed reply is handled by onUserActiveSuccess.
 */
package com.app.main.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.R;
import com.lanbetia.main.Splash;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeProductOrders;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.userregister.Register_PK;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * 全局变量
 */
public class AppGlobal {

	/**
	 * Created lazily by getInstance. The constructor is public as well, so a directly built
	 * instance has its own map and order, separate from this one.
	 */
	private static AppGlobal instance = null;
	/**
	 * Untyped store behind put and get. A second put with the same key replaces the first value,
	 * and get returns null for a missing key.
	 */
	final HashMap<String, Object> mMap = new HashMap<String, Object>();
	/** 存储图片地址 */
	public static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
	/**
	 * Request codes for picture actions, in big/small pairs for take, crop and choose. Nothing in
	 * this class reads them.
	 */
	public static final int TAKE_BIG_PICTURE = 1; // 拍照
	public static final int TAKE_SMALL_PICTURE = 2;
	public static final int CROP_BIG_PICTURE = 3;// 裁剪
	public static final int CROP_SMALL_PICTURE = 4;
	public static final int CHOOSE_BIG_PICTURE = 5;// 选图
	public static final int CHOOSE_SMALL_PICTURE = 6;

	/**
	 * Public field that nothing in this class assigns or reads.
	 */
	public ModeUpdateActions UPDATEACTIONS;
	/**
	 * Written just before a promotion screen starts, with the web URL and title that the screen
	 * can fetch through get_product_order.
	 */
	private ModeProductOrders _product_order;

	/**
	 * 用户直接到首页
	 * 
	 * @param main
	 */
	public void goHome(Activity main) {
		// The new screen starts while main is still alive, and only then does AppManager finish
		// every tracked activity. A null main does nothing, and any exception is swallowed.
		if (main != null)
			try {
				main.startActivity(new Intent(main, MainFrame.class));
				AppManager.getAppManager().finishAllActivity();
			} catch (Exception ex) {

			}
	}

	/**
	 * 跳到修改头像
	 * 
	 * @param main
	 */
	public void goUpdateAvatar(Activity main) {
		if (main != null)
			try {

				// Passes the fixed actionid "pk". Unlike goHome, goPk and goSplash, this leaves
				// the current activity stack in place.
				Intent intent = new Intent(main, UpdateAvatar.class);
				Bundle bundle = new Bundle();
				bundle.putString("actionid", "pk");
				intent.putExtras(bundle);
				main.startActivity(intent);

			} catch (Exception ex) {

			}
	}

	/**
	 * 跳到PK
	 * 
	 * @param main
	 */
	public void goPk(Activity main) {
		if (main != null)
			try {
				// Same order as goHome: start Register_PK first, then clear the tracked stack.
				main.startActivity(new Intent(main, Register_PK.class));
				AppManager.getAppManager().finishAllActivity();
			} catch (Exception ex) {

			}
	}

	/**
	 * 跳到Splash
	 * 
	 * @param main
	 */
	public void goSplash(Activity main) {
		if (main != null)
			try {
				main.startActivity(new Intent(main, Splash.class));
				AppManager.getAppManager().finishAllActivity();
			} catch (Exception ex) {

			}
	}

	/**
	 * 跳转到另一个好友
	 * 
	 * @param main
	 */

	public void transfer(Activity main, String uid) {

		// main must be non-null. The uid goes in as a "uid" extra, and no result is requested,
		// unlike jumpUser, which uses request code 100.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);

		intent.setClass(main, UserDetails.class);
		main.startActivity(intent);
	}

	/**
	 * 同步交易结果
	 * 
	 * @param sresultUrl
	 *            验证地址
	 * @param _result
	 *            传递的参数
	 */
	public void syncPaymentResult(String sresultUrl, String _result) {

		// The result string is posted as the "result" form field. A null URL means nothing is
		// sent, and neither callback acts on the reply.
		RequestParams params = new RequestParams();
		params.put("result", _result);

		if (sresultUrl != null)
			HttpClientUtil.postData(sresultUrl, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String str = new String(responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});

	}

	/**
	 * 跳到UsersDetails
	 * 
	 * @param activity
	 */
	public void jumpUser(Activity activity, String uid) {
		Intent intent = new Intent();
		intent.setClass(activity, UserDetails.class);
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		intent.putExtras(bundle);
		// Request code 100 is what the caller's onActivityResult sees when UserDetails returns.
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * Opens the content URI through the ContentResolver and decodes the whole stream at full size.
	 * try-with-resources closes the stream. An IOException gives null, and BitmapFactory also
	 * returns null for data it cannot decode.
	 */
	public Bitmap decodeUriAsBitmap(Activity context, Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Only installs a click listener; the launch happens at click time. The actionid is the
	 * caller's toString(), and _thisClass must be an Activity or the cast fails when the button is
	 * clicked.
	 */
	public void transfer2(Button _button, final int requestCode, final Context _thisClass, final Class<?> _toClass) {
		if (_button != null)
			_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(_thisClass, _toClass);
					Bundle bundle = new Bundle();
					bundle.putString("actionid", _thisClass.toString());
					intent.putExtras(bundle);
					((Activity) _thisClass).startActivityForResult(intent, requestCode);
				}
			});
	}

	/**
	 * Builds a promotion order from Constants.REPLAY_MSG plus the current sid and stores it in the
	 * shared instance from getInstance(), not necessarily this one. The request code also becomes
	 * the actionid text, so 7 gives "7".
	 */
	public void transfer2(Context _thisClass, Class<?> _toClass, int requestCode) {
		ModeProductOrders productsOrder = new ModeProductOrders();
		productsOrder.setWeb_url(Constants.REPLAY_MSG + UsersManager.getInstance().getSid());
		productsOrder.setTitle("促销活动");
		AppGlobal.getInstance().set_product_order(productsOrder);
		Intent intent = new Intent();
		intent.setClass(_thisClass, _toClass);
		Bundle bundle = new Bundle();
		bundle.putString("actionid", requestCode + "");
		intent.putExtras(bundle);
		((Activity) _thisClass).startActivityForResult(intent, requestCode);
	}

	/**
	 * The caller supplies the actionid string directly, apart from the request code.
	 */
	public void transfer2(Context _thisClass, Class<?> _toClass, int requestCode, String params) {
		Intent intent = new Intent();
		intent.setClass(_thisClass, _toClass);
		Bundle bundle = new Bundle();
		bundle.putString("actionid", params);
		intent.putExtras(bundle);
		((Activity) _thisClass).startActivityForResult(intent, requestCode);
	}

	/**
	 * TextView twin of the Button overload: same actionid, same cast at click time.
	 */
	public void transfer2(TextView _text, final int requestCode, final Context _thisClass, final Class<?> _toClass) {
		if (_text != null)
			_text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(_thisClass, _toClass);
					Bundle bundle = new Bundle();
					bundle.putString("actionid", _thisClass.toString());
					intent.putExtras(bundle);
					((Activity) _thisClass).startActivityForResult(intent, requestCode);
				}
			});
	}

	/**
	 * 返回跳转
	 * 
	 * @param main
	 * @param actionid
	 */
	public void transferBack(Activity main, String actionid) {
		// The actionid travels back as the result Intent's action, not as an extra, so the caller
		// reads it with getAction(). setResult has to come before finish for the result to be
		// delivered.
		Log.i("", "--激活 transferBack--" + actionid);
		main.setResult(Activity.RESULT_OK, new Intent().setAction(actionid));
		main.finish();

	}

	/**
	 * Unlike the other Button overload, this puts the caller's toString() under the "uid" key, not
	 * "actionid".
	 */
	public void transfer2(final Activity context, Button _button, final int requestCode, final Class<?> _class) {
		if (_button != null)
			_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(context, _class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", context.toString());
					intent.putExtras(bundle);

					context.startActivityForResult(intent, requestCode);
				}
			});
	}

	/**
	 * TextView twin of the Activity/Button overload, with the same "uid" extra.
	 */
	public void transfer2(final Activity context, TextView _button, final int requestCode, final Class<?> _class) {
		if (_button != null)
			_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(context, _class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", context.toString());
					intent.putExtras(bundle);

					context.startActivityForResult(intent, requestCode);
				}
			});
	}

	/**
	 * Does nothing unless both the activity and the target class are non-null. The request code
	 * doubles as the actionid extra, as in jumpPromotions.
	 */
	public void jump(Activity context, int requestCode, final Class<?> _toClass) {

		if (context != null && _toClass != null) {
			Intent intent = new Intent();
			intent.setClass(context, _toClass);
			Bundle bundle = new Bundle();

			bundle.putString("actionid", requestCode + "");
			intent.putExtras(bundle);

			context.startActivityForResult(intent, requestCode);
		}

	}

	/**
	 * 跳转到促销页面
	 * 
	 * @param context
	 * @param requestCode
	 */
	public void jumpPromotions(Activity context, int requestCode) {
		// Builds the order from API_PRODUCT_GROUPS_WEB plus the sid and always targets PaymentWeb.
		// The order is stored before startActivityForResult, so PaymentWeb can find it when it
		// starts.
		if (context != null) {
			ModeProductOrders productsOrder = new ModeProductOrders();
			productsOrder.setWeb_url(Constants.API_PRODUCT_GROUPS_WEB + UsersManager.getInstance().getSid());
			productsOrder.setTitle("特权服务");
			AppGlobal.getInstance().set_product_order(productsOrder);

			Intent intent = new Intent();
			intent.setClass(context, PaymentWeb.class);
			Bundle bundle = new Bundle();
			bundle.putString("actionid", requestCode + "");
			intent.putExtras(bundle);
			context.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Same flow as jumpPromotions, but with the VIP URL and title.
	 */
	public void jumpPromotionsVip(Activity context, int requestCode) {
		if (context != null) {
			ModeProductOrders productsOrder = new ModeProductOrders();
			productsOrder.setWeb_url(Constants.API_PRODUCT_VIP + UsersManager.getInstance().getSid());
			productsOrder.setTitle("Vip服务");
			AppGlobal.getInstance().set_product_order(productsOrder);

			Intent intent = new Intent();
			intent.setClass(context, PaymentWeb.class);
			Bundle bundle = new Bundle();
			bundle.putString("actionid", requestCode + "");
			intent.putExtras(bundle);
			context.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Plain startActivity with only a "title" extra, so no result comes back.
	 */
	public void jump1(Activity context, String title, final Class<?> _toClass) {

		if (context != null && _toClass != null) {
			Intent intent = new Intent();
			intent.setClass(context, _toClass);
			Bundle bundle = new Bundle();

			bundle.putString("title", title);
			intent.putExtras(bundle);

			context.startActivity(intent);
		}

	}

	/**
	 * 跳转到VIP页面
	 * 
	 * @param activity
	 */
	public void jumpVip(Activity activity) {
		// Fixed request code 999, so callers match 999 in onActivityResult.
		getInstance().jumpPromotionsVip(activity, 999);
	}

	/**
	 * A non-null filePath wins over the byte array; if that file is missing a fail toast is shown and
	 * nothing is sent.
	 */
	public void HttpUploadPhotosAvatar(final Context context, byte[] myByteArray, String filePath) {
		// The cast requires the app's Application class to be MainApplication, otherwise it throws
		// ClassCastException.
		MainApplication applicationContext = (MainApplication) context.getApplicationContext();

		RequestParams params = new RequestParams();

		// The "sid" form field is filled from the owner's uid.
		params.put("sid", UsersManager.getInstance().getUserOwner().getUid());
		File myFile = null;
		if (filePath != null) {
			myFile = new File(filePath);

			try {
				params.put("file", myFile);
			} catch (FileNotFoundException e) {
				Show.showFailToast(context, "上传失败，找不到图片");
				return;
			}

		} else {
			// Used only when filePath is null; myByteArray must then be non-null and is sent under
			// the file name image.jpeg.
			params.put("file", new ByteArrayInputStream(myByteArray), "image.jpeg");
		}

		// The dialog cannot be cancelled by the user, so it closes only through the dismiss calls
		// in onSuccess and onFailure.
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在上传中...");
		pd.setCancelable(false);
		pd.show();

		HttpClientUtil.post(Constants.FixIP(Constants.API_AVATAR), params, new AsyncHttpResponseHandler() {

			@Override
			public void onProgress(long position, long length) {
				// The long byte counts are narrowed to int. They fit while the upload is under
				// 2^31 bytes.
				pd.setMax((int) length);
				pd.setProgress((int) position);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				pd.dismiss();
				Show.ToastMakeText(context, "上传成功！", true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure only closes the dialog; no toast is shown.
				pd.dismiss();
			}
		});
	}

	/**
	 * Widens before multiplying, so 3,000,000 becomes 3,000,000,000, a result that int arithmetic
	 * would overflow.
	 */
	public static long IntToLong(int i) {
		long result = i;
		result *= 1000;
		return result;
	}

	public AppGlobal() {

	}

	/**
	 * synchronized so that two threads cannot both see null and each create an instance.
	 */
	public synchronized static AppGlobal getInstance() {

		if (instance == null) {
			instance = new AppGlobal();
		}

		return instance;
	}

	public void put(String key, Object value) {
		mMap.put(key, value);
	}

	public Object get(String key) {
		return mMap.get(key);
	}

	public String getImageFileLocation() {
		return IMAGE_FILE_LOCATION;
	}

	/**
	 * Looks up the three banner views by id in main's current layout and skips any that are
	 * missing. A null target class makes that side INVISIBLE, keeping its space. When shown, left
	 * just finishes main whatever leftto is, while right finishes main and then starts rightto.
	 */
	public void __topBanner(final Activity main, String title, final Class<?> leftto, final Class<?> rightto) {
		TextView left = (TextView) main.findViewById(R.id.top_left);
		TextView right = (TextView) main.findViewById(R.id.top_right);
		TextView center = (TextView) main.findViewById(R.id.top_center);
		if (center != null)
			center.setText(title);

		if (left != null) {
			if (leftto == null) {
				left.setVisibility(View.INVISIBLE);
			} else {
				left.setVisibility(View.VISIBLE);

				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.finish();
					}
				});
			}
		}
		if (right != null) {
			if (rightto == null) {
				right.setVisibility(View.INVISIBLE);
			} else {
				right.setVisibility(View.VISIBLE);
				right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.finish();
						main.startActivity(new Intent(main, rightto));
					}
				});
			}
		}
	}

	/**
	 * The right view is GONE and the title is set only if non-null. The left view just finishes
	 * main.
	 */
	public void topBannerLeft(final Activity main, String title, final String requestCode) {
		if (main != null) {

			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null)
				right.setVisibility(View.GONE);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null && title != null)
				center.setText(title);
			if (left != null) {
				left.setVisibility(View.VISIBLE);

				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						main.finish();
					}
				});
			}
		}

	}

	/**
	 * Does nothing unless title is non-null. The left view gets the close drawable and, when
	 * clicked, returns RESULT_OK with action "0" before finishing, the same channel transferBack
	 * uses.
	 */
	public void topBannerLeft(final Activity main, String title) {
		if (main != null && title != null) {

			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null)
				right.setVisibility(View.GONE);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null)
				center.setText(title);
			if (left != null) {
				left.setVisibility(View.VISIBLE);
				left.setBackgroundResource(R.drawable.__close);

				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						main.setResult(Activity.RESULT_OK, new Intent().setAction("0"));
						main.finish();
					}
				});
			}

		}

	}

	/**
	 * All three arguments must be non-null or nothing is set up. Clicking the left view finishes
	 * every activity AppManager tracks, not just main.
	 */
	public void _topBannerFinishAll(final Activity main, String title, final String requestCode) {
		if (main != null && title != null && requestCode != null) {

			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			if (right != null)
				right.setVisibility(View.GONE);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null)
				center.setText(title);
			if (left != null) {
				left.setVisibility(View.VISIBLE);

				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppManager.getAppManager().finishAllActivity();
					}
				});
			}

		}

	}

	/**
	 * Title only: both side views are GONE, so no back or forward action exists.
	 */
	public void topBanner(Activity main, String title) {
		if (main != null && title != null) {

			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null)
				center.setText(title);

			if (left != null)
				left.setVisibility(View.GONE);
			if (right != null)
				right.setVisibility(View.GONE);
		}
	}

	/**
	 * Same effect as topBanner.
	 */
	public void topBannerA(Activity main, String title) {
		if (main != null && title != null) {

			TextView left = (TextView) main.findViewById(R.id.top_left);
			TextView right = (TextView) main.findViewById(R.id.top_right);
			TextView center = (TextView) main.findViewById(R.id.top_center);
			if (center != null)
				center.setText(title);

			if (left != null)
				left.setVisibility(View.GONE);
			if (right != null)
				right.setVisibility(View.GONE);
		}
	}

	public ModeProductOrders get_product_order() {
		return _product_order;
	}

	public void set_product_order(ModeProductOrders _product_order) {
		this._product_order = _product_order;
	}

	/**
	 * Any exception thrown while the request is issued is swallowed. The reply is parsed later in
	 * onUserActiveSuccess, and the failure callback does nothing.
	 */
	public void userActive(final ModeDeviceActive active, RequestParams params) {
		try {
			HttpClientUtil.active(params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = new String(responseBody);
					onUserActiveSuccess(active, result);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}
			});

		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException exp) {
		} catch (Exception e) {
		}
	}

	/**
	 * A non-negative error code counts as success. For example, error 0 copies the server's
	 * device_no onto the caller's active object and saves that object through the data manager. A
	 * negative code, a null parse or a parse exception leaves it unchanged.
	 */
	private void onUserActiveSuccess(ModeDeviceActive active, String result) {
		try {
			Gson gson = new Gson();
			ModeDeviceActive _active = gson.fromJson(result, ModeDeviceActive.class);
			if (_active != null && _active.getError() >= 0) {
				active.setDevice_no(_active.getDevice_no());
				MainApplication.getInstance().getDataMagager().createActive(active);
				Log.i("", "......激活设备成功......");
			}
		} catch (JsonSyntaxException ex) {
			ex.printStackTrace();
		} catch (JsonParseException exp) {
		} catch (Exception e) {
		}
	}

}
