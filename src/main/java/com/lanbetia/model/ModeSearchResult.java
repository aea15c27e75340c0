/*
 * One page of search results with inherited error fields: the page count, the current page and the
 * listed users. Page numbers are kept as received; nothing here checks current_page against
 * total_pages.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/** 搜索结果（分页） */
public class ModeSearchResult extends ModeError {
	private int total_pages;
	private int current_page;
	private LinkedList<ModeSearchItem> list;

	public int getTotal_pages() {
		return total_pages;
	}

	public void setTotal_pages(int total_pages) {
		this.total_pages = total_pages;
	}

	public int getCurrent_page() {
		return current_page;
	}

	public void setCurrent_page(int current_page) {
		this.current_page = current_page;
	}

	public LinkedList<ModeSearchItem> getList() {
		return list;
	}

	public void setList(LinkedList<ModeSearchItem> list) {
		this.list = list;
	}
}
