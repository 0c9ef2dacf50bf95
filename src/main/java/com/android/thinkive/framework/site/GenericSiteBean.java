/*
 * Reply to a dynamic-site query: an error code and message as strings, a list of names, and a list
 * of DynamicSite entries. Most fields have setters only; getResults gives the site list, and each
 * DynamicSite exposes its description, server name, domain and IP.
 */
package com.android.thinkive.framework.site;

import java.util.ArrayList;

/**
 * 动态站点应答（功能号1108007）
 */
public class GenericSiteBean {
	private String error_no;
	private String error_info;
	private ArrayList<String> dsName;
	/**
	 * Stays null until setResults is called, so getResults can return null.
	 */
	private ArrayList<DynamicSite> results;

	public void setError_no(String error_no) {
		this.error_no = error_no;
	}

	public void setError_info(String error_info) {
		this.error_info = error_info;
	}

	public void setDsName(ArrayList<String> dsName) {
		this.dsName = dsName;
	}

	public ArrayList<DynamicSite> getResults() {
		return results;
	}

	public void setResults(ArrayList<DynamicSite> results) {
		this.results = results;
	}

	/**
	 * 一个动态站点
	 */
	public static class DynamicSite {
		/**
		 * Only description, serverName, serverDomain and serverIp have getters; the other fields
		 * are only stored.
		 */
		private String description;
		private String protocol;
		private String roomState;
		private String roomDescription;
		private String serverRoom;
		private String serverName;
		private String serverDomain;
		private String serverIp;

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		public void setRoomState(String roomState) {
			this.roomState = roomState;
		}

		public void setRoomDescription(String roomDescription) {
			this.roomDescription = roomDescription;
		}

		public void setServerRoom(String serverRoom) {
			this.serverRoom = serverRoom;
		}

		public String getServerName() {
			return serverName;
		}

		public void setServerName(String serverName) {
			this.serverName = serverName;
		}

		public String getServerDomain() {
			return serverDomain;
		}

		public void setServerDomain(String serverDomain) {
			this.serverDomain = serverDomain;
		}

		public String getServerIp() {
			return serverIp;
		}

		public void setServerIp(String serverIp) {
			this.serverIp = serverIp;
		}
	}
}
