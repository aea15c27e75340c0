/*
 * Collects the app's static helpers for toasts, alert dialogs, a loading dialog, the VIP prompt
 * and the two new-version dialogs. Toasts kept in the static toast or toast_msg slots cancel the
 * one still on screen before a new one is shown, while the other toast helpers build a local Toast
 * that neither cancels nor is cancelled by the rest. The version dialogs run on the lazily created
 * Show instance and record their dialog, status text and progress bar on it. They set
 * Constants.isRegister to true once shown, and each of their buttons sets it back to false. The
 * alert dialog helpers and the centred, success and fail toast helpers catch and drop any
 * exception, so a failed display never reaches the caller.
 */
package com.app.main.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.download.SourceProvicer;
import com.app.download.auto.NetworkUtil;
import com.app.download.util.DownloadManager;
import com.app.util.Util;
import com.lanbetia.main.MainFrame;
import com.lanbetia.main.R;
import com.lanbetia.main.VipActivity;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeVersion;
import com.lanbetia.model.UserMessagesStatus;

public class Show {
	/**
	 * Created by getShow on first use and then reused, so the fields below are shared by every
	 * caller.
	 */
	private static Show instance;
	/**
	 * toast is the slot used by ToastMakeText, showToastCenter, showSuccessToast(Activity) and
	 * cancelToastTask, so each of these replaces the others' toast. toast_msg is used only by
	 * showMessages(Activity, String).
	 */
	private static Toast toast, toast_msg;
	/**
	 * state and progressBar are set only by showNewVersionDialog, and dialog by both version
	 * dialogs. They stay null until one of those has run and then point at the most recently built
	 * dialog.
	 */
	private TextView state;
	private ProgressBar progressBar;
	private Dialog dialog;
	/**
	 * The single loading dialog tracked between showLoading and loadingCancle.
	 */
	private static ProgressDialog pd;
	private static final int TOAST_LAYOUT_ID_SUCCSESS = R.layout.toast_success;
	private static final int TOAST_ID_TEXTVIEW_SUCCSESS = R.id.toast_message;

	private static final int TOAST_LAYOUT_ID_FAIL = R.layout.toast_fail;
	private static final int TOAST_ID_TEXTVIEW_FAIL = R.id.toast_fail_message;

	private static Handler handler = new Handler();
	/**
	 * Cancels whatever toast is in the shared slot when it runs, so toast must already have been
	 * created.
	 */
	private static Runnable cancelToastTask = new Runnable() {
		public void run() {
			toast.cancel();
		};
	};

	/**
	 * Returns the same instance on every call after the first.
	 */
	public static Show getShow() {
		if (instance == null) {
			instance = new Show();
		}
		return instance;
	}

	public static void ToastMakeText(Context context, CharSequence text) {
		ToastMakeText(context, text, true);
	}

	/**
	 * Cancelling the previous shared toast first means rapid calls show only the latest text
	 * instead of queuing. lengthlong then chooses LENGTH_LONG, otherwise LENGTH_SHORT.
	 */
	public static void ToastMakeText(Context context, CharSequence text,
			boolean lengthlong) {
		if (toast != null)
			toast.cancel();
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if (lengthlong)
			toast.setDuration(Toast.LENGTH_LONG);
		else
			toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Shows the message as bold dark-grey text in a bare TextView used as the toast's whole view.
	 * messages must be non-null because its length bounds the span. Only an earlier toast_msg is
	 * cancelled, so toasts in the shared toast slot stay up.
	 */
	public static void showMessages(Activity main, String messages) {
		TextView tv_msg = new TextView(main);
		tv_msg.setTextColor(0xff333333);
		SpannableString spannableString = new SpannableString(messages);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0,
				messages.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg.setText(spannableString);
		cancelToast(toast_msg);
		toast_msg = new Toast(main);
		toast_msg.setView(tv_msg);
		toast_msg.setDuration(Toast.LENGTH_SHORT);
		toast_msg.show();
	}

	/**
	 * Builds a plain toast without touching either slot, so it neither cancels nor is cancelled by
	 * the other helpers.
	 */
	public static void showMessages(Activity main, String messages,
			boolean length_long) {
		Toast.makeText(main, messages, length_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * length is passed straight to Toast.makeText, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void showMessages(Activity main, String messages, int length) {
		Toast.makeText(main, messages, length).show();
	}

	/**
	 * Does nothing when context or messages is null. The positive button has no listener, so
	 * pressing it only closes the dialog.
	 */
	public static void showDialog(Context context, String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle("信息提示").setMessage(messages).setPositiveButton("确定", null).show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * messages only takes part in the null check; the dialog always shows its fixed question.
	 * Confirming calls AppExit with the given context, and the negative button just cancels the
	 * dialog.
	 */
	public static void showClose(final Context context, String messages) {
		if (context != null && messages != null) {
			try {
				AlertDialog alert = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要退出么？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppManager.getAppManager().AppExit(context);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				alert.show();
			} catch (Exception e) {
			}
		}
	}

	public static void showDialog(Context context) {
		try {
			String messages = " - qazwsxedcqqqaaazzz- ";
			AlertDialog.Builder d = new AlertDialog.Builder(context);

			Dialog dd = new Dialog(context, R.style.dialog);
			dd.setCancelable(false);
			if (context != null && messages != null) {
				// setCancelable(false) keeps back presses and outside taps from closing the
				// dialog, so only its button dismisses it.
				new AlertDialog.Builder(context).setTitle("信息提示")
						.setMessage(messages).setPositiveButton("确定", null)
						.setCancelable(false).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same as the two-argument form but with a caller-supplied title; only context and messages
	 * are checked for null.
	 */
	public static void showDialog(Context context, String title, String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle(title)
						.setMessage(messages).setPositiveButton("确定", null)
						.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Adds a caller-supplied label for the positive button, which still only closes the dialog.
	 */
	public static void showDialog(Context context, String title, String button,
			String messages) {
		if (context != null && messages != null) {
			try {
				new AlertDialog.Builder(context).setTitle(title)
						.setMessage(messages).setPositiveButton(button, null)
						.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the shared toast with one centred on screen.
	 */
	public static void showToastCenter(Activity activity, String message) {
		try {
			if (toast != null)
				toast.cancel();
			toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the success layout, writes the message into its text view and shows it centred
	 * through the shared slot. Any earlier shared toast is cancelled first.
	 */
	public static void showSuccessToast(Activity activity, String message) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(TOAST_LAYOUT_ID_SUCCSESS,
					(ViewGroup) activity
							.findViewById(TOAST_ID_TEXTVIEW_SUCCSESS));
			TextView text = (TextView) layout
					.findViewById(TOAST_ID_TEXTVIEW_SUCCSESS);
			text.setText(message);
			cancelToast(toast);
			toast = new Toast(activity.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses a local Toast, so several of these can queue. The x offset of -90 moves it 90 pixels
	 * left of centre.
	 */
	public static void showSuccessToast(Context context, String message) {
		try {
			View view = LayoutInflater.from(context).inflate(
					R.layout.toast_success, null);
			TextView toast_message = (TextView) view
					.findViewById(R.id.toast_message);
			toast_message.setText(message);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, -90, 0);
			toast.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Fail toasts keep the default toast position and use a local Toast, so they do not replace
	 * the shared one.
	 */
	public static void showFailToast(Activity activity, String message) {
		try {
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(TOAST_LAYOUT_ID_FAIL,
					(ViewGroup) activity.findViewById(TOAST_ID_TEXTVIEW_FAIL));

			TextView text = (TextView) layout
					.findViewById(TOAST_ID_TEXTVIEW_FAIL);
			text.setText(message);
			Toast toast = new Toast(activity.getApplicationContext());
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Context variant of the fail toast, inflated without a parent so no Activity is needed.
	 */
	public static void showFailToast(Context context, String message) {
		try {
			View view = LayoutInflater.from(context).inflate(
					R.layout.toast_fail, null);
			TextView toast_message = (TextView) view
					.findViewById(R.id.toast_fail_message);
			toast_message.setText(message);
			Toast toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(view);
			toast.show();
		} catch (Exception e) {

		}
	}

	public TextView getState() {
		return state;
	}

	public void setState(TextView state) {
		this.state = state;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Shows the prompt for a version that has already been downloaded and starts installation on
	 * request. The dialog is attached to the current activity from AppManager when there is one,
	 * falling back to the given context.
	 */
	public void showNewVersionDownloadedDialog(Context context) {
		final ModeVersion version = AppManager.getAppManager().getVersion();
		Context cc = AppManager.getAppManager().currentActivity();
		if (cc == null)
			cc = context;
		final Dialog dialog = new Dialog(cc, R.style.dialog);
		getShow().setDialog(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.__update_dialog_found_version_auto);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView feature = (TextView) dialog.findViewById(R.id.feature);
		if (title != null)
			title.setText(String.format(MainFrame.getInstance().getResources().getString(R.string.latest_version_download_title), version.getVersion()));
		Spanned ss = Html.fromHtml(version.getFeature());
		if (feature != null)
			feature.setText(ss);
		View update = dialog.findViewById(R.id.update);
		View ignore = dialog.findViewById(R.id.ignore);
		// A forced update hides the ignore button, leaving update as the only way out, since the
		// dialog is not cancelable.
		if (version.isForce_update()) {
			ignore.setVisibility(View.GONE);
		} else {
			ignore.setVisibility(View.VISIBLE);
		}
		if (ignore != null) {
			ignore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Constants.isRegister = false;
					dialog.dismiss();
				}
			});
		}
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Constants.isRegister = false;
				// Installs only when the running version code is lower than the server's code. For
				// example, 12 against 13 starts the install intent, while 13 against 13 only
				// clears isRegister and leaves the dialog open. isDialog_dismiss decides whether
				// the dialog closes before installing.
				int version_update = HeaderManager.getInstance().getVersionCode();
				if (version != null && version_update < version.getCode()) {
					if (version.isDialog_dismiss())
						dialog.dismiss();
					MainFrame.getInstance().startInstallIntent();
				}
			}
		});
		dialog.show();
		// Set only after show() succeeds; the ignore and update handlers clear it again.
		Constants.isRegister = true;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// The width is always derived from the screen height. Landscape 1920x1080 gives 1080 * 0.9
		// = 972 px, and portrait 1080x1920 gives 1920 * 0.5 = 960 px.
		if (width > height)
			p.width = (int) (height * 0.9);
		else
			p.width = (int) (height * 0.5);

		dialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Shows the prompt for a version that has not been downloaded yet; pressing update queues the
	 * download. It uses the same activity fallback, forced-update handling and width rule as
	 * showNewVersionDownloadedDialog.
	 */
	public void showNewVersionDialog(Context context) {
		final ModeVersion version = AppManager.getAppManager().getVersion();
		Context cc = AppManager.getAppManager().currentActivity();
		if (cc == null)
			cc = context;
		final Dialog dialog = new Dialog(cc, R.style.dialog);
		getShow().setDialog(dialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.__update_dialog_found_version);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		// Storing these on the singleton lets other code reach this dialog's status text and
		// progress bar through getShow().getState() and getProgressBar().
		getShow().setState((TextView) dialog.findViewById(R.id.state));
		getShow().setProgressBar((ProgressBar) dialog.findViewById(R.id.progressbar));
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView feature = (TextView) dialog.findViewById(R.id.feature);
		// The progress row stays hidden until update is pressed and a download is queued.
		final LinearLayout progressbar_state = (LinearLayout) dialog.findViewById(R.id.progressbar_state);
		if (progressbar_state != null)
			progressbar_state.setVisibility(View.GONE);
		if (title != null)
			title.setText(String.format(context.getResources().getString(R.string.latest_version_title), version.getVersion()));
		Spanned ss = Html.fromHtml(version.getFeature());
		if (feature != null)
			feature.setText(ss);
		View ignore = dialog.findViewById(R.id.ignore);
		View upgrade = dialog.findViewById(R.id.update);
		final CheckBox laterOnWifi = (CheckBox) dialog.findViewById(R.id.only_wifi);
		// The "later on Wi-Fi" checkbox is offered only when the current network type is not
		// Wi-Fi.
		if (NetworkUtil.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
			laterOnWifi.setVisibility(View.VISIBLE);
		} else {
			laterOnWifi.setVisibility(View.GONE);
		}
		if (version.isForce_update()) {
			ignore.setVisibility(View.GONE);
		} else {
			ignore.setVisibility(View.VISIBLE);
		}
		if (ignore != null) {
			ignore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Constants.isRegister = false;
				}
			});
		}
		if (upgrade != null) {
			upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Constants.isRegister = false;
					boolean selected = laterOnWifi.isChecked();
					// 稍后在 Wi-Fi 下更新：现在不下载，Wi-Fi 下再次检查时提示
					if (selected) {
						dialog.dismiss();
						return;
					}
					// Reveals the progress row, then queues the package from version.getSoft()
					// with MainFrame as the second argument. The dialog stays open unless
					// isDialog_dismiss is set, so the progress row remains visible.
					if (progressbar_state != null)
						progressbar_state.setVisibility(View.VISIBLE);
					DownloadManager.getInstance().addDownloadTask(SourceProvicer.getSimpleTask(version.getSoft()), MainFrame.getInstance());
					if (version.isDialog_dismiss())
						dialog.dismiss();
				}
			});
		}
		dialog.show();
		Constants.isRegister = true;
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay(); // 获取屏幕宽、高
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		if (width > height)
			p.width = (int) (height * 0.9);
		else
			p.width = (int) (height * 0.5);

		dialog.getWindow().setAttributes(p); // 设置生效
	}

	// VIP 提示框
	public static void initVipDialog(final Context context) {
		// Builds the non-cancelable VIP prompt: close cancels it, and the button opens VipActivity
		// before cancelling.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = View.inflate(context, R.layout.vip_dialog, null);
		TextView vip_textinfo = (TextView) view.findViewById(R.id.dialog_vip_textinfo);
		TextView vip_close = (TextView) view.findViewById(R.id.dialog_vip_close);
		Button vip_btn = (Button) view.findViewById(R.id.dialog_vip_btn);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		dialog.setContentView(view);
		dialog.setCancelable(false);

		// 设置提示文字的颜色
		SpannableStringBuilder vip_text_style = new SpannableStringBuilder(vip_textinfo.getText().toString());
		ForegroundColorSpan vip_red = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan vip_black = new ForegroundColorSpan(Color.BLACK);
		// The spans use fixed character offsets up to 17 on the text taken from the layout, with 5
		// to 12 coloured red. That text must be at least 17 characters long or setSpan throws
		// IndexOutOfBoundsException.
		vip_text_style.setSpan(vip_black, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip_text_style.setSpan(vip_red, 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip_text_style.setSpan(vip_black, 12, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		vip_textinfo.setText(vip_text_style);

		vip_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		vip_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击进入VIP页面
				context.startActivity(new Intent(context, VipActivity.class));
				dialog.cancel();
			}
		});
		dialog.show();
		// Runs only after show(): CALL_COUNT is reset to 0 and isAvateDialogShow is set to true.
		Constants.CALL_COUNT = 0;
		Constants.isAvateDialogShow = true;
	}

	/**
	 * Shows the VIP prompt only for a current user whose sex value is not 1 and who has no avatar.
	 * The key is the uid, "_vip_dialog_show" and Util.getShortTime(), and it is saved before
	 * initVipDialog runs. A later call with the same key therefore finds it recorded and skips the
	 * dialog, so the prompt appears at most once per key.
	 */
	public static void showVipDialog(Context context) {
		ModeUser user = UsersManager.getInstance().getUserOwner();
		if (user != null && user.getSex() != 1 && !UsersManager.getInstance().hasAvatar()) {
			String uid = UsersManager.getInstance().getUid();
			String status = uid + "_vip_dialog_show" + Util.getShortTime();
			boolean shown = MainApplication.getInstance().getDataMagager().getMessagesStatus(status);
			if (!shown) {
				UserMessagesStatus record = new UserMessagesStatus();
				record.setUid(uid);
				record.setStatus(status);
				MainApplication.getInstance().getDataMagager().createMessagesStatus(record);
				initVipDialog(context);
			}
		}
	}

	// 取消提示
	public static void cancelToast(Toast toast) {
		// Null-safe, so it can be called before any toast exists.
		if (toast != null)	toast.cancel();
	}

	// 加载框
	public static void showLoading(Context context, String content) {
		// Only the latest loading dialog is tracked, so one still showing is closed first.
		loadingCancle(context);
		pd = new ProgressDialog(context);
		pd.setMessage(content);
		pd.setIndeterminate(false);
		pd.setProgressDrawable(context.getResources().getDrawable(R.drawable.load_anim));
		pd.show();
	}

	/**
	 * Dismisses only a dialog that is still showing. The context argument is not used, and pd
	 * keeps its reference after dismissal.
	 */
	public static void loadingCancle(Context context) {
		if (pd != null && pd.isShowing())pd.dismiss();
	}

}
