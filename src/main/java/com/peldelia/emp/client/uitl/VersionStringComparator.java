/*
 * Compares dotted versions part by part, padding the shorter one with "0" parts. Each pair is
 * compared numerically when both parts are digits and as text otherwise.
 */
package com.peldelia.emp.client.uitl;

import java.util.Comparator;

/**
 * 版本号比较，如 1.2.10 > 1.2.9；返回 1、0、-1
 */
public class VersionStringComparator implements Comparator<String> {

	@Override
	public int compare(String a, String b) {
		// A null version has no parts and so equals "0", while an empty string yields one empty
		// part, which sorts below "0".
		String[] as = a == null ? new String[0] : a.trim().split("\\.");
		String[] bs = b == null ? new String[0] : b.trim().split("\\.");
		int n = Math.max(as.length, bs.length);
		for (int i = 0; i < n; i++) {
			String x = i < as.length ? as[i] : "0";
			String y = i < bs.length ? bs[i] : "0";
			int r = comparePart(x, y);
			if (r != 0) {
				return r;
			}
		}
		return 0;
	}

	// 两段都是数字时按数值比较，否则按字符串比较
	private int comparePart(String x, String y) {
		int r;
		if (x.matches("\\d+") && y.matches("\\d+")) {
			// BigInteger keeps very long numeric parts from overflowing, and it makes "01" equal
			// "1".
			r = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
		} else {
			r = x.compareTo(y);
		}
		return r > 0 ? 1 : (r < 0 ? -1 : 0);
	}
}
