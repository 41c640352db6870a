/*
 * Hashes a password string through CipherUtil into 32 lowercase hex characters.
 */
package com.belvolio.server;

import com.belvolio.ctrl.CipherUtil;

public class MD5ForPwd {

	public static String EncoderByMd5(String str) {
		return CipherUtil.generatePassword(str);
	}
}
