/*
 * Data holder for one conversation row: the other user's profile fields plus a count of unaccepted
 * messages. The profile fields are kept as raw strings, while the count is an int.
 */
package com.lanbetia.model;

/** 消息列表中的一个会话（对方用户） */
public class ModeMessageUser {
	private String uid;
	private String nickname;
	private String avatar;
	private String age;
	private String height;
	private String province;
	private String marriage;
	private String created_at;
	/**
	 * Count for this conversation alone, and 0 when never set; ModeMessages carries the total for
	 * the whole list in its own field, and nothing here adds the two together.
	 */
	private int unaccepted_num;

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

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public int getUnaccepted_num() {
		return unaccepted_num;
	}

	public void setUnaccepted_num(int unaccepted_num) {
		this.unaccepted_num = unaccepted_num;
	}
}
