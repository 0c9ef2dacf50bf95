/*
 * Protocol of a request; HTTP is its only constant.
 */
package com.android.thinkive.framework.network;

/**
 * 请求使用的协议
 */
public enum ProtocolType {
	HTTP
}
