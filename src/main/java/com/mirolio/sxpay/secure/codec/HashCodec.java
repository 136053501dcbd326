/*
 * hash returns the SHA-256 digest of the UTF-8 text; encode renders any bytes as lowercase hex.
 */
package com.mirolio.sxpay.secure.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 流水号摘要：SHA-256 后转十六进制
 */
public class HashCodec {

	public byte[] hash(String text) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String encode(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			// b & 0xff yields 0 to 255, e.g. byte -1 becomes 255 and prints "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
