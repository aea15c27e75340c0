/*
 * One page of the conversation list, with error fields inherited from ModeError. It holds the page
 * count, unread totals and the conversation entries; the int fields default to 0 and the list
 * stays null until set.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/** 消息列表（分页） */
public class ModeMessages extends ModeError {
	private int total_pages;
	private int total_unaccepted_num;
	private int unpaid_group_unread_num;
	private LinkedList<ModeMessageUser> list;

	public int getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public int getTotal_unaccepted_num() {
		return total_unaccepted_num;
	}

	public void setTotal_unaccepted_num(int total_unaccepted_num) {
		this.total_unaccepted_num = total_unaccepted_num;
	}

	public int getUnpaid_group_unread_num() {
		return unpaid_group_unread_num;
	}

	public void setUnpaid_group_unread_num(int unpaid_group_unread_num) {
		this.unpaid_group_unread_num = unpaid_group_unread_num;
	}

	public LinkedList<ModeMessageUser> getList() {
		return list;
	}

	public void setList(LinkedList<ModeMessageUser> list) {
		this.list = list;
	}
}
