/*
 * Checks for a mobile number: 11 digits, starting with 1 and then a digit from 3 to 9, with
 * surrounding spaces ignored.
 */
package com.dormeza.shopapp.util;

import java.util.regex.Pattern;

public class ValidationUtil {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile.trim()).matches();
	}
}
