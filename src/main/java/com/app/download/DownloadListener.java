/*
 * Receives progress, completion and failure events for one DownloadTask; DownloadManager posts
 * each event to the main looper.
 */
package com.app.download;

import java.io.File;

/**
 * 下载回调，全部在主线程调用。
 */
public interface DownloadListener {
	/** total 为 -1 表示服务器没有给出长度 */
	void onDownloadProgress(DownloadTask task, long downloaded, long total);

	void onDownloadFinish(DownloadTask task, File file);

	void onDownloadFail(DownloadTask task);
}
