/*
 * Builds a dialog from code. The Builder holds a context and an optional message. create()
 * assembles a window with no title and a horizontal row holding an indeterminate spinner and the
 * message text.
 */
package com.obmevik.sogalmeasure;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * loading动画dialog：转圈进度条加一行提示文字。It is not cancelable, so the back key leaves it
 * open; DialogUtil.hideLoadingDlg closes it and clears PublicConfig.IS_LOADING.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The content is built in code, so no layout resource is needed.
         */
        public LoadingDialog create() {
            // Each create() call makes a new dialog from the builder's current values.
            LoadingDialog dialog = new LoadingDialog(context);
            // Must come before the content view is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // 16 dp converted to pixels, e.g. 32 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    context.getResources().getDisplayMetrics());
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar);

            TextView tvMessage = new TextView(context);
            // Only left padding is set, to space the text from the spinner.
            tvMessage.setPadding(padding, 0, 0, 0);
            // Without a message the text view stays empty but keeps its place in the row.
            if (message != null) {
                tvMessage.setText(message);
            }
            layout.addView(tvMessage);

            dialog.setContentView(layout);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
