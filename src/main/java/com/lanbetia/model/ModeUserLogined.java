/*
 * Row type for an ORMLite table, where each @DatabaseField member maps to a column. The database
 * generates id on insert, and the class has no accessor for it, so callers never set it. The other
 * columns hold the login name, password, sid, nickname, sex and client version alongside the uid,
 * and each has a plain getter and setter.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;

/** 本机登录过的用户 */
public class ModeUserLogined {
	/**
	 * ORMLite assigns this when the row is created, so every instance built by hand holds 0 until
	 * it is saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String login_name;
	@DatabaseField
	private String password;
	@DatabaseField
	private String sid;
	@DatabaseField
	private String nickname;
	/**
	 * Stored as a plain int with no range check, so any value passed to setSex is written as
	 * given.
	 */
	@DatabaseField
	private int sex;
	@DatabaseField
	private String client_version;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getClient_version() {
		return client_version;
	}

	public void setClient_version(String client_version) {
		this.client_version = client_version;
	}
}
