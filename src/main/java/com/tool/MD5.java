/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters, turning any
 * checked failure into a RuntimeException.
 */
package com.tool;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32 位小写 MD5（UTF-8）
	 */
	public static String md5crypt(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes the byte an unsigned 0..255, so -1 prints as ff, and
				// %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
