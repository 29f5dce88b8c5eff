/*
 * Holds an inflated item layout and attaches itself to the root view as its tag. It caches child
 * views by id in a SparseArray, so repeat binds skip findViewById. get reuses the holder found on
 * a recycled view or inflates a new one.
 */
package com.obmevik.sogalmeasure.select.pics;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 通用的ViewHolder：缓存item布局中按id查到的控件，随convertView一起复用
 */
public class ViewHolder {
    private final SparseArray<View> mViews;
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.mViews = new SparseArray<View>();
        // The parent supplies layout params, but attachToRoot false leaves adding the view to the
        // list.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder：convertView为空时新建布局，否则复用它的ViewHolder
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // Precondition: convertView must come from this class, or the cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过控件的id获取控件，没有则加入缓存
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Because the cast is unchecked, a wrong target type fails at the caller's assignment.
        return (T) view;
    }

    /**
     * 为ImageView设置图片资源
     */
    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
}
