/*
 * Fills the UserDetails screen with another user's profile. HttpGetUsers fetches the user by uid
 * and parses the JSON body into a ModeUser with Gson. syncData then writes the nickname, medals,
 * basic info, features, contact details, partner requirements, avatar and photo grid into views
 * looked up on the owning screen. The viewer's own VIP flag, read once at construction, decides
 * whether online status and contact details are shown or masked. Image tags in the generated HTML
 * carry drawable resource ids as their src, and imageGetterDrawable turns them back into
 * drawables.
 */
package com.lanbetia.tab2.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.PhotosManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeAlbum;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab5.user.UserCenterPhotosPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.apache.http.Header;

public class UserDetailsManager {
	/**
	 * Owning screen, used for view lookups, resources, system services and starting activities.
	 */
	UserDetails main;
	/**
	 * Set by syncData and passed to the album in startImagePagerActivity; null until a profile has
	 * been synced.
	 */
	String nickname;
	/**
	 * The viewing user's membership, not the profile's; it is assigned only in the constructor, so
	 * later membership changes are not seen by this instance.
	 */
	boolean _isVIP = false;
	ScrollView _scrollview_main;
	/**
	 * Copied from the profile's can_message flag in syncData; false until a profile arrives.
	 */
	boolean canMessage = false;
	TextView textmonologue;

	/**
	 * Expects every img src to be a decimal resource id, as built in syncData; any other src makes
	 * parseInt throw NumberFormatException.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// 根据id从资源文件中获取图片对象
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			// The image span sizes itself from the drawable bounds, which start empty, so the
			// intrinsic size must be set here or the medal would not show.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	public UserDetailsManager(UserDetails ucm) {
		main = ucm;
		_isVIP = UsersManager.getInstance().isVip();
	}

	/**
	 * Escapes <, >, & and quotes so profile values render as text rather than markup, e.g. "A&B"
	 * becomes "A&amp;B"; a null value becomes the text "null" through String.valueOf.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public boolean isCanMessage() {
		return canMessage;
	}

	public void setCanMessage(boolean canMessage) {
		this.canMessage = canMessage;
	}

	/**
	 * Shows the small image in the view; a tap opens the pager on a one-item list holding only the
	 * big avatar URL.
	 */
	public void setImageLoader(String src, final String big_avatar,
			ImageView _imageview_avatar) {
		PhotosManager.getInstance().displayImage(src, _imageview_avatar);
		_imageview_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkedList<ModeAlbumPhoto> _list = new LinkedList<ModeAlbumPhoto>();
				ModeAlbumPhoto _photo = new ModeAlbumPhoto();
				_photo.setBig(big_avatar);
				_list.add(_photo);
				startImagePagerActivity(0, _list);
			}
		});
	}

	/**
	 * The header count comes from _count, the server total, while the grid shows only the photos
	 * in _list. A count of zero or less hides both sections and returns before any adapter is set.
	 */
	public void initGuest(final LinkedList<ModeAlbumPhoto> _list, final int _count) {
		TextView _text_top = (TextView) main
				.findViewById(R.id.userdetailed_textview_photos);
		LinearLayout _layphotos = (LinearLayout) main
				.findViewById(R.id.userdetailed_linearLayout_photos);
		if (_count <= 0) {
			if (_text_top != null) {
				_text_top.setVisibility(View.GONE);
			}
			if (_layphotos != null) {
				_layphotos.setVisibility(View.GONE);
			}
			return;
		}
		_text_top.setVisibility(View.VISIBLE);
		_layphotos.setVisibility(View.VISIBLE);

		// For _count 3 this yields 生活照（3）, with the bracketed count in red.
		String guest_translation = String.format("生活照<font color='red'>（%d）</font>",_count);
		_text_top.setText(Html.fromHtml(guest_translation));

		LayoutInflater inflater = (LayoutInflater) main
				.getSystemService(UserDetails.LAYOUT_INFLATER_SERVICE);
		UserDetailPhotoAdapter _adapter = new UserDetailPhotoAdapter(_list,
				inflater, main);
		GridView listView = (GridView) main
				.findViewById(R.id.usercenter_gridview_guest);

		listView.setAdapter(_adapter);
		// The tapped grid position indexes the same _list that backs the adapter.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImagePagerActivity(position, _list);
			}
		});
	}

	// 触发用户图片点击查看事件
	private void startImagePagerActivity(int position,
			LinkedList<ModeAlbumPhoto> list) {
		// Photos whose id is "-1" are left out of the pager.
		LinkedList<ModeAlbumPhoto> _userPhotosListTemp = new LinkedList<ModeAlbumPhoto>();

		for (ModeAlbumPhoto photoitem : list) {
			if (!"-1".equals(photoitem.getId())) {
				_userPhotosListTemp.add(photoitem);
			}
		}

		ModeAlbum album = new ModeAlbum();
		album.setAlbums(_userPhotosListTemp);
		// Maps the tapped position into the filtered list. For [a(id "-1"), b, c], tapping b
		// (position 1) gives index 0 in [b, c]. Tapping an excluded photo gives -1.
		album.setPosition(_userPhotosListTemp.indexOf(list.get(position)));
		album.setNickname(nickname);

		// The album travels through the UsersManager singleton rather than intent extras, so it
		// must be stored before the activity starts.
		UsersManager.getInstance().setUserAlbum(album);
		Intent intent = new Intent(main, UserCenterPhotosPager.class);
		main.startActivity(intent);
	}

	/**
	 * The stream is closed by try-with-resources. An IOException, including FileNotFoundException
	 * from openInputStream, returns null, and so does data BitmapFactory cannot decode.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try (InputStream in = main.getContentResolver().openInputStream(uri)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * The dialog is indeterminate and is dismissed in both callbacks before anything else. A body
	 * Gson cannot read leaves the screen as it was and shows a busy message.
	 */
	public void HttpGetUsers(String uid) {
		// Captured here for errorCode, which handles server-reported errors.
		final MainApplication app = (MainApplication) main
				.getApplicationContext();
		final ProgressDialog dialog = ProgressDialog.show(main, null,
				"正在加载资料中..", true);
		HttpClientUtil.getOtherUser(uid, null, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dialog.dismiss();
				NetworkUtils.networkCheck(main);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dialog.dismiss();

				// Decoded with the platform default charset.
				String result = new String(responseBody);
				try {

					Gson gson = new Gson();
					ModeUser urdata = gson.fromJson(result, ModeUser.class);

					// A negative error field sends the response to the application's error handler
					// instead of the screen. A null result, which Gson returns for an empty body,
					// changes nothing.
					if (urdata != null && urdata.getError() < 0) {
						app.errorCode(urdata, main);
					} else {

						if (urdata != null) {
							syncData(urdata);
						}
					}

				} catch (JsonSyntaxException e) {
					Show.showMessages(main, "服务器繁忙，请稍后重试");
				} catch (JsonParseException e) {
					Show.showMessages(main, "服务器繁忙，请稍后重试");
				}
			}
		});

	}

	/**
	 * Order matters only in that the chat partner and banner are set before the views are filled.
	 * A null user returns before touching anything.
	 */
	public void syncData(final ModeUser _user) {
		if (_user == null) {
			return;
		}

		main.initRing(_user);

		this.setCanMessage(_user.isCan_message());

		// Registers this profile as the current chat partner. Nickname and avatar are copied only
		// when non-null, so the ModeMessageUser defaults stay otherwise.
		ModeMessageUser messageUser = new ModeMessageUser();
		messageUser.setUid(_user.getUid());
		String avatar = _user.getAvatar();
		String nickname = _user.getNickname();
		if (nickname != null) {
			messageUser.setNickname(nickname);
		}
		if (avatar != null) {
			messageUser.setAvatar(avatar);
		}

		UsersManager.getInstance().setUserChatter(messageUser);

		this.nickname = _user.getNickname();
		AppGlobal.getInstance().topBannerLeft(main, _user.getNickname(), "-99");

		TextView _info = (TextView) main
				.findViewById(R.id.usercenter_textview_info);
		TextView _textview_money = (TextView) main
				.findViewById(R.id.usercenter_textview_money);
		TextView _textview_visitors = (TextView) main
				.findViewById(R.id.usercenter_textview_visitors);
		TextView _textview_nickname = (TextView) main
				.findViewById(R.id.usercenter_textview_nickname);

		ImageView _imageview_avatar = (ImageView) main
				.findViewById(R.id.usercenter_imageview_avatar);
		ImageView _imageview_credit = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_credit);
		ImageView _imageview_monthly = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_monthly);
		ImageView _imageview_medal_member = (ImageView) main
				.findViewById(R.id.usercenter_imageview_medal_member);
		ImageView _imageview_medal_mobile = (ImageView) main
				.findViewById(R.id.image_medal_mobile);
		ImageView _imageview_medal_idcard = (ImageView) main
				.findViewById(R.id.image_medal_idcard);

		TextView _monologue = (TextView) main
				.findViewById(R.id.userdetail_textview_monologue);

		_monologue.setText(_user.getMonologue());

		// An honesty value of 1 to 5 picks the matching credit medal; any other value, including 0
		// or above 5, keeps the level 0 medal. The resource id is concatenated as a decimal number
		// so imageGetterDrawable can parse it back.
		String _images_honest = "<img src='" + R.drawable._medal_credit_0 + "'/> ";
		if (_user.getHonest() == 1) {
			_images_honest = "<img src='" + R.drawable._medal_credit_1 + "'/> ";
		} else if (_user.getHonest() == 2) {
			_images_honest = "<img src='" + R.drawable._medal_credit_2 + "'/> ";
		} else if (_user.getHonest() == 3) {
			_images_honest = "<img src='" + R.drawable._medal_credit_3 + "'/> ";
		} else if (_user.getHonest() == 4) {
			_images_honest = "<img src='" + R.drawable._medal_credit_4 + "'/> ";
		} else if (_user.getHonest() == 5) {
			_images_honest = "<img src='" + R.drawable._medal_credit_5 + "'/> ";
		}

		// Monthly, ID-card and mobile flags are Boolean objects; null counts as false.
		if (_user.getMonthly() != null && _user.getMonthly()) {
			_images_honest += "<img src='" + R.drawable._medal_monthly + "'/> ";
		}

		if (_user.isVip()) {
			_images_honest += "<img src='" + R.drawable._medal_member + "'/> ";
		}

		if (_user.getidCard_auth_status() != null
				&& _user.getidCard_auth_status()) {
			_images_honest += "<img src='" + R.drawable._medal_idcard + "'/> ";
		}

		if (_user.getMobile_auth_status() != null
				&& _user.getMobile_auth_status()) {
			_images_honest += "<img src='" + R.drawable._medal_mobile + "'/> ";
		}

		// Replaced with an empty string so the distance slot shows nothing instead of "null".
		String _distince = _user.getDistance();
		if (_distince == null) {
			_distince = "";
		}

		String _status;

		if (_info != null) {
			// Online status depends on the viewer being VIP; non-VIP viewers always get the
			// VIP-only notice.
			if (_isVIP) {
				if (_user.isOnline_status() == 1) {
					_status = "在线状态：在线";
				} else {
					_status = "在线状态：不在线";
				}
			} else {
				_status = "在线状态：VIP会员可见";
				}

			// Free-text values pass through htmlText, while _images_honest and _status are
			// inserted raw because they are built here. With age 25 the third line starts "25岁 |".
			String _htmls = "<big><font color='black'>"
					+ htmlText(_user.getNickname())
					+ "</font></big>"
					+ "<br></br>"
					+ _images_honest
					+ "<br></br>"
					+ htmlText(_user.getAge())
					+ "岁 |"
					+ htmlText(_user.getHeight())
					+ " |"
					+ htmlText(_user.getEducation())
					+ "<br></br>"
					+ htmlText(_user.getProvince())
					+ " "
					+ htmlText(_user.getCity())
					+ "<img src='"
					+ R.drawable.icon_search_offline
					+ "'/> "
					+ htmlText(_distince)
					+ "<br></br>"
					+ _status
					+ "<br></br>";

			// Every img tag in the string, including the offline icon, is resolved through
			// imageGetterDrawable.
			Spanned __info = Html.fromHtml(_htmls, imageGetterDrawable, null);
			_info.setText(__info);
		}

		TextView _features_a = (TextView) main
				.findViewById(R.id.userdetail_textview_features_aa);
		TextView _features_b = (TextView) main
				.findViewById(R.id.userdetail_textview_features_bb);

		// Each attribute value is escaped; the labels are fixed text joined by <br> tags.
		String s_features_a = "星座：" + htmlText(_user.getConstellation()) + "<br>血型："
				+ htmlText(_user.getBlood_type()) + "</br>" + "<br>是否有房："
				+ htmlText(_user.getHouse()) + "</font></br>" + "<br>婚姻状况："
				+ htmlText(_user.getMarriage()) + "</font></br>" + "<br>魅力部位："
				+ htmlText(_user.getCharm_position()) + "</br>" + "<br>个性特征："
				+ htmlText(_user.getPersonalities()) + "</br>" + "<br>兴趣爱好："
				+ htmlText(_user.getInterests()) + "</br>" + "<br>喜欢的异性类型："
				+ htmlText(_user.getLove_type()) + "</br>" + "<br>是否接受异地恋："
				+ htmlText(_user.getWill_long_distance()) + "</br>" + "<br>能否接受婚前性行为："
				+ htmlText(_user.getWill_premarital_sex()) + "</br>" + "<br>是否愿意婚后与父母同住："
				+ htmlText(_user.getWill_parent()) + "</br>";

		Spanned __a = Html.fromHtml(s_features_a, imageGetterDrawable, null);
		_features_a.setText(__a);

		String s_features_b = "体重：" + htmlText(_user.getWeight()) + "kg" + "<br>收入："
				+ htmlText(_user.getIncome()) + "</br>" + "<br>职业："
				+ htmlText(_user.getOccupation()) + "</br>" + "<br>是否有车："
				+ htmlText(_user.getCar()) + "</br>" + "<br>想要小孩："
				+ htmlText(_user.getWill_child()) + "</br>";

		Spanned __b = Html.fromHtml(s_features_b, imageGetterDrawable, null);
		_features_b.setText(__b);

		TextView _contact = (TextView) main
				.findViewById(R.id.userdetail_textview_contact);
		LinearLayout _contact_main = (LinearLayout) main
				.findViewById(R.id.userdetail_LinearLayout_contact);

		String _contact_text;
		// VIP viewers see QQ and mobile, with a privacy placeholder for null or empty values.
		// Other viewers get fixed masked text.
		if (_isVIP) {

			String _qq = _user.getQq();
			if (_user.getQq() == null || _user.getQq().equals("")) {
				_qq = " 用户设置保密";
			}

			String _mobile = _user.getMobile();
			if (_user.getMobile() == null || _user.getMobile().equals("")) {
				_mobile = " 用户设置保密";
			}

			_contact_text = "QQ:  " + htmlText(_qq) + "<br></br>" + "手机:" + htmlText(_mobile);

		} else {
			_contact_text = "QQ : **********         VIP会员可见<br></br>手机:**********         VIP会员可见";
		}

		if (_contact != null) {
			_contact.setText(Html.fromHtml(_contact_text));
		}

		// Visibility depends only on whether the profile has a QQ or mobile value, not on the
		// viewer. A non-VIP viewer therefore sees the masked row only when something is hidden.
		if (_contact_main != null) {
			if ((_user.getQq() != null && !_user.getQq().equals(""))
					|| (_user.getMobile() != null && !_user.getMobile().equals(
							""))) {
				_contact_main.setVisibility(View.VISIBLE);
			} else {
				_contact_main.setVisibility(View.GONE);
			}
		}

		TextView _requirement_a = (TextView) main
				.findViewById(R.id.userdetail_textview_requment_aa);
		TextView _requirement_b = (TextView) main
				.findViewById(R.id.userdetail_textview_requment_bb);

		// The height range prints as min-max, e.g. 160-175, from the two requirement fields.
		String s_requirement_a = "居住地：" + htmlText(_user.getRe_province()) + "<br>身高："
				+ htmlText(_user.getRe_min_height()) + "-" + htmlText(_user.getRe_max_height())
				+ "</br>" + "<br>收入：" + htmlText(_user.getRe_income()) + "</br>";

		Spanned __ra = Html.fromHtml(s_requirement_a, imageGetterDrawable, null);
		_requirement_a.setText(__ra);

		String s_requirement_b = "年龄范围：" + htmlText(_user.getRe_min_age()) + "-"
				+ htmlText(_user.getRe_max_age()) + "<br>最低学历："
				+ htmlText(_user.getRe_education());

		Spanned __rb = Html.fromHtml(s_requirement_b, imageGetterDrawable, null);
		_requirement_b.setText(__rb);
		// Loads only when a small avatar exists; the big avatar path is built even when that field
		// is null.
		if (_imageview_avatar != null && _user.getAvatar() != null) {
			setImageLoader(Util.getImagePath(_user.getAvatar()),
					Util.getImagePath(_user.getBig_avatar()), _imageview_avatar);
		}

		// The %d conversion needs getMoney to return an integral type.
		String _money = String.format("我的财富：%d 红豆", _user.getMoney());
		String _nickname = String.format("昵称：%s", _user.getNickname());
		if (_textview_money != null) {
			_textview_money.setText(_money);
		}

		if (_textview_nickname != null) {
			_textview_nickname.setText(_nickname);
		}

		// The photo section is filled last from the profile's album list and total count.
		initGuest(_user.getAlbums(), _user.getTotal_albums());
	}

	/**
	 * Reads the file path column from the first row of the cursor. managedQuery ties the cursor's
	 * lifecycle to the owning activity.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = main
				.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
