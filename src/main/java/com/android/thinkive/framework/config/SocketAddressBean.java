/*
 * Holds the "socket" block of config: the update URL, the speed URL and the server address
 * entries. ConfigManager appends to the live list returned by getServerList.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;

/**
 * socket 配置：动态站点更新地址、测速地址和服务器列表
 */
public class SocketAddressBean {
	private String updateUrl;
	private String speedUrl;
	private ArrayList<AddressConfigBean> serverList = new ArrayList<AddressConfigBean>();

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getSpeedUrl() {
		return speedUrl;
	}

	public void setSpeedUrl(String speedUrl) {
		this.speedUrl = speedUrl;
	}

	public ArrayList<AddressConfigBean> getServerList() {
		return serverList;
	}

	public void setServerList(ArrayList<AddressConfigBean> serverList) {
		this.serverList = serverList;
	}
}
