/*
 * Builds a confirmation dialog in code: a title line, then one button per item, and the pressed
 * button's index goes to the caller's listener. The class is a lazily created singleton that keeps
 * no per-dialog state, so each showSheet call creates, shows and returns a new Dialog the caller
 * can dismiss.
 */
package com.app.widget.expansion;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetia.main.R;

/** 底部确认框：标题、确定(which=0)、取消(which=1) */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClick(int which);
	}

	private static ActionSheet instance;

	public static ActionSheet getInstance() {
		if (instance == null)
			instance = new ActionSheet();
		return instance;
	}

	public Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected, String title) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		String[] items = { "确定", "取消" };
		for (int i = 0; i < items.length; i++) {
			// Copied into a final local so that each anonymous listener captures its own index, 0
			// or 1.
			final int which = i;
			Button button = new Button(context);
			button.setText(items[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, so the listener always
					// sees it already closed.
					dialog.dismiss();
					actionSheetSelected.onClick(which);
				}
			});
			layout.addView(button);
		}
		dialog.setContentView(layout);
		dialog.show();
		return dialog;
	}
}
