/*
 * Holds the negotiated secure-channel settings as process-wide static state.
 * SecurityMananger.agreeKey fills these settings from the handshake reply, and the encode and
 * decode calls read them on every message. Because every field is shared by all callers, a new
 * handshake or a reset changes how all later traffic is encoded.
 */
package com.peldelia.emp.client.core.security;

/**
 * 安全通道配置参数
 *
 */
public class ChannelConfig {
	//是否对数据加密
	private static boolean crypto = false;
	//使用加密算法
	private static String algorithm;
	//数据加密 密钥
	private static String cryptoKey;
	//是否数据压缩
	private static boolean zip = false;
	//安全协商是否完成
	private static boolean done = false;
	
	/**
	 * Master switch that encode and decode check first: when it is false, messages pass through
	 * unchanged whatever the other flags say.
	 */
	private static boolean useChannel = false;
	
	public static boolean isCrypto() {
		return crypto;
	}
	public static void setCrypto(boolean crypto) {
		ChannelConfig.crypto = crypto;
	}
	public static String getCryptoKey() {
		return cryptoKey;
	}
	public static void setCryptoKey(String cryptoKey) {
		ChannelConfig.cryptoKey = cryptoKey;
	}
	public static String getAlgorithm() {
		return algorithm;
	}
	public static void setAlgorithm(String algorithm) {
		ChannelConfig.algorithm = algorithm;
	}
	public static boolean isZip() {
		return zip;
	}
	public static void setZip(boolean zip) {
		ChannelConfig.zip = zip;
	}
	public static boolean isDone() {
		return done;
	}
	public static void setDone(boolean done) {
		ChannelConfig.done = done;
	}
	public static void reset(){
		crypto=false;
		cryptoKey="";
		algorithm="";
		zip=false;
		done=false;
	}
	public static boolean isUseChannel() {
		return useChannel;
	}
	public static void setUseChannel(boolean useChannel) {
		ChannelConfig.useChannel = useChannel;
	}
	
}
