package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.uitl.ResourceUtil;

/**
 * The dialog callers show is a separate inner Dialog built in the one-argument constructor and
 * returned by create; this object itself only holds t_content. With the themed constructor the
 * inner dialog is this object and t_content stays null until setView first adds a view.
 */
public class MyDialog extends Dialog {

    private Dialog      dialog       = this;
    LinearLayout      t_content    = null;

    public MyDialog(Activity context) {
        super(context);
        dialog = new Dialog(context, ResourceUtil.getStyleId(context,"Dialog"));
        t_content = new LinearLayout(context);
        t_content.setVerticalGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        t_content.setLayoutParams(lp);
        t_content.setGravity(Gravity.CENTER);
        dialog.setContentView(t_content);
    }

    public MyDialog(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The type argument is ignored; every call returns the same inner dialog.
     */
    public Dialog create(String type) {
        return dialog;
    }



    public MyDialog setView(View view,String type,ViewGroup.LayoutParams layoutParams) {
        if("CustomDialog".equals(type)){
            if(view != null){
                // Views are appended to t_content, so calling this several times stacks them, and
                // each call replaces t_content's layout params. Types other than "CustomDialog"
                // and null views are ignored.
                if (t_content == null) {
                    t_content = new LinearLayout(getContext());
                    t_content.setGravity(Gravity.CENTER);
                    dialog.setContentView(t_content);
                }
                ViewGroup v = t_content;
                v.setLayoutParams(layoutParams);
                v.addView(view);
            }
        }
        return this;
    }


    public interface OnDialogButtonClickListener {

        public static final int BUTTON_LEFT = 0;

        public static final int BUTTON_RIGHT = 1;

        public void onDialogButtonClick(Activity ctx, Dialog dialog, int buttonId);
    }
}
