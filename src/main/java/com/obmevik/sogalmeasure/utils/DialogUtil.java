/*
 * Builds and shows the app's dialogs and toasts from static helpers. Both showDlg overloads build
 * a MeasureDialog with cancel and confirm buttons, look up the button labels by resource name,
 * size the window to wrap its content, apply a background drawable and block dismissal by outside
 * touch. The loading dialog is guarded by the shared PublicConfig.IS_LOADING flag: showLoadingDlg
 * sets it and stores the dialog in a static field, and hideLoadingDlg clears it and dismisses that
 * dialog. Toasts reuse one static Toast, so a new message replaces the text of the last one.
 */
package com.obmevik.sogalmeasure.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.obmevik.sogalmeasure.LoadingDialog;
import com.obmevik.sogalmeasure.MeasureDialog;
import com.obmevik.sogalmeasure.ResourceUtil;

public class DialogUtil {


	/**loading动画dialog**/
	public static LoadingDialog loadingDialog;

	/**
	 * Created on the first toast call with that call's context, then reused by every later call.
	 */
	private static Toast toast = null;

	/**
	 * The dialog body comes only from the type code passed to create.
	 */
	public static void showDlg(Context context, int type, final DialogInterface.OnClickListener cancelCallBack, final DialogInterface.OnClickListener positiveCallBack) {
		MeasureDialog.Builder dialogBuiler = new MeasureDialog.Builder(context);
		dialogBuiler.setNegativeButton(context.getString(ResourceUtil.getStringId(context,"action_cancel")), cancelCallBack).setPositiveButton(context.getString(ResourceUtil.getStringId(context, "str_confirm")), positiveCallBack);
		MeasureDialog dialog = dialogBuiler.create(type);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(context,"dlg_bkg_shape"));
		dialog.setCanceledOnTouchOutside(false);
		// The width and height changes take effect once the params are written back to the window.
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Same as the overload above, but with a caller-supplied content view.
	 */
	public static void showDlg(Context context, View view, int type, final DialogInterface.OnClickListener cancelCallBack, final DialogInterface.OnClickListener positiveCallBack) {
		MeasureDialog.Builder dialogBuiler = new MeasureDialog.Builder(context);
		dialogBuiler.setContentView(view).setNegativeButton(context.getString(ResourceUtil.getStringId(context,"action_cancel")), cancelCallBack).setPositiveButton(context.getString(ResourceUtil.getStringId(context, "str_confirm")), positiveCallBack);
		MeasureDialog dialog = dialogBuiler.create(type);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(context,"dlg_bkg_shape"));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 显示确认框
	 * 
	 * @param activity
	 *            需要确认dialog的当前的Activity
	 * @param title
	 *            确认对话中的标题
	 * @param msg
	 *            确认对话框中的内容
	 * @param confirmDialogInterface
	 *            实现确认对话框事件接口
	 */
	public static void showConfirmDialog(final Activity activity, String title, String msg, final ConfirmDialogInterface confirmDialogInterface) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg);
		// The title is set only when StringUtil.isNull reports it as present, so otherwise the
		// dialog shows just the message.
		if (!StringUtil.isNull(title)) {
			builder.setTitle(title);
		}
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener runs before dismiss, so it can still use the dialog.
				confirmDialogInterface.confirm(dialog, which);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmDialogInterface.cancel(dialog, which);
			}
		});
		builder.create().show();
	}

	public static void showLoadingDlg(Context context,String loadingMsg) {
		// Only one loading dialog is shown at a time: while IS_LOADING is true, later calls do
		// nothing until hideLoadingDlg clears the flag.
		if(!PublicConfig.IS_LOADING) {
			PublicConfig.IS_LOADING = true;
			LoadingDialog.Builder dialogBuilder = new LoadingDialog.Builder(context);
			loadingDialog = dialogBuilder.setMessage(loadingMsg).create();
			Window dialogWindow = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawableResource(ResourceUtil.getDrawableId(context,"dlg_bkg_shape"));
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	public static void hideLoadingDlg() {
		// The flag is cleared even when no dialog exists, so the next showLoadingDlg call builds a
		// new one.
		PublicConfig.IS_LOADING = false;
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public static void showToastShort(final Context context, final Object msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(final Context context, final Object msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * 展示时间，显示的时间是当前最新一次请求的
	 *
	 * @param context 上下文
	 * @param msg     显示的内容，可是是字符串，也可是资源ID
	 */
	public static void showToast(final Context context, final Object msg, final int duration) {
		// A null message shows nothing.
		if (msg != null) {
			if (toast == null) {
				if (msg instanceof String) {
					toast = Toast.makeText(context, msg.toString(), duration);
				} else {
					// A non-String message is turned to text and parsed as an int resource id, for
					// example an Integer string id; text that does not parse throws
					// NumberFormatException.
					toast = Toast.makeText(context, Integer.parseInt(msg.toString()), duration);
				}
			} else {
				// On reuse, calling with "A" and then quickly with "B" changes the same toast to
				// show B in place of A.
				if (msg instanceof String) {
					toast.setText(msg.toString());
				} else {
					toast.setText(Integer.parseInt(msg.toString()));
				}
				toast.setDuration(duration);
			}
			toast.show();
		}
	}
}
