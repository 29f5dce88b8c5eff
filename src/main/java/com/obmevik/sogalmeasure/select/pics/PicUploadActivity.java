/*
 * Shows one row for each image path passed in the intent, lets the user name each image, and
 * uploads every named image not yet uploaded when the upload view is clicked. Each upload first
 * writes the loaded bitmap to a local file keyed by a per-image id. It then saves a main measure
 * record and finally sends the file, all through NetWorkUtil. The list pics and the child rows of
 * picsRoot share indexes, and mHandler receives a row index so it can redraw that row's state.
 * uploadingPic tracks ids still in flight so the loading dialog closes once it drains, and the
 * screen finishes by itself when every image has reached state 1.
 */
package com.obmevik.sogalmeasure.select.pics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.luoxudong.app.threadpool.ThreadTaskObject;
import com.obmevik.sogalmeasure.ResourceUtil;
import com.obmevik.sogalmeasure.base.MeasureBaseActivity;
import com.obmevik.sogalmeasure.modals.MeasureMainInfo;
import com.obmevik.sogalmeasure.modals.Pic;
import com.obmevik.sogalmeasure.utils.DialogUtil;
import com.obmevik.sogalmeasure.utils.FileUtil;
import com.obmevik.sogalmeasure.utils.NetWorkUtil;
import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.obmevik.sogalmeasure.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class PicUploadActivity extends MeasureBaseActivity {

    /**
     * Holds one inflated row per image, in the same order as pics, so row i always belongs to
     * pics.get(i).
     */
    LinearLayout picsRoot;

    /**
     * stateUpload 1 marks an uploaded image and 2 a failed one; only 1 counts as done anywhere in
     * this class.
     */
    ArrayList<Pic> pics = new ArrayList<Pic>();

    /**
     * phoneIds of uploads that have started but not finished; it is read and changed only inside
     * the synchronized addTask, delTask and dismissDialog.
     */
    ArrayList<String> uploadingPic = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"activity_pics_upload"));
        // The caller must pass an ArrayList of file paths under the key "path"; each path becomes
        // one Pic and one row.
        ArrayList<String> paths = (ArrayList<String>) getIntent().getSerializableExtra("path");
        picsRoot = (LinearLayout) findViewById(ResourceUtil.getId(this,"pics"));
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        for (String path : paths) {
            Pic pic = new Pic();
            pic.path = path;
            // A random phoneId names the local copy of the image and is later sent as its thumbId,
            // so it must be unique per image.
            pic.phoneId = UUID.randomUUID().toString();
            this.pics.add(pic);
            View item = layoutInflater.inflate(ResourceUtil.getLayoutId(this,"item_pics_upload"), null);
            Glide.with(this).load(path)
                    .into((ImageView) item.findViewById(ResourceUtil.getId(this,"pic")));
            picsRoot.addView(item);
        }
        // Hides the spacer in the last row only, so spacers sit between rows but not after the
        // final one.
        picsRoot.getChildAt(paths.size() - 1)
        .findViewById(ResourceUtil.getId(this,"v_space")).setVisibility(View.GONE);
    }

    /**
     * Runs after each row finishes: it hides the loading dialog once no upload is in flight, and
     * leaves the screen when all images are uploaded. For example, with 3 images of which 2 have
     * state 1, the dialog may close but the screen stays; once the third reaches 1, onBackPressed
     * runs.
     */
    private synchronized void dismissDialog() {
        int uploadedNums = 0;
        for (Pic pic : pics) {
            if (pic.stateUpload == 1) {
                uploadedNums++;
            }
        }
        if (uploadingPic.isEmpty()) {
            DialogUtil.hideLoadingDlg();
        }
        if (pics.size() == uploadedNums) {
            onBackPressed();
        }
    }

    private synchronized void addTask(String key) {
        uploadingPic.add(key);
    }

    private synchronized void delTask(String key) {
        uploadingPic.remove(key);
    }

    /**
     * Created on the activity's main thread, so handleMessage runs there and may touch views;
     * msg.what is the index of the row whose upload just ended.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int tempPosition = msg.what;
            View view = picsRoot.getChildAt(tempPosition);
            // A finished upload locks the name field so the name can no longer be edited; any
            // other state shows the failure icon and leaves the field editable for a retry.
            if (pics.get(tempPosition).stateUpload == 1) {
                view.findViewById(ResourceUtil.getId(PicUploadActivity.this,"state"))
                        .setBackgroundResource(ResourceUtil.getDrawableId(PicUploadActivity.this,"upload_complete"));
                View v = view.findViewById(ResourceUtil.getId(PicUploadActivity.this,"et_pic_name"));
                v.setFocusable(false);
                v.setEnabled(false);
            } else {
                view.findViewById(ResourceUtil.getId(PicUploadActivity.this,"state"))
                        .setBackgroundResource(ResourceUtil.getDrawableId(PicUploadActivity.this,"upload_false"));
            }
            dismissDialog();
        }
    };

    /**
     * Returns RESULT_OK if at least one image was uploaded, otherwise finishes without setting a
     * result.
     */
    @Override
    public void onBackPressed() {
        for (Pic pic : pics) {
            if (pic.stateUpload == 1) {
                setResult(RESULT_OK);
                break;
            }
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == ResourceUtil.getId(this,"tv_upload")) {
            // The first pass picks rows that are not uploaded and have a non-blank name, so failed
            // rows are retried and unnamed rows are skipped.
            ArrayList<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < pics.size(); i++) {
                Pic pic = pics.get(i);
                String name = ((EditText)picsRoot.getChildAt(i).findViewById(ResourceUtil.getId(this,"et_pic_name"))).getText().toString().trim();
                if (pic.stateUpload != 1 && !"".equals(name)) {
                    positions.add(i);
                }
            }
            // With no eligible row nothing starts, and a toast asks for a name instead.
            if (positions.size() > 0) {
                DialogUtil.showLoadingDlg(this,getString(ResourceUtil.getStringId(this,"str_uploading")));
                for(int j = 0;j < positions.size();j++) {
                    final int tempI = positions.get(j);
                    final Pic pic = pics.get(tempI);
                    final String name = ((EditText)picsRoot.getChildAt(tempI).
                            findViewById(ResourceUtil.getId(this,"et_pic_name"))).getText().toString().trim();
                    // The id is registered before the asynchronous load, so dismissDialog cannot
                    // see an empty list while this upload is still pending.
                    addTask(pic.phoneId);
                    // Glide decodes the image to a Bitmap. On success the bitmap is written to the
                    // local folder inside a started ThreadTaskObject, and the outcome is posted
                    // back through mHandler so the next steps run on the main thread.
                    Glide.with(this).load(pic.path).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null) {
                                new ThreadTaskObject() {
                                    @Override
                                    public void run() {
                                        // Writes the bitmap under phoneId;
                                        // NetWorkUtil.uploadMeasurePhoto later finds the file
                                        // through the same id.
                                        final boolean isCopySucc = FileUtil.movePictureToFileFolder(resource,pic.phoneId);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isCopySucc) {
                                                    uploadPhotoFile(pic.phoneId,name,tempI);
                                                } else {
                                                    // A failed copy is reported like a failed upload:
                                                    // state 2, id released and row redrawn.
                                                    pic.stateUpload = 2;
                                                    delTask(pic.phoneId);
                                                    mHandler.sendEmptyMessage(tempI);
                                                }
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            pic.stateUpload = 2;
                            delTask(pic.phoneId);
                            mHandler.sendEmptyMessage(tempI);
                        }
                    });
                }
            } else {
                ToastUtil.show(this,"请先输入名字");
            }
        }
    }

    /**
     * Saves the main measure record first and sends the photo only if that succeeds; either
     * failure sets state 2. thumbId is the Pic's phoneId, measureName the trimmed row name and
     * position the row index.
     */
    private void uploadPhotoFile(String thumbId,String measureName,final int position) {

        MeasureMainInfo mi = new MeasureMainInfo();
        // Each attempt creates a new random measure id, so a retry sends its record with a fresh
        // id.
        mi.setMymeasureId(UUID.randomUUID().toString());
        mi.setMymeasureName(measureName);
        mi.setThumbId(thumbId);
        mi.setOpportunityId(PublicConfig.OPTY_ID);
        mi.setLastUpdateDate(new Date());
        mi.setCreatedBy(PublicConfig.USER_ID);

        NetWorkUtil.postMeasureMainData(mi, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The photo is sent only after the server accepted the record, and the file is
                // located through thumbId.
                NetWorkUtil.uploadMeasurePhoto(thumbId, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        pics.get(position).stateUpload = 1;
                        refresh();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        pics.get(position).stateUpload = 2;
                        refresh();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        pics.get(position).stateUpload = 2;
                        refresh();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pics.get(position).stateUpload = 2;
                Log.d(PublicConfig.LOG_TAG,Util.getGson().toJson(errorResponse));
                refresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pics.get(position).stateUpload = 2;
                refresh();
            }

            @Override
            public void onFinish() {

            }

            // Every outcome ends here: releasing the id lets dismissDialog hide the dialog once
            // all in-flight uploads are done, and the message redraws the row.
            private void refresh() {
                delTask(pics.get(position).phoneId);
                mHandler.sendEmptyMessage(position);
            }
        });
    }
}
