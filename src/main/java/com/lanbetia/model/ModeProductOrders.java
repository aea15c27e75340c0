/*
 * Response holder for one order: the order detail, a title, the list of payment channels, and a
 * web flag with its URL. Nothing is initialized, so the object fields are null and is_web is false
 * until their setters run.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeProductOrders  extends ModeError{
	private ModeProductOrderDetail order;
	private String title;
	private LinkedList<ModeProductOrdersPaymentChannels> payment_channels;
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LinkedList<ModeProductOrdersPaymentChannels> getPayment_channels() {
		return payment_channels;
	}

	public void setPayment_channels(LinkedList<ModeProductOrdersPaymentChannels> payment_channels) {
		this.payment_channels = payment_channels;
	}

	public ModeProductOrderDetail getOrder() {
		return order;
	}

	public void setOrder(ModeProductOrderDetail order) {
		this.order = order;
	}
	/**
	 * is_web and web_url are separate fields; this class never updates one when the other changes,
	 * so callers keep them consistent.
	 */
	private boolean is_web;
	private String web_url;

	public boolean isIs_web() {
		return is_web;
	}

	public void setIs_web(boolean is_web) {
		this.is_web = is_web;
	}

	public String getWeb_url() {
		return web_url;
	}

	public void setWeb_url(String web_url) {
		this.web_url = web_url;
	}

}
