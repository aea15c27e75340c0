/*
 * Response holder for a product item list that stays null until setProducts is called.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeProducts  extends ModeError{
	private LinkedList<ModeProductItem> products;

	public LinkedList<ModeProductItem> getProducts() {
		return products;
	}

	public void setProducts(LinkedList<ModeProductItem> products) {
		this.products = products;
	}
}
