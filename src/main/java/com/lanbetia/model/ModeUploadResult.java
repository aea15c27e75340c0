/*
 * Adds one url string to the error fields inherited from ModeError, and UserCenterPhotos reads
 * both after an upload.
 */
package com.lanbetia.model;

/** 上传结果，url 为上传后的图片地址 */
public class ModeUploadResult extends ModeError {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
