/*
 * Tests the web ad panel and the URL router behind its script bridge. Tests reach the bridge from
 * the Search tab or a profile, call its methods directly or through the page's own links, and
 * check which activity or service each link starts and what ServerStub recorded. The field page
 * holds the hosting screen so that helpers such as profile and open can follow the activities it
 * starts. Some tests fetch the served pages over HTTP to check their content, and they answer
 * result requests by hand to finish the pick and crop flows.
 */
package com.lanbetia.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.BaseWebActivity;
import com.app.UpdateVersionActivity;
import com.app.main.manager.JavascriptInterface;
import com.app.main.manager.UsersManager;
import com.app.service.push.NotifyDownloadService;
import com.lanbetia.model.ModeUpdateActions.UpdateType;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab3.messages.MessagesWeb;
import com.lanbetia.tab5.user.UserCenterPhotos;
import com.lanbetia.tab5.user.UserCenterUpdateMobileAuth;
import com.lanbetia.tab5.user.UserCenterUpdateNew;
import com.lanbetia.tab5.user.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.ServerStub;

/** The ad panel and its script bridge, the deep links, the web and payment pages, and the links' targets. */
public class WebRouteTest extends AppTestBase {

	/**
	 * The port comes from the system property server.port and is 18765 when that property is
	 * unset.
	 */
	static final String BASE = "http://127.0.0.1:" + Integer.getInteger("server.port", 18765);

	/** The screen that showed the ad panel last (Search, or a profile). */
	Activity page;

	/** Goes home and returns the script bridge of the Search screen's ad panel once its page shows. */
	private JavascriptInterface bridge(boolean man) throws Exception {
		// Sets page to the Search activity hosted in the tab, so the later profile and follow
		// calls start from it.
		page = home(man).getLocalActivityManager().getActivity("Search");
		return shown(page);
	}

	private static JavascriptInterface shown(Activity a) {
		// Waits for the panel container to show, then takes the object registered under the script
		// name "ad" on the panel's WebView.
		waitFor(() -> a.findViewById(R.id.webview_linearlayout).getVisibility() == View.VISIBLE);
		return (JavascriptInterface) shadowOf((WebView) a.findViewById(R.id.webview_ad)).getJavascriptInterface("ad");
	}

	/** Opens the profile of the first user in the Search list. */
	private Activity profile() throws Exception {
		ListView list = ((Search) page).getmPullRefreshListView().getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// getView builds a fresh row for position 0 instead of reading a laid-out child, so the
		// click works before the list has drawn anything.
		list.getAdapter().getView(0, null, list).findViewById(R.id.framelayout_touch).performClick();
		return follow(page);
	}

	/** Calls a bridge method by its name, as the page's script can: only methods marked for script. */
	private static void script(JavascriptInterface ad, String method, String arg) throws Exception {
		// getMethod finds only public methods taking one String. The annotation check then fails
		// the test for any method that is not exposed to script.
		Method m = JavascriptInterface.class.getMethod(method, String.class);
		assertNotNull(method, m.getAnnotation(android.webkit.JavascriptInterface.class));
		m.invoke(ad, arg);
	}

	private static Intent started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Some routes start from the activity and some from the application; the activity's queue
		// is checked first.
		return i != null ? i : shadowOf(app()).getNextStartedActivity();
	}

	private static String target(Intent i) {
		return i.getComponent().getClassName();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body as UTF-8, and the try block closes the stream.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static Intent cropped() {
		// A crop result carries its image as a 60 by 60 bitmap in the data extra.
		return new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888));
	}

	/** Answers the last request for a result that a made, as Android does. */
	private static void answer(Activity a, Intent data) {
		// Takes the next pending request for a result and delivers RESULT_OK with the given data
		// for that intent, so the activity's result handling runs.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
	}

	@Test
	public void adPanelShowsThePageWhoseScriptShowsHidesAndRoutes() throws Exception {
		ServerStub.addUser("李小姐", 0, 25, 165, 1, 2);
		JavascriptInterface ad = bridge(true);
		WebView web = (WebView) page.findViewById(R.id.webview_ad);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The panel content is loaded as data with a base URL and tagged with the screen that
		// hosts it.
		assertTrue(html.contains("data-ad='Search'") && html.contains("top_ad_banner_show"));
		// the page has loaded: the app's script hands the body to the bridge method it names
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, "about:blank");
		// Takes the bridge method's name from the loaded javascript: URL; e.g.
		// "javascript:window.ad.x(" gives group 1 "x".
		Matcher call = Pattern.compile("javascript:window\\.ad\\.(\\w+)\\(").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(call.find());
		script(ad, call.group(1), html);
		assertEquals(View.VISIBLE, page.findViewById(R.id.webview_linearlayout).getVisibility());
		// the page's links call the bridge
		Matcher link = Pattern.compile("window\\.ad\\.(\\w+)\\('([^']*)'\\)").matcher(html);
		assertTrue(link.find());
		script(ad, link.group(1), link.group(2));
		assertEquals(PaymentWeb.class.getName(), target(started(page)));
		assertTrue(link.find());
		script(ad, link.group(1), link.group(2));
		assertEquals(UserCenterPhotos.class.getName(), target(started(page)));
		// After the second link, the panel is hidden once the clock moves 10 ms.
		advance(10);
		assertEquals(View.GONE, page.findViewById(R.id.webview_linearlayout).getVisibility());
		// an .apk link in the panel goes to the download service
		client.shouldOverrideUrlLoading(web, BASE + "/files/app-9.apk");
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(NotifyDownloadService.class.getName(), target(service));
		assertEquals(BASE + "/files/app-9.apk", service.getStringExtra("path"));
		// other links open outside the panel that holds the bridge
		client.shouldOverrideUrlLoading(web, BASE + "/service");
		assertEquals(MessagesWeb.class.getName(), target(started(page)));
		// The URL reaches MessagesWeb through the static BaseWebActivity.web, and the panel's own
		// WebView does not load it.
		assertEquals(BASE + "/service", BaseWebActivity.web.getUrl());
		assertFalse(shadowOf(web).getLastLoadedUrl().startsWith(BASE));

		// a paid owner's page hides the banner
		ServerStub.markPaid(UsersManager.getInstance().getUid());
		// The profile opened after markPaid loads its own panel content, tagged UserDetails;
		// call.group(1) still holds the method name found on the Search page.
		Activity details = profile();
		JavascriptInterface detailsAd = shown(details);
		String paid = shadowOf((WebView) details.findViewById(R.id.webview_ad)).getLastLoadDataWithBaseURL().data;
		assertTrue(paid.contains("data-ad='UserDetails'"));
		script(detailsAd, call.group(1), paid);
		assertEquals(View.GONE, details.findViewById(R.id.webview_linearlayout).getVisibility());

		// no page (the server no longer knows the session): the panel stays hidden
		ServerStub.reset();
		Activity other = profile();
		// The panel's state is checked only after the wait on answered holds, so the check does
		// not read it while the request is still in flight.
		waitFor(AppTestBase::answered);
		assertEquals(View.GONE, other.findViewById(R.id.webview_linearlayout).getVisibility());
		assertNull(shadowOf((WebView) other.findViewById(R.id.webview_ad)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void linksOpenTheirTargets() throws Exception {
		// A newer version is offered, so the final update link has a version to start.
		ServerStub.offerVersion(999, "9.9", false);
		JavascriptInterface ad = bridge(true);
		// without the stock browser the system picks one
		ad.urlroute("broswer://example.com/c");
		Intent any = started(page);
		// With no component set, the system resolves the view intent, and the scheme broswer is
		// replaced by http.
		assertNull(any.getComponent());
		assertEquals("http://example.com/c", any.getDataString());
		ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		// Registering the stock browser with a launcher filter makes later broswer and apk links
		// target it explicitly.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, launcher);

		// A plain http .apk link, unlike the apk scheme, opens in MessagesWeb instead of going to
		// the download service.
		ad.urlroute(BASE + "/files/app-999.apk");
		Intent web = started(page);
		assertEquals(MessagesWeb.class.getName(), target(web));
		assertEquals(BASE + "/files/app-999.apk", BaseWebActivity.web.getUrl());
		Activity messagesWeb = start(MessagesWeb.class, web);
		assertEquals(BASE + "/files/app-999.apk", shadowOf((WebView) messagesWeb.findViewById(R.id.webview)).getLastLoadedUrl());

		for (String link : new String[] { "broswer://example.com/a", "apk://example.com/b.apk" }) {
			ad.urlroute(link);
			Intent view = started(page);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(browser, view.getComponent());
			// Both custom schemes are sent to the registered browser, with the part before ://
			// replaced by http.
			assertEquals(link.replaceAll("^\\w+://", "http://"), view.getDataString());
		}

		// Each yf link has two numeric path parts; the table pairs four such links with the
		// activity each must start.
		String[][] routes = { { "yf://100100/100104", WebActivity.class.getName() },
				{ "yf://100200/100202", UserCenterPhotos.class.getName() },
				{ "yf://100300/100301", UserCenterUpdateNew.class.getName() },
				{ "yf://100700/100701", UserCenterUpdateMobileAuth.class.getName() } };
		for (String[] r : routes) {
			ad.urlroute(r[0]);
			// The link is the assertion message, so a failure names the route.
			assertEquals(r[0], r[1], target(started(page)));
		}
		// customer service after another web link: its own page and title
		ad.urlroute("yf://100100/100104");
		Activity service = follow(page);
		String serviceUrl = shadowOf((WebView) service.findViewById(R.id.webview)).getLastLoadedUrl();
		// The service page's URL carries the session id as sid. Fetching it returns the owner's
		// uid, so the server links that session to this user.
		assertEquals(BASE + "/service?sid=" + UsersManager.getInstance().getSid(), serviceUrl);
		assertEquals("联系客服", ((TextView) service.findViewById(R.id.top_center)).getText().toString());
		assertTrue(fetch(serviceUrl).contains(UsersManager.getInstance().getUid()));
		assertEquals(UpdateType.ALL, UsersManager.getInstance().getUpdateActions().getUpdateType());
		ad.urlroute("yf://100800/100801");
		Activity vip = follow(page);
		String vipUrl = shadowOf((WebView) vip.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(BASE + "/products/vip?sid=" + UsersManager.getInstance().getSid(), vipUrl);
		assertTrue(fetch(vipUrl).contains("未支付"));

		// The update link starts UpdateVersionActivity asynchronously and from the application,
		// hence the wait on the application's queue.
		ad.urlroute("yf://100900/100901");
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(UpdateVersionActivity.class.getName(), target(shadowOf(app()).getNextStartedActivity()));
	}

	@Test
	public void chatCameraLinksOpenTheChatsCameraAndUpload() throws Exception {
		ServerStub.addUser("王先生", 1, 30, 175, 1, 2);
		bridge(false);
		Activity details = profile();
		JavascriptInterface ad = shown(details);
		// Waits until the profile's ring button shows the label that opens a chat, then taps it to
		// put the chat on top.
		waitFor(() -> "写信".contentEquals(((TextView) details.findViewById(R.id.search_userdetail_button_ring)).getText()));
		details.findViewById(R.id.search_userdetail_button_ring).performClick();
		Activity chat = follow(details);
		ad.urlroute("yf://100100/100101");
		// With the chat on top, route 100101 asks for a result with request code 1000, 100103
		// shows a dialog and 100102 starts the pick that is answered below.
		assertEquals(1000, shadowOf(chat).getNextStartedActivityForResult().requestCode);
		ad.urlroute("yf://100100/100103");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ad.urlroute("yf://100100/100102");
		// The first answer is the picked image's content URI and the second the cropped bitmap;
		// after both, the owner's avatar is set on the server and a success dialog shows.
		answer(chat, new Intent().setData(Uri.parse("content://media/external/images/3")));
		answer(chat, cropped());
		String uid = UsersManager.getInstance().getUid();
		waitFor(() -> ServerStub.user(uid).avatar.length() > 0);
		waitFor(() -> "上传成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void orderLinkMakesAnOrderWhosePaymentPageStaysUnpaid() throws Exception {
		JavascriptInterface ad = bridge(true);
		// The last path part names the product; one order for vip30 is recorded, and then the
		// payment page starts.
		ad.promotion("yf://100800/101801/vip30");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(1, ServerStub.orders().size());
		assertEquals("vip30", ServerStub.orders().get(0).product_id);
		Activity pay = follow(page);
		assertEquals("商品 vip30", ((TextView) pay.findViewById(R.id.top_center)).getText().toString());
		String url = shadowOf((WebView) pay.findViewById(R.id.webview)).getLastLoadedUrl();
		// The page URL names the order's id, 1 for the first order.
		assertTrue(url.startsWith(BASE + "/products/order?id=1"));
		assertTrue(fetch(url).contains("未支付"));
		assertFalse(ServerStub.orders().get(0).paid);
		// After markPaid the same URL reports the order as paid.
		ServerStub.markPaid(UsersManager.getInstance().getUid());
		assertTrue(fetch(url).contains("已支付"));
	}

	@Test
	public void photosLinkAddsAPhotoThroughTheCamera() throws Exception {
		bridge(true).urlroute("yf://100200/100202");
		Activity photos = follow(page);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		assertEquals(0, grid.getAdapter().getCount());
		photos.findViewById(R.id.buttonphotos).performClick();
		// Item 1 of the add-photo dialog starts the pick; the two answers then deliver the image
		// and the crop, after which both the grid and ServerStub hold one photo.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		answer(photos, new Intent().setData(Uri.parse("content://media/external/images/5")));
		answer(photos, cropped());
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(1, ServerStub.user(UsersManager.getInstance().getUid()).photos.size());
	}

	/** Opens the profile-update page through the link and returns the hints of its fields. */
	private Activity open(JavascriptInterface ad, String link, StringBuilder hints) throws Exception {
		ad.urlroute(link);
		Activity a = follow(page);
		LinearLayout parent = (LinearLayout) a.findViewById(R.id.linear_usernew_parent);
		// Clears the builder first, so one builder can be reused across calls; each hint is
		// followed by a space.
		hints.setLength(0);
		for (int i = 0; i < parent.getChildCount(); i++)
			hints.append(((EditText) parent.getChildAt(i)).getHint()).append(' ');
		return a;
	}

	@Test
	public void profileLinksEditTheSelectedFieldsAndSaveThem() throws Exception {
		JavascriptInterface ad = bridge(true);
		StringBuilder b = new StringBuilder();
		open(ad, "yf://100300/100301", b);
		assertEquals("昵称 内心独白 身高 学历 职业 QQ ", b.toString());
		open(ad, "yf://100300/100303/2/-", b); // the blank ones: a new user has a nickname only
		assertEquals("内心独白 身高 学历 职业 QQ ", b.toString());
		// With 100303 the last path part picks the fields: a dash gives the blank ones, and a
		// comma list names them, so only monologue and qq appear here.
		Activity update = open(ad, "yf://100300/100303/3/monologue,qq", b);
		assertEquals("内心独白 QQ ", b.toString());
		LinearLayout parent = (LinearLayout) update.findViewById(R.id.linear_usernew_parent);
		((EditText) parent.getChildAt(0)).setText("喜欢旅行");
		((EditText) parent.getChildAt(1)).setText("12345");
		update.findViewById(R.id.usercenter_update_button_ok).performClick();
		// The result is RESULT_OK right after the tap, but the server save arrives later, hence
		// the wait on the qq value.
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		ServerStub.User me = ServerStub.user(UsersManager.getInstance().getUid());
		waitFor(() -> "12345".equals(me.profile.get("qq")));
		assertEquals("喜欢旅行", me.profile.get("monologue"));

		ad.urlroute("yf://100700/100701");
		Activity mobile = follow(page);
		((EditText) mobile.findViewById(R.id.usercenter_security_edittext_mobileauth)).setText("13800138000");
		mobile.findViewById(R.id.usercenter_security_button_mobileauth).performClick();
		// The mobile number reaches the server asynchronously, hence the wait.
		waitFor(() -> "13800138000".equals(me.mobile));
	}

	@Test
	public void downloadLinksDownloadThePathThroughTheService() throws Exception {
		ServerStub.offerVersion(9, "9.0", false);
		JavascriptInterface ad = bridge(true);
		String file = BASE + "/files/app-9.apk";
		File saved = null;
		for (String code : new String[] { "200102", "200103", "200102" }) { // a background download leaves later ones installing
			// The file URL is URL-encoded so that its slashes and colon stay inside a single path
			// part of the yf link.
			ad.urlroute("yf://200100/" + code + "/" + URLEncoder.encode(file, "UTF-8"));
			Intent it = shadowOf(app()).getNextStartedService();
			assertEquals(NotifyDownloadService.class.getName(), target(it));
			assertEquals(file, it.getStringExtra("path"));
			// Deleting the previous file makes each round write it again, and clearing the started
			// activities keeps an old install intent from being read.
			if (saved != null)
				saved.delete();
			shadowOf(app()).clearNextStartedActivities();
			// The service is built and started by hand, because Robolectric records service starts
			// without running them.
			NotifyDownloadService service = Robolectric.buildService(NotifyDownloadService.class, it).create().get();
			service.onStartCommand(it, 0, 1);
			waitFor(() -> shadowOf(service).isStoppedBySelf());
			Intent install = shadowOf(app()).getNextStartedActivity();
			if (code.equals("200102")) { // downloaded, then handed to the installer
				assertEquals("application/vnd.android.package-archive", install.getType());
				saved = new File(install.getData().getPath());
			} else // 200103 only downloads
				assertNull(install);
			// For 200103, saved is still the previous round's file, which this download wrote
			// again; the third round sets saved from its own install intent.
			assertArrayEquals(ServerStub.file("app-9.apk"), Files.readAllBytes(saved.toPath()));
		}
	}
}
