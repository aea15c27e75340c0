/*
 * Callback contract that hands a clicked item's position to a listener.
 */
package com.lanbetia.tab5.user;

public interface OnClickHandle
{
	public void onClick(final int position);
}
