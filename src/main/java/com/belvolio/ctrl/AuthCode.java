/*
 * Encrypts text with a shared key string. keya feeds the keystream, keyb feeds the integrity
 * check, and a per-message prefix keyc varies the keystream. Decoding returns an empty string
 * instead of throwing for null, short, non-Base64 or altered input.
 */
package com.belvolio.ctrl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 可逆的带密钥加密(authcode):auth、密码、authkey 与找回密码的验证码都以此传输。
 * 密文 = 4 位随机前缀 + base64(10 位过期时间(0 为不过期) + 16 位校验 + 明文, 经 RC4 式流加密), 去掉 "="。
 */
public class AuthCode {

	private static final int CKEY_LENGTH = 4;

	public static String authcodeEncode(String source, String key) {
		return authcode(source, key, true);
	}

	public static String authcodeDecode(String source, String key) {
		return authcode(source, key, false);
	}

	private static String authcode(String source, String key, boolean encode) {
		if (source == null) {
			return "";
		}
		String md5Key = md5(key);
		String keya = md5(md5Key.substring(0, 16));
		String keyb = md5(md5Key.substring(16, 32));
		String keyc;
		byte[] data;
		if (encode) {
			// keyc is the last four hex digits of an MD5 over the current time and a random
			// number.
			keyc = md5(System.nanoTime() + ":" + Math.random()).substring(32 - CKEY_LENGTH);
			data = ("0000000000" + md5(source + keyb).substring(0, 16) + source)
					.getBytes(StandardCharsets.UTF_8);
		} else {
			if (source.length() < CKEY_LENGTH) {
				return "";
			}
			keyc = source.substring(0, CKEY_LENGTH);
			try {
				data = Base64.getDecoder().decode(source.substring(CKEY_LENGTH));
			} catch (IllegalArgumentException e) {
				return "";
			}
		}
		// The keystream key is 64 hex characters, keya followed by md5(keya + keyc), so decoding
		// needs the same prefix.
		byte[] result = rc4(keya + md5(keya + keyc), data);
		if (encode) {
			return keyc + Base64.getEncoder().withoutPadding().encodeToString(result);
		}
		// 26 is the 10 expiry digits plus the 16 check characters; anything shorter holds no
		// payload.
		if (result.length < 26) {
			return "";
		}
		String text = new String(result, 26, result.length - 26, StandardCharsets.UTF_8);
		String check = new String(result, 10, 16, StandardCharsets.US_ASCII);
		// The stored check must equal the first 16 hex digits of md5(text + keyb), so a wrong key
		// or altered data gives an empty string.
		return check.equals(md5(text + keyb).substring(0, 16)) ? text : "";
	}

	/**
	 * XORs the data with a generated keystream, so one call with the same key both encrypts and
	 * decrypts; the numeric value of each key char drives the scramble.
	 */
	private static byte[] rc4(String cryptKey, byte[] data) {
		int[] box = new int[256];
		for (int i = 0; i < 256; i++) {
			box[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + box[i] + cryptKey.charAt(i % cryptKey.length())) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		byte[] out = new byte[data.length];
		for (int n = 0, a = 0, j = 0; n < data.length; n++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			out[n] = (byte) (data[n] ^ box[(box[a] + box[j]) % 256]);
		}
		return out;
	}

	private static String md5(String s) {
		return CipherUtil.generatePassword(s);
	}
}
