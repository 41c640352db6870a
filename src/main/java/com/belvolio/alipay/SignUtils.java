/*
 * Decodes a Base64 PKCS8 RSA private key, signs the UTF-8 bytes of content with SHA1withRSA and
 * returns the signature as Base64.
 */
package com.belvolio.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单信息签名:RSA(SHA1withRSA),私钥为 Base64 的 PKCS8,签名结果为 Base64
 */
public class SignUtils {

	/**
	 * 对 content 签名。私钥读不出或签名失败时返回空串:调用方直接对结果做 URL 编码、
	 * 拼进支付信息,不能是 null;签名为空的订单由支付宝回答失败。
	 */
	public static String sign(String content, String privateKey) {
		try {
			// Any error in decoding the key, building it or signing jumps to the catch below.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP leaves out the line breaks that DEFAULT inserts every 76 characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
