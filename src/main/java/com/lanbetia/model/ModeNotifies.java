/*
 * Response holder for a list of notification items, created empty so a fresh instance can be
 * iterated.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeNotifies  extends ModeError{
	private LinkedList<ModeNotifiesItem> message_groups;

	public ModeNotifies() {
		super();
		// The field has no initializer, so this check always passes and the list is created;
		// setMessage_groups can still replace it, even with null.
		if(message_groups == null){
			message_groups = new LinkedList<ModeNotifiesItem>();
		}
	}

	public LinkedList<ModeNotifiesItem> getMessage_groups() {
		return message_groups;
	}

	public void setMessage_groups(LinkedList<ModeNotifiesItem> message_groups) {
		this.message_groups = message_groups;
	}

}
