package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.Intent;

/** 
 * 功能: 无历史记录的Activity跳转 <br>
 */
public class ActNoHistory {

    /**
     * 功能: 跳转至特定Activity, 历史消除. <br>
     * @param destination
     * @param activityName
     */
    public static void go(Context destination, String activityName) {
    	// An empty name means nothing is started; the String overload of getIntent would return
    	// null here.
    	if(Tools.isStrEmpty(activityName)){
    		return;
    	}
        Intent intent = getIntent(destination, activityName);
        destination.startActivity(intent);
    }


    /**
     * 功能: 跳转至特定Activity, 历史消除. <br>
     * @param destination
     * @param nextCls
     */
    public static void go(Context destination, Class<?> nextCls) {
        Intent intent = getIntent(destination, nextCls);
        destination.startActivity(intent);
    }

    /**
     * 功能: 生成无历史Intent. <br>
     * @param destination
     * @param activityName
     * @return
     */
    public static Intent getIntent(Context destination, String activityName) {
    	Intent i;
    	// Returns null for a null or empty name, so callers must check before starting it.
    	if(Tools.isStrEmpty(activityName)){
    		i = null;
    	}else{
    		i = new Intent(Intent.ACTION_VIEW);
    		i.setClassName(destination, activityName);
    		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
    		// target, so going back skips them.
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	return i;
    }

    /**
     * 功能: 生成无历史Intent. <br>
     * @param destination
     * @param nextCls
     * @return
     */
    public static Intent getIntent(Context destination, Class<?> nextCls) {
        // Unlike the String overload, this intent carries no ACTION_VIEW action.
        Intent intent = new Intent(destination, nextCls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
