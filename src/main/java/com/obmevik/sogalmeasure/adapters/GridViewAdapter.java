/*
 * Adapts a list of MeasureMainInfo items to a grid, inflating each cell from the list_item layout
 * and sizing it to half the screen width and a third of the screen height. Each cell shows the
 * name, the last update date as yyyy-MM-dd, a check mark that appears only while
 * PublicConfig.EDIT_MODE is on, and a thumbnail loaded with Glide. The thumbnail comes from a temp
 * image named after the measure id when one exists, otherwise from the photo path for the item's
 * thumb id. addRes swaps in the data and refreshes the grid, and getSelItems collects the items
 * whose checked flag is set.
 */
package com.obmevik.sogalmeasure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmevik.sogalmeasure.ResourceUtil;
import com.obmevik.sogalmeasure.modals.MeasureMainInfo;
import com.obmevik.sogalmeasure.utils.FileUtil;
import com.obmevik.sogalmeasure.utils.PublicConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Null until addRes receives a non-null list; getCount reports 0 in that state, but getItem
     * and getSelItems assume addRes has already been called.
     */
    private List<MeasureMainInfo> _list;
    private LayoutInflater inflater;

    private Context _context;

    public GridViewAdapter(Context mContext) {
        this._context = mContext;
        inflater = LayoutInflater.from(_context);// 获取LayoutInflater对象
    }

    /**
     * A single reused list: each getSelItems call clears and refills it, so a list returned
     * earlier changes on the next call.
     */
    private List<MeasureMainInfo> _lstCheck = new ArrayList<MeasureMainInfo>();

    public List<MeasureMainInfo> getSelItems() {
        _lstCheck.clear();
        for (MeasureMainInfo mimi : _list) {
            if (mimi.getIsChecked()) {
                _lstCheck.add(mimi);
            }
        }
        return _lstCheck;
    }

    /**
     * A null argument is ignored and keeps the current list; the given list is stored by
     * reference, so later edits by the caller show up on the next refresh.
     */
    public void addRes(List<MeasureMainInfo> data) {
        if (data != null) {
            _list = data;
            notifyDataSetChanged();
        }
    }

    public List<MeasureMainInfo> getRes() {
        return _list;
    }

    @Override
    public int getCount() {
        return _list != null ? _list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeasureViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the root layout params from the
            // grid, which is why getLayoutParams below is not null.
            convertView = inflater.inflate(ResourceUtil.getLayoutId(
                    _context, "list_item"), parent, false);
            holder = new MeasureViewHolder();
            holder.imgMeasure = (ImageView) convertView.findViewById(ResourceUtil
                    .getId(_context, "rvImg"));
            holder.tvTitle = (TextView) convertView.findViewById(ResourceUtil
                    .getId(_context, "tvTitle"));
            holder.tvDate = (TextView) convertView.findViewById(ResourceUtil.getId(_context, "tvDate"));
            holder.chkDel = (ImageView) convertView.findViewById(ResourceUtil
                    .getId(_context, "chkDel"));
            ViewGroup.LayoutParams lp = convertView
                    .getLayoutParams();
            // Set once per newly inflated view and kept on recycling; for example a 1080 by 1920
            // screen gives cells 540 wide and 640 tall.
            lp.width = PublicConfig.screenWidth / 2;
            lp.height = PublicConfig.screenHeight / 3;
            convertView.setLayoutParams(lp);

            convertView.setTag(holder);
        } else
            holder = (MeasureViewHolder) convertView.getTag();
        MeasureMainInfo mmi = _list.get(position);
        String resId = mmi.getThumbId();
        holder.tvTitle.setText(mmi.getMymeasureName());// 显示title
        holder.tvDate.setText(sdf.format(mmi.getLastUpdateDate()));// 显示日期
        // Recycled views carry their old state, so both branches set visibility and selection;
        // INVISIBLE keeps the check mark's space so cells do not shift when edit mode toggles.
        if (PublicConfig.EDIT_MODE) {
            holder.chkDel.setVisibility(View.VISIBLE);
            holder.chkDel.setSelected(mmi.getIsChecked());
        } else {
            holder.chkDel.setVisibility(View.INVISIBLE);
            holder.chkDel.setSelected(false);
        }
        String imgUrl;
        // A temp image named after the measure id wins over the stored photo; for id 7 the path is
        // the temp image folder, a separator and 7.jpg.
        if (FileUtil.isFileExist(FileUtil.getTempImagePath(_context), mmi.getMymeasureId() + ".jpg")) {
            imgUrl = FileUtil.getTempImagePath(_context) + File.separator + mmi.getMymeasureId() + ".jpg";
        } else {
            imgUrl = FileUtil.getPhotoPath(_context, resId);
        }
        // With DiskCacheStrategy.ALL caching by source, the signature from getMySign changes the
        // cache key so a rewritten image at the same path is reloaded instead of shown stale; the
        // gallery icon shows while loading.
        Glide
                .with(_context)
                .load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .fitCenter()
                .signature(mmi.getMySign())
                .into(holder.imgMeasure);
        return convertView;
    }

    private static class MeasureViewHolder {
        public ImageView imgMeasure;
        public TextView tvTitle;
        public TextView tvDate;
        public ImageView chkDel;
    }
}
