package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.peldelia.emp.client.manager.AppManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 文件工具类。路径可以是本地绝对路径，也可以是 assets:// 开头的 assets 路径（只读）
 */
public class FileUtil {
	// assets 路径前缀
	private static final String ASSETS_PREFIX = "assets://";

	/**
	 * 应用数据目录的上级目录(以 / 结尾)，dataRoot + 包名 即应用数据目录，如 /data/data/
	 */
	public static String dataRoot = getDataRoot();

	/**
	 * SD 卡是否可用
	 */
	public static boolean hasSdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	/**
	 * SD 卡根目录(以 / 结尾)
	 */
	public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	// 由 Application 的数据目录推出；设备上数据目录名即包名，取其上级目录；
	// 数据目录不以包名命名时(如单元测试环境)，以数据目录本身为根，使安装目录仍在应用数据目录内
	private static String getDataRoot() {
		// For example, dataDir "/data/data/pkg" with package name "pkg" gives the root
		// "/data/data/"; when the names differ, dataDir itself becomes the root.
		Context app = AppManager.getApp();
		if (app == null) {
			// Without an application, the root is built from Environment.getDataDirectory()
			// followed by a "data" segment and a trailing separator.
			return Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" + File.separator;
		}
		File dataDir = new File(app.getApplicationInfo().dataDir);
		File root = dataDir.getName().equals(app.getPackageName()) ? dataDir.getParentFile() : dataDir;
		return root.getAbsolutePath() + File.separator;
	}

	private static boolean isAssetsPath(String path) {
		return path != null && path.startsWith(ASSETS_PREFIX);
	}

	private static String toAssetsName(String path) {
		String name = path.substring(ASSETS_PREFIX.length());
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		while (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	private static AssetManager getAssets() {
		return AppManager.getApp().getAssets();
	}

	/**
	 * 文件或目录是否存在
	 */
	public static boolean isFileExist(String path) {
		if (Tools.isStrEmpty(path)) {
			return false;
		}
		if (isAssetsPath(path)) {
			String name = toAssetsName(path);
			try {
				// Opening and immediately closing the stream serves as the existence test for an
				// asset file; if opening fails, the name may still be a directory.
				InputStream is = getAssets().open(name);
				is.close();
				return true;
			} catch (IOException e) {
				// 不是文件时看是否为非空目录
				try {
					// An empty asset directory reports false, because only a non-empty listing
					// counts.
					return isAssetsDir(name);
				} catch (IOException e1) {
					return false;
				}
			}
		}
		return new File(path).exists();
	}

	/**
	 * 同 isFileExist
	 */
	public static boolean isExist(String path) {
		return isFileExist(path);
	}

	/**
	 * 打开文件输入流，失败返回 null
	 */
	public static InputStream getFileInputStream(String path) {
		if (Tools.isStrEmpty(path)) {
			return null;
		}
		try {
			if (isAssetsPath(path)) {
				return getAssets().open(toAssetsName(path));
			}
			// The caller owns the returned stream and must close it.
			return new FileInputStream(path);
		} catch (IOException e) {
			Log4j.debug("打开文件失败：" + path);
			return null;
		}
	}

	/**
	 * 读取文件全部内容，失败返回 null
	 */
	public static byte[] read(String path) {
		InputStream is = getFileInputStream(path);
		if (is == null) {
			return null;
		}
		try {
			// The stream is closed in finally whether or not reading succeeds.
			return Stream.inputStream2Bytes(is);
		} catch (IOException e) {
			Log4j.debug(e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// 忽略
			}
		}
	}

	/**
	 * 写文件(覆盖)，自动创建上级目录
	 */
	public static boolean write(String path, byte[] data) {
		// Assets paths are refused with false because they are read-only; null data writes an
		// empty file.
		if (Tools.isStrEmpty(path) || isAssetsPath(path)) {
			return false;
		}
		try {
			copyStream(new ByteArrayInputStream(data == null ? new byte[0] : data), path);
			return true;
		} catch (IOException e) {
			Log4j.debug(e);
			return false;
		}
	}

	/**
	 * 以 UTF-8 把文本追加到文件末尾，失败时只记录日志
	 */
	public static void stringAppendFile(String path, String text) {
		if (Tools.isStrEmpty(path) || isAssetsPath(path) || text == null) {
			return;
		}
		OutputStream os = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			// Append mode keeps the existing content; the text is always encoded as UTF-8,
			// whatever the platform charset.
			os = new FileOutputStream(file, true);
			os.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			android.util.Log.d("FileUtil", "追加文件失败：" + path);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					// 忽略
				}
			}
		}
	}

	/**
	 * 创建目录(含上级目录)
	 */
	public static void creatDir(String path) {
		if (Tools.isStrEmpty(path) || isAssetsPath(path)) {
			return;
		}
		new File(path).mkdirs();
	}

	/**
	 * 创建空文件(含上级目录)，已存在时不变
	 */
	public static void createFile(String path) throws IOException {
		if (isAssetsPath(path)) {
			throw new IOException("assets 只读：" + path);
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// createNewFile returns false for an existing file, and that result is ignored, so an
		// existing file is left untouched.
		file.createNewFile();
	}

	/**
	 * 删除文件或目录(递归)；不存在时什么也不做
	 */
	public static void deleteFile(String path) throws IOException {
		if (Tools.isStrEmpty(path)) {
			return;
		}
		if (isAssetsPath(path)) {
			throw new IOException("assets 只读：" + path);
		}
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) throws IOException {
		if (!file.exists()) {
			return;
		}
		// Children are deleted first because a directory must be empty before File.delete can
		// remove it. A failed delete anywhere throws and leaves the earlier deletions in place.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		if (!file.delete()) {
			throw new IOException("删除失败：" + file.getAbsolutePath());
		}
	}

	/**
	 * 复制文件或目录；源是目录时把其中内容复制到目标目录下。源可以是 assets 路径
	 */
	public static void copyFile(String src, String dest) throws IOException {
		if (isAssetsPath(src)) {
			copyAssets(toAssetsName(src), dest);
			return;
		}
		copyFile(new File(src), new File(dest));
	}

	private static void copyFile(File src, File dest) throws IOException {
		// The directory's contents, not the directory itself, go under dest; for example, copying
		// a with a/x.txt to b gives b/x.txt.
		if (src.isDirectory()) {
			dest.mkdirs();
			File[] children = src.listFiles();
			if (children != null) {
				for (File child : children) {
					copyFile(child, new File(dest, child.getName()));
				}
			}
		} else {
			copyFile2File(src.getAbsolutePath(), dest.getAbsolutePath());
		}
	}

	/**
	 * 复制单个文件(覆盖)，自动创建目标上级目录
	 */
	public static void copyFile2File(String src, String dest) throws IOException {
		// The stream is closed by copyStream when writing ends.
		InputStream is = getFileInputStream(src);
		if (is == null) {
			throw new IOException("源文件不存在：" + src);
		}
		copyStream(is, dest);
	}

	/**
	 * 从 assets 复制文件或目录(路径不带 assets:// 前缀)，失败时只记录日志
	 */
	public static void copyFileFromAssets(String assetsPath, String dest) {
		try {
			copyAssets(isAssetsPath(assetsPath) ? toAssetsName(assetsPath) : assetsPath, dest);
		} catch (IOException e) {
			Log4j.debug("从assets复制失败：" + assetsPath + " -> " + dest);
		}
	}

	// 复制 assets 文件或目录。能打开的是文件，否则按目录逐项复制；
	// 列表项可能带子路径(如 sub/b.txt)，所以每个文件都先建上级目录
	private static void copyAssets(String name, String dest) throws IOException {
		InputStream is = null;
		// An IOException here only means the name is not an openable file, so it is swallowed and
		// the directory branch is tried.
		try {
			is = getAssets().open(name);
		} catch (IOException e) {
			// 不是文件
		}
		if (is != null) {
			copyStream(is, dest);
			return;
		}
		String[] list = getAssets().list(name);
		// An empty listing means the name is neither a file nor a non-empty directory, so the copy
		// fails instead of creating an empty folder.
		if (list == null || list.length == 0) {
			throw new IOException("assets 中没有：" + name);
		}
		new File(dest).mkdirs();
		for (String child : list) {
			// At the assets root the name is empty, so the child is used on its own to avoid a
			// leading slash; for example, name "www" and child "a.js" give "www/a.js".
			copyAssets(name.length() == 0 ? child : name + "/" + child, dest + File.separator + child);
		}
	}

	// 把流写入文件(覆盖)并关闭流，自动创建上级目录
	private static void copyStream(InputStream is, String dest) throws IOException {
		OutputStream os = null;
		try {
			File file = new File(dest);
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			// Opening without append truncates the file, so an existing destination is
			// overwritten.
			os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} finally {
			is.close();
			if (os != null) {
				os.close();
			}
		}
	}

	private static boolean isAssetsDir(String name) throws IOException {
		String[] sub = getAssets().list(name);
		return sub != null && sub.length > 0;
	}

	/**
	 * 读取 assets 文本文件(UTF-8)，路径可带 assets:// 前缀；失败返回空串
	 */
	public static String getStringFromAssetsFile(String path, Context context) {
		String name = isAssetsPath(path) ? toAssetsName(path) : path;
		// Delegates to Assets.readAssetFile with the prefix removed.
		return Assets.readAssetFile(context, name);
	}

	/**
	 * 列出目录下的子目录(绝对路径；assets 目录时为 assets:// 路径)；目录不存在返回 null
	 */
	public static ArrayList<String> getSubDirs(String dir) {
		if (Tools.isStrEmpty(dir)) {
			return null;
		}
		ArrayList<String> result = new ArrayList<String>();
		if (isAssetsPath(dir)) {
			String name = toAssetsName(dir);
			try {
				String[] list = getAssets().list(name);
				if (list == null || list.length == 0) {
					return null;
				}
				// 列表项可能带子路径(如 sub/b.txt)，取第一段
				LinkedHashSet<String> names = new LinkedHashSet<String>();
				for (String child : list) {
					int slash = child.indexOf('/');
					String first = slash >= 0 ? child.substring(0, slash) : child;
					String childName = name.length() == 0 ? first : name + "/" + first;
					if (slash >= 0 || isAssetsDir(childName)) {
						names.add(ASSETS_PREFIX + childName);
					}
				}
				result.addAll(names);
			} catch (IOException e) {
				return null;
			}
			return result;
		}
		File file = new File(dir);
		File[] children = file.listFiles();
		// listFiles returns null for a path that is not a directory, and either failing condition
		// yields null rather than an empty list.
		if (!file.isDirectory() || children == null) {
			return null;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				result.add(child.getAbsolutePath());
			}
		}
		return result;
	}
}
