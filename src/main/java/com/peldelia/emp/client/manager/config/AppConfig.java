/*
 * Holds one application's configuration as plain string fields, all null until filled in. Only the
 * update time, patch update time and debug time have setters. The other fields change only through
 * direct field access such as the reflection described below.
 */
package com.peldelia.emp.client.manager.config;

/**
 * 应用配置，对应应用目录下的 config/appConfig.xml。
 * ConfigUtil 按XML标签名反射读写字段(getDeclaredField/getDeclaredFields)，所以这里只声明这些字符串字段；
 * getter 供 JsonUtil.toJSON 序列化给页面。
 */
public class AppConfig {
	/**
	 * Field names must match the XML tag names exactly, because lookup uses getDeclaredField;
	 * renaming a field stops that tag from being read or written.
	 */
	private String appId = null;
	private String appName = null;
	private String appVersion = null;
	private String patchVersion = null;
	private String updateTime = null;
	private String patchUpdateTime = null;
	private String debugTime = null;
	private String icon = null;
	private String theme = null;

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getPatchVersion() {
		return patchVersion;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}

	public void setPatchUpdateTime(String patchUpdateTime) {
		this.patchUpdateTime = patchUpdateTime;
	}

	public String getDebugTime() {
		return debugTime;
	}

	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}

	public String getIcon() {
		return icon;
	}

	public String getTheme() {
		return theme;
	}
}
