/*
 * Supplies the tab bar's buttons, building one LinearLayout per tab up front rather than inflating
 * in getView. Each layout is either a wrapped custom view or an inflated item showing icon, text
 * and tip taken from the tab's JSON. setFocus restores the normal look of all other tabs, then
 * applies the selected colour, image and "selectIcon" to the chosen one.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.util.List;

public class TabItemAdapter extends BaseAdapter {

    private static final String TAG = "TabItemAdapter";

    /**
     * Scratch references reused while building and refocusing layouts. They point at whichever
     * layout was handled last.
     */
    ImageView iv;
    TextView tv;
    TextView tipV;

    private JSONArray tabItems;
    /**
     * One prebuilt layout per tab, sized by tabItems even in custom mode.
     */
    private LinearLayout[] layouts;
    private String tab_selected_image;
    private String tab_selected_color;
    private String tab_text_color;
    private String tab_text_size;
    private List<View> itemList = null;
    private LayoutInflater inflater;

    /**
     * @param context
     * @param tabItems
     * @param itemList
     * @param tab_selected_image
     * @param tab_selected_color
     * @param textColor
     * @param textSize
     */
    public TabItemAdapter(Context context, JSONArray tabItems, List<View> itemList, String tab_selected_image,
                          String tab_selected_color, String textColor, String textSize) {
        this.tabItems = tabItems;
        this.tab_selected_image = tab_selected_image;
        this.tab_selected_color = tab_selected_color;
        this.tab_text_color = textColor;
        this.tab_text_size = textSize;
        this.itemList = itemList;
        this.inflater = LayoutInflater.from(context);
        initLayout();
    }

    private void initLayout() {
        layouts = new LinearLayout[tabItems.size()];
        // A non-empty itemList switches every tab to the custom views.
        if (itemList.size() > 0) {
            //如果有用户自定义Item

            for (int i = 0; i < itemList.size(); i++) {

                layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item, null);
                // Clearing the inflated children leaves custom layouts with no R.id.icon, so
                // setFocus finds a null icon view for them.
                layouts[i].removeAllViews();
                layouts[i].addView(itemList.get(i));

            }
        } else {
            for (int i = 0; i < tabItems.size(); i++) {
                String text = tabItems.getJSONObject(i).getString("text");
                String icon = tabItems.getJSONObject(i).getString("icon");
                String tipText = tabItems.getJSONObject(i).getString("tipText");

                layouts[i] = (LinearLayout) inflater.inflate(R.layout.tab_item, null);
                iv = (ImageView) layouts[i].findViewById(R.id.icon);
                tv = (TextView) layouts[i].findViewById(R.id.text);
                tipV = (TextView) layouts[i].findViewById(R.id.tip);

                // The tip badge text is optional per item.
                if (tipText != null) {
                    tipV.setText(tipText);
                }
                iv.setAdjustViewBounds(false);
                iv.setScaleType(ImageView.ScaleType.CENTER);// 设置按钮图标位置
                iv.setPadding(1, 8, 1, 1);
                if (icon != null) {
                    ImageUtil.getIImageCache().setViewsBackGround(iv, icon);// 背景图片
                } else {
                    // Without an icon the image is hidden, and the text gets 10 px top and bottom
                    // padding to fill the height.
                    iv.setVisibility(View.GONE);
                    tv.setPadding(0, 10, 0, 10);
                }
                layouts[i].setTag(i);

                if (text != null) {
                    tv.setText(text);// 标题
                } else {
                    tv.setVisibility(View.GONE);
                }
                tv.setGravity(Gravity.CENTER);// 设置文字的位置
                tv.setSingleLine();
                if (tab_text_color != null) {
                    tv.setTextColor(Color.parseColor(tab_text_color));// 设置字体颜色
                }
                if (tab_text_size != null) {
                    // The size string is parsed as a float and applied in setTextSize's default
                    // unit, sp.
                    tv.setTextSize(Float.parseFloat(tab_text_size));// 设置字体大小
                }
                layouts[i].setGravity(Gravity.CENTER);// 重力放置位置设置
            }
        }
    }

    @Override
    public int getCount() {
        // Equals the tab count, because layouts is sized from tabItems.
        return layouts.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFocus(int position) {
        Log.d(TAG, "position:" + position);
        // An index past the end falls back to the first tab. For example, 4 on a 4-tab bar selects
        // tab 0.
        if (position >= layouts.length) {
            position = 0;
        }
        String selectIcon = null;
        String icon = null;

        try {
            // "selectIcon" is optional. A null value leaves the selected tab showing its normal
            // icon.
            selectIcon = tabItems.getJSONObject(position).getString("selectIcon");
        } catch (JSONException e) {
        }
        for (int i = 0; i < layouts.length; i++) {
            if (i != position) {
                // Clearing the background removes any earlier highlight from tabs that are not
                // selected.
                layouts[i].setBackgroundDrawable(null);

                tv = (TextView) layouts[i].findViewById(R.id.text);
                iv = (ImageView) layouts[i].findViewById(R.id.icon);
                try {
                    icon = tabItems.getJSONObject(i).getString("icon");
                } catch (JSONException e) {
                }
                // The iv null check covers custom layouts, which have no icon view.
                if (icon != null && iv != null) {
                    ImageUtil.getIImageCache().setViewsBackGround(iv, icon);
                }
            }
        }
        // The colour is applied first, so a configured selected image is set on top of it.
        if (tab_selected_color != null) {
            layouts[position].setBackgroundColor(Color.parseColor(tab_selected_color));
        }
        if (tab_selected_image != null) {
            ImageUtil.getIImageCache().setViewsBackGround(layouts[position], tab_selected_image);
        }
        iv = (ImageView) layouts[position].findViewById(R.id.icon);
        if (selectIcon != null) {
            ImageUtil.getIImageCache().setViewsBackGround(iv, selectIcon);// 背景图片
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout;
        // A recycled view is returned as given. Otherwise the prebuilt layout for that position is
        // used, so getView never inflates.
        if (convertView == null) {
            layout = layouts[position];
        } else {
            layout = (LinearLayout) convertView;
        }
        return layout;
    }
}
