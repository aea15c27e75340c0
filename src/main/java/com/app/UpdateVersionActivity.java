/*
 * Hosts the new-version dialog from Show and finishes as soon as that dialog is dismissed, so the
 * activity lives only as long as the dialog.
 */
package com.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.app.main.manager.Show;

/**
 * 显示新版本对话框（版本取自 AppManager.getVersion()），对话框关闭后结束。
 */
public class UpdateVersionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Show.getShow().showNewVersionDialog(this);
		// The dismiss listener goes on the dialog that Show holds after showNewVersionDialog, so
		// that call has to come first.
		Show.getShow().getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
