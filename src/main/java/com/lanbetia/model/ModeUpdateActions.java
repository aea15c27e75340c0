/*
 * Holds one profile-update request. The UpdateType chooses all items, only the blank ones, or a
 * custom set, and params carries an extra string.
 */
package com.lanbetia.model;

/** 资料更新动作：全部、空白项或指定项（params） */
public class ModeUpdateActions {
	public enum UpdateType {
		ALL, BLANK, CUSTOM
	}

	private UpdateType updateType;
	private String params;

	public UpdateType getUpdateType() {
		return updateType;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
