/*
 * Data holder for one visitor, keeping only the uid and avatar address strings.
 */
package com.lanbetia.model;

/** 访客 */
public class ModeGuest {
	private String uid;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
