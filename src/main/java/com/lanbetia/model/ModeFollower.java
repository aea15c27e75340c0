/*
 * Data holder for one user in the followers list: uid, nickname, avatar address, age and creation
 * time. All are kept as the raw strings received, with no parsing or conversion in this class.
 */
package com.lanbetia.model;

/** 关注我的人 */
public class ModeFollower {
	private String uid;
	private String nickname;
	private String avatar;
	private String age;
	private String created_at;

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

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
