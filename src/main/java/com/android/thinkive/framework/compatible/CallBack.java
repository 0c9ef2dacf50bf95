package com.android.thinkive.framework.compatible;

/**
 * 异步任务回调
 */
public class CallBack {

	/**
	 * 由 startTask 调度执行的任务
	 */
	public interface SchedulerCallBack {
		void handler(MessageAction messageAction);
	}
}
