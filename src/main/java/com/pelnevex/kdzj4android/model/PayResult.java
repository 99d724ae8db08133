/*
 * Splits the raw result into its three values. The constructor looks up each key with getValue,
 * and all three stay null for null input.
 */
package com.pelnevex.kdzj4android.model;

/**
 * 支付宝支付结果，解析 resultStatus={X};result={Y};memo={Z}
 */
public class PayResult {

	private static final String[] KEYS = { "resultStatus", "result", "memo" };

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/** 取出 key={...} 花括号里的内容，值里可以含有分号和花括号 */
	private static String getValue(String raw, String key) {
		String prefix = key + "={";
		int start;
		// A key counts only at the very start or right after a semicolon, so text such as
		// "xresult={" inside another value does not match.
		if (raw.startsWith(prefix)) {
			start = 0;
		} else {
			start = raw.indexOf(";" + prefix);
			if (start < 0) {
				return null;
			}
			start++;
		}
		start += prefix.length();
		int end = raw.length();
		// The value ends at the nearest later ";key={" of any of the three keys, or at the end of
		// the string, and one trailing } is dropped. For "resultStatus={1};memo={};result={a;b}"
		// this gives "1", "" and "a;b".
		for (String other : KEYS) {
			int next = raw.indexOf(";" + other + "={", start);
			if (next >= 0 && next < end) {
				end = next;
			}
		}
		String value = raw.substring(start, end);
		if (value.endsWith("}")) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

}
