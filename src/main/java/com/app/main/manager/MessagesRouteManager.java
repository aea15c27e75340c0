package com.app.main.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.style.ClickableSpan;
import android.view.View;

import com.app.BaseWebActivity;
import com.app.constants.Constants;
import com.app.service.push.NotifyDownloadService;
import com.lanbetia.main.MainFrame;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeWebParam;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab3.messages.MessagesWeb;
import com.lanbetia.tab5.user.UserCenterPhotos;
import com.lanbetia.tab5.user.UserCenterUpdateMobileAuth;
import com.lanbetia.tab5.user.UserCenterUpdateNew;
import com.lanbetia.tab5.user.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MessagesRouteManager extends ClickableSpan {

	private String mUrl;

	Activity main;

	public MessagesRouteManager(String url, Activity main) {
		setmUrl(url);
		this.main = main;
	}

	public static void urlRoute(Activity main, String url) {
		// Null or empty URLs do nothing, and a string matching none of the prefixes is ignored as
		// well.
		if (url == null || url.equals("")) {

		} else if (url.startsWith("broswer")) {

			String urls = url.replace("broswer://", "http://");
			openbrowser(main, urls);

		} else if (url.startsWith("http://") || url.startsWith("https://")) {

			ModeWebParam _web = new ModeWebParam();
			_web.setTitle("");
			_web.setUrl(url);
			BaseWebActivity.web = _web;
			AppGlobal.getInstance().jump(main, 1003, MessagesWeb.class);

		} else if (url.startsWith("apk://")) {
			String urls = url.replace("apk://", "http://");
			openbrowser(main, urls);

		} else if (url.startsWith("yf://")) {

			String code = url.replace("yf://", "");
			String[] codes = code.split("/");
			if (codes.length > 0) {
				// 1001xx

				if (codes[0].equals("100100")) {
					// action_1001

					route100100(main, codes);

				} else if (codes[0].equals("100200")) {
					route100200(main, codes);

				} else if (codes[0].equals("100200")) {
					route100200(main, codes);

				} else if (codes[0].equals("100300")) {
					route100300(main, codes);

				} else if (codes[0].equals("100400")) {
					route100400(codes);
				} else if (codes[0].equals("100500")) {

					route100500(codes);

				} else if (codes[0].equals("100600")) {

					route100600(codes);

				} else if (codes[0].equals("100700")) {

					route100700(main, codes);

				} else if (codes[0].equals("101800") || codes[0].equals("100800")) {

					route100800(main, codes);

				} else if (codes[0].equals("100900")) {

					route100900(codes);

				} else if (codes[0].equals("200100")) {

					route200100(main, codes, code);

				}

			}

		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View widget) {

		urlRoute(main, mUrl);

	}

	// 资料完善: 1 全部, 2 全部留空, 3 填写指定资料项
	private static void updateCustomUserInfo(Activity main, String updateType, String params) {
		ModeUpdateActions updateActions = new ModeUpdateActions();
		if (updateType.equals("1")) {
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.ALL);
		} else if (updateType.equals("2")) {
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.BLANK);
		} else if (updateType.equals("3")) {
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.CUSTOM);
			updateActions.setParams(params);
		} else {
			updateActions.setUpdateType(ModeUpdateActions.UpdateType.ALL);
		}
		UsersManager.getInstance().setUpdateActions(updateActions);
		AppGlobal.getInstance().jump(main, 0, UserCenterUpdateNew.class);
	}

	// 1. 导向拍照(摄像头、照片库)或联系客服
	private static void route100100(Activity main, String[] codes) {
		// 导向拍照

		if (codes.length == 2) {

			if (codes[1].equals("100101")) {
				// 摄像头
				MessagesUser.getInstance().cameraManager.doTakePicture(null);

			} else if (codes[1].equals("100102")) {
				// 照片库
				MessagesUser.getInstance().cameraManager.doSelectPicture(null);

			} else if (codes[1].equals("100103")) {
				// 摄像头与照片库
				MessagesUser.getInstance().cameraManager.doPickPhotoAction();

			} else if (codes[1].equals("100104")) {
				// 联系客服
				AppGlobal.getInstance().jump(main, 0, WebActivity.class);
			}
		}
	}

	// 2. 导向相册管理
	private static void route100200(Activity main, String[] codes) {
		if (codes.length == 2) {
			if (codes[1].equals("100202")) {
				// 导向相册管理
				AppGlobal.getInstance().transfer2(main, UserCenterPhotos.class,
						996);

			}
		}
	}

	// 3. 导向资料完善
	// 100301 全部
	// 100303 按指定类型和资料项
	private static void route100300(Activity main, String[] codes) {
		if (codes.length == 2) {
			if (codes[1].equals("100301")) {
				updateCustomUserInfo(main, "1",
						"");
			}
		}
		
		
		// Two segments with 100301 ask for every field; four segments with 100303 pass segment 2
		// as the update type and segment 3 as the field list.
		if (codes.length == 4) {
			if (codes[1].equals("100303")) {
				updateCustomUserInfo(main, codes[2], codes[3]);
			}
		}

	}

	private static void route100400(String[] codes) {

	}

	private static void route100500(String[] codes) {

	}

	private static void route100600(String[] codes) {

	}

	// 7.
	private static void route100700(Activity main, String[] codes) {
		if (codes.length == 2) {
			if (codes[1].equals("100701")) {
				// 导向 手机号码验证页
				AppGlobal.getInstance().jump(main, 0,
						UserCenterUpdateMobileAuth.class);

			}
		}
	}

	// 8.
	private static void route100800(Activity main, String[] codes) {
		// With three segments, the third is the product ID sent to UsersManager.getOrders; with
		// two segments, 100800/100800 or 100800/100801 opens the VIP area.
		if (codes.length == 3) {
			if (codes[0].equals("101800") || codes[1].equals("101801")) {
				// 商品ID
				String product_id = codes[2];
				UsersManager.getInstance().getOrders(main, product_id);

			}

		}
		if (codes.length == 2) {
			if (codes[0].equals("100800")) {
				if (codes[1].equals("100800") || codes[1].equals("100801")) {
					// 单纯的导向VIP专区

					AppGlobal.getInstance().jumpVip(main);

				}
			}
		}

	}

	// 9.
	private static void route100900(String[] codes) {
		if (codes.length >= 2) {
			if (codes[0].equals("100900") || codes[1].equals("100901")) {
				// 单纯的App检测更新

				MainFrame.getInstance().getlastVersion(false);
			}
		}
	}

	// 100.
	private static void route200100(Activity main, String[] codes, String code) {
		// Sub-code 200101 opens a page in MessagesWeb. 200102 and 200103 start
		// NotifyDownloadService with the decoded URL as "path", and 200103 first clears
		// Constants.ISAUTOINSTALL. 200104 opens the decoded URL in a browser. Before Honeycomb,
		// the download cases go to the browser instead.
		if (codes.length >= 3) {
			if (codes[1].equals("200101")) {
				// 导向指定的网页（URL encode后）
				if (codes.length >= 5) {
					try {
						String _url = code.replace("200100/200101/", "");
						String _title = _url.substring(_url.lastIndexOf("/") + 1);

						final ModeWebParam _web = new ModeWebParam();
						_web.setTitle(_title);
						_web.setUrl(_url);
						BaseWebActivity.web = _web;

						AppGlobal.getInstance().jump(main, 1003,
								MessagesWeb.class);

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (codes.length == 3 || codes.length == 4) {
					try {
						String title = "";
						if (codes.length >= 4) {
							title = codes[3];
						}

						String url = URLDecoder.decode(codes[2], "UTF-8");
						final ModeWebParam _web = new ModeWebParam();
						_web.setTitle(title);
						_web.setUrl(url);
						BaseWebActivity.web = _web;

						AppGlobal.getInstance().jump(main, 1003,
								MessagesWeb.class);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

			} else if (codes[1].equals("200102")) {
				try {

					String url = URLDecoder.decode(codes[2], "UTF-8");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						Intent it = new Intent(main,
								NotifyDownloadService.class);
						it.putExtra("path", url);
						main.startService(it);
					} else {
						// 手机版本比较低
						openbrowser(main, url);

					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			} else if (codes[1].equals("200103")) {
				// 后台下载文件
				try {

					Constants.ISAUTOINSTALL = false;
					String url = URLDecoder.decode(codes[2], "UTF-8");
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						Intent it = new Intent(main,
								NotifyDownloadService.class);
						it.putExtra("path", url);

						main.startService(it);

					} else {
						// 手机版本比较低
						openbrowser(main, url);

					}
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			} else if (codes[1].equals("200104")) {
				// 使用浏览器打开指定的网页（URL encode后）
				try {

					String url = URLDecoder.decode(codes[2], "UTF-8");

					openbrowser(main, url);

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}
			}

		}
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	/**
	 * Lists every installed package and checks for three hard-coded browsers in the order written;
	 * the first one present is targeted explicitly. The first browser is targeted by its fixed
	 * activity name, the other two by their launch activity from getExecuteClass. When none is
	 * installed, the system resolves the plain ACTION_VIEW intent.
	 */
	public static void openbrowser(Context ctx, String url) {
		List<PackageInfo> allPackageInfos = ctx.getPackageManager()
				.getInstalledPackages(0);
		List<String> pkglist = new ArrayList<String>();
		for (PackageInfo packageInfo : allPackageInfos) {
			// 应用程序的包名
			String pkName = packageInfo.packageName;
			// 存包名到List里
			pkglist.add(pkName);
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		if (pkglist.contains("com.UCMobile")) {
			String pkName = "com.UCMobile";
			intent.setClassName(pkName, "com.UCMobile.main.UCMobile");
		} else if (pkglist.contains("com.tencent.mtt")) {
			String pkName = "com.tencent.mtt";
			intent.setClassName(pkName, getExecuteClass(ctx, pkName));
		} else if (pkglist.contains("com.android.browser")) {
			String pkName = "com.android.browser";
			intent.setClassName(pkName, getExecuteClass(ctx, pkName));
		} // 都没有时由系统选浏览器

		ctx.startActivity(intent);

	}

	/**
	 * Returns the class name of the package's launch activity as reported by the PackageManager.
	 */
	public static String getExecuteClass(Context context, String pkName) {

		Intent its = context.getPackageManager().getLaunchIntentForPackage(
				pkName);
		return its.getComponent().getClassName();
	}
	
	
}
