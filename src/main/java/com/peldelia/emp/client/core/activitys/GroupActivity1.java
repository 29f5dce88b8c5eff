/*
 * Tab group with no behaviour of its own; onCreate only runs the BaseGroupActivity setup.
 */
package com.peldelia.emp.client.core.activitys;

import android.os.Bundle;

/**
 * TabGroupSuport 对象
 *
 */
public class GroupActivity1 extends BaseGroupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
