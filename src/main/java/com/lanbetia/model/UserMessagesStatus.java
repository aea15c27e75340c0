/*
 * ORMLite row holding a uid and a status key string, with id generated by the database on insert.
 * MessagesUserNewItemAdapter builds one and stores it through setMessagesStatus when its tip row
 * is closed.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;

/** 本地状态标记，status 为标记的键（如 uid+"_daily_recommended"+日期） */
public class UserMessagesStatus {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
