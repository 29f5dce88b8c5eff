/*
 * Shows a modal Android dialog whose content is built from a JSON view description held in the
 * "view" property. Each show re-reads the view and the two cancel flags from the properties, turns
 * the JSON into a native widget through the activity, and wraps it in a dialog built by MyDialog.
 * Opening and closing are reported as events named after the model id plus "customDialogShowed" or
 * "customDialogClosed", and close() hides the soft keyboard before dismissing.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.uitl.Tools;

public class NativeDialog extends BaseWidgetModel {

	private static final long serialVersionUID = -2805676131094928196L;
	private String viewModel;

	/**
	 * Holds the dialog from the latest show(); close() hides the keyboard for and dismisses this
	 * instance.
	 */
	private Dialog dialog = null;
	/**
	 * By default an outside touch does not cancel the dialog while the back key does, until the
	 * properties say otherwise.
	 */
	private boolean canceledOnTouchOutside = false;
	private boolean canceledOnBackkeyPress = true;
	private String dialogType;

	public NativeDialog(BaseActivity context) {
		super(context);
		this.setType("emp-dialog");
		this.setView(getFinalProperty("view"));
	}

	@Override
	public void render() {
		super.render();
		setView(getFinalProperty("view"));
	}

	public void show() {
		dialogBase();
	}

	public String getValue() {
		return null;
	}

	public void setValue(String str) {
	}

	public void setView(String str) {
		this.viewModel = str;
	}

	/**
	 * Parses viewModel as JSON, lets the activity build the matching UI model, stretches it to
	 * fill its parent and renders it before taking its native view; malformed JSON is only
	 * printed, and the method then returns null.
	 */
	private View createView() {
		View view = null;
		try {
			JSONObject json = JSONObject.parseObject(viewModel);
			INativeUIModel info = context.createUIModel(json);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			info.setLayoutParams(layoutParams);
			info.render();

			view = info.getNativeWidget();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public void close() {
		try {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is closed through the focused view's window token; if nothing has focus
			// or the lookup fails, the exception is swallowed and the finally block still
			// dismisses the dialog.
			imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception ex) {

		} finally {
			dialog.dismiss();
		}
	}

	public void dialogBase() {
		MyDialog myDialog = new MyDialog(context);
		// Re-reading these properties on every show lets changes made after construction take
		// effect on the next opening.
		setView(getFinalProperty("view"));
		setCanceledOnTouchOutside(getFinalProperty("canceledOnTouchOutside"));
		setCanceledOnBackkeyPress(getFinalProperty("canceledOnBackkeyPress"));

		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = createView();
		if (canceledOnTouchOutside) {
		}
		// Only the "CustomDialog" type gets the parsed view with wrap-content frame params; other
		// types are built by MyDialog.create from the type alone.
		if ("CustomDialog".equals(dialogType)) {
			myDialog.setView(view, "CustomDialog", params);
		}
		dialog = myDialog.create(dialogType);
		// Fires on any dismissal, whether from close(), the back key or an outside touch.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				EventManager.callBack(context, getModelId()
						+ "customDialogClosed", "");
			}
		});

		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 返回键不可关闭时拦截
				if (keyCode == KeyEvent.KEYCODE_BACK && !canceledOnBackkeyPress) {
					// Returning true consumes the back key so the dialog stays open; false leaves
					// the default handling, which cancels it.
					return true;
				}
				return false;
			}
		});
		// The shown event goes out before dialog.show() is called.
		EventManager.callBack(context, getModelId() + "customDialogShowed", "");
		dialog.show();
	}

	public void setCanceledOnTouchOutside(String str) {
		// A null value keeps the current setting; any text other than "true", in any letter case,
		// turns it off.
		if (str != null) {
			this.canceledOnTouchOutside = Boolean.parseBoolean(str);
		}
	}

	public void setDialogType(String str) {
		this.dialogType = str;
	}

	public void setCanceledOnBackkeyPress(String str) {
		// Values that Tools.isStrEmpty judges empty keep the current setting, which starts as
		// true.
		if (!Tools.isStrEmpty(str)) {
			this.canceledOnBackkeyPress = Boolean.parseBoolean(str);
		}

	}
}
