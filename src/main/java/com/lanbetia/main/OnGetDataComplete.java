/*
 * One-method callback that delivers the fetched text when retrieval finishes.
 */
package com.lanbetia.main;

/**
 * 取回文本数据（如广告页）后的回调
 */
public interface OnGetDataComplete {

	void onComplete(String result);
}
