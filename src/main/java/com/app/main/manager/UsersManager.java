/*
 * Holds the logged-in user and related state in one process-wide instance and wraps the
 * user-related API calls. Each request goes through HttpClientUtil with a TextHttpResponseHandler.
 * The reply is parsed with Gson, a negative error field goes to MainApplication.errorCode, and a
 * transport failure calls NetworkUtils.networkCheck. Successful replies update cached state, such
 * as the owner and the welcome list, which other screens read back through the getters.
 */
package com.app.main.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbetia.main.OnGetDataComplete;
import com.lanbetia.main.OnGetUserComplete;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeError;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeProductOrders;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeVersion2;
import com.lanbetia.model.ModeWelcomePkUser;
import com.lanbetia.products.PaymentWeb;

import org.apache.http.Header;

import java.util.LinkedList;

/**
 * 当前登录用户（owner）及与之相关的请求：资料、打招呼、关注、黑名单、订单、广告
 */
public class UsersManager {

	/**
	 * Created lazily; getInstance is synchronized so only one instance is ever built.
	 */
	private static UsersManager instance = null;

	/**
	 * Null until a user is set, in which case the accessors below return "", false or -1 instead
	 * of failing.
	 */
	private ModeUser userOwner;
	private ModeMessageUser userChatter;
	private ModeAlbum userAlbum;
	private ModeUpdateActions updateActions;
	private LinkedList<ModeWelcomePkUser> welcomePkUsers;
	private boolean pk_register = false;

	/** /user/welcome 的回复 */
	private static class ModeWelcomePk extends ModeError {
		LinkedList<ModeWelcomePkUser> list;
	}

	public static synchronized UsersManager getInstance() {
		if (instance == null) {
			instance = new UsersManager();
		}
		return instance;
	}

	// ---------------------登录用户----------------------
	public ModeUser getUserOwner() {
		return userOwner;
	}

	public void setUserOwner(ModeUser user) {
		userOwner = user;
	}

	public String getUid() {
		// Returns an empty string rather than null so the value can be concatenated straight into
		// query strings, as getAdUrl does.
		return userOwner == null ? "" : userOwner.getUid();
	}

	public String getSid() {
		return userOwner == null ? "" : userOwner.getSid();
	}

	public String getAvatar() {
		return userOwner == null ? "" : userOwner.getAvatar();
	}

	public boolean hasAvatar() {
		// True when the server flag says there is an avatar or when the avatar URL is non-empty;
		// for example, has_avatar false with avatar "a.jpg" still gives true.
		return userOwner != null && (userOwner.isHas_avatar() || (userOwner.getAvatar() != null && userOwner.getAvatar().length() > 0));
	}

	// 昵称已填写，且不是注册时默认的 男士/女士
	public boolean hasNickName() {
		if (userOwner == null || userOwner.getNickname() == null)
			return false;
		// Trimmed first, so a nickname of only spaces counts as missing.
		String nickname = userOwner.getNickname().trim();
		return nickname.length() > 0 && !nickname.equals("男士") && !nickname.equals("女士");
	}

	public boolean isVip() {
		return userOwner != null && userOwner.isVip();
	}

	public int getAvatarAuth() {
		// -1 means no user is logged in.
		return userOwner == null ? -1 : userOwner.getAvatar_auth();
	}

	// ---------------------聊天对象、相册、注册推荐、资料完善----------------------
	public void setUserChatter(ModeMessageUser chatter) {
		userChatter = chatter;
	}

	public ModeMessageUser getUserChatter() {
		return userChatter;
	}

	public void setUserAlbum(ModeAlbum album) {
		userAlbum = album;
	}

	public ModeAlbum getUserAlbum() {
		return userAlbum;
	}

	public void setPk_register(boolean pk_register) {
		this.pk_register = pk_register;
	}

	public void setUpdateActions(ModeUpdateActions updateActions) {
		this.updateActions = updateActions;
	}

	public ModeUpdateActions getUpdateActions() {
		return updateActions;
	}

	public LinkedList<ModeWelcomePkUser> getWelcomePkUsers() {
		return welcomePkUsers;
	}

	// ---------------------网络请求----------------------
	/** 取今日推荐的用户，供 Register_PK 显示 */
	public void getWelcomePk() {
		HttpClientUtil.welcomePk(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ModeWelcomePk pk = new Gson().fromJson(responseString, ModeWelcomePk.class);
					// Only a reply with a non-negative error replaces the list; any failure keeps
					// the previous list, which stays null if none was ever loaded.
					if (pk.getError() >= 0)
						welcomePkUsers = pk.list;
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
	}

	public void getUserData(Context context) {
		getUserData(context, null);
	}

	/** 取登录用户的最新资料，替换 owner，sid 保持不变 */
	public void getUserData(final Context context, final OnGetUserComplete onComplete) {
		// Replaces userOwner only on a reply without error; a negative error goes to errorCode and
		// leaves the current owner in place.
		HttpClientUtil.getUserData(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				boolean success = false;
				try {
					ModeUser user = new Gson().fromJson(responseString, ModeUser.class);
					if (user.getError() < 0) {
						MainApplication.getInstance().errorCode(user, context);
					} else {
						// The current session id is copied onto the new object so the session
						// survives the replacement; with no previous owner, the parsed sid is
						// kept.
						if (userOwner != null)
							user.setSid(userOwner.getSid());
						userOwner = user;
						success = true;
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
				// onComplete, when given, is called exactly once per request and gets true only
				// when the owner was replaced; a parse error also reports false.
				if (onComplete != null)
					onComplete.onComplete(success);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (onComplete != null)
					onComplete.onComplete(false);
			}
		});
	}

	/** 打招呼：成功后计数，并按条件提示上传头像的 VIP 对话框（每天一次） */
	public void Ring(String uid, String from, final Activity activity) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("from", from);
		HttpClientUtil.ring(params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// showReply already runs errorCode on a negative error and shows any error_reason
				// as a toast, including on success.
				ModeError result = showReply(responseString, activity);
				if (result != null && result.getError() >= 0) {
					// The counter and the dialog only follow an accepted greeting; whether the
					// dialog actually appears is decided inside Show.showVipDialog.
					Constants.CALL_COUNT++;
					Show.showVipDialog(activity);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				NetworkUtils.networkCheck(activity);
			}
		});
	}

	public void follow(String uid, final Activity activity) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// follow and blacks differ only in the endpoint; both use replyHandler, which only shows
		// the server's reply.
		HttpClientUtil.follow(params, replyHandler(activity));
	}

	public void blacks(String uid, final Activity activity) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		HttpClientUtil.blacks(params, replyHandler(activity));
	}

	/** 提交登录用户的资料 */
	public void updateUser(final Activity activity) {
		// Requires a logged-in owner, and sends the cached field values, so callers change the
		// owner's fields first and then call this.
		ModeUser user = userOwner;
		RequestParams params = new RequestParams();
		params.put("nickname", user.getNickname());
		params.put("age", user.getAge());
		params.put("birthday", user.getBirthday());
		params.put("height", user.getHeight());
		params.put("weight", user.getWeight());
		params.put("blood_type", user.getBlood_type());
		params.put("education", user.getEducation());
		params.put("occupation", user.getOccupation());
		params.put("house", user.getHouse());
		params.put("car", user.getCar());
		params.put("income", user.getIncome());
		params.put("marriage", user.getMarriage());
		params.put("will_child", user.getWill_child());
		params.put("will_long_distance", user.getWill_long_distance());
		params.put("will_parent", user.getWill_parent());
		params.put("will_premarital_sex", user.getWill_premarital_sex());
		params.put("love_type", user.getLove_type());
		params.put("charm_position", user.getCharm_position());
		params.put("interests", user.getInterests());
		params.put("personalities", user.getPersonalities());
		params.put("constellation", user.getConstellation());
		params.put("monologue", user.getMonologue());
		params.put("city", user.getCity());
		params.put("province", user.getProvince());
		params.put("qq", user.getQq());
		params.put("mobile", user.getMobile());
		params.put("re_education", user.getRe_education());
		params.put("re_income", user.getRe_income());
		params.put("re_province", user.getRe_province());
		params.put("re_city", user.getRe_city());
		params.put("re_min_height", user.getRe_min_height());
		params.put("re_max_height", user.getRe_max_height());
		params.put("re_min_age", user.getRe_min_age());
		params.put("re_max_age", user.getRe_max_age());
		HttpClientUtil.updateUser(params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ModeUser user = new Gson().fromJson(responseString, ModeUser.class);
					// The reply is only checked for an error; userOwner is not refreshed from it,
					// so the cached fields stay as they were sent.
					if (user.getError() < 0)
						MainApplication.getInstance().errorCode(user, activity);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				NetworkUtils.networkCheck(activity);
			}
		});
	}

	/** 取广告页，结果在界面线程交给 onComplete；失败时交空串 */
	public void getAD(String url, Context context, final OnGetDataComplete onComplete) {
		HttpClientUtil.get(url, null, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// A null body is mapped to "" so onComplete always receives a non-null string, and
				// an empty string means nothing was loaded.
				onComplete.onComplete(responseString == null ? "" : responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onComplete.onComplete("");
			}
		});
	}

	public String getAdUrl(Context context) {
		String _version = "";
		ModeVersion2 version = HeaderManager.getInstance().getVersion();
		// Version parameters are added only when HeaderManager has version info; otherwise they
		// are left out.
		if (version != null) {
			_version = "&versioncode=" + version.getVersionCode() + "&versionname=" + version.getVersionName();
		}
		// Example: for an activity class named Main, the result is the ad endpoint followed by
		// "?ad=Main&code=10001&sid=…&uid=…", plus the version pair when known. With no logged-in
		// user, sid and uid are empty.
		return Constants.getAd() + "?ad=" + context.getClass().getSimpleName() + "&code=" + Constants._X_CODE + "&sid=" + getSid()
				+ "&uid=" + getUid() + _version;
	}

	/** 下单后打开支付页 */
	public void getOrders(final Activity activity, final String productId) {
		RequestParams params = new RequestParams();
		params.put("product_id", productId);
		HttpClientUtil.orders(params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					ModeProductOrders order = new Gson().fromJson(responseString, ModeProductOrders.class);
					// On error, errorCode runs, the reason is shown as a toast, and no payment
					// page opens.
					if (order.getError() < 0) {
						MainApplication.getInstance().errorCode(order, activity);
						Show.ToastMakeText(activity, order.getError_reason());
						return;
					}
					// The order is stored in AppGlobal before the payment page starts, and the
					// product id goes along as the "actionid" extra.
					AppGlobal.getInstance().set_product_order(order);
					Intent intent = new Intent(activity, PaymentWeb.class);
					Bundle bundle = new Bundle();
					bundle.putString("actionid", productId);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				NetworkUtils.networkCheck(activity);
			}
		});
	}

	/** 打开用户资料页；item 为 null 时打开当前聊天对象 */
	public void transfer(ModeSearchItem item, Activity main) {
		// Falls back to the current chat partner's uid; when both the item and the chat partner
		// are null, a null uid is passed on.
		String uid = item != null ? item.getUid() : userChatter != null ? userChatter.getUid() : null;
		AppGlobal.getInstance().transfer(main, uid);
	}

	// 回复以提示显示 error_reason
	private TextHttpResponseHandler replyHandler(final Activity activity) {
		return new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				showReply(responseString, activity);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				NetworkUtils.networkCheck(activity);
			}
		};
	}

	/**
	 * Returns the parsed reply, or null when the JSON cannot be parsed, so callers check for null
	 * before reading the error.
	 */
	private ModeError showReply(String responseString, Activity activity) {
		try {
			ModeError result = new Gson().fromJson(responseString, ModeError.class);
			if (result.getError() < 0)
				MainApplication.getInstance().errorCode(result, activity);
			if (result.getError_reason() != null)
				Show.ToastMakeText(activity, result.getError_reason());
			return result;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
