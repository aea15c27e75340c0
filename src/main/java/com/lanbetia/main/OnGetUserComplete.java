/*
 * One-method callback that reports only whether fetching the user succeeded.
 */
package com.lanbetia.main;

/**
 * 取回登录用户资料后的回调
 */
public interface OnGetUserComplete {

	void onComplete(boolean isSuccess);
}
