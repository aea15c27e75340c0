/*
 * Keeps a count badge on the top-right corner of an image view, shown only while the stored count
 * is above zero.
 */
package com.lanbetia.main;

import android.content.Context;
import android.widget.ImageView;

import com.readystatesoftware.viewbadger.BadgeView;

public class BadgeViewManager {
	
	BadgeView badge ;
	int number = 0 ;
	
	public BadgeViewManager (Context contex,ImageView tab3image,int num)
	{
		badge = new BadgeView(contex, tab3image);
		number = num;
		badge.setText(String.valueOf(num));
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		if (num > 0)
		{
			badge.show();
		}
		else {
			badge.hide();
		}
	}
	
	public void show(int num)
	{
		// The count is stored so that decrease can work from the last value shown.
		number = num ;
		badge.setText(String.valueOf(num));
		if (num > 0)
		{
			badge.show();
		}
		else {
			badge.hide();
		}
	}
	
	public void decrease(int num)
	{
		number -= num;
		// Subtracting more than the current count clamps at zero, so a count of 3 after
		// decrease(5) becomes 0 and the badge is hidden.
		if (number < 0) 
			number = 0 ;
		badge.setText(String.valueOf(number));
		if (number > 0)
		{
			badge.show();
		}
		else {
			badge.hide();
		}
	}
}
