/*
 * Binds image path strings to grid cells, treating the item "camera" as a tile that launches the
 * camera instead of showing a photo. Tapping the camera tile writes the capture to a fresh file
 * under the cache folder, which the caller reads back through getTempFile. Unless type is 1,
 * tapping a photo toggles it in mSelectedImage up to size entries and reports the new count to the
 * CountListener. Each call to convert resets the cell's icon and tint and then re-applies the
 * selected look, so reused cells match the shared selection list.
 */
package com.obmevik.sogalmeasure.select.pics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obmevik.sogalmeasure.ResourceUtil;
import com.obmevik.sogalmeasure.utils.PublicConfig;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class GridViewAdapter extends CommonAdapter<String> {
    private Bitmap preset;
    private DisplayMetrics dm;
    /**
     * Selected paths in the order they were tapped; the public field and getmSelectedImage expose
     * this same list, so callers see and change the adapter's own state.
     */
    public List<String> mSelectedImage;
    private CountListener mCountListener;
    /**
     * When 1, cells are browse-only: the selection mark is hidden and photo taps are ignored.
     */
    private int type;
    /**
     * Replaced on every camera tap, so it only points at the most recent capture target.
     */
    private File tempFile;
    /**
     * Upper bound on selected images, checked only when adding.
     */
    private int size;
    private String path;

    public GridViewAdapter(Activity context, List<String> datas, int layoutId, int type, int size, String path) {
        super(context, datas, layoutId);
        mSelectedImage = new LinkedList<String>();
        dm = new DisplayMetrics();
        preset = BitmapFactory.decodeResource(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "pic_no"));
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.type = type;
        this.size = size;
        this.path = path;
    }

    public File getTempFile() {
        return tempFile;
    }

    /**
     * Swaps the backing list but keeps mSelectedImage, so selections survive for paths still
     * present.
     */
    public void setDate(List<String> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final String item) {
        final ImageView mImageView = helper.getView(ResourceUtil.getId(mContext, "pic_item_image"));
        final ImageView mSelect = helper.getView(ResourceUtil.getId(mContext, "pic_item_select"));
        if (item.equals("camera")) {
            helper.getView(ResourceUtil.getId(mContext, "pic_camera")).setVisibility(View.VISIBLE);
        } else {
            helper.getView(ResourceUtil.getId(mContext, "pic_camera")).setVisibility(View.GONE);
            Glide.with(mContext).load(item).into(mImageView);

        }
        if (type == 1 || item.equals("camera")) {
            helper.getView(ResourceUtil.getId(mContext, "pic_item_select")).setVisibility(View.GONE);
        } else {
            helper.getView(ResourceUtil.getId(mContext, "pic_item_select")).setVisibility(View.VISIBLE);
            // Reset to unselected because a reused cell may still show another item's selected
            // icon.
            helper.setImageResource(ResourceUtil.getId(mContext, "pic_item_select"), ResourceUtil.getDrawableId(mContext, "pic_unselected"));
        }
        mImageView.setColorFilter(null);
        //设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.equals("camera")) {
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // A random UUID name gives each capture its own file; the result arrives at
                    // the Activity with request code 1.
                    tempFile = new File(PublicConfig.CACHE_FOLDER, UUID.randomUUID().toString() + ".jpg");
                    Uri imageUri = Uri.fromFile(tempFile);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            imageUri);
                    ((Activity) mContext).startActivityForResult(openCameraIntent,
                            1);
                } else {
                    if (type == 1) {
                        return;
                    }
                    // 已经选择过该图片
                    if (mSelectedImage.contains(item)) {
                        mSelectedImage.remove(item);
                        if (mCountListener != null) {
                            mCountListener.count(mSelectedImage.size());
                        }
                        mSelect.setImageResource(ResourceUtil.getDrawableId(mContext, "pic_unselected"));
                        mImageView.setColorFilter(null);
                    } else {
                        // With size 9 and nine already chosen, a tenth tap only shows the toast
                        // and leaves the list and count unchanged.
                        if (mSelectedImage.size() >= size) {
                            Toast.makeText(mContext, "最多可以上传9张图片", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        mSelectedImage.add(item);
                        if (mCountListener != null) {
                            mCountListener.count(mSelectedImage.size());
                        }
                        mSelect.setImageResource(ResourceUtil.getDrawableId(mContext, "pic_selected"));
                        mImageView.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
            }

        });

        // 已经选择过的图片，显示出选择过的效果
        if (type != 1) {
            if (mSelectedImage.contains(item)) {
                mSelect.setImageResource(ResourceUtil.getDrawableId(mContext, "pic_selected"));
                mImageView.setColorFilter(Color.parseColor("#77000000"));
            }
        }

    }

    /**
     * 返回已经选择的图片
     */
    public List<String> getmSelectedImage() {
        return mSelectedImage;
    }

    /**
     * Clears the list without calling the count listener or refreshing cells, so tints remain
     * until cells are rebound.
     */
    public void clearSelectedImage() {
        mSelectedImage.clear();
    }

    public void setCountListener(CountListener listener) {
        mCountListener = listener;
    }

    /**
     * Receives the selection size after each add or remove.
     */
    public interface CountListener {
        void count(int count);
    }
}
