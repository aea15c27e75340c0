/*
 * Settings object for DownloadManager, filled in through its Builder with the target directory,
 * the pool size and the id generator. The builder edits a single DownloadConfig and build returns
 * that same instance, so setters called after build still change it. Unset fields stay null or 0.
 * DownloadManager.init needs a positive thread count, because a fixed thread pool rejects zero,
 * and addDownloadTask needs both the save path and the id creator.
 */
package com.app.download.util;

import android.content.Context;

import com.app.download.IDCreator;

/**
 * 下载器配置：保存目录、最多同时下载的线程数、任务 id 生成器。
 */
public class DownloadConfig {
	private String downloadSavePath;
	private int maxDownloadThread;
	private IDCreator downloadTaskIDCreator;

	public String getDownloadSavePath() {
		return downloadSavePath;
	}

	public int getMaxDownloadThread() {
		return maxDownloadThread;
	}

	public IDCreator getDownloadTaskIDCreator() {
		return downloadTaskIDCreator;
	}

	public static class Builder {
		private DownloadConfig config = new DownloadConfig();

		public Builder(Context context) {
		}

		public Builder setDownloadSavePath(String downloadSavePath) {
			config.downloadSavePath = downloadSavePath;
			return this;
		}

		public Builder setMaxDownloadThread(int maxDownloadThread) {
			config.maxDownloadThread = maxDownloadThread;
			return this;
		}

		public Builder setDownloadTaskIDCreator(IDCreator downloadTaskIDCreator) {
			config.downloadTaskIDCreator = downloadTaskIDCreator;
			return this;
		}

		public DownloadConfig build() {
			return config;
		}
	}
}
