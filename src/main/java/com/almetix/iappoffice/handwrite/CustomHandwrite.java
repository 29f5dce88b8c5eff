/*
 * Shows a handwriting dialog and saves the drawn signature as a PNG under imgfoldpath. The
 * dialog's style, layout, views and button ids are all looked up by name at runtime. showHandwrite
 * inflates the layout, wires the six buttons to onBtnClickListener and loads pen type, size and
 * color from "pen_info" through an AlmetixSignConfig. The listener relies on almeTixView and
 * ksConfig, so it only works after showHandwrite. Saving exports the canvas, trims it with
 * cutImage, writes it with saveToPng (which then broadcasts the file path) and closes everything
 * through dismiss.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.iappoffice.constant;
import com.almetix.kinggridsign.AlmeTixView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Pops up a handwriting dialog over a AlmeTixView and saves the trimmed strokes as an image under
 * imgfoldpath. The activity constructor must be used before showHandwrite, because
 * setAuthorization and AlmetixSignConfig both receive mActivity.
 */
public class CustomHandwrite implements constant {

	private String register;
	private String imgfoldpath;
	// 点击按钮事件
	public View.OnClickListener onBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click resolves the button ids by name from mContext's package and compares them
			// with the clicked view's id. The first match wins.
			if (v.getId() == mContext.getResources().getIdentifier("btn_pen", "id",
					mContext.getPackageName()))
				ksConfig.showSettingWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			else if (v.getId() == mContext.getResources().getIdentifier("btn_save", "id",
					mContext.getPackageName())) {
				Bitmap bitmapToSave = almeTixView.exportToBitmap(true, Bitmap.CompressFormat.JPEG, false);
				// The name ends in ".png" and saveToPng writes PNG, even though the export above
				// asks for JPEG.
				String currimgname = "tmpimg" + System.currentTimeMillis() + ".png";
				// A null export shows a toast and leaves the dialog open, so the user can keep
				// writing.
				if (bitmapToSave != null) {

					bitmapToSave = cutImage(bitmapToSave);
					saveToPng(bitmapToSave, currimgname);
					
					// Runs even when saveToPng could not open the file, so a failed save still
					// closes the dialog.
					dismiss();
				} else {
					Toast.makeText(mContext, "签批内容为空", Toast.LENGTH_SHORT).show();
				}
			} else if (v.getId() == mContext.getResources().getIdentifier("btn_clear",
					"id", mContext.getPackageName()))
				almeTixView.clear();
			else if (v.getId() == mContext.getResources().getIdentifier("btn_close",
					"id",mContext.getPackageName()))
				dismiss();
			else if (v.getId() == mContext.getResources().getIdentifier("btn_redo",
					"id", mContext.getPackageName()))
				almeTixView.redo();
			else if (v.getId() == mContext.getResources().getIdentifier("btn_undo",
					"id", mContext.getPackageName()))
				almeTixView.undo();
		}

	};
	private Button penButton;// 笔的设置按钮
	private Button okButton;// ok按钮
	private Button clearButton;// 清空按钮
	private Button closeButton;// 取消按钮
	private Button redoButton;// 重做按钮
	private Button undoButton;// 撤销按钮
	private TextView registerCompany;
	private AlertDialog mDialog;// 对话框实例
	private AlertDialog mSettingDialog;
	private SharedPreferences sharedPreferences; // 画笔信息的本地存储
	private SharedPreferences.Editor editor;
	private AlmeTixView almeTixView;
	private Activity mActivity;
	private Context mContext;
	private AlmetixSignConfig ksConfig = null;
	private int handwriteType = 0;

	public CustomHandwrite(Activity activity, Context context,String imgfoldpath,String register) {
		mActivity = activity;
		mContext = context;

		this.imgfoldpath = imgfoldpath;

		this.register = register;

	}

	public CustomHandwrite(Context context, String imgfoldpath, String register) {

		mContext = context;

		this.imgfoldpath = imgfoldpath;

		this.register = register;

	}

	@SuppressLint("NewApi")
	public void showHandwrite() {
		final String packageName = mContext.getPackageName();
		Log.v("zxg", "1、mContext = " + mContext);
		AlertDialog.Builder builder = null;
		try {
			// Uses the "processDialog" style resolved by name. Where the two-argument Builder
			// constructor does not exist, the catch falls back to the default theme.
			builder = new AlertDialog.Builder(
					mContext,
					mContext.getResources().getIdentifier("processDialog", "style",
							packageName));
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		}
		String mModel = Build.MODEL.toUpperCase(Locale.ENGLISH);
		int mEnd = 4;
		if(mModel.length()<mEnd)
			mEnd = mModel.length();
		Log.d("Kevin", "mModel : "+mModel);
		// Reset to 0 here, so the switch below always takes case 0.
		handwriteType = 0;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View convertView = inflater
				.inflate(
						mContext.getResources().getIdentifier("handwrite",
								"layout", packageName), null);
		almeTixView = (AlmeTixView) convertView
				.findViewById(mContext.getResources().getIdentifier("writing_canvas", "id",
						packageName));
		Log.v("zxg", "mContext = " + mContext);
		almeTixView.setAuthorization(mActivity, mActivity, IAppOffice.copyRight,
				"2", "", "");
		// The same "pen_info" store that AlmeTixView1 reads.
		sharedPreferences = mContext.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		penButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_pen", "id",
				packageName));
		penButton.setOnClickListener(onBtnClickListener);
		okButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_save", "id",
				packageName));
		okButton.setOnClickListener(onBtnClickListener);
		clearButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_clear",
				"id", packageName));
		clearButton.setOnClickListener(onBtnClickListener);
		closeButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_close", "id",
				packageName));
		closeButton.setOnClickListener(onBtnClickListener);
		redoButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_redo", "id",
				packageName));
		redoButton.setOnClickListener(onBtnClickListener);
		undoButton = (Button) convertView.findViewById(mContext.getResources().getIdentifier("btn_undo", "id",
				packageName));
		undoButton.setOnClickListener(onBtnClickListener);
		
		registerCompany = (TextView)convertView.findViewById(mContext.getResources().getIdentifier("register_company", "id",
				packageName));
		registerCompany.setText(register);
		
		// Key names are fixed here, unlike AlmeTixView1, where they can be changed.
		ksConfig = new AlmetixSignConfig(mActivity,mContext, almeTixView,
				"penMaxSize", "penColor", "penType",
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		float penMaxSize = ksConfig.getPenMaxSizeFromXML("penMaxSize");
		// Applies the stored type, size and color to the canvas before the dialog is shown.
		switch (handwriteType) {
		case 0:
			almeTixView.setPenType(ksConfig.getPenTypeFromXML("penType"));
			almeTixView.setPenSize(penMaxSize);
			almeTixView.setPenColor(ksConfig.getPenColorFromXML("penColor"));
			break;
		default:
			break;
		}

		mDialog = builder.create();
		mDialog.setView(convertView, 0, 0, 0, 0);
		// 以系统提示窗口类型显示Dialog
		if (!(mContext instanceof Activity)) {
			// A context that is not an Activity cannot host an ordinary dialog window, so the
			// overlay window type from AlmetixSignConfig is used.
			mDialog.getWindow().setType(AlmetixSignConfig.overlayWindowType());
		}

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = mDialog.getWindow().getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);

		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// For a 1080x1920 display this requests 972 by 1152 pixels, at 95% opacity.
		lp.width = (int) (dm.widthPixels * 0.9);
		lp.height = (int) (dm.heightPixels * 0.6);
		lp.alpha = 0.95f;

		mDialog.getWindow().setAttributes(lp);
		mDialog.show();

		// After show, the width is set again with integer math (9*1080/10 = 972) and the height
		// becomes WRAP_CONTENT, replacing the 60% height set above.
		mDialog.getWindow().setLayout(9 * dm.widthPixels / 10, WindowManager.LayoutParams.WRAP_CONTENT);
		// 防止点击对话框外部时关闭Dialog
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Both fields are null-checked, so this can be called before showHandwrite and more than once.
	 */
	public void dismiss() {
		if (ksConfig != null)
			ksConfig.dismiss();
		if (mDialog != null)
			mDialog.dismiss();
	}

	/**
	 * Scans inward from the left, top, right and bottom edges, one full column or row at a time. A
	 * line counts as blank while every pixel in it is exactly 0, so only fully transparent black
	 * is blank. Each bound records the last blank line passed before the first inked one. For
	 * example, with ink in columns 10 to 89 of a 100-wide bitmap, x1 is 9 and x2 is 90, and the
	 * crop starts at column 9 with width 81. When ink touches an edge, that bound stays at its
	 * start value.
	 */
	public static Bitmap cutImage(Bitmap bmp) {
		
		int x1 = 0, y1 = 0, x2 = bmp.getWidth() - 1, y2 = bmp.getHeight() - 1, firstpixel = 0;

		// 从左、上、右、下四个方向扫描空白行列，确定裁剪边界
		for (int i = 0; i < bmp.getWidth(); i++) {
			firstpixel = 0;
			for (int j = 0; j < bmp.getHeight(); j++)
			{
				if (bmp.getPixel(i, j) != 0) {
					firstpixel = bmp.getPixel(i, j);
					break;
				}
			}
			if (firstpixel != 0) {
				break;
			}
			x1 = i;
		}
		for (int i = 0; i < bmp.getHeight(); i++) {
			firstpixel = 0;
			for (int j = 0; j < bmp.getWidth(); j++)
			{
				if (bmp.getPixel(j, i) != 0) {

					firstpixel = bmp.getPixel(j, i);
					break;
				}
			}
			if (firstpixel != 0) {
				break;
			}
			y1 = i;
		}
		for (int i = bmp.getWidth() - 1; i >= 0; i--) {
			firstpixel = 0;
			for (int j = 0; j < bmp.getHeight(); j++)
			{
				if (bmp.getPixel(i, j) != 0) {
					firstpixel = bmp.getPixel(i, j);
					break;
				}
			}
			if (firstpixel != 0) {
				break;
			}
			x2 = i;
		}
		for (int i = bmp.getHeight() - 1; i >= 0; i--) {
			firstpixel = 0;
			for (int j = 0; j < bmp.getWidth(); j++)
			{

				if (bmp.getPixel(j, i) != 0) {
					firstpixel = bmp.getPixel(j, i);
					break;
				}
			}
			if (firstpixel != 0) {
				break;
			}
			y2 = i;
		}

		// Returns a new bitmap cut from the source region that the four bounds describe.
		bmp = Bitmap.createBitmap(bmp, x1, y1, x2 - x1, y2 - y1);

		return bmp;

	}

	/**
	 * Writes PNG at quality 100. PNG ignores the quality value.
	 */
	private void saveToPng(Bitmap bm, String imgname) {
		// The file is created inside imgfoldpath, which must already exist.
		File f2 = new File(imgfoldpath, imgname);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f2);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// If the file cannot be opened, nothing is written and no broadcast is sent.
			return;
		}
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbb=====" + imgfoldpath);
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbb=====" + bm);
		Log.d("bb", "bbbbbbbbbbbbbbbbbbbbbbbooooo=====" + out);

		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			// The stream is flushed and closed before the broadcast, so receivers find the
			// complete file. If closing throws, the broadcast is skipped.
			out.flush();
			out.close();
			// 发送广播通知图片刷新
			Intent saveimgFilter = new Intent();
			// The path is built by plain concatenation, so it names the written file only when
			// imgfoldpath ends with a separator.
			saveimgFilter.putExtra("imgpath", imgfoldpath + imgname);
			saveimgFilter.setAction("com.almetix.imgpath");
			// The broadcast has the action "com.almetix.imgpath" and carries the path in the
			// "imgpath" extra.
			mContext.sendBroadcast(saveimgFilter);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
