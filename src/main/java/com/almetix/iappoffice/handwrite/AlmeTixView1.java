/*
 * Extends AlmeTixView so that pen width, color and type are read from the private "pen_info"
 * SharedPreferences under three key names that can be changed. init builds an AlmetixSignConfig
 * around the current key names, so setPenSettingInfoName has to rebuild it after renaming them.
 * resetPenSetting reads the stored values through that config and applies them with setPenInfo.
 * The getPenWidth, getPenColor and getPenType methods read the same preferences directly, and the
 * first two replace missing or out-of-range values with fallbacks.
 */
package com.almetix.iappoffice.handwrite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.almetix.kinggridsign.AlmeTixView;

/**
 * A AlmeTixView that reads its pen settings from the "pen_info" preferences, using key names that
 * setPenSettingInfoName can change.
 */
public class AlmeTixView1 extends AlmeTixView {
	private static final String TAG = "PDFHandwritingController";
	public static final int TYPE_BALLPEN = 0x00; // 画笔类型
	public static final int TYPE_BRUSHPEN = 0x01;
	public static final int TYPE_PENCIL = 0x02;
	public static final int TYPE_WATERPEN = 0x03;
	private Context context;
	private AlmetixSignConfig almetixSignConfig;

	private String kgSignSizeName = "penMaxSize";
	private String kgSignColorName = "penColor";
	private String kgSignTypeName = "penType";

	public AlmeTixView1(Context context) {
		super(context);
		init(context);
	}

	public AlmeTixView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * This is the only place that sets context and almetixSignConfig; both constructors and
	 * setPenSettingInfoName call it.
	 */
	private void init(Context context) {

		this.context = context;
		// The config takes the key names when it is built, so it keeps using the old names until
		// init runs again.
		almetixSignConfig = new AlmetixSignConfig(context, this,
				kgSignSizeName, kgSignColorName, kgSignTypeName,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	// 设置画笔属性
	public void setPenInfo(float penwidth, int pencolor, int pentype) {

		this.setPenColor(pencolor);
		this.setPenSize(penwidth);
		this.setPenType(pentype);

	}

	// 撤销
	public void doUndoHandwriteInfo() {
		this.undo();

	}

	// 能否保存
	public boolean canSave() {

		return !this.isEmpty();
	}

	// 重做
	public void doRedoHandwriteInfo() {
		this.redo();
	}

	// 显示设置画笔选项
	public void doSettingHandwriteInfo() {
		almetixSignConfig.showSettingWindow(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	// 设置xml存储 name
	public void setPenSettingInfoName(String pentypename, String pensizename,
			String pencolorname) {
		// The arguments come in type, size, color order, which is not the field order.
		kgSignTypeName = pentypename;
		kgSignSizeName = pensizename;
		kgSignColorName = pencolorname;
		// Reuses the context stored by the first init and replaces the previous config, so the new
		// key names take effect.
		init(context);
	}

	// 清空当前内容
	public void doClearHandwriteInfo() {
		this.clear();
	}

	// 设置画笔状态
	public void resetPenSetting() {

		float maxPenSize;
		int colorer;
		int penType;

		// Without a config, fixed defaults are applied instead of stored values.
		if (almetixSignConfig != null) {
			maxPenSize = almetixSignConfig
					.getPenMaxSizeFromXML(kgSignSizeName);
			colorer = almetixSignConfig.getPenColorFromXML(kgSignColorName);
			penType = almetixSignConfig.getPenTypeFromXML(kgSignTypeName);
		} else {
			maxPenSize = 31.949999F;
			colorer = 0xFF000000;
			penType = TYPE_BALLPEN;
		}

		// setPenInfo applies color first, then size, then type.
		setPenInfo(maxPenSize, colorer, penType);

	}

	protected float getPenWidth() {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"pen_info", Context.MODE_PRIVATE);
		// An absent key yields 10, and any stored value below 2 is also replaced by 10, so 1.5
		// becomes 10 while 2.0 is kept.
		float sizenum = sharedPreferences.getFloat(kgSignSizeName, 10);

		if (sizenum < 2) {
			sizenum = 10;

		}

		return sizenum;
	}

	@Override
	public int getPenColor() {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"pen_info", Context.MODE_PRIVATE);

		// A stored 0 is treated like an absent key and mapped to 0xFF000000.
		int colornum = sharedPreferences.getInt(kgSignColorName, 0xFF000000);
		if (colornum == 0)
			colornum = 0xFF000000;
		return colornum;
	}

	@Override
	public int getPenType() {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"pen_info", Context.MODE_PRIVATE);

		int typenum = sharedPreferences.getInt(kgSignTypeName, 0);
		if (typenum == 0)
			typenum = 0;

		return typenum;
	}

	public void setCopyRight(Activity mActivity, String copyRight) {
		// Passes this view's own context as the second argument and "1" as the fourth.
		// CustomHandwrite passes "2" there.
		this.setAuthorization(mActivity, this.context,
				copyRight, "1", "", "");
	}


}
