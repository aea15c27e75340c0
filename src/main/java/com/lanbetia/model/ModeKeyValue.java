/*
 * Holds a key and a value, both set once by the constructor.
 */
package com.lanbetia.model;

public class ModeKeyValue {
	private String key;
	private String value;

	public ModeKeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
