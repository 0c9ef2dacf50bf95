/*
 * Draws uniform integers from one shared Random; max must be positive, otherwise nextInt throws.
 */
package com.android.thinkive.framework.util;

import java.util.Random;

public class RandomUtil {
	private static final Random RANDOM = new Random();

	/**
	 * 返回 [0, max) 内的随机数
	 */
	public static int getRandom(int max) {
		return RANDOM.nextInt(max);
	}
}
