package com.peldelia.emp.client.core.nativeAbility;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 打开文件用的工具：按扩展名取MIME类型（不同于 uitl.FileUtil）
 */
public class FileUtil {

	/** 扩展名与MIME类型对照表，系统表查不到时使用 */
	private static final String[][] MIME_MAP_TABLE = {
			{ "apk", "application/vnd.android.package-archive" },
			{ "txt", "text/plain" }, { "log", "text/plain" },
			{ "xml", "text/xml" }, { "htm", "text/html" },
			{ "html", "text/html" }, { "js", "application/javascript" },
			{ "css", "text/css" }, { "json", "application/json" },
			{ "pdf", "application/pdf" }, { "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "wps", "application/vnd.ms-works" },
			{ "rtf", "application/rtf" }, { "zip", "application/zip" },
			{ "rar", "application/x-rar-compressed" },
			{ "gz", "application/x-gzip" }, { "tar", "application/x-tar" },
			{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
			{ "png", "image/png" }, { "gif", "image/gif" },
			{ "bmp", "image/bmp" }, { "webp", "image/webp" },
			{ "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" },
			{ "amr", "audio/amr" }, { "ogg", "audio/ogg" },
			{ "m4a", "audio/mp4a-latm" }, { "mp4", "video/mp4" },
			{ "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" },
			{ "mov", "video/quicktime" }, { "wmv", "video/x-ms-wmv" },
			{ "mkv", "video/x-matroska" } };

	/**
	 * 根据文件扩展名获得MIME类型，未知类型返回 "*&#47;*"
	 * 
	 * @param file
	 * @return MIME类型
	 */
	public static String getMIMEType(File file) {
		String type = "*/*";
		// Only the name is read, never the contents, so the file need not exist.
		String fName = file.getName();
		int dotIndex = fName.lastIndexOf(".");
		if (dotIndex < 0 || dotIndex == fName.length() - 1) {
			return type;
		}
		String end = fName.substring(dotIndex + 1).toLowerCase(Locale.US);
		for (int i = 0; i < MIME_MAP_TABLE.length; i++) {
			if (end.equals(MIME_MAP_TABLE[i][0])) {
				return MIME_MAP_TABLE[i][1];
			}
		}
		// Reached only for extensions missing from the table; getMimeTypeFromExtension returns
		// null for unknown ones.
		String systemType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
		if (systemType != null) {
			type = systemType;
		}
		return type;
	}
}
