/*
 * Holds the client's settings as plain strings, each starting as null until its setter fills it.
 * It also builds the application server's base URL from the address, port and name fields. That
 * URL is computed once and kept in GlobalManager.app_Url, so the first call to getAppUrl fixes it
 * for every later caller. Numeric and flag settings are not parsed or checked here.
 */
package com.peldelia.emp.client.manager.config;

import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.uitl.Tools;

public class ClientConfig {
	/**
	 * Every setting is kept as raw text. Ports, cache sizes, page size and the debug and status
	 * bar flags must be converted by callers, who also have to handle null for any setting that
	 * was never set.
	 */
	private String clientversion = null;
	private String buildversion = null;
	private String orientation = null;
	private String theme = null;
	private String maxImageCache = null;
	private String maxImageCacheTime = null;
	private String notifyToken = null;
	private String pageEffectIn = null;
	private String pageEffectOut = null;
	/**
	 * Of the server settings, getAppUrl reads only the address, port and name.
	 */
	private String appServerAddress = null;
	private String appServerPort = null;
	private String appServerName = null;
	private String appServerSecurityPort = null;
	private String appServerSecurityMode = null;
	private String messageServerAddress = null;
	private String messageServerPort = null;
	private String debugServerUrl = null;
	private String debugMode = null;
	private String entryPage = null;
	private String entryAppId = null;
	private String entryImage = null;
	private String seqId = null;
	private String pageSize = null;
	private String showStatusBar = null;
	private String jsDebugEnable = null;
	private String logLevel = null;
	private String UMSAgentServerAddress = null;
	private String WXSecret = null;
	
	public String getEntryImage() {
		return entryImage;
	}
	public void setEntryImage(String entryImage) {
		this.entryImage = entryImage;
	}
	public String getBuildversion() {
		return buildversion;
	}
	public void setBuildversion(String buildversion) {
		this.buildversion = buildversion;
	}
	public String getShowStatusBar() {
		return showStatusBar;
	}
	public void setShowStatusBar(String showStatusBar) {
		this.showStatusBar = showStatusBar;
	}
	public String getLogLevel() {
		return logLevel;
	}
	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
	public void setUMSAgentServerAddress(String UMSAgentServerAddress) {
		this.UMSAgentServerAddress = UMSAgentServerAddress;
	}
	public String getUMSAgentServerAddress() {
		return UMSAgentServerAddress;
	}
	public void setWXSecret(String WXSecret) {
		this.WXSecret = WXSecret;
	}
	public String getWXSecret() {
		return WXSecret;
	}
	public String getClientversion() {
		return clientversion;
	}
	public void setClientversion(String clientversion) {
		this.clientversion = clientversion;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getMaxImageCache() {
		return maxImageCache;
	}
	public void setMaxImageCache(String maxImageCache) {
		this.maxImageCache = maxImageCache;
	}
	public String getNotifyToken() {
		return notifyToken;
	}
	public void setNotifyToken(String notifyToken) {
		this.notifyToken = notifyToken;
	}
	public String getPageEffectIn() {
		return pageEffectIn;
	}
	public void setPageEffectIn(String pageEffectIn) {
		this.pageEffectIn = pageEffectIn;
	}
	public String getPageEffectOut() {
		return pageEffectOut;
	}
	public void setPageEffectOut(String pageEffectOut) {
		this.pageEffectOut = pageEffectOut;
	}
	public String getAppServerAddress() {
		return appServerAddress;
	}
	public void setAppServerAddress(String appServerAddress) {
		this.appServerAddress = appServerAddress;
	}
	public String getAppServerPort() {
		return appServerPort;
	}
	public void setAppServerPort(String appServerPort) {
		this.appServerPort = appServerPort;
	}
	public String getAppServerSecurityPort() {
		return appServerSecurityPort;
	}
	public void setAppServerSecurityPort(String appServerSecurityPort) {
		this.appServerSecurityPort = appServerSecurityPort;
	}
	
	public String getAppServerSecurityMode() {
		return appServerSecurityMode;
	}
	public void setAppServerSecurityMode(String appServerSecurityMode) {
		this.appServerSecurityMode = appServerSecurityMode;
	}
	public String getMessageServerAddress() {
		return messageServerAddress;
	}
	public void setMessageServerAddress(String messageServerAddress) {
		this.messageServerAddress = messageServerAddress;
	}
	public String getMessageServerPort() {
		return messageServerPort;
	}
	public void setMessageServerPort(String messageServerPort) {
		this.messageServerPort = messageServerPort;
	}
	public String getAppServerName() {
		return appServerName;
	}
	public void setAppServerName(String appServerName) {
		this.appServerName = appServerName;
	}
	public String getEntryPage() {
		return entryPage;
	}
	public void setEntryPage(String entryPage) {
		this.entryPage = entryPage;
	}
	public String getEntryAppId() {
		return entryAppId;
	}
	public void setEntryAppId(String entryAppId) {
		this.entryAppId = entryAppId;
	}
	public String getSeqId() {
		return seqId;
	}
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	
	public String getJsDebugEnable() {
		return jsDebugEnable;
	}
	public void setJsDebugEnable(String jsDebugEnable) {
		this.jsDebugEnable = jsDebugEnable;
	}
	public String getMaxImageCacheTime() {
		return maxImageCacheTime;
	}
	public void setMaxImageCacheTime(String maxImageCacheTime) {
		this.maxImageCacheTime = maxImageCacheTime;
	}
	
	/**
	 * Returns the cached global URL when one is present. Otherwise it builds the URL from the
	 * fields and stores it globally, so setter calls made after the first build do not change the
	 * result.
	 */
	public String getAppUrl() {
		if(Tools.isStrEmpty(GlobalManager.app_Url)) {
			getAppServerSecurityMode();
			String protocal = "http://";//https的情况下需要根据实际情况填写
			
			String server = getAppServerAddress();
			String appName = getAppServerName();
			String url = protocal + server;
			String port = getAppServerPort();
			if(server.startsWith("http")) {
				url = server;
			}
			
			url += Tools.isStrEmpty(port)?"":":"+port;
			GlobalManager.app_Url = url + (Tools.isStrEmpty(appName)?"":"/"+appName);
		}
		return GlobalManager.app_Url;
	}
	public String getDebugMode() {
		return debugMode;
	}
	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}
	public String getDebugServerUrl() {
		return debugServerUrl;
	}
	public void setDebugServerUrl(String debugServerUrl) {
		this.debugServerUrl = debugServerUrl;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
}
