/*
 * Hashes the UTF-8 bytes of a string and turns an unexpected missing-algorithm error into an
 * unchecked IllegalStateException.
 */
package com.belvolio.ctrl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名的摘要:UTF-8 字节的 MD5,小写十六进制。
 */
public class CipherUtil {

	public static String generatePassword(String inputString) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					inputString.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking avoids negative values and %02x keeps leading zeros, e.g. byte 10
				// becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
