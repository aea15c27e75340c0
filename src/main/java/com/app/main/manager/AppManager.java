/*
 * Tracks open activities in two stacks, one for the main tab pages and one for all other pages,
 * and keeps the last version info that was set. currentActivity prefers the newest live page on
 * the secondary stack and falls back to the main stack, popping finishing entries as it goes.
 * Entries leave the stacks only through that pruning or through finishAllActivity, so a finished
 * page that sits below a live top stays recorded.
 */
package com.app.main.manager;

import java.util.Stack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanbetia.model.ModeVersion;
import com.lanbetia.userregister.Register;

/** 活动栈：主 Tab 页面与其它页面各一个栈 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();
	private Stack<Activity> activityStackMain = new Stack<Activity>();
	private ModeVersion version;

	public static AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void addActivityMain(Activity activity) {
		activityStackMain.add(activity);
	}

	/** 当前页面：先取其它页面栈顶，再取主栈顶；已结束的出栈 */
	public Activity currentActivity() {
		// Example: with stack [A, B] where B is finishing, B is popped and A is returned. If every
		// entry is finishing, the stack empties and the main stack is checked the same way.
		while (!activityStack.isEmpty() && activityStack.peek().isFinishing())
			activityStack.pop();
		if (!activityStack.isEmpty())
			return activityStack.peek();
		while (!activityStackMain.isEmpty() && activityStackMain.peek().isFinishing())
			activityStackMain.pop();
		if (!activityStackMain.isEmpty())
			return activityStackMain.peek();
		return null;
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack)
			activity.finish();
		for (Activity activity : activityStackMain)
			activity.finish();
		// Both stacks are emptied after every page has finished, so currentActivity returns null
		// until new pages register.
		activityStack.clear();
		activityStackMain.clear();
	}

	/** 退出应用 */
	public void AppExit(Context context) {
		finishAllActivity();
	}

	/** 打开注册页并结束当前页 */
	public void transferRegister(Activity activity) {
		activity.startActivity(new Intent(activity, Register.class));
		// The current page finishes right after the register page starts, so back navigation does
		// not return to it.
		activity.finish();
	}

	public void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public ModeVersion getVersion() {
		return version;
	}

	public void setVersion(ModeVersion version) {
		this.version = version;
	}
}
