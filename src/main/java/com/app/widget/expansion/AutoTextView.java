/*
 * TextView subclass that adds no behaviour; only the constructor used for XML inflation exists.
 */
package com.app.widget.expansion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoTextView extends TextView {

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
