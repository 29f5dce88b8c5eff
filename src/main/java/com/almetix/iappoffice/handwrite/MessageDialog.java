/*
 * Shows an undecorated information dialog from the dialoginfo layout. Outside touches do not close
 * it; only dismiss does.
 */
package com.almetix.iappoffice.handwrite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.meltadex.SalesForcesPhone.R;

/**
 * 签章操作弹出底部信息框
 */
public class MessageDialog {

	private AlertDialog mDialog;
	private Context mContext;

	public MessageDialog(Context context) {
		mContext = context;
	}

	@SuppressLint("NewApi")
	public void showDialog() {
		AlertDialog.Builder dialog;
		try {
			dialog = new AlertDialog.Builder(mContext, R.style.processDialog);
		} catch (NoSuchMethodError e) {
			// 旧版本没有带主题的构造方法
			dialog = new AlertDialog.Builder(mContext);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialoginfo,
				null);
		mDialog = dialog.create();
		mDialog.setView(view, 0, 0, 0, 0);
		// Below API M no runtime grant is checked. From M on, the overlay type is used only when
		// the user has granted overlay drawing; otherwise the dialog keeps its default window
		// type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext)) {
			mDialog.getWindow().setType(AlmetixSignConfig.overlayWindowType());
		}
		mDialog.show();
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
