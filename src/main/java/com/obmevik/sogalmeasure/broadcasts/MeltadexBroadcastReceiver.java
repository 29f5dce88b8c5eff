/*
 * Receives broadcasts that carry a method name plus progress counts. When the last step of a
 * delete or save batch reports in, it hides the shared loading dialog and shows a long toast.
 */
package com.obmevik.sogalmeasure.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obmevik.sogalmeasure.utils.DialogUtil;

public class MeltadexBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String methodName = intent.getStringExtra("methodName");

        if("delMainData".equals(methodName)) {
            // Missing counts default to 1 each, so a broadcast without them counts as the final
            // step; for example totalCnt=3 with curCnt=2 does nothing, and curCnt=3 closes the
            // dialog.
            int totalCnt = intent.getIntExtra("totalCnt", 1);
            int curCnt = intent.getIntExtra("curCnt", 1);
            if(totalCnt == curCnt) {
                DialogUtil.hideLoadingDlg();
                DialogUtil.showToastLong(context, "数据已删除！");
            }
        } else if("saveDetailData".equals(methodName)){
            int totalCnt = intent.getIntExtra("totalCnt", 1);
            int curCnt = intent.getIntExtra("curCnt", 1);
            if(totalCnt == curCnt) {
                DialogUtil.hideLoadingDlg();
                DialogUtil.showToastLong(context, "保存成功！");
            }
        }

    }
}
