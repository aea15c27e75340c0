/*
 * Device activation record that serves as request or response data and is also stored locally
 * through OrmLite, since every field carries @DatabaseField. It extends ModeError, whose error
 * fields are not annotated, so they are never saved in this table. AppDataManager reads the newest
 * row by id and checks device_no to decide whether the device counts as activated.
 */
package com.lanbetia.model;

import com.j256.ormlite.field.DatabaseField;

/** 设备激活信息，激活成功后保存 device_no */
public class ModeDeviceActive extends ModeError {
	/**
	 * Generated by the database on insert; it has no accessors and serves for ordering queries by
	 * id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String fr;
	@DatabaseField
	private String platform;
	@DatabaseField
	private String platform_version;
	@DatabaseField
	private String code;
	/**
	 * Version code is kept as a String like every other field, so nothing in this class compares
	 * it numerically.
	 */
	@DatabaseField
	private String version_code;
	@DatabaseField
	private String version_name;
	@DatabaseField
	private String resolution;
	@DatabaseField
	private String imei;
	@DatabaseField
	private String imsi;
	@DatabaseField
	private String ua;
	@DatabaseField
	private String wifi;
	/**
	 * While null, the row does not count as active in AppDataManager.isActive.
	 */
	@DatabaseField
	private String device_no;

	public String getFr() {
		return fr;
	}

	public void setFr(String fr) {
		this.fr = fr;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatform_version() {
		return platform_version;
	}

	public void setPlatform_version(String platform_version) {
		this.platform_version = platform_version;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getVersion_code() {
		return version_code;
	}

	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getWifi() {
		return wifi;
	}

	public void setWifi(String wifi) {
		this.wifi = wifi;
	}

	public String getDevice_no() {
		return device_no;
	}

	public void setDevice_no(String device_no) {
		this.device_no = device_no;
	}
}
