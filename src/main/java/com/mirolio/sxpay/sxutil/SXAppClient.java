/*
 * Process-wide payment state: GoPayMapPlugin fills these fields, and FragmentGoBack and the cancel
 * listener read them.
 */
package com.mirolio.sxpay.sxutil;

public class SXAppClient {

	public static PayResultCallback mCallback;
	public static String custNo = "";
	public static String iv = "";
	public static String SecretKey = "";
	public static String httpUrl = "n";
	public static String mode="";
	public static boolean isSuc = true;
}
