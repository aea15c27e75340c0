/*
 * Response holder for a list of product group items; the list stays null until setProduct_groups
 * is called.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeProductGroups  extends ModeError{
	private LinkedList<ModeProductGroupsItem> product_groups;

	public LinkedList<ModeProductGroupsItem> getProduct_groups() {
		return product_groups;
	}

	public void setProduct_groups(LinkedList<ModeProductGroupsItem> product_groups) {
		this.product_groups = product_groups;
	}
}
