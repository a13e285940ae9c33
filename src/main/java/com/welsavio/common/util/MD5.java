/*
 * Lowercase hex MD5 of text; any exception, including one from null text, yields an empty string.
 */
package com.welsavio.common.util;

import java.security.MessageDigest;

/**
 * MD5 摘要：UTF-8 编码，32位小写十六进制
 */
public class MD5 {

	public static String toMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes(Constant.CHARSET_ENCODING));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				// %02x pads each byte to two digits, so 10 becomes 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
