/*
 * Drives the Search tab end to end against ServerStub: each test seeds users, opens the home
 * screen through the base class and waits for the tab's list before tapping rows, spinners and
 * profile buttons. openSearch sets the fields search and list, and every helper reads them, so it
 * must run first in each test. Assertions read the screen (texts, visibilities, toasts, started
 * intents), what ServerStub recorded (messages, followers, blacks, reports) and static Constants
 * flags that the app updates.
 */
package com.lanbetia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeSearchItem;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab2.search.Report;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab2.search.UserDetails;
import com.lanbetia.tab3.messages.MessagesUser;
import com.lanbetia.tab5.user.UserCenterPhotosPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.ServerStub;

/** The Search tab, greetings, profiles, the photo pager, report and the VIP dialog. */
public class SearchTest extends AppTestBase {

	/**
	 * Set by openSearch to the activity that MainFrame's LocalActivityManager holds under the id
	 * "Search".
	 */
	private Search search;
	/**
	 * The inner ListView of the pull-to-refresh widget; the helpers read its item count and its
	 * child views.
	 */
	private ListView list;

	/** Registers from the start and waits for the Search tab's first rows. */
	private void openSearch(boolean man) throws Exception {
		MainFrame home = home(man);
		search = (Search) home.getLocalActivityManager().getActivity("Search");
		list = search.getmPullRefreshListView().getRefreshableView();
		// Rows load asynchronously, and the helpers that read children by index need at least one
		// loaded row.
		waitFor(() -> list.getCount() > 0);
	}

	/**
	 * Joins the nicknames of all loaded rows with single spaces, e.g. three rows give "甲 乙 丙";
	 * trim drops the last space, and an empty list gives an empty string.
	 */
	private String names() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(((ModeSearchItem) list.getItemAtPosition(i)).getNickname()).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Sets a filter spinner and waits until the list holds exactly the expected nicknames, in
	 * order; position indexes the spinner's own entries.
	 */
	private void select(int spinner, int position, String expected) throws InterruptedException {
		((Spinner) search.findViewById(spinner)).setSelection(position);
		waitFor(() -> names().equals(expected));
		// a selection event that fires twice sends the same filter twice: let the second reply land first
		Thread.sleep(300);
		waitFor(() -> names().equals(expected));
	}

	/**
	 * Throws if the id is absent or is not a TextView, so callers pass ids that the given
	 * activity's layout holds.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, plain or Show's custom ones. */
	private static String toast() {
		// A toast built from plain text has no custom view, so its text is read directly;
		// otherwise the fail layout's message is preferred and the normal message view is the
		// fallback. A null latest toast would throw here, which is why tapAndWait checks for one
		// first.
		View v = ShadowToast.getLatestToast().getView();
		if (v == null)
			return ShadowToast.getTextOfLatestToast();
		TextView t = v.findViewById(R.id.toast_fail_message);
		return (t != null ? t : (TextView) v.findViewById(R.id.toast_message)).getText().toString();
	}

	/**
	 * row indexes visible children, which match list positions only while the list is not
	 * scrolled; a filled features text marks the profile's data as loaded.
	 */
	private UserDetails openProfile(int row) throws Exception {
		list.getChildAt(row).findViewById(R.id.framelayout_touch).performClick();
		UserDetails d = (UserDetails) follow(search);
		waitFor(() -> text(d, R.id.userdetail_textview_features_bb).length() > 0);
		return d;
	}

	/**
	 * Waits for the latest toast to carry exactly this text, so an older toast with other text
	 * does not end the wait.
	 */
	private static void tapAndWait(Activity a, int id, String toast) {
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && toast.equals(toast()));
	}

	@Test
	public void listShowsFirstPagePullUpAppendsPullDownReloads() throws Exception {
		// 150 users: the first page holds 100, so a pull from the end should add the remaining 50.
		ServerStub.User first = ServerStub.addUser("用户0", 0, 20, 158, 1, 1);
		for (int i = 1; i < 150; i++)
			ServerStub.addUser("用户" + i, 0, 20, 158, 1, 1);
		// Only the first user gets an avatar and the monthly flag, so row 0 must show the VIP
		// badge and row 1 must not.
		first.avatar = "/files/a1.jpg";
		first.monthly = true;
		openSearch(true);
		assertEquals(100, list.getCount());
		assertEquals(first.nickname, ((ModeSearchItem) list.getItemAtPosition(0)).getNickname());
		View row = list.getChildAt(0);
		// The URI the image loader is fetching for this view; startsWith still passes if the
		// loader adds text after the fixed server path.
		String uri = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.image));
		assertTrue(uri, uri.startsWith(Constants.FixIP("/files/a1.jpg")));
		assertEquals(View.VISIBLE, row.findViewById(R.id.search_image_vip).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.search_image_vip).getVisibility());
		String info = ((TextView) row.findViewById(R.id.search_textview_info)).getText().toString();
		assertTrue(info.contains(first.nickname + "\n\n" + first.age + "岁 | " + first.height + "cm | " + first.income));
		assertFalse(info.contains("null")); // unset fields come as ""

		// A pull from the end appends the next page (150 rows); a pull from the start reloads page
		// one and replaces them with 100.
		search.getmPullRefreshListView().pullToRefresh(Mode.PULL_FROM_END);
		waitFor(() -> list.getCount() == 150);
		assertEquals("用户100", ((ModeSearchItem) list.getItemAtPosition(100)).getNickname());
		search.getmPullRefreshListView().pullToRefresh(Mode.PULL_FROM_START);
		waitFor(() -> list.getCount() == 100);
		assertEquals(first.nickname, ((ModeSearchItem) list.getItemAtPosition(0)).getNickname());
	}

	@Test
	public void eachFilterLoadsTheFirstPageForItsParameters() throws Exception {
		// The three users differ in every numeric value passed to addUser, so each filter choice
		// below leaves a single one of them.
		ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		ServerStub.addUser("乙", 0, 30, 172, 2, 3);
		ServerStub.addUser("丙", 0, 50, 185, 3, 5);
		openSearch(true);
		for (int id : new int[] { R.id.search_spinner_item1, R.id.search_spinner_item2, R.id.search_spinner_item3, R.id.search_spinner_item4 }) {
			// the label ("省份▼") reads whole at the tab's width: no platform background, whose padding left it 10 px
			assertNull(search.findViewById(id).getBackground());
		}
		select(R.id.search_spinner_item1, 3, "乙"); // 上海 = province_id 2
		// Each filter goes back to a choice that lists all three before the next spinner changes.
		// That is position 1 for the province and height spinners but position 0 for the age
		// spinner.
		select(R.id.search_spinner_item1, 1, "甲 乙 丙");
		select(R.id.search_spinner_item2, 2, "乙"); // 26-35岁
		select(R.id.search_spinner_item2, 0, "甲 乙 丙");
		select(R.id.search_spinner_item3, 2, "甲"); // below 160cm
		select(R.id.search_spinner_item3, 7, "丙"); // 180cm and more
		select(R.id.search_spinner_item3, 1, "甲 乙 丙");
		select(R.id.search_spinner_item4, 6, "丙"); // income 20000 and more
	}

	@Test
	public void greetOnceFromRowThenRefusalsAreShownNotCounted() throws Exception {
		ServerStub.User u = ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		openSearch(true);
		// The row's greet button; after an accepted greeting its background changes to the gray
		// pressed drawable.
		View call = list.getChildAt(0).findViewById(R.id.search_button_call);
		call.performClick();
		// The greeting completes asynchronously, so the test waits for the static CALL_COUNT to
		// reach 1 before checking the message ServerStub recorded.
		waitFor(() -> Constants.CALL_COUNT == 1);
		assertEquals(1, ServerStub.messagesTo(u.uid).size());
		String owner = UsersManager.getInstance().getUid();
		// The greeted mark is stored under the owner's uid, a comma and the target's uid.
		assertTrue(MainApplication.getInstance().getDataMagager().getCalledUser(owner + "," + u.uid));
		assertEquals(R.drawable.rb__button_inverse_rounded_gray_pressed, shadowOf(call.getBackground()).getCreatedFromResId());
		assertFalse(Constants.isAvateDialogShow); // a man gets no VIP dialog

		// A second tap on the same row is answered with a toast from the local mark, which the
		// next line checks without waiting.
		call.performClick();
		assertEquals("已打过招呼了！", toast());
		// the profile's greeting is refused by the stand-in: its reason is shown and nothing is counted
		UserDetails d = openProfile(0);
		tapAndWait(d, R.id.search_userdetail_button_ring, "已打过招呼了！");
		// Still one message and one counted greeting after the refused greeting from the profile.
		assertEquals(1, ServerStub.messagesTo(u.uid).size());
		assertEquals(1, Constants.CALL_COUNT);
	}

	@Test
	public void profileShowsUserNextFollowBlacksAndVipPanel() throws Exception {
		ServerStub.User a = ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		ServerStub.addUser("乙", 0, 30, 172, 2, 3);
		// Only 甲 has a mobile number; the owner is not VIP, so the contact field must show the VIP
		// notice instead of the number.
		a.mobile = "13800000000";
		openSearch(true);
		// Row 1 is 乙; next moves to 甲, where all the fields hidden from non-VIP owners are
		// checked.
		UserDetails d = openProfile(1);
		assertTrue(text(d, R.id.usercenter_textview_info).startsWith("乙"));
		d.findViewById(R.id.search_userdetail_button_next).performClick();
		waitFor(() -> text(d, R.id.usercenter_textview_info).startsWith("甲"));
		assertTrue(text(d, R.id.usercenter_textview_info).contains("在线状态：VIP会员可见"));
		assertTrue(text(d, R.id.userdetail_textview_contact).contains("VIP会员可见"));
		// The features text must hold no '>' character, and no checked field may show the word
		// null.
		assertFalse(text(d, R.id.userdetail_textview_features_bb).contains(">"));
		for (int id : new int[] { R.id.usercenter_textview_info, R.id.userdetail_textview_features_aa, R.id.userdetail_textview_features_bb })
			assertFalse(text(d, id).contains("null"));
		assertEquals("打招呼", text(d, R.id.search_userdetail_button_ring));
		// For a non-VIP owner the ring button greets instead of opening a chat.
		tapAndWait(d, R.id.search_userdetail_button_ring, "打招呼成功");
		assertEquals(1, ServerStub.messagesTo(a.uid).size());

		String owner = UsersManager.getInstance().getUid();
		// Each tap is recorded by ServerStub: the owner becomes 甲's first follower and 甲 becomes
		// the first entry of the owner's black list.
		tapAndWait(d, R.id.userdetail_button_followers, "关注成功");
		assertEquals(owner, ServerStub.followersOf(a.uid).get(0));
		tapAndWait(d, R.id.userdetail_button_blacks, "已加入黑名单");
		assertEquals(a.uid, ServerStub.blacksOf(owner).get(0));
		d.findViewById(R.id.userdetail_linearlayout_vip).performClick();
		assertEquals(PaymentWeb.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void vipOwnerSeesContactAndWrites() throws Exception {
		ServerStub.User a = ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		a.mobile = "13800000000";
		openSearch(true);
		// Marking the owner paid only changes ServerStub's state; the app picks it up on a reload,
		// so the clock is moved forward and the test waits for isVip.
		ServerStub.markPaid(UsersManager.getInstance().getUid());
		advance(2000); // MainFrame reloads the owner
		waitFor(() -> UsersManager.getInstance().isVip());
		UserDetails d = openProfile(0);
		assertTrue(text(d, R.id.usercenter_textview_info).contains("在线状态：不在线"));
		assertTrue(text(d, R.id.userdetail_textview_contact).contains("13800000000"));
		// For a VIP owner the same button changes its label and starts MessagesUser with the
		// viewed user's uid in the uid extra.
		assertEquals("写信", text(d, R.id.search_userdetail_button_ring));
		d.findViewById(R.id.search_userdetail_button_ring).performClick();
		Intent write = shadowOf(d).getNextStartedActivity();
		assertEquals(MessagesUser.class.getName(), write.getComponent().getClassName());
		assertEquals(a.uid, write.getStringExtra("uid"));
	}

	@Test
	public void photosOpenAtTheTappedPhotoAfterNextPassedAUserWithout() throws Exception {
		// 乙 is added first and has no photos; 甲 gets an empty placeholder plus three real photos.
		ServerStub.addUser("乙", 0, 30, 172, 2, 3);
		ServerStub.User a = ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		a.photos.add(""); // a placeholder, id "-1"
		for (String p : new String[] { "/files/p1.jpg", "/files/p2.jpg", "/files/p3.jpg" })
			a.photos.add(p);
		openSearch(true);
		// Row 1 is 甲 here, so the photo strip starts visible; the loop then checks that it hides
		// for 乙 and shows again for 甲.
		UserDetails d = openProfile(1);
		View photos = d.findViewById(R.id.userdetailed_linearLayout_photos);
		assertEquals(View.VISIBLE, photos.getVisibility());
		for (String name : new String[] { "乙", "甲" }) { // the stand-in's picks for "next"
			d.findViewById(R.id.search_userdetail_button_next).performClick();
			waitFor(() -> text(d, R.id.usercenter_textview_info).startsWith(name));
			assertEquals(name.equals("甲") ? View.VISIBLE : View.GONE, photos.getVisibility());
		}

		GridView grid = d.findViewById(R.id.usercenter_gridview_guest);
		assertTrue(grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) // no VIP badge on a photo
			assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.search_image_vip).getVisibility());
		// Grid position 2 is the second real photo, because the placeholder sits at position 0.
		// The pager must therefore open on p2 and hold only the three real photos.
		grid.performItemClick(null, 2, 2);
		Activity pager = follow(d);
		assertTrue(pager instanceof UserCenterPhotosPager);
		Gallery g = pager.findViewById(R.id.gallery);
		assertEquals(3, g.getCount());
		assertEquals("/files/p2.jpg", ((ModeAlbumPhoto) g.getSelectedItem()).getBig());
	}

	@Test
	public void reportNeedsACategoryThenSendsAllAndCloses() throws Exception {
		ServerStub.User a = ServerStub.addUser("甲", 0, 20, 158, 1, 1);
		openSearch(true);
		UserDetails d = openProfile(0);
		d.findViewById(R.id.userdetail_button_report).performClick();
		Report r = (Report) follow(d);
		// Sending with no reason checked is refused with a toast, the screen stays open and
		// ServerStub records no report.
		tapAndWait(r, R.id.report_send, "请选择举报原因");
		assertFalse(r.isFinishing());
		assertTrue(ServerStub.reports().isEmpty());

		// Checking boxes 1 and 3 gives the type value "1,3,": each checked number is followed by a
		// comma, including the last.
		r.findViewById(R.id.report_checkBox1).performClick();
		r.findViewById(R.id.report_checkBox3).performClick();
		((TextView) r.findViewById(R.id.report_editText1)).setText("骗子");
		((TextView) r.findViewById(R.id.et_report_mobile)).setText("13900000000");
		tapAndWait(r, R.id.report_send, "举报成功，我们会尽快处理");
		assertTrue(r.isFinishing());
		Map<String, String> rep = ServerStub.reports().get(0);
		assertEquals("1,3,", rep.get("type"));
		assertEquals("骗子", rep.get("content"));
		assertEquals("13900000000", rep.get("mobile"));
		// The report carries the viewed user's uid, not the owner's.
		assertEquals(a.uid, rep.get("uid"));
	}

	@Test
	public void vipDialogOncePerDayForAWomanWithoutAvatar() throws Exception {
		ServerStub.addUser("甲", 1, 30, 175, 1, 1);
		ServerStub.addUser("乙", 1, 32, 178, 2, 2);
		// The owner registers through openSearch(false), and both seeded users pass 1 where the
		// other tests pass 0.
		openSearch(false);
		// Her first greeting opens the VIP dialog instead of being counted, so CALL_COUNT stays 0.
		list.getChildAt(0).findViewById(R.id.search_button_call).performClick();
		waitFor(() -> Constants.isAvateDialogShow);
		Dialog vip = ShadowDialog.getLatestDialog();
		assertTrue(vip.isShowing());
		assertEquals(0, Constants.CALL_COUNT);

		// A second greeting goes through and is counted, and no new dialog appears: the latest
		// dialog is still the first one.
		list.getChildAt(1).findViewById(R.id.search_button_call).performClick();
		waitFor(() -> Constants.CALL_COUNT == 1);
		assertEquals(vip, ShadowDialog.getLatestDialog());
		// The dialog's button starts VipActivity from the application, so the application's shadow
		// is checked, not the activity's.
		vip.findViewById(R.id.dialog_vip_btn).performClick();
		assertEquals(VipActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
