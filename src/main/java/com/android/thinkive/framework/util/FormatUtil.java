/*
 * Splits an address string on either "|" or "," into trimmed, non-empty entries. For example "
 * a|b,,c " gives [a, b, c], and a null or empty input gives an empty list.
 */
package com.android.thinkive.framework.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class FormatUtil {

	/**
	 * 把以 "|" 或 "," 分隔的地址串拆成列表，去掉空项
	 */
	public static ArrayList<String> getAddressList(String addresses) {
		ArrayList<String> list = new ArrayList<String>();
		if (TextUtils.isEmpty(addresses)) {
			return list;
		}
		for (String address : addresses.split("[|,]")) {
			if (!TextUtils.isEmpty(address.trim())) {
				list.add(address.trim());
			}
		}
		return list;
	}
}
