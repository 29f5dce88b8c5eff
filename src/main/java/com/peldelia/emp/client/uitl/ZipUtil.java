/*
 * Extracts a zip archive into a directory, or reads one entry fully into memory. Both open the
 * archive with ZipFile and close it in a finally block, so no archive handle outlives the call.
 */
package com.peldelia.emp.client.uitl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip 工具类
 */
public class ZipUtil {

	/**
	 * 解压 zip 文件到目录
	 * 
	 * @param zipFile
	 *            zip 文件路径
	 * @param toDir
	 *            解压目录
	 */
	public static void unzip(String zipFile, String toDir) throws IOException {
		File dir = new File(toDir);
		dir.mkdirs();
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				// Canonical paths resolve ".." and links, so an entry such as ../x that lands
				// outside the target directory is refused; entries already written stay on disk.
				String dirPath = dir.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
					throw new ZipException("条目路径超出解压目录：" + entry.getName());
				}
				if (entry.isDirectory()) {
					// Directory entries only create folders, and each file creates its own
					// parents, so the archive need not list its directories.
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				// An existing file at the target is truncated and overwritten.
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/**
	 * 读取 zip 文件中的一个条目
	 * 
	 * @param zipFile
	 *            zip 文件路径
	 * @param entryName
	 *            条目名，如 config/appConfig.xml
	 * @return 条目内容
	 * @throws ZipException
	 *             不是 zip 文件或条目不存在
	 */
	public static InputStream getStreamFromZipFile(String zipFile, String entryName)
			throws ZipException, IOException {
		// A file that is not a zip archive makes this constructor throw ZipException.
		ZipFile zip = new ZipFile(zipFile);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new ZipException("压缩包中没有：" + entryName);
			}
			// 读入内存后关闭 zip 文件，调用方只需关闭返回的流
			InputStream in = zip.getInputStream(entry);
			try {
				// The whole entry is held in memory, so a large entry costs its full size in heap.
				return new ByteArrayInputStream(Stream.inputStream2Bytes(in));
			} finally {
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
