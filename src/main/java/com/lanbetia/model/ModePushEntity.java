/*
 * Holds a long next_time value and a push item list; it does not extend ModeError, and the fields
 * default to 0 and null.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModePushEntity {

	private long next_time;
	private LinkedList<ModePushItem> list;

	public long getNext_time() {
		return next_time;
	}

	public void setNext_time(long next_time) {
		this.next_time = next_time;
	}

	public LinkedList<ModePushItem> getList() {
		return list;
	}

	public void setList(LinkedList<ModePushItem> list) {
		this.list = list;
	}

}
