/*
 * Response holder that adds a recharge-allowed flag and a recharge URL to what ModeError carries.
 */
package com.lanbetia.model;

public class ModeMobileRecharge extends ModeError{
	/** 是否可以充话费*/
	private boolean can_recharge;
	/**
	 * Null until set; nothing in this class ties it to can_recharge being true.
	 */
	private String recharge_url;
	public boolean isCan_recharge() {
		return can_recharge;
	}

	public void setCan_recharge(boolean can_recharge) {
		this.can_recharge = can_recharge;
	}

	public String getRecharge_url() {
		return recharge_url;
	}

	public void setRecharge_url(String recharge_url) {
		this.recharge_url = recharge_url;
	}

}
