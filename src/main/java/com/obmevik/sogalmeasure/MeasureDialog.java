/*
 * Builds confirmation and name-entry dialogs from one inflated layout whose views are all looked
 * up by resource name through ResourceUtil. Callers chain the Builder setters for button texts,
 * listeners and an optional content view, then call create with a type. Type 4 shows the input
 * section and raises the soft keyboard. Types 1, 2, 3 and 5 show the confirm section with a
 * matching icon and tip. The Builder's listeners receive the built dialog, and for type 4 the
 * confirm click first copies the typed text into the dialog's measureName so the listener can read
 * it back with getMeasureName.
 */
package com.obmevik.sogalmeasure;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MeasureDialog extends Dialog {

    private int dialogType;

    /**
     * Filled only by the confirm click of a type 4 dialog, just before the positive listener runs,
     * so it is null until then and for other types unless set by hand.
     */
    private String measureName;

    public String getMeasureName() {
        return measureName;
    }

    public void setMeasureName(String measureName) {
        this.measureName = measureName;
    }

    public MeasureDialog(Context context) {
        super(context);
    }

    public MeasureDialog(Context context, int dialogType) {
        super(context);
        this.dialogType = dialogType;
    }

    /**
     * The back key is consumed here and not passed to the base Dialog handling, so it does not
     * cancel the dialog the way a plain Dialog would; closing goes through the dialog's buttons.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    public static class Builder {
        /**
         * The context resolves string resources in the int setters, looks up layout and view ids,
         * and gets the inflater and input method services in create and in the keyboard runnable.
         */
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Each listener is called with the built dialog and DialogInterface.BUTTON_POSITIVE or
         * BUTTON_NEGATIVE as the which argument.
         */
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Every call inflates a fresh layout and builds a new dialog from the Builder's current
         * fields, so one Builder can produce several dialogs.
         */
        public MeasureDialog create(final int dlgType) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Declared final so the show listener and the button click handlers created below can
            // capture it.
            final MeasureDialog dialog = new MeasureDialog(context);
            // Android requires window features to be requested before any content is added, so
            // this must stay ahead of addContentView and setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(ResourceUtil.getLayoutId(
                    context, "confirm_dlg"), null);
            LinearLayout contentConfirm = (LinearLayout)
                    layout.findViewById(ResourceUtil.getId(context,
                            "dlg_confirm_content"));
            LinearLayout contentInput = (LinearLayout)
                    layout.findViewById(ResourceUtil.getId(context,
                            "dlg_input_content"));
            // Looked up for every type, not just type 4, so the confirm_dlg layout must contain
            // etMname inside dlg_input_content in all cases.
            final EditText edMeasureName = (EditText)
                    contentInput.findViewById(ResourceUtil.getId(context, "etMname"));
            // Type 4 is the only name-entry type; every other value takes the confirm branch.
            if (dlgType == 4) {
                contentConfirm.setVisibility(View.GONE);
                contentInput.setVisibility(View.VISIBLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // onShow fires once the window is shown, and posting through the
                        // EditText's own handler runs the keyboard request on the UI thread after
                        // the delay.
                        edMeasureName.postDelayed(new showKeyBoardRunnable(edMeasureName),
                                300);// 主要给点时间给ui对话框打开
                    }
                });
            } else {
                contentConfirm.setVisibility(View.VISIBLE);
                contentInput.setVisibility(View.GONE);
                // Case 1 changes only the icon and keeps the layout's own tip text, while 2, 3 and
                // 5 replace both tip and icon; for example create(2) shows str_dlgExportTip with
                // export_measure, and any unlisted type keeps the layout defaults.
                switch (dlgType) {
                    case 1:
                        ((ImageView) contentConfirm.findViewById(ResourceUtil.getId(
                                context, "imgDlgTip")))
                                .setImageResource(ResourceUtil.getDrawableId(
                                        context, "del_measure"));
                        break;
                    case 2:
                        ((TextView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "tvDlgTip"))).setText(
                                context.getText(ResourceUtil.getStringId(context,
                                        "str_dlgExportTip")));
                        ((ImageView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "imgDlgTip")))
                                .setImageResource(ResourceUtil.getDrawableId(
                                        context, "export_measure"));
                        break;
                    case 3:
                        ((TextView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "tvDlgTip"))).setText(
                                context.getText(ResourceUtil.getStringId(context,
                                        "str_dlgSaveTip")));
                        ((ImageView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "imgDlgTip")))
                                .setImageResource(ResourceUtil.getDrawableId(
                                        context, "save_measure"));
                        break;
                    case 5:
                        ((TextView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "tvDlgTip"))).setText(
                                context.getText(ResourceUtil.getStringId(context,
                                        "str_dlgClearTip")));
                        ((ImageView) contentConfirm.findViewById(ResourceUtil
                                .getId(context, "imgDlgTip")))
                                .setImageResource(ResourceUtil.getDrawableId(
                                        context, "cancel_edit"));
                        break;
                    default:
                        break;
                }
                // A view given through setContentView takes the place of the icon and tip.
                if (contentView != null) {
                    // This is reached only in the confirm branch, so a content view set on the
                    // Builder has no effect on a type 4 dialog.
                    contentConfirm.removeAllViews();
                    contentConfirm.addView(contentView);
                }
            }

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // A null positive text hides the confirm button entirely, so a positive listener set
            // without text is never reachable.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(ResourceUtil.getId(context,
                        "btnDlgConfirm")))
                        .setText(positiveButtonText);
                // When the text is set but the listener is null, the button is shown with no click
                // handler attached here, so tapping it does nothing.
                if (positiveButtonClickListener != null) {
                    ((layout.findViewById(ResourceUtil.getId(context,
                            "btnDlgConfirm"))))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The name is captured at click time rather than on each
                                    // keystroke, so getMeasureName reflects exactly what was typed
                                    // when confirm was pressed.
                                    if (dlgType == 4) {
                                        dialog.setMeasureName(edMeasureName.getText().toString());
                                    }
                                    positiveButtonClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(
                        ResourceUtil.getId
                                (context, "btnDlgConfirm")).setVisibility(View.GONE);
            }
            ((Button) layout.findViewById(ResourceUtil.getId(context, "dlgClose")))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The close button always works: with a negative listener it delegates
                            // and the dialog stays open unless that listener dismisses it; without
                            // one it dismisses directly.
                            if (negativeButtonClickListener != null) {
                                negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(ResourceUtil.getId(context,
                        "btnDlgCancel")))
                        .setText(negativeButtonText);
                // Unlike the close button, the cancel button has no dismiss fallback, so with text
                // but no listener it does nothing when tapped.
                if (negativeButtonClickListener != null) {
                    ((layout.findViewById(ResourceUtil.getId(context,
                            "btnDlgCancel"))))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(ResourceUtil.getId(context, "btnDlgCancel")).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        //显示软键盘
        public class showKeyBoardRunnable implements Runnable {
            /**
             * Held as a View because showSoftInput accepts any view; the constructor still takes
             * an EditText.
             */
            private View edMeasureName;

            public showKeyBoardRunnable(EditText edMeasureName) {
                this.edMeasureName = edMeasureName;
            }

            /**
             * SHOW_IMPLICIT asks for the keyboard as a non-forced request, and the view must
             * already be attached and focusable for the request to take effect.
             */
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edMeasureName, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
