/*
 * Top-level screen that hosts three tab activities inside one FrameLayout through ActivityGroup's
 * LocalActivityManager, swapping in a different decor view on each tab press. On creation it
 * stores itself in a static field, builds the tab bar from three parallel arrays, attaches the
 * mail badge, and briefly opens the messages tab to load it before switching to the first tab. It
 * also drives updates: MainFrameDataManager checks versions, startDownloadNewVersion queues the
 * package with this frame as listener, and the download callbacks update Show's dialog and keep
 * the file for startInstallIntent.
 */
package com.lanbetia.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.constants.Constants;
import com.app.download.DownloadListener;
import com.app.download.DownloadTask;
import com.app.download.SourceProvicer;
import com.app.download.util.DownloadManager;
import com.app.main.manager.AppManager;
import com.app.main.manager.Show;
import com.lanbetia.tab2.search.Search;
import com.lanbetia.tab3.messages.MessagesNew;
import com.lanbetia.tab5.user.UserCenter;

import java.io.File;

/**
 * 主框架：底部三个 Tab（首页=搜索、信件、我的），Tab 页面是 Activity，放进内容区显示。
 * 也是新版本下载的监听者。
 */
public class MainFrame extends ActivityGroup implements DownloadListener {

	/**
	 * Set in onCreate and never cleared here, so getInstance returns null until the first frame
	 * has been created.
	 */
	private static MainFrame instance;

	MainFrameDataManager dataManager;
	FrameLayout container;
	/**
	 * tabTexts, tabIcons, tabClasses and tabs are parallel: index i in each one describes the same
	 * tab, so all must keep the same length and order.
	 */
	int[] tabTexts = { R.string.main_home, R.string.main_news, R.string.main_my_info };
	int[] tabIcons = { android.R.drawable.ic_menu_search, android.R.drawable.ic_dialog_email,
			android.R.drawable.ic_menu_myplaces };
	Class<?>[] tabClasses = { Search.class, MessagesNew.class, UserCenter.class };
	View[] tabs = new View[3];
	// 下载好的新版本安装包
	File apkFile;

	public static MainFrame getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppManager.getAppManager().addActivityMain(this);
		setContentView(R.layout._main_frame);
		container = (FrameLayout) findViewById(R.id.lyt_main_fragment_container);
		LinearLayout mainTab = (LinearLayout) findViewById(R.id.main_tab);
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			// Inflated without attaching, so icon, text and listener are set before addView puts
			// the item in the bar.
			tabs[i] = getLayoutInflater().inflate(R.layout._main_tab_item, mainTab, false);
			((ImageView) tabs[i].findViewById(R.id.tab_image)).setImageResource(tabIcons[i]);
			((TextView) tabs[i].findViewById(R.id.tab_text)).setText(tabTexts[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(index);
				}
			});
			mainTab.addView(tabs[i]);
		}
		// 信件 Tab 图标上的未读角标
		Constants.badgeMail = new BadgeViewManager(this,
				(ImageView) tabs[1].findViewById(R.id.tab_image), Constants.current_badge_num);
		// 信件 Tab 先取第一页，角标随即显示未读数
		setCurrentTab(1);
		((MessagesNew) getLocalActivityManager().getCurrentActivity()).refresh();
		// The refresh call above depends on tab 1 being current, because it casts
		// getCurrentActivity to MessagesNew; only after that does tab 0 become the visible page.
		setCurrentTab(0);

		dataManager = new MainFrameDataManager(this);
		dataManager.delayGetUserData();
		dataManager.getlastVersion(true);
	}

	/** 显示第 index 个 Tab 的页面（页面只创建一次） */
	public void setCurrentTab(int index) {
		// The class simple name is the LocalActivityManager id; starting again with an id already
		// in use returns the running activity's window instead of creating a new page.
		View view = getLocalActivityManager().startActivity(tabClasses[index].getSimpleName(),
				new Intent(this, tabClasses[index])).getDecorView();
		// The container holds only the current tab's view; the other tab activities stay alive in
		// the manager, detached from it.
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The selected tab's text gets the opaque ARGB colour 0xFFD81B60 and every other tab gets
		// 0xFF212121.
		for (int i = 0; i < tabs.length; i++) {
			((TextView) tabs[i].findViewById(R.id.tab_text)).setTextColor(i == index ? 0xFFD81B60 : 0xFF212121);
		}
	}

	public void getlastVersion(boolean isDelay) {
		dataManager.getlastVersion(isDelay);
	}

	public void showBadgeMailDecrease(int number) {
		// Constants.badgeMail is assigned in onCreate, so this needs the frame to have been
		// created first.
		Constants.badgeMail.decrease(number);
	}

	public void startDownloadNewVersion() {
		// The package source comes from the version info held by AppManager; passing this frame
		// makes it receive the progress, finish and fail callbacks.
		DownloadManager.getInstance().addDownloadTask(
				SourceProvicer.getSimpleTask(AppManager.getAppManager().getVersion().getSoft()), this);
	}

	/** 把下载好的安装包交给系统安装 */
	public void startInstallIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// apkFile is assigned only in onDownloadFinish, so this must run after a finished
		// download.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 进度显示在更新对话框里（直接更新时没有对话框） */
	@Override
	public void onDownloadProgress(DownloadTask task, long downloaded, long total) {
		TextView state = Show.getShow().getState();
		ProgressBar progressBar = Show.getShow().getProgressBar();
		// A total of zero or less skips the update and avoids dividing by zero. Example: 2,500,000
		// of 10,000,000 bytes gives 25; multiplying before dividing keeps the result that integer
		// division would otherwise round to 0.
		if (total > 0) {
			int percent = (int) (downloaded * 100 / total);
			if (state != null)
				state.setText(percent + "%");
			if (progressBar != null)
				progressBar.setProgress(percent);
		}
	}

	@Override
	public void onDownloadFinish(DownloadTask task, File file) {
		// Kept so that startInstallIntent, reached through the dialog shown next, can find the
		// package.
		apkFile = file;
		Show.getShow().showNewVersionDownloadedDialog(this);
	}

	@Override
	public void onDownloadFail(DownloadTask task) {
		// Only the text is changed on failure; the progress bar stays at its last value.
		TextView state = Show.getShow().getState();
		if (state != null)
			state.setText("下载失败");
	}
}
