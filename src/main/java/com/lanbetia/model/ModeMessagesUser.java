/*
 * Response for one conversation: its messages, a can_message flag and inherited error fields.
 * can_message is false until it is set.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/** 与一个用户的对话 */
public class ModeMessagesUser extends ModeError {
	private LinkedList<ModeMessagesUserDialogue> list;
	private boolean can_message;

	public LinkedList<ModeMessagesUserDialogue> getList() {
		return list;
	}

	public void setList(LinkedList<ModeMessagesUserDialogue> list) {
		this.list = list;
	}

	public boolean isCan_message() {
		return can_message;
	}

	public void setCan_message(boolean can_message) {
		this.can_message = can_message;
	}
}
