/*
 * Base activity that acts as its own click listener: a click on the view whose resource id is
 * looked up by the name "back" runs the normal back navigation.
 */
package com.obmevik.sogalmeasure.base;

import android.app.Activity;
import android.view.View;

import com.obmevik.sogalmeasure.ResourceUtil;

public class MeasureBaseActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(this, "back")) {
            onBackPressed();
        }
    }
}
