/*
 * Holds a version as an integer code plus a name string, with plain accessors and no parsing or
 * comparison of its own.
 */
package com.lanbetia.model;

/** 本机安装的版本 */
public class ModeVersion2 {
	private int versionCode;
	private String versionName;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
