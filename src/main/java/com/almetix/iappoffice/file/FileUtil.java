/*
 * Keeps a per-page registry of signature overlay files and a per-user visibility map, and composes
 * page bitmaps from them. markImagePath adds an overlay and shows its user by default, while
 * updateCheckedList and getCheckedBitmap change visibility. getCompoundBitmap and getReSignBitmap
 * load the page through loadPage, which gives a white blank when the file is missing. drawMarks
 * then paints each visible overlay stretched to the page. Both maps and typeFlag are guarded by
 * the instance lock; drawMarks copies what it needs under the lock and decodes files outside it.
 */
package com.almetix.iappoffice.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 多页签批的文件管理，由CustomSignature.setFileUtil注入。
 * <p>
 * 签批目录下，每页的页面图片为 目录 + 页码 + ".gif"，每个用户每页的签批图片为 目录 + 用户名 + 页码 + ".gif"
 * （CustomSignature按此命名保存后调用markImagePath登记）。页面图片可与签批图片合成显示，
 * 哪些用户的签批显示由复选框列表（updateCheckedList）决定。方法会在CustomSignature的工作线程中调用。
 */
public class FileUtil {

	/** 页面图片缺失时使用的空白页大小，与CustomSignature.getScaledImage一致 */
	private static final int PAGE_WIDTH = 794;
	private static final int PAGE_HEIGHT = 1123;
	/** CustomSignature的typeFlag：2为横向 */
	private static final int TYPE_LANDSCAPE = 2;

	/**
	 * Always ends with the separator, so paths are built by plain concatenation, e.g. signDir + 3
	 * + ".gif".
	 */
	private final String signDir;
	private final int pages;
	/** 页码 -> (签批图片路径 -> 用户名)，按登记先后 */
	private final Map<Integer, LinkedHashMap<String, String>> markMap = new HashMap<Integer, LinkedHashMap<String, String>>();
	/** 有签批的用户 -> 是否显示，按登记先后 */
	private final LinkedHashMap<String, Boolean> checkedMap = new LinkedHashMap<String, Boolean>();
	/** 最近一次合成所用的页面方向 */
	private int typeFlag = 0;

	/**
	 * @param signDir 签批目录，不以分隔符结尾时自动补上
	 * @param pages   总页数
	 */
	public FileUtil(String signDir, int pages) {
		this.signDir = signDir.endsWith(File.separator) ? signDir : signDir + File.separator;
		this.pages = pages;
	}

	public int getPages() {
		return pages;
	}

	/**
	 * @return 签批目录，以分隔符结尾
	 */
	public String getSignDir() {
		return signDir;
	}

	/**
	 * 登记用户在某页新保存的签批图片；新用户默认显示
	 */
	public synchronized void markImagePath(String path, String userName, int page) {
		LinkedHashMap<String, String> marks = markMap.get(page);
		if (marks == null) {
			marks = new LinkedHashMap<String, String>();
			markMap.put(page, marks);
		}
		// Registering a path again keeps its first position and replaces the user name.
		marks.put(path, userName);
		// A known user keeps the visibility already chosen.
		if (!checkedMap.containsKey(userName)) {
			checkedMap.put(userName, true);
		}
	}

	/**
	 * @return 该页所有已登记的签批图片路径，没有时为空数组
	 */
	public synchronized String[] getAllMarkImgPath(int page) {
		LinkedHashMap<String, String> marks = markMap.get(page);
		if (marks == null) {
			return new String[0];
		}
		// Returns a copy, so callers cannot change the registry.
		return marks.keySet().toArray(new String[marks.size()]);
	}

	/**
	 * @return 所有有签批的用户名（复选框列表）
	 */
	public synchronized ArrayList<String> getCheckNameList() {
		return new ArrayList<String>(checkedMap.keySet());
	}

	/**
	 * 更新某个用户的签批是否显示；未登记的名字不处理
	 */
	public synchronized void updateCheckedList(String userName, boolean checked) {
		// Names that were never registered, such as the show-all checkbox text, are ignored.
		if (checkedMap.containsKey(userName)) {
			checkedMap.put(userName, checked);
		}
	}

	/**
	 * 把overlay按old的大小叠加到old上
	 *
	 * @return 新图；其中一张为null时返回另一张
	 */
	public Bitmap createBmp(Bitmap old, Bitmap overlay) {
		if (old == null) {
			return overlay;
		}
		if (overlay == null) {
			return old;
		}
		// The result always has old's size, and overlay is stretched to fill it.
		Bitmap result = Bitmap.createBitmap(old.getWidth(), old.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(old, 0, 0, null);
		canvas.drawBitmap(overlay, null, new Rect(0, 0, old.getWidth(), old.getHeight()), null);
		return result;
	}

	/**
	 * 翻页时的页面图：页面图片加上该页所有要显示的签批
	 *
	 * @param page     页码
	 * @param pagePath 页面图片路径；文件不存在时用空白页
	 * @param pageOnly 为true时只返回页面图片，不叠加签批
	 * @param typeFlag 2为横向，决定空白页的方向
	 */
	public Bitmap getCompoundBitmap(int page, String pagePath, boolean pageOnly, int typeFlag) {
		synchronized (this) {
			// Stored first, so a missing page file yields a blank of this orientation, both here
			// and in later getReSignBitmap calls.
			this.typeFlag = typeFlag;
		}
		Bitmap base = loadPage(pagePath);
		if (pageOnly) {
			return base;
		}
		// A null user means every overlay follows the visibility map alone.
		drawMarks(base, page, null, false);
		return base;
	}

	/**
	 * 保存或清除当前用户签批后的页面图
	 *
	 * @param page     页码
	 * @param userName 当前用户
	 * @param checked  复选框状态；其他用户是否显示已由updateCheckedList记录，这里不再需要
	 * @param clear    为true时不显示当前用户的签批（已清除、尚未保存）
	 */
	public Bitmap getReSignBitmap(int page, String userName, boolean checked, boolean clear) {
		// The blank's orientation comes from the typeFlag of the last getCompoundBitmap call.
		Bitmap base = loadPage(signDir + page + ".gif");
		drawMarks(base, page, userName, clear);
		return base;
	}

	/**
	 * 复选框改变后的页面图
	 *
	 * @param page     页码
	 * @param userName 当前用户
	 * @param checked  复选框的新状态
	 * @param clear    为true时不显示当前用户的签批
	 * @param markName 复选框的文字：某个用户名，或"全部显示"复选框的文字（不是用户名）
	 * @param viewId   复选框的id（未用到：用户名已能区分是哪个复选框）
	 */
	public Bitmap getCheckedBitmap(int page, String userName, boolean checked, boolean clear, String markName, int viewId) {
		synchronized (this) {
			// A registered user name leaves the map unchanged here, and any other text acts as
			// show-all.
			if (!checkedMap.containsKey(markName)) {
				// "全部显示"：其他用户全部跟随，当前用户始终显示
				for (String name : checkedMap.keySet()) {
					// The current user is skipped, so their overlay depends only on clear.
					if (!name.equals(userName)) {
						checkedMap.put(name, checked);
					}
				}
			}
		}
		return getReSignBitmap(page, userName, checked, clear);
	}

	/**
	 * 读取页面图片为可绘制的副本；不存在时按当前方向建白色空白页
	 */
	private Bitmap loadPage(String pagePath) {
		Bitmap page = pagePath == null ? null : BitmapFactory.decodeFile(pagePath);
		if (page != null) {
			// Canvas needs a mutable bitmap, so the decoded one is copied and its pixels released.
			Bitmap copy = page.copy(Bitmap.Config.ARGB_8888, true);
			page.recycle();
			return copy;
		}
		int width = PAGE_WIDTH;
		int height = PAGE_HEIGHT;
		synchronized (this) {
			// Example: landscape gives a 1123×794 blank, otherwise the blank is 794×1123.
			if (typeFlag == TYPE_LANDSCAPE) {
				width = PAGE_HEIGHT;
				height = PAGE_WIDTH;
			}
		}
		Bitmap blank = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		return blank;
	}

	/**
	 * 把该页要显示的签批按页面大小画到base上
	 *
	 * @param userName 当前用户（始终显示，除非hideUser）；为null时只看复选框状态
	 * @param hideUser 为true时不画当前用户的签批
	 */
	private void drawMarks(Bitmap base, int page, String userName, boolean hideUser) {
		LinkedHashMap<String, String> marks;
		synchronized (this) {
			// The overlay list is snapshotted under the lock, so file decoding runs without
			// holding it.
			LinkedHashMap<String, String> registered = markMap.get(page);
			if (registered == null) {
				return;
			}
			marks = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> entry : registered.entrySet()) {
				String name = entry.getValue();
				boolean show;
				if (userName != null && name.equals(userName)) {
					show = !hideUser;
				} else {
					Boolean checked = checkedMap.get(name);
					// A user missing from the visibility map is shown.
					show = checked == null || checked;
				}
				if (show) {
					marks.put(entry.getKey(), name);
				}
			}
		}
		Canvas canvas = new Canvas(base);
		Rect dst = new Rect(0, 0, base.getWidth(), base.getHeight());
		for (String path : marks.keySet()) {
			Bitmap mark = BitmapFactory.decodeFile(path);
			if (mark != null) {
				canvas.drawBitmap(mark, null, dst, null);
				mark.recycle();
			}
		}
	}
}
