/*
 * Response holder for a list of ModePop entries; the constructor creates an empty list first.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModePopManager extends ModeError{
	private LinkedList<ModePop> message_groups;

	public ModePopManager() {
		super();
		if(message_groups == null){
			message_groups = new LinkedList<ModePop>();
		}
	}

	public LinkedList<ModePop> getMessage_groups() {
		return message_groups;
	}

	/**
	 * Replaces the list wholesale; passing null undoes the constructor's empty default.
	 */
	public void setMessage_groups(LinkedList<ModePop> message_groups) {
		this.message_groups = message_groups;
	}

}
