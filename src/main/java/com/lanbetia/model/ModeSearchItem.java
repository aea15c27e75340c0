/*
 * Data holder for one user in the search results, filled with profile fields plus the locally set
 * uidowner. Every field has a plain getter and setter; total_albums and vip default to 0 and false
 * when unset.
 */
package com.lanbetia.model;

/** 搜索结果中的一个用户 */
public class ModeSearchItem {
	/**
	 * The listed user's uid; AppDataManager.createRing appends it after the owner uid to build the
	 * greeting key.
	 */
	private String uid;
	/** 本地保存：当前登录用户的UID，不来自服务器 */
	private String uidowner;
	private String nickname;
	private String age;
	private String height;
	private String income;
	private String personalities;
	/**
	 * An int count, unlike the string-typed profile fields around it, so a missing value reads as
	 * 0.
	 */
	private int total_albums;
	private String small_avatar;
	private boolean vip;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUidowner() {
		return uidowner;
	}

	public void setUidowner(String uidowner) {
		this.uidowner = uidowner;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getPersonalities() {
		return personalities;
	}

	public void setPersonalities(String personalities) {
		this.personalities = personalities;
	}

	public int getTotal_albums() {
		return total_albums;
	}

	public void setTotal_albums(int total_albums) {
		this.total_albums = total_albums;
	}

	public String getSmall_avatar() {
		return small_avatar;
	}

	public void setSmall_avatar(String small_avatar) {
		this.small_avatar = small_avatar;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}
}
