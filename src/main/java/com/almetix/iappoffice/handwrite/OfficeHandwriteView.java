/*
 * Handwriting view built on AlmeTixView that passes undo, redo, clear and emptiness checks through
 * to it and owns an AlmetixSignConfig for the pen settings dialog. The dialog saves color, width
 * and type to the private "pen_info" SharedPreferences under this view's three key names. The
 * getters here read the same file and keys back and replace missing or zero values with defaults.
 * setPenSettingInfoName rebuilds the config, so both sides keep using the same keys.
 */
package com.almetix.iappoffice.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.kinggridsign.AlmeTixView;

/**
 * 手写视图类
 */
public class OfficeHandwriteView extends AlmeTixView {
	private Context context;
	/**
	 * Default keys, which match AlmetixSignConfig's own defaults.
	 */
	private String kgSignSizeName = "penMaxSize", kgSignColorName = "penColor",
			kgSignTypeName = "penType";

	private static final String TAG = "PDFHandwritingController";

	private AlmetixSignConfig almetixSignConfig;

	/**
	 * Pen type values as stored in the preferences, equal to the grid positions in the settings
	 * dialog.
	 */
	public static final int TYPE_BALLPEN = 0;
	public static final int TYPE_BRUSHPEN = 1;
	public static final int TYPE_PENCIL = 2;
	public static final int TYPE_WATERPEN = 3;

	public OfficeHandwriteView(Context c) {
		super(c);
		init(c);
	}

	public OfficeHandwriteView(Context c, AttributeSet as) {
		super(c, as);
		init(c);
	}

	private void init(Context c) {

		this.context = c;
		// The config captures the key names at this moment. setPenSettingInfoName calls this
		// again so the config uses the new names.
		almetixSignConfig = new AlmetixSignConfig(context, this,
				kgSignSizeName, kgSignColorName, kgSignTypeName,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Order mirrors AlmetixSignConfig.dismiss: color, then size, then type.
	 */
	public void setPenInfo(float penWidth, int penColor, int penType) {
		setPenColor(penColor);
		setPenSize(penWidth);
		setPenType(penType);
	}

	public void doUndoHandwriteInfo() {
		undo();
	}

	public boolean canSave() {
		// Saving is possible only when the base view reports that something has been drawn.
		return !isEmpty();
	}

	public void doRedoHandwriteInfo() {
		redo();
	}

	public void doSettingHandwriteInfo() {
		almetixSignConfig.showSettingWindow(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * This view's reads and the config's saves both use the new names.
	 */
	public void setPenSettingInfoName(String typeName, String sizeName,
			String colorName) {
		kgSignTypeName = typeName;
		kgSignSizeName = sizeName;
		kgSignColorName = colorName;
		init(context);
	}

	public void doClearHandwriteInfo() {
		clear();
	}

	/**
	 * 重置手写设置
	 */
	public void resetPenSetting() {
		float width;
		int color;
		int type;

		// Reads use this view's key names, the same ones the config saves under.
		if (almetixSignConfig != null) {
			width = almetixSignConfig.getPenMaxSizeFromXML(kgSignSizeName);
			color = almetixSignConfig.getPenColorFromXML(kgSignColorName);
			type = almetixSignConfig.getPenTypeFromXML(kgSignTypeName);

		} else {
			// Fallback used only when no config exists; both constructors create one in init.
			width = 31.95f;
			color = Color.BLACK;
			type = TYPE_BALLPEN;
		}
		setPenInfo(width, color, type);
	}

	/**
	 * 读取保存的画笔宽度，小于2时使用默认值10
	 * 
	 * @return 画笔宽度
	 */
	protected float getPenWidth() {
		SharedPreferences sp = context.getSharedPreferences("pen_info",
				Context.MODE_PRIVATE);
		float width = 10f;
		// A missing key reads as 10, and any value below 2 is replaced by 10: a stored 1.5 gives
		// 10, and a stored 12 gives 12.
		if (sp.getFloat(kgSignSizeName, 10f) < 2.0) {
			width = 10f;
		} else {
			width = sp.getFloat(kgSignSizeName, 10f);
		}
		return width;
	}

	/**
	 * 读取保存的画笔颜色，为0时使用黑色
	 * 
	 * @return 画笔颜色
	 */

	@Override
	public int getPenColor() {
		SharedPreferences sp = context.getSharedPreferences("pen_info",
				Context.MODE_PRIVATE);
		int color = Color.BLACK;
		// A stored 0, which is fully transparent black, is returned as opaque black; other values
		// pass through unchanged.
		if (sp.getInt(kgSignColorName, Color.BLACK) == 0) {
			color = Color.BLACK;
		} else {
			color = sp.getInt(kgSignColorName, Color.BLACK);
		}
		return color;
	}

	/**
	 * 读取保存的画笔类型
	 * 
	 * @return 画笔类型
	 */

	@Override
	public int getPenType() {
		SharedPreferences sp = context.getSharedPreferences("pen_info",
				Context.MODE_PRIVATE);
		int type = 0;
		// A stored 0 and a missing key both give ballpen; any other stored value is returned as it
		// is.
		if (sp.getInt(kgSignTypeName, TYPE_BALLPEN) == 0) {
			type = TYPE_BALLPEN;
		} else {
			type = sp.getInt(kgSignTypeName, TYPE_BALLPEN);
		}
		return type;
	}



	/**
	 * 设置版权
	 *
	 * @param copyRight
	 */
	public void setCopyRight(Activity activity, String copyRight) {
		setAuthorization(activity, context, IAppOffice.copyRight, "2", "",
				"");

	}
}
