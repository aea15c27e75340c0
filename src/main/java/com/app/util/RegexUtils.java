/*
 * Holds one string check; null and empty input both fail it.
 */
package com.app.util;

public class RegexUtils {

	/** 只含可打印 ASCII 字符（如设备型号）时为 true */
	public static boolean CheckAllowString(String str) {
		return str != null && str.matches("[\\x20-\\x7E]+");
	}
}
