/*
 * Carries one download's URL plus the id and target path that DownloadManager.addDownloadTask
 * fills in; until then the id is 0 and the path is null.
 */
package com.app.download;

/**
 * 一个下载任务：下载地址，以及加入 DownloadManager 时分配的 id 和保存路径。
 */
public class DownloadTask {
	private String url;
	private int id;
	private String filePath;

	public DownloadTask(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** 下载文件的保存路径，加入下载队列后才有值 */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
