package com.android.thinkive.framework.compatible;

/**
 * 任务执行时交给 SchedulerCallBack 的动作对象
 */
public class MessageAction {
}
