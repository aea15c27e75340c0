/*
 * Carries a title and a url string together, with plain accessors and no checks on either.
 */
package com.lanbetia.model;

/** 网页界面的标题和地址 */
public class ModeWebParam {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
