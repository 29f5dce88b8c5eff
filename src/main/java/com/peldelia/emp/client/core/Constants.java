/*
 * Shared constants for the client: a mutable screen-density value, the database name, the message
 * charset and the two kinds of update trigger.
 */
package com.peldelia.emp.client.core;

/**
 * 客户端公共常量
 */
public class Constants {

	/**
	 * 屏幕密度(dpi)，启动时由StartUpActivity写入，GlobalManager据此选择图片目录；写入前按160(mdpi)
	 */
	public static int DPI_CODE = 160;

	/**
	 * 客户端数据库名称(msginfo、msgconfig、emp_downfile表)
	 */
	public static final String DATABASE_NAME = "emp_client.db";

	/**
	 * 报文字符编码
	 */
	public static final String ECNTYPE = "UTF-8";

	/**
	 * 应用更新的触发方式：启动初始化、门户
	 */
	public enum UPDATE_TIGGER {
		INIT, PORTAL
	}
}
