package com.android.thinkive.framework.util.logger;

/**
 * 日志输出策略，Logger 把每行日志交给已添加的策略
 */
public interface LogStrategy {

	/**
	 * @param priority android.util.Log 的级别
	 */
	void log(int priority, String tag, String message);
}
