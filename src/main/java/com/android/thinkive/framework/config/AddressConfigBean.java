/*
 * Holds one named address entry from config. ConfigManager.toAddress fills only name, description,
 * value, route and socketType, so the domain and IP lists start empty and priorityValue stays null
 * unless other code sets them. The list getters return the live lists, so a caller's changes show
 * in the bean.
 */
package com.android.thinkive.framework.config;

import java.util.ArrayList;

/**
 * 配置文件中一个具名地址：地址列表（域名在前，IP在后）、优先地址、路由标志和socket类型
 */
public class AddressConfigBean {
	private String name;
	private String description;
	/**
	 * Replaced as a whole by setValue; ConfigManager sets it to whatever FormatUtil.getAddressList
	 * returns for the entry's "value" string.
	 */
	private ArrayList<String> value = new ArrayList<String>();
	private ArrayList<String> domainList = new ArrayList<String>();
	private ArrayList<String> ipList = new ArrayList<String>();
	private String priorityValue;
	private String speedPath;
	private boolean route;
	private String socketType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<String> getValue() {
		return value;
	}

	public void setValue(ArrayList<String> value) {
		this.value = value;
	}

	public ArrayList<String> getDomainList() {
		return domainList;
	}

	public void setDomainList(ArrayList<String> domainList) {
		this.domainList = domainList;
	}

	public ArrayList<String> getIpList() {
		return ipList;
	}

	public void setIpList(ArrayList<String> ipList) {
		this.ipList = ipList;
	}

	public String getPriorityValue() {
		return priorityValue;
	}

	public void setPriorityValue(String priorityValue) {
		this.priorityValue = priorityValue;
	}

	public void setSpeedPath(String speedPath) {
		this.speedPath = speedPath;
	}

	public boolean isRoute() {
		return route;
	}

	public void setRoute(boolean route) {
		this.route = route;
	}

	public String getSocketType() {
		return socketType;
	}

	public void setSocketType(String socketType) {
		this.socketType = socketType;
	}
}
