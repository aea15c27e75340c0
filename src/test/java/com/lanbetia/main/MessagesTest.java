/*
 * Robolectric tests for the messages tab: the paged conversation list and its unread badge, the
 * followers and greetings lists, the chat screen, and the steps a user has to take before being
 * allowed to reply. Server state is seeded through ServerStub (users, chat messages, follows,
 * rings, paid status), and the static helpers at the end open the tab, enter a conversation, fill
 * the nickname and avatar screens and feed their results back into the chat, which Robolectric
 * does not do on its own. The badge counts live in Constants and are checked after each list load.
 */
package com.lanbetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.MessagesRouteManager;
import com.app.main.manager.UsersManager;
import com.app.service.push.SPManager;
import com.app.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesNew;
import com.lanbetia.tab3.messages.MessagesNewGreet;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UpdateNickName;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ServerStub;

/** The conversation list, followers, greetings, and chat with its reply rights. */
public class MessagesTest extends AppTestBase {

	@Test
	public void conversationListPagesAndBadge() throws Exception {
		MainFrame home = home(true);
		// 201 senders, one message each, so the list needs a second page.
		for (int i = 0; i < 201; i++)
			say(user("用户" + i, 0), "你好");
		MessagesNew m = open(home);
		ListView l = list(m);
		assertEquals(201, l.getAdapter().getCount()); // 招呼行 + 第一页 200 行
		View row = row(l, 1);
		// Row 1 is the newest sender, 用户200; the trailing space is part of the displayed text, and
		// the date is the last stub message formatted by DateUtil.
		assertEquals("用户200 ", text(row, R.id.search_textview_info));
		assertEquals(DateUtil.getCustomTimeString(ServerStub.messagesTo(me()).get(200).created_at), text(row, R.id.search_textview_date));
		assertNotNull(find(row, "1")); // 未读角标
		// Each of the 201 messages is unread, and the count is kept both in Constants and on the
		// mail badge.
		assertEquals(201, Constants.current_badge_num);
		assertEquals(201, Constants.badgeMail.number);
		assertEquals(View.GONE, m.findViewById(R.id.top_right).getVisibility()); // 男用户没有"全部已读"
		assertNull(m.findViewById(R.id.top_left)); // 信件是 Tab，没有返回
		// 关注我的 Tab 上拉不去翻私信的页
		m.findViewById(R.id.rb_right).performClick();
		pull(m, Mode.PULL_FROM_END);
		waitFor(() -> "没有更多信息!".equals(toast()));
		// 私信 Tab：滚到最后一行载入第二页，之后上拉提示没有更多
		m.findViewById(R.id.rb_left).performClick();
		// Going back to the private-message tab reloads the first page: the greeting row plus 200.
		waitFor(() -> l.getAdapter().getCount() == 201);
		// Clearing toasts so that the later wait only matches a toast shown after this point.
		ShadowToast.reset();
		// Selecting the last row, position 200, loads the second page, which holds the one
		// remaining conversation, so the total becomes 202.
		l.setSelection(200);
		waitFor(() -> l.getAdapter().getCount() == 202);
		pull(m, Mode.PULL_FROM_END);
		waitFor(() -> "没有更多信息!".equals(toast()));
		pull(m, Mode.PULL_FROM_START); // 下拉从第一页重载
		waitFor(() -> l.getAdapter().getCount() == 201);
	}

	@Test
	public void emptyListShowsNoDataAfterFirstMinutes() throws Exception {
		MessagesNew m = open(home(true));
		View nodata = m.findViewById(R.id.layout_nodate);
		assertEquals(View.GONE, nodata.getVisibility()); // 刚注册时只提示去打招呼
		// Moving the registration time back six minutes passes the window in which only the
		// greeting hint is shown.
		Constants.Regist_Time -= 6 * 60 * 1000;
		pull(m, Mode.PULL_FROM_START);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
	}

	@Test
	public void openConversationChatAndSend() throws Exception {
		MainFrame home = home(false);
		say(user("小刚", 1), "你好");
		ServerStub.User a = user("小明", 1);
		say(a, "你好");
		say(a, "在吗");
		// Row 1 is the newest conversation, 小明's; opening it makes it the chatter and reads its
		// two messages, so only 小刚's one unread remains.
		MessagesUser chat = chat(open(home), 1);
		assertEquals(a.uid, UsersManager.getInstance().getUserChatter().getUid());
		assertEquals(1, Constants.current_badge_num);
		assertEquals(1, Constants.badgeMail.number);
		// 女用户：有输入框，提示行 + 两条来信
		ListView l = list(chat);
		assertEquals(View.VISIBLE, form(chat));
		// One hint row and the two incoming messages.
		assertEquals(3, l.getAdapter().getCount());
		// An empty message is rejected on the client with an alert, and nothing is sent.
		send(chat, "");
		assertEquals("内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		send(chat, "你好呀");
		waitFor(() -> l.getAdapter().getCount() == 4);
		// The server stores the sent text as the newest message to a, at index 0.
		assertEquals("你好呀", ServerStub.messagesTo(a.uid).get(0).content);
		assertFalse(chat.isFinishing());
	}

	@Test
	public void deleteConversationByLongPress() throws Exception {
		MainFrame home = home(true);
		say(user("小红", 0), "你好");
		MessagesNew m = open(home);
		ListView l = list(m);
		// The greeting row returns false from the long press, so no delete dialog opens for it.
		assertFalse(row(l, 0).findViewById(R.id.layout_main).performLongClick()); // 招呼行不能删
		row(l, 1).findViewById(R.id.layout_main).performLongClick();
		confirm();
		waitFor(() -> l.getAdapter().getCount() == 1);
		// Deleting the conversation removes its messages on the server as well, which leaves the
		// list with only the greeting row.
		assertTrue(ServerStub.messagesTo(me()).isEmpty());
	}

	@Test
	public void ignoreAllAndHelperDialogOnce() throws Exception {
		MainFrame home = home(false);
		for (int i = 0; i < 11; i++)
			say(user("先生" + i, 1), "你好");
		MessagesNew m = open(home);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) d.findViewById(R.id.txt_messager_info)).getText().toString().contains("11封"));
		d.findViewById(R.id.btn_cancel_helper).performClick(); // 取消后下次刷新再问
		pull(m, Mode.PULL_FROM_START);
		// Refreshing after a cancel shows the helper dialog again, as a new dialog instance.
		waitFor(() -> ShadowDialog.getLatestDialog() != d);
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.btn_use_helper).performClick();
		// Using the helper marks everything read, which empties the badge and stores the helper
		// flag in the tip_msg preferences.
		waitFor(() -> Constants.badgeMail.number == 0);
		assertTrue(SPManager.getInstance(app(), "tip_msg").getBoolean("helper"));
		// 用过一次便不再问；右上角"全部已读"同样清零
		for (int i = 0; i < 11; i++)
			say(user("男士" + i, 1), "你好");
		pull(m, Mode.PULL_FROM_START);
		waitFor(() -> Constants.badgeMail.number == 11);
		// After the helper has been used, refreshing with 11 new unread letters shows no new
		// dialog.
		assertSame(again, ShadowDialog.getLatestDialog());
		m.findViewById(R.id.top_right).performClick();
		// The top-right action sets all messages read on the server and clears the badge.
		waitFor(() -> Constants.badgeMail.number == 0 && ServerStub.messagesTo(me()).stream().allMatch(x -> x.read));
	}

	@Test
	public void followersTabOpensProfileAndDeletes() throws Exception {
		MainFrame home = home(false);
		ServerStub.User a = user("小明", 1), b = user("小刚", 1);
		ServerStub.act(a.uid, "/follow", "uid", me());
		// b follows last and shows in row 0; row 1 is a.
		ServerStub.act(b.uid, "/follow", "uid", me());
		MessagesNew m = open(home);
		m.findViewById(R.id.rb_right).performClick();
		ListView l = list(m);
		waitFor(() -> l.getAdapter().getCount() == 2);
		row(l, 0).performClick();
		Intent profile = shadowOf(m).getNextStartedActivity();
		assertEquals(UserDetails.class.getName(), profile.getComponent().getClassName());
		// Tapping a follower opens UserDetails with that follower's uid as an extra.
		assertEquals(b.uid, profile.getStringExtra("uid"));
		row(l, 1).performLongClick();
		confirm();
		waitFor(() -> l.getAdapter().getCount() == 1);
		// Long press and confirm on row 1 removes a, leaving b as the only follower.
		assertEquals(b.uid, ServerStub.followersOf(me()).get(0));
	}

	@Test
	public void greetingsGroupListsGreetings() throws Exception {
		MainFrame home = home(true);
		ServerStub.User a = user("小红", 0);
		ServerStub.act(a.uid, "/ring", "uid", me());
		// Two rings and one chat: the greeting row at 0 shows a count of 2.
		ServerStub.act(user("小丽", 0).uid, "/ring", "uid", me());
		say(user("小芳", 0), "你好");
		MessagesNew m = open(home);
		View greet = row(list(m), 0);
		assertNotNull(find(greet, "2"));
		greet.findViewById(R.id.layout_main).performClick();
		IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(111, r.requestCode);
		// Robolectric only records the request, so the greetings activity is built from the
		// captured intent.
		MessagesNewGreet g = start(MessagesNewGreet.class, r.intent);
		ListView l = g.findViewById(R.id.list_view);
		waitFor(() -> l.getAdapter().getCount() == 2);
		row(l, 1).performClick();
		// Row 1 is a, the earlier ring; tapping it opens a profile with that uid.
		assertEquals(a.uid, shadowOf(g).getNextStartedActivity().getStringExtra("uid"));
	}

	@Test
	public void replyWalksNicknameThenAvatarThenPayment() throws Exception {
		MainFrame home = home(true);
		say(user("小红", 0), "你好");
		MessagesNew m = open(home);
		MessagesUser chat = chat(m, 1);
		// 新的男用户：只有"回复"提示行，没有输入框
		assertEquals(View.GONE, form(chat));
		// For this owner the chat starts with only the reply hint row and no input form.
		assertNotNull(find(list(chat), "点击下方“回复”即可回复对方"));
		nickname(chat, "阿强");
		// 有了昵称：得到一次免费写信的机会，并接着去传头像
		assertEquals("恭喜您，获得一次免费写信的机会！", toast());
		assertEquals(View.VISIBLE, form(chat));
		// Once the nickname is saved, the chat goes on to the avatar page with request code 105.
		IntentForResult avatar = started(chat);
		assertEquals(105, avatar.requestCode);
		skipAvatar(chat, avatar);
		// 昵称头像都有，男用户又非包月：回复要去支付页
		chat = chat(m, 1);
		chat.findViewById(R.id.messages_user_button_reply).performClick();
		IntentForResult pay = started(chat);
		assertEquals(PaymentWeb.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(55, pay.requestCode);
		// The order web URL is REPLAY_MSG with the session id appended.
		assertEquals(Constants.REPLAY_MSG + UsersManager.getInstance().getSid(), AppGlobal.getInstance().get_product_order().getWeb_url());
	}

	@Test
	public void replyWithNicknameGoesStraightToAvatar() throws Exception {
		MainFrame home = home(true);
		// Setting the nickname on the server only; the clock is advanced and the test waits until
		// the client has picked it up.
		ServerStub.user(me()).nickname = "阿强";
		advance(2000);
		waitFor(() -> UsersManager.getInstance().hasNickName());
		say(user("小红", 0), "你好");
		MessagesUser chat = chat(open(home), 1);
		chat.findViewById(R.id.messages_user_button_reply).performClick();
		IntentForResult avatar = started(chat);
		assertEquals(UpdateAvatar.class.getName(), avatar.intent.getComponent().getClassName());
		// With a nickname already set, the reply button skips the nickname step and goes straight
		// to the avatar page.
		skipAvatar(chat, avatar);
		assertEquals(View.VISIBLE, form(chat));
		assertEquals(2, list(chat).getAdapter().getCount()); // 提示行 + 来信，没有"回复"提示行
	}

	@Test
	public void freeChanceOncePerDayAndReplyWhenChatterWrote() throws Exception {
		MainFrame home = home(true);
		ServerStub.User a = user("小红", 0);
		// The owner has already written to a, so a's messages on the server start at 1.
		ServerStub.act(me(), "/chat", "uid", a.uid, "content", "你好"); // 本人在别处先写过
		MessagesNew m = open(home);
		MessagesUser chat = chat(m, 1);
		nickname(chat, "阿强");
		send(chat, "在吗");
		assertEquals("消息已送达!", toast());
		// The free message is the second one a receives; three seconds later the chat closes
		// itself.
		waitFor(() -> ServerStub.messagesTo(a.uid).size() == 2);
		advance(3000);
		assertTrue(chat.isFinishing());
		// 机会已用：只能看"回复"提示
		chat = chat(m, 1);
		// The free chance is gone, so reopening shows no form.
		assertEquals(View.GONE, form(chat));
		// 对方来信后可以接着回
		say(a, "在的");
		chat = chat(m, 1);
		// A new letter from a makes the form visible again.
		assertEquals(View.VISIBLE, form(chat));
	}

	@Test
	public void monthlyOwnerRepliesAtOnce() throws Exception {
		MainFrame home = home(true);
		// A paid account reaches the client only after a refresh, hence the advance and the wait
		// before opening the chat.
		ServerStub.markPaid(me());
		advance(2000);
		waitFor(() -> UsersManager.getInstance().getUserOwner().getMonthly());
		say(user("小红", 0), "你好");
		MessagesUser chat = chat(open(home), 1);
		assertEquals(View.VISIBLE, form(chat));
	}

	@Test
	public void cameraDeepLinksInChatUploadAvatar() throws Exception {
		MainFrame home = home(false);
		say(user("小明", 1), "你好");
		MessagesUser chat = chat(open(home), 1);
		// These three deep links open the camera, a dialog whose item 1 starts a request with code
		// 999, and the picker.
		MessagesRouteManager.urlRoute(chat, "yf://100100/100101");
		IntentForResult take = started(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		MessagesRouteManager.urlRoute(chat, "yf://100100/100103");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(999, started(chat).requestCode);
		MessagesRouteManager.urlRoute(chat, "yf://100100/100102");
		IntentForResult pick = started(chat);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A picked photo goes on to a crop request, code 100, on the same URI.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		IntentForResult crop = started(chat);
		assertEquals(100, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		// A camera result with no data also leads to a crop request.
		shadowOf(chat).receiveResult(take.intent, Activity.RESULT_OK, null);
		assertEquals(100, started(chat).requestCode);
		// The crop returns a bitmap in the data extra, which is uploaded; the server then holds an
		// avatar and an alert reports the upload as done.
		shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(ServerStub.user(me()).avatar.isEmpty());
	}

	// ---------------- 小工具 ----------------

	static String me() {
		// The logged-in owner's uid, read from the client's UsersManager.
		return UsersManager.getInstance().getUid();
	}

	/**
	 * Adds a server user with the given nickname and sex; the other four fields are fixed for
	 * every user these tests add.
	 */
	static ServerStub.User user(String nickname, int sex) {
		return ServerStub.addUser(nickname, sex, 25, 160, 1, 1);
	}

	static void say(ServerStub.User from, String content) {
		// Posts one chat message from the given user to the owner through the stub.
		ServerStub.act(from.uid, "/chat", "uid", me(), "content", content);
	}

	/** 点信件 Tab，等列表载入 */
	static MessagesNew open(MainFrame home) {
		home.tabs[1].performClick();
		MessagesNew m = (MessagesNew) home.getLocalActivityManager().getActivity("MessagesNew");
		waitFor(() -> m.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return m;
	}

	/** 点第 i 行进入对话，等对话载入 */
	static MessagesUser chat(MessagesNew m, int i) throws Exception {
		// Only the row's layout_main child takes the click that opens the conversation.
		row(list(m), i).findViewById(R.id.layout_main).performClick();
		MessagesUser chat = (MessagesUser) follow(m);
		waitFor(() -> chat.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return chat;
	}

	/** 回复 → 昵称页填写确定 → 结果回到对话 */
	static void nickname(MessagesUser chat, String name) {
		chat.findViewById(R.id.messages_user_button_reply).performClick();
		IntentForResult r = started(chat);
		assertEquals(103, r.requestCode);
		UpdateNickName n = start(UpdateNickName.class, r.intent);
		((EditText) n.findViewById(R.id.user_update_edittext_nickname)).setText(name);
		n.findViewById(R.id.user_update_button_ok).performClick();
		shadowOf(chat).receiveResult(r.intent, shadowOf(n).getResultCode(), shadowOf(n).getResultIntent());
	}

	/** 头像页点"跳过"，结果回到对话 */
	static void skipAvatar(MessagesUser chat, IntentForResult r) {
		// top_right is the skip button; the avatar page's result is handed back to the chat, as
		// with the nickname.
		UpdateAvatar u = start(UpdateAvatar.class, r.intent);
		u.findViewById(R.id.top_right).performClick();
		shadowOf(chat).receiveResult(r.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
	}

	/**
	 * Visibility of the chat's input panel, which shows whether the owner may write.
	 */
	static int form(MessagesUser chat) {
		return chat.findViewById(R.id.messages_user_formpannel).getVisibility();
	}

	static IntentForResult started(Activity a) {
		// Pops the next recorded start-for-result, so consecutive calls return successive
		// requests, or null if none are left.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static void confirm() {
		// Presses the visible 确定 button in the latest dialog.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	static void send(MessagesUser chat, String text) {
		((EditText) chat.findViewById(R.id.messages_user_edittext_messagesbox)).setText(text);
		chat.findViewById(R.id.messages_user_send).performClick();
	}

	/**
	 * Starts a pull-to-refresh from either end, as the user's gesture would.
	 */
	static void pull(Activity a, Mode from) {
		((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).pullToRefresh(from);
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * A short advance lets the list lay out its rows; child indexes count from the first visible
	 * row, so a position that is off screen yields null.
	 */
	static View row(ListView l, int i) {
		advance(20);
		return l.getChildAt(i - l.getFirstVisiblePosition());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Toasts with a custom TextView view are read from that view; the rest fall back to
	 * Robolectric's recorded toast text.
	 */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t.getView() instanceof TextView)
			return ((TextView) t.getView()).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Searches the view tree depth-first and returns the first visible TextView whose text is
	 * exactly equal, or null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
