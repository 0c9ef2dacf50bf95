/*
 * Describes one request for NetWorkService.request. Defaults are POST, HTTP, an empty parameter
 * map, zero retries and a null URL, so a URL must be set before sending. The parameter map is
 * returned live, so callers can add to it directly.
 */
package com.android.thinkive.framework.network.http;

import com.android.thinkive.framework.network.ProtocolType;

import java.util.HashMap;

/**
 * 一次HTTP请求：地址、参数、方法、协议和重试次数
 */
public class HttpRequestBean {
	private String urlAddress;
	private HashMap<String, String> param = new HashMap<String, String>();
	private RequestMethod requestMethod = RequestMethod.POST;
	private ProtocolType protocolType = ProtocolType.HTTP;
	/**
	 * Passed to Volley as the retry count, so 0 means one attempt only.
	 */
	private int reTryCount;

	public String getUrlAddress() {
		return urlAddress;
	}

	public void setUrlAddress(String urlAddress) {
		this.urlAddress = urlAddress;
	}

	public HashMap<String, String> getParam() {
		return param;
	}

	public void setParam(HashMap<String, String> param) {
		this.param = param;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setProtocolType(ProtocolType protocolType) {
		this.protocolType = protocolType;
	}

	public int getReTryCount() {
		return reTryCount;
	}

	public void setReTryCount(int reTryCount) {
		this.reTryCount = reTryCount;
	}
}
