/*
 * Plain string holder for one message's id, sender, text and creation time; the time is not parsed
 * here.
 */
package com.lanbetia.model;

/** 对话中的一条消息，uid 为发送者 */
public class ModeMessagesUserDialogue {
	private String id;
	private String uid;
	private String content;
	private String created_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
}
