/*
 * Shows a cancelable, indeterminate "printing" progress dialog and hides it later. One static
 * reference holds the dialog shown most recently, so dismiss closes only that one.
 */
package com.obmevik.py;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Description : Dialog统一管理类
 */
public class DialogUtil {
    private static ProgressDialog progressDialog;

    public static void showLoadingDia(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在打印...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }


    public static void dismissLoadingDia() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
