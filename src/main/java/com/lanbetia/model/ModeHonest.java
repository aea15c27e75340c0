/*
 * Plain data holder for a total score, an integrity value, four star counts, and an error code
 * with its reason. Every numeric field starts at zero, so a value the source never set reads as 0
 * rather than null. The class does not extend ModeError, so it declares its own error fields and
 * accessors.
 */
package com.lanbetia.model;

public class ModeHonest {
	int total = 0;
	int integrity = 0;
	int integrity_stars = 0;
	int album_stars = 0;
	int mobile_stars = 0;
	int idcard_stars = 0;

	/**
	 * error_reason defaults to null, while error, being a primitive int, defaults to 0.
	 */
	String error_reason;
	int error;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getError_reason() {
		return error_reason;
	}

	public void setError_reason(String error_reason) {
		this.error_reason = error_reason;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getIntegrity() {
		return integrity;
	}

	public void setIntegrity(int integrity) {
		this.integrity = integrity;
	}

	public int getIntegrity_stars() {
		return integrity_stars;
	}

	public void setIntegrity_stars(int integrity_stars) {
		this.integrity_stars = integrity_stars;
	}

	public int getAlbum_stars() {
		return album_stars;
	}

	public void setAlbum_stars(int album_stars) {
		this.album_stars = album_stars;
	}

	public int getMobile_stars() {
		return mobile_stars;
	}

	public void setMobile_stars(int mobile_stars) {
		this.mobile_stars = mobile_stars;
	}

	public int getIdcard_stars() {
		return idcard_stars;
	}

	public void setIdcard_stars(int idcard_stars) {
		this.idcard_stars = idcard_stars;
	}
}
