/*
 * Wraps a URL in a new DownloadTask that has no id or file path yet.
 */
package com.app.download;

/**
 * 生成下载任务。
 */
public class SourceProvicer {

	public static DownloadTask getSimpleTask(String url) {
		return new DownloadTask(url);
	}
}
