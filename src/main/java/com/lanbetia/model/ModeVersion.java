/*
 * Version-check reply that extends ModeError, so callers read getError() before trusting the rest.
 * It carries the version name, an integer code, the feature text, the soft string and three
 * boolean flags. Only getters and setters are present, so no comparison or decision is made here.
 */
package com.lanbetia.model;

/** 最新版本信息，soft 为下载地址（无新版本时为空） */
public class ModeVersion extends ModeError {
	private String version;
	private int code;
	private String feature;
	private String soft;
	/**
	 * The underscored field names match JSON keys of the same spelling, because Gson uses field
	 * names as keys by default.
	 */
	private boolean force_update;
	private boolean update_directly;
	private boolean dialog_dismiss;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getSoft() {
		return soft;
	}

	public void setSoft(String soft) {
		this.soft = soft;
	}

	public boolean isForce_update() {
		return force_update;
	}

	public void setForce_update(boolean force_update) {
		this.force_update = force_update;
	}

	public boolean isUpdate_directly() {
		return update_directly;
	}

	public void setUpdate_directly(boolean update_directly) {
		this.update_directly = update_directly;
	}

	public boolean isDialog_dismiss() {
		return dialog_dismiss;
	}

	public void setDialog_dismiss(boolean dialog_dismiss) {
		this.dialog_dismiss = dialog_dismiss;
	}
}
