/*
 * Robolectric tests that drive the home screen against ServerStub: the tab host and its
 * unread-mail badge, the user centre with its visitor grid, the settings and about screens, and
 * the start-up version check with its update dialog. Each test builds a home through home(), seeds
 * server state through ServerStub, then clicks views and uses waitFor or advance to let
 * asynchronous requests and delayed tasks finish before asserting. The badge (Constants.badgeMail)
 * and the update dialog (Show.getShow()) are static state that is read after the activity that
 * created them has been replaced.
 */
package com.lanbetia.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.UpdateVersionActivity;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab3.messages.MessagesNew;
import com.lanbetia.tab5.user.UserCenter;
import com.lanbetia.tab5.user.UserCenterAbout;
import com.lanbetia.tab5.user.UserCenterSetting;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import stub.server.ServerStub;

/** MainFrame's tabs and mail badge, the user's centre and settings, the version check and update. */
public class HomeTest extends AppTestBase {

	/**
	 * Reads a TextView's text as a String; a missing id gives a NullPointerException and a view of
	 * another type gives a ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsShowTheirScreensAndMailBadgeCounts() throws Exception {
		MainFrame home = home(true);
		ServerStub.User her = ServerStub.addUser("小美", 0, 25, 160, 1, 1);
		// One chat message from her to the owner is what makes the unread count 1 on the next
		// home.
		ServerStub.act(her.uid, "/chat", "uid", UsersManager.getInstance().getUid(), "content", "你好");
		// a new home shows the unread count before 信件 is tapped
		AppGlobal.getInstance().goHome(home);
		// goHome only requests the new MainFrame, and follow returns the activity it started; the
		// badge is filled asynchronously, so the next line waits instead of reading it at once.
		MainFrame again = (MainFrame) follow(home);
		waitFor(() -> "1".equals(Constants.badgeMail.badge.getText().toString()));
		assertEquals(View.VISIBLE, Constants.badgeMail.badge.getVisibility());
		// Search is the tab shown first, before any tab is tapped.
		assertTrue(again.getLocalActivityManager().getCurrentActivity() instanceof Search);

		// A second message takes the count to 2; the wait below picks it up while the other tabs
		// are checked.
		ServerStub.act(her.uid, "/chat", "uid", UsersManager.getInstance().getUid(), "content", "在吗");
		assertEquals(3, ((ViewGroup) again.findViewById(R.id.main_tab)).getChildCount());
		assertTrue(tab(again, 2) instanceof UserCenter);
		assertTrue(tab(again, 1) instanceof MessagesNew);
		waitFor(() -> "2".equals(Constants.badgeMail.badge.getText().toString()));

		// decreases stop at zero and hide it
		again.dataManager.showBadgeMailDecrease(1);
		assertEquals("1", Constants.badgeMail.badge.getText().toString());
		assertEquals(View.VISIBLE, Constants.badgeMail.badge.getVisibility());
		// From 1, decreasing by 5 stops at 0 rather than going to -4, and a zero count hides the
		// badge.
		again.dataManager.showBadgeMailDecrease(5);
		assertEquals("0", Constants.badgeMail.badge.getText().toString());
		assertEquals(View.GONE, Constants.badgeMail.badge.getVisibility());
		// a badge made with a count, as a later MainFrame's is, decreases from that count
		FrameLayout box = new FrameLayout(again);
		ImageView icon = new ImageView(again);
		box.addView(icon);
		// Built with a starting count of 2, so one decrease shows 1.
		BadgeViewManager made = new BadgeViewManager(again, icon, 2);
		made.decrease(1);
		assertEquals("1", made.badge.getText().toString());
	}

	@Test
	public void userCentreShowsOwnerVisitorsAndOpensSettings() throws Exception {
		MainFrame home = home(false);
		for (int i = 0; i < 6; i++)
			ServerStub.act(ServerStub.addUser("访客" + i, 1, 30, 175, 1, 1).uid, "/users/" + UsersManager.getInstance().getUid());
		// The memory cache is emptied so that the key check below can only match an image this
		// user centre loads.
		ImageLoader.getInstance().clearMemoryCache();
		Activity centre = tab(home, 2);
		GridView guests = centre.findViewById(R.id.usercenter_gridview_guest);
		// Six visitors are counted in the header, yet the grid holds five children.
		waitFor(() -> guests.getChildCount() == 5);
		assertEquals("女士", text(centre, R.id.usercenter_textview_nickname));
		assertEquals("最近访客（6）", text(centre, R.id.usercenter_textview_visitors));
		// Image loader memory keys begin with the image URI followed by an underscore and the
		// size, so this prefix matches the more-visitors drawable at any size.
		String more = "drawable://" + R.drawable.icon_visit_more + "_";
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(more)));

		centre.findViewById(R.id.usercenter_textview_item5).performClick();
		assertTrue(follow(centre) instanceof UserCenterSetting);
	}

	@Test
	public void settingsCheckUpdateWithoutUpdateAndAbout() throws Exception {
		MainFrame home = home(true);
		Activity centre = tab(home, 2);
		centre.findViewById(R.id.usercenter_textview_item5).performClick();
		Activity setting = follow(centre);
		setting.findViewById(R.id.setting_layout_update).performClick();
		// With no newer version offered by the server, the check ends in this toast and no dialog.
		waitFor(() -> "已经是最新版！".equals(ShadowToast.getTextOfLatestToast()));

		setting.findViewById(R.id.setting_layout_about).performClick();
		Activity about = follow(setting);
		assertTrue(about instanceof UserCenterAbout);
		assertEquals("版本号：1.0", text(about, R.id.about_versions_code));
		assertEquals(Constants.IE, text(about, R.id.tv_url));
		assertEquals(Constants.COMPLANY, text(about, R.id.tv_company));
	}

	@Test
	public void updateDialogDownloadsThenInstalls() throws Exception {
		// The last argument false makes the client ask through a dialog;
		// updateDirectlyDownloadsWithoutAsking passes true and gets no dialog.
		ServerStub.offerVersion(2, "2.0", false);
		MainFrame home = home(true);
		// The version check runs after a delay, so the clock is moved 3 s before waiting for the
		// update activity to be started.
		advance(3000);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Activity update = follow(home);
		assertTrue(update instanceof UpdateVersionActivity);
		TypedArray theme = update.obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent, android.R.attr.windowNoTitle });
		// Index 0 is windowIsTranslucent and index 1 is windowNoTitle, in the order the attribute
		// array gives them.
		assertTrue(theme.getBoolean(0, false) && theme.getBoolean(1, false));
		Dialog found = Show.getShow().getDialog();
		assertEquals("发现新版本 2.0", ((TextView) found.findViewById(R.id.title)).getText().toString());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, found.getWindow().getAttributes().type); // no overlay right needed
		TextView state = found.findViewById(R.id.state);
		ProgressBar bar = found.findViewById(R.id.progressbar);

		found.findViewById(R.id.update).performClick();
		// When the download finishes, a new dialog replaces this one; state and bar still point at
		// the first dialog's views, which end at 100%.
		waitFor(() -> Show.getShow().getDialog() != found);
		assertEquals("100%", state.getText().toString());
		assertEquals(100, bar.getProgress());
		// The saved APK has to match the served file byte for byte.
		assertArrayEquals(ServerStub.file("app-2.apk"), Files.readAllBytes(home.apkFile.toPath()));

		// The update button of the dialog that replaced the first one starts the install instead
		// of a download.
		Show.getShow().getDialog().findViewById(R.id.update).performClick();
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(home.apkFile), install.getData());
	}

	@Test
	public void laterOnWifiDownloadsNothingOnMobileData() throws Exception {
		ServerStub.offerVersion(2, "2.0", false);
		MainFrame home = home(true);
		advance(3000);
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Activity update = follow(home);
		Dialog found = Show.getShow().getDialog();
		CheckBox later = found.findViewById(R.id.only_wifi);
		assertEquals(View.VISIBLE, later.getVisibility());
		// Checking the only-on-Wi-Fi box and confirming closes the update activity without
		// downloading.
		later.setChecked(true);
		found.findViewById(R.id.update).performClick();
		waitFor(update::isFinishing);
		assertEquals(View.GONE, found.findViewById(R.id.progressbar_state).getVisibility()); // no download started
	}

	@Test
	public void updateDirectlyDownloadsWithoutAsking() throws Exception {
		ServerStub.offerVersion(3, "3.0", true);
		MainFrame home = home(true);
		advance(3000);
		// Offered with true, the new version downloads with no update activity; apkFile is set
		// once the file is saved, and then a dialog reports it as downloaded.
		waitFor(() -> home.apkFile != null);
		assertNull(shadowOf(app()).getNextStartedActivity());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		assertEquals("新版本 3.0 已下载完成", ((TextView) done.findViewById(R.id.title)).getText().toString());
	}
}
