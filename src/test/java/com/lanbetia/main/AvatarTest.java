/*
 * Walks the avatar and nickname flows end to end against the stub. A paid man replying in chat is
 * asked first for a nickname and then for an avatar, with each result passed back to the chat.
 * Later starts of a woman without an avatar open UpdateAvatar, and the greeting dialog's VIP
 * button leads to VipActivity's upload. Camera, picker and crop never run: answer hands each
 * started-for-result request its reply, so the screens under test only see onActivityResult.
 * Uploads are checked at the stub and in the toasts and screens that follow.
 */
package com.lanbetia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UpdateNickName;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ServerStub;

/** Avatar upload (the camera manager, UpdateAvatar, VipActivity) and the nickname. */
public class AvatarTest extends AppTestBase {

	/** Goes home and returns the first row of the search list, a user of the other sex. */
	private static View searchRow(boolean man) throws Exception {
		// The user is added before home() registers, so the search list's first load can already
		// include it. The wait then covers that load arriving from another thread.
		ServerStub.addUser(man ? "李小姐" : "王先生", man ? 0 : 1, 30, 170, 1, 2);
		Search s = (Search) home(man).getLocalActivityManager().getActivity("Search");
		ListView list = s.getmPullRefreshListView().getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// getView with a null convertView builds a fresh row whose context is the Search activity.
		// chat and the VIP test follow from that context.
		return list.getAdapter().getView(0, null, list);
	}

	/** Opens the profile of the first user in the search list and writes to them (a man must be paid to write). */
	private static Activity chat(boolean man) throws Exception {
		View row = searchRow(man);
		// The account is marked paid only after home() has registered it, since its uid exists
		// only from then.
		if (man)
			ServerStub.markPaid(UsersManager.getInstance().getUid());
		row.findViewById(R.id.framelayout_touch).performClick();
		Activity details = follow((Activity) row.getContext());
		// The button's state is set by the details reply, so the test waits until it is clickable
		// and reads 写信 before tapping it.
		waitFor(() -> details.findViewById(R.id.search_userdetail_button_ring).isClickable() && "写信".contentEquals(((Button) details.findViewById(R.id.search_userdetail_button_ring)).getText()));
		details.findViewById(R.id.search_userdetail_button_ring).performClick();
		return follow(details);
	}

	/** Answers the last request that a started for a result, as Android does; returns the request. */
	private static IntentForResult answer(Activity a, int code, Intent data) {
		// The request is removed from the queue. receiveResult then delivers the code and data to
		// onActivityResult under that request's own code.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, code, data);
		return r;
	}

	/** The crop's answer: the cropped picture in "data". */
	private static Intent cropped() {
		return new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void chatAsksNicknameThenAvatarAndGetsResultsBack() throws Exception {
		Activity chat = chat(true);
		String uid = UsersManager.getInstance().getUid();
		// Tab 2 is the user centre. Waiting for 男士 there shows the owner was loaded before the
		// change.
		Activity centre = tab(MainFrame.getInstance(), 2);
		TextView shownName = centre.findViewById(R.id.usercenter_textview_nickname);
		waitFor(() -> "男士".contentEquals(shownName.getText()));
		waitFor(AppTestBase::answered); // the centre's reload of the owner lands before the nickname screen takes it
		chat.findViewById(R.id.messages_user_button_reply).performClick();
		IntentForResult toNick = shadowOf(chat).peekNextStartedActivityForResult();
		// The reply starts the nickname screen for a result under request code 103. peek leaves
		// the intent for follow.
		assertEquals(103, toNick.requestCode);
		Activity nick = follow(chat);
		assertTrue(nick instanceof UpdateNickName);
		EditText name = (EditText) nick.findViewById(R.id.user_update_edittext_nickname);
		// The nickname box starts empty.
		assertEquals("", name.getText().toString());
		name.setText("小明");
		nick.findViewById(R.id.user_update_button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		// The update reaches the stub on another thread, so its stored nickname is polled.
		waitFor(() -> "小明".equals(ServerStub.user(uid).nickname));

		// The nickname result is handed to the chat with the original request intent. The chat
		// then goes on to the avatar request, 105.
		shadowOf(chat).receiveResult(toNick.intent, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		IntentForResult toAvatar = shadowOf(chat).peekNextStartedActivityForResult();
		assertEquals(105, toAvatar.requestCode);
		Activity avatar = follow(chat);
		// A man sees the boy description image.
		assertEquals(R.drawable.update_avatar_des_boy, shadowOf(((ImageView) avatar.findViewById(R.id.update_avatar_des)).getDrawable()).getCreatedFromResId());
		avatar.findViewById(R.id.linear_take_photo).performClick();
		// The camera request, 1000, is answered with no data. The crop request, 100, is then
		// answered with the bitmap.
		IntentForResult camera = answer(avatar, Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1000, camera.requestCode);
		IntentForResult crop = answer(avatar, Activity.RESULT_OK, cropped());
		assertEquals(100, crop.requestCode);
		// The upload's end finishes the screen with RESULT_OK and action "105", the same number as
		// its request code.
		waitFor(avatar::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
		assertEquals("105", shadowOf(avatar).getResultIntent().getAction());
		// The stub stores the upload under the last path part of the avatar address, so
		// "a/b/c.jpg" gives "c.jpg". Its first two bytes must be the two that begin every JPEG
		// file.
		byte[] jpeg = ServerStub.file(ServerStub.user(uid).avatar.replaceAll(".*/", ""));
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		// the centre tab opened before shows the new nickname and avatar when shown again
		tab(MainFrame.getInstance(), 0);
		tab(MainFrame.getInstance(), 2);
		ImageView shownAvatar = centre.findViewById(R.id.usercenter_imageview_avatar);
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// The cache key only has to start with the avatar address. The check passes only when the
		// ImageView shows the very bitmap held under that key.
		waitFor(() -> "小明".contentEquals(shownName.getText()) && cache.keys().stream().anyMatch(k -> k.startsWith(ServerStub.user(uid).avatar)
				&& shownAvatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shownAvatar.getDrawable()).getBitmap() == cache.get(k)));
	}

	/** Starts the app again with the stored login and returns the screen that the splash opens. */
	private static Activity startAgain() throws Exception {
		Activity splash = launch();
		// Up to 100 rounds of 100 ms of looper time plus 10 ms of real sleep, so the splash's
		// replies from other threads can land. follow then throws if the splash still started
		// nothing.
		for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			advance(100);
			Thread.sleep(10);
		}
		return follow(splash);
	}

	@Test
	public void laterStartOpensAvatarWithPkAndAFailedUploadStillGoesHome() throws Exception {
		// Registers a woman. The stub keeps her avatar empty, as the end of the test checks.
		home(false);
		startAgain(); // the day's first start shows the recommended users
		// This start opens UpdateAvatar with actionid "pk".
		Activity avatar = startAgain();
		assertTrue(avatar instanceof UpdateAvatar);
		assertEquals("pk", avatar.getIntent().getStringExtra("actionid"));
		avatar.findViewById(R.id.linear_select_photo).performClick();
		// The picker request, 999, is answered with a content URI. The crop request that follows
		// must carry that URI as its data.
		IntentForResult picker = answer(avatar, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals(999, picker.requestCode);
		IntentForResult crop = shadowOf(avatar).peekNextStartedActivityForResult();
		assertEquals("content://media/external/images/7", crop.intent.getData().toString());
		Constants.ResetIP("http://127.0.0.1:1"); // the server cannot be reached
		answer(avatar, Activity.RESULT_OK, cropped());
		waitFor(avatar::isFinishing);
		// Even though the upload fails, the screen finishes and starts MainFrame. The stub's
		// avatar stays empty.
		assertEquals(MainFrame.class.getName(), shadowOf(avatar).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", ServerStub.user(UsersManager.getInstance().getUid()).avatar);
	}

	@Test
	public void skipAndBackGoHome() throws Exception {
		home(false);
		startAgain();
		Activity avatar = startAgain();
		// A woman sees the girl description image.
		assertEquals(R.drawable.update_avatar_des_girl, shadowOf(((ImageView) avatar.findViewById(R.id.update_avatar_des)).getDrawable()).getCreatedFromResId());
		// The top-right button finishes the screen at once and starts MainFrame.
		avatar.findViewById(R.id.top_right).performClick();
		assertTrue(avatar.isFinishing());
		assertEquals(MainFrame.class.getName(), shadowOf(avatar).getNextStartedActivity().getComponent().getClassName());
		// The avatar is still unset, so the next start opens UpdateAvatar again. Only a key-down
		// event is sent for back.
		avatar = startAgain();
		avatar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainFrame.class.getName(), shadowOf(avatar).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blankNicknameIsSavedAsTyped() throws Exception {
		Activity chat = chat(false);
		String uid = UsersManager.getInstance().getUid();
		chat.findViewById(R.id.messages_user_button_reply).performClick();
		Activity nick = follow(chat);
		// OK is tapped with the box left empty. The screen still returns RESULT_OK, and the stub
		// ends up holding the empty nickname.
		nick.findViewById(R.id.user_update_button_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
		waitFor(() -> "".equals(ServerStub.user(uid).nickname));
	}

	@Test
	public void vipDialogAfterGreetingOpensVipAvatarThatUploadsAndGoesHome() throws Exception {
		View row = searchRow(false);
		Activity search = (Activity) row.getContext();
		// For a woman, the greeting from the search row leads to a dialog. The wait is for a
		// dialog that holds the VIP button, since that arrives after the greeting's reply.
		row.findViewById(R.id.search_button_call).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_btn) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_btn).performClick();
		Activity vip = follow(search);
		assertTrue(vip instanceof VipActivity);
		vip.findViewById(R.id.img_update_center).performClick();
		// Item 0 of the photo choice dialog leads to the camera request, then the crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(1000, answer(vip, Activity.RESULT_OK, null).requestCode);
		assertEquals(100, answer(vip, Activity.RESULT_OK, cropped()).requestCode);
		waitFor(vip::isFinishing);
		assertEquals(MainFrame.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ServerStub.user(UsersManager.getInstance().getUid()).avatar.length() > 0);
		// Success shows its text in the toast layout's toast_message view.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
		assertTrue(toast.getText().toString().startsWith("您的头像审核通过后"));

		// a failed upload is told as failed, and goes home too
		Activity again = start(VipActivity.class, new Intent(search, VipActivity.class));
		Constants.ResetIP("http://127.0.0.1:1"); // the server cannot be reached
		again.findViewById(R.id.img_update_center).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answer(again, Activity.RESULT_OK, null);
		answer(again, Activity.RESULT_OK, cropped());
		waitFor(again::isFinishing);
		// Failure shows its text in a different view of the toast, toast_fail_message.
		TextView failed = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_fail_message);
		assertEquals("上传失败，请检查网络", failed.getText().toString());
	}
}
