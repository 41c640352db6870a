/*
 * Parses resultStatus and result out of the raw pay string; both stay null when the input is null
 * or lacks that key.
 */
package com.belvolio.alipay;

/**
 * 支付宝支付结果:解析 PayTask.pay 返回的 resultStatus={..};memo={..};result={..}
 */
public class PayResult {

	private String resultStatus;// 结果码,9000 为成功
	private String result;// 本次支付结果及签名

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = valueOf(rawResult, "resultStatus");
		result = valueOf(rawResult, "result");
	}

	/**
	 * 取出 key={...} 花括号中的内容;没有这一项时返回 null
	 */
	private static String valueOf(String raw, String key) {
		String prefix = key + "={";
		int start = -1;
		// 键名须在开头或紧跟分号之后,以免 result 匹配到 resultStatus
		for (int i = raw.indexOf(prefix); i >= 0; i = raw.indexOf(prefix, i + 1)) {
			if (i == 0 || raw.charAt(i - 1) == ';') {
				start = i + prefix.length();
				break;
			}
		}
		if (start < 0) {
			return null;
		}
		// The value ends at the first "};" after start, or at the final "}" for the last item;
		// e.g. "resultStatus={9000};memo={};result={ok}" gives "9000" and "ok".
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// Happens when no closing brace follows the prefix, e.g. a string ending in "result={".
		if (end < start) {
			return null;
		}
		return raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
