/*
 * Sends each log line to Android's log, then to every registered LogStrategy in the order they
 * were added. The priority, tag and message are passed on unchanged, and strategies can be added
 * at any time.
 */
package com.android.thinkive.framework.util.logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 框架日志器：写入android日志，并交给每个已添加的 LogStrategy（如 ServerLogStrategy）
 */
public class Logger {
	/**
	 * A copy-on-write list lets another thread add a strategy while log is iterating, without a
	 * concurrent-modification failure.
	 */
	private static List<LogStrategy> sStrategies = new CopyOnWriteArrayList<LogStrategy>();

	public static void addLogStrategy(LogStrategy strategy) {
		sStrategies.add(strategy);
	}

	public static void d(String tag, String message) {
		log(android.util.Log.DEBUG, tag, message);
	}

	public static void i(String tag, String message) {
		log(android.util.Log.INFO, tag, message);
	}

	public static void w(String tag, String message) {
		log(android.util.Log.WARN, tag, message);
	}

	public static void e(String tag, String message) {
		log(android.util.Log.ERROR, tag, message);
	}

	private static void log(int priority, String tag, String message) {
		android.util.Log.println(priority, tag, message);
		for (LogStrategy strategy : sStrategies) {
			strategy.log(priority, tag, message);
		}
	}
}
