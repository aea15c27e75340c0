/*
 * Holds one user's uid, nickname, avatar and age, all as strings. The age therefore arrives
 * unparsed, and any numeric use must convert it first.
 */
package com.lanbetia.model;

/** 欢迎页推荐的用户 */
public class ModeWelcomePkUser {
	private String uid;
	private String nickname;
	private String avatar;
	private String age;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
