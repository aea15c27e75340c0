/*
 * Base holder for the error code and reason that the response types extending it inherit.
 */
package com.lanbetia.model;

public class ModeError {
	private int error;
	private String error_reason;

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
}
