/*
 * Receives the parsed reply or the failure of one network request.
 */
package com.android.thinkive.framework.network;

/**
 * 网络请求的结果回调，在主线程调用
 */
public interface ResponseListener<T> {

	void onResponse(T response);

	void onErrorResponse(Exception error);
}
