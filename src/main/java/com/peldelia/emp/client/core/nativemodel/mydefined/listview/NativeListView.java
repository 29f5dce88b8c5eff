/*
 * Turns a JSON-described list widget into an Android list with pull-down and pull-up support, an
 * optional alphabetical sidebar and script callbacks. The constructor builds the outer vertical
 * container, and creatUi creates the EmpListView inside a snapshot LinearLayout; both must run
 * before render or any setter, since those dereference nativeView. render reads the widget
 * properties in a fixed order and binds a ListViewAdapter to the shared items array. Click,
 * long-click and scroll events are reported through EventManager.callBack under the model id plus
 * an event suffix. updateItem and appendItems change items in place, and reLoad makes the adapter
 * redraw.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.adapter.ListViewAdapter;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.core.slider.CharacterParser;
import com.peldelia.emp.client.core.slider.PinyinComparator;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A "true" for enableSideBar, enablePullUp, enablePullDown or dividerVisible is needed to change
 * state; any other value leaves it as it was.
 */
public class NativeListView extends BaseWidgetModel {
    private static final long serialVersionUID = 2486164157786101883L;
    /**
     * The adapter holds this same array, so in-place edits show up after reLoad.
     */
    private JSONArray items = new JSONArray();
    private JSONObject templates = null;
    /**
     * This is added to every tapped row position; nothing shown here changes it from 0.
     */
    private int rowIndexOffset = 0;
    private ListViewContainer container = null;
    ListViewAdapter adapter = null;
    EmpListView nativeView = null;
    private boolean enableSideBar = false;// 是否支持侧边栏
    private boolean isDividerVisible = false;// 分割线是否显示
    private String dividerColor = "#000000";// 分割线默认颜色黑色
    private Map<String, String> onClickTags = new HashMap<String, String>();// 触发onClick属性的组件的Tag值
    /**
     * Maps each sidebar letter to the row index, as a string, of its first item. It stays null
     * until sidebar data has been processed.
     */
    private HashMap<String, String> firstPositionLetter;

    public NativeListView(BaseActivity context) {
        super(context);
        container = new ListViewContainer(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // This type name is what getModelByTag returns for the list itself.
        this.setType("emp-listView");
    }

    @Override
    @SuppressLint("NewApi")
    public void creatUi() {
        nativeView = new EmpListView(context, modelId);
        container.listviewBody = nativeView;
        // The cache color hint is set again after the widget is attached.
        nativeView.setCacheColorHint(android.R.color.transparent);
        setNativeWidget(container);
        // 缓存颜色提示设为透明
        nativeView.setCacheColorHint(Color.TRANSPARENT);
        // 设置列表项按下背景的样式
        String pressBg = getFinalProperty("itemBackgroundPress");
        // Builds the row selector from itemBackgroundPress, so rows show that background while
        // pressed.
        nativeView.setSelector(ImageUtil.getDrawableByState(context, null,
                pressBg, null, 10, 10, 10, 10));
        container.listviewBody.setDrawingCacheEnabled(true);

        // The list sits in a full-size LinearLayout, and the container holds that layout rather
        // than the list directly.
        container.snapshot = new LinearLayout(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.snapshot.setLayoutParams(p);
        ((LinearLayout) container.snapshot).addView(nativeView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
        container.addView(container.snapshot);

        // Gives the list a back reference to the container that also holds header content.
        nativeView.container = container;
    }

    @Override
    public void render() {
        super.render();
        // The pull flags are set first because the two checks below read them back from the list.
        setEnablePullDown(getProperty("enablePullDown"));
        setEnablePullUp(getProperty("enablePullUp"));
        setScrollBarStyle(getFinalProperty("scrollBarStyle"));
        if (this.nativeView.isEnablePullDown()) {
            // Header content goes to the container through addHead, not into the list's own header
            // views, so list positions still match item indexes.
            setHeader(getProperty("header"));
            nativeView.setPullDownEndDistance(Tools.dip2px(context, getProperty("pullDownEndDistance")));
            nativeView.setPullDownDistance(Tools.dip2px(context, getProperty("pullDownDistance")));
        }
        if (this.nativeView.isEnablePullUp()) {
            nativeView.setPullUpEndDistance(Tools.dip2px(context, getProperty("pullUpEndDistance")));
            nativeView.setPullUpDistance(Tools.dip2px(context, getProperty("pullUpDistance")));
            setFooter(getProperty("footer"));
        }
        // The sidebar flag must be set before setItems, which branches on it, and items must be
        // loaded before the selection is applied.
        setSideBar(getProperty("enableSideBar"));
        setItems(getProperty("items"));
        setTemplate(getProperty("template"));
        // Visibility is set before color because setDividerColor applies the divider only when it
        // is already visible. Height comes after both, so dividerHeight overrides the 1px height
        // they set.
        setDividerVisible(getProperty("dividerVisible"));
        setDividerColor(getProperty("dividerColor"));
        setDividerHeight(getProperty("dividerHeight"));
        setOnClickTags(getProperty("onClickTags"));// 获取触发onClick属性的组件标识
        nativeView.setCacheColorHint(Color.TRANSPARENT);// 缓存颜色提示设为透明
        if (templates == null) {
            new RuntimeException("listView template为null");
        }
        // Whenever a template exists, a new adapter is built over the current items and
        // onClickTags and set on the list, replacing the one setTemplate may have made.
        if (templates != null) {
            adapter = new ListViewAdapter(context, items, templates,
                    this.getModelId(),onClickTags,NativeListView.this);
            nativeView.setAdapter(adapter);
        }
        // 设置选中区域
        setSelection(getProperty("selection"));
        nativeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Example: with three items and a footer, tapping the footer gives position 3. The
                // size check 3 > 3 fails, so no callback is sent.
                int position = arg2 + rowIndexOffset;
                if (NativeListView.this.items.size() > position) {
                    EventManager.callBack(context, NativeListView.this.getModelId()
                            + "onItemClick", Integer.valueOf(position), "LISTVIEWROW",
                            NativeListView.this.items.get(position));
                }
            }
        });
        nativeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                int position = arg2 + rowIndexOffset;
                if (NativeListView.this.items.size() > position) {
                    EventManager.callBack(context, NativeListView.this.getModelId()
                            + "onItemLongClick", Integer.valueOf(position), "LISTVIEWROW",
                            NativeListView.this.items.get(position));
                    // Returning true consumes the long press. Returning false, which happens for
                    // footer rows, lets the list handle it normally.
                    return true;
                }

                return false;
            }
        });
        nativeView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                Log.d("scroll", "--------scroll");

                // Fires on every scroll-state change, such as start, fling or idle, not for each
                // scrolled pixel.
                EventManager.callBack(context, NativeListView.this.getModelId()
                        + "onScroll", "");
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
    }

    /**
     * 设置是否启用侧边栏
     * @param property
     */
    private void setSideBar(String property) {
        // Only "true" enables the sidebar, and nothing here disables it again.
        if (!Tools.isStrEmpty(property)) {
            if ("true".equals(property)) {
                enableSideBar = true;
            }
        }
    }

    public boolean getEnableSideBar() {
        return enableSideBar;
    }

    /**
     * 设置触发onClick属性的组件标识
     * @param property
     */
    private void setOnClickTags(String property) {
        if (!Tools.isStrEmpty(property)) {
            // Expects a JSON array of tag strings. The map is used as a set: each tag is a key
            // with an empty value, so duplicates collapse into one entry.
            JSONArray array = JSONArray.parseArray(property);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    onClickTags.put(array.getString(i), "");
                }
            }
        }
    }

    /**
     * Clears items in place instead of replacing the array, so the adapter keeps seeing the same
     * object. A null argument leaves the list unchanged.
     */
    public void setItems(String jsonArray) {
        if (jsonArray != null) {
            items.clear();
            if (!enableSideBar) {
                items.addAll(JSONArray.parseArray(jsonArray));
            } else {
                dealDataForSideBar(jsonArray);
            }
        }
    }

    /**
     * Tags each object with a _sortLetter, sorts the objects with PinyinComparator, and records
     * where each letter's run begins.
     */
    private void dealDataForSideBar(String jsonArray) {
        DebugLog.timestamp("begin sidebar deal");
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray array = JSONArray.parseArray(jsonArray);
        JSONArray temp = new JSONArray();
        CharacterParser characterParser = CharacterParser.getInstance();
        PinyinComparator pinyinComparator = new PinyinComparator();
        for (int i = 0; i < array.size(); i++) {
            String name = array.getJSONObject(i).getString("name");
            // 汉字转换成拼音
            String sortString = characterParser.getSelling(name).substring(0,
                    1).toUpperCase();
            // The first pinyin letter is kept only if it is A–Z; digits, symbols and other
            // characters all fall under "#".
            if (sortString.matches("[A-Z]")) {
                sortString = sortString.toUpperCase();
            } else {
                sortString = "#";
            }
            // This writes the letter into the parsed item itself, so it also appears in getItems
            // output and in the data passed to row callbacks.
            array.getJSONObject(i).put("_sortLetter", sortString);
            list.add(array.getJSONObject(i));
        }
        firstPositionLetter = new HashMap<String, String>();
        String lastSort = "";
        Collections.sort(list, pinyinComparator);
        for (int j = 0; j < list.size(); j++) {
            String sortLetter = list.get(j).getString("_sortLetter");
            // Records the index only where the letter differs from the previous row's. Example:
            // sorted letters A, A, B give {"A":"0","B":"2"}.
            if (!sortLetter.equals(lastSort)) {
                firstPositionLetter.put(sortLetter, j + "");
                lastSort = sortLetter;
            }
            temp.add(list.get(j));
        }
        items.addAll(temp);
        DebugLog.timestamp("end sidebar deal");
    }

    /**
     * Expects {"row":n,"item":{...}} and replaces the item at n while keeping its position in the
     * list.
     */
    public void updateItem(String value) {// row item
        JSONObject json = JSONObject.parseObject(value);
        int row = json.getIntValue("row");
        JSONObject item = json.getJSONObject("item");
        items.remove(row);
        items.add(row, item);
    }

    public void appendItems(String jsonArray) {
        if (jsonArray != null) {
            JSONObject json = JSONObject.parseObject(jsonArray);
            String position = JsonUtil
                    .getString(json, "position");
            JSONArray tempItems = JSONArray.parseArray(JsonUtil
                    .getString(json, "items"));

            // Any position other than "bottom", including a missing one, puts the new items first.
            // Example: items [a,b] with payload items [c] at "top" become [c,a,b].
            if ("bottom".equals(position)) {
                items.addAll(tempItems);
            } else {
                // The new items are joined ahead of the old ones in tempItems, and then items is
                // refilled in place so the adapter's reference stays valid.
                tempItems.addAll(items);
                items.clear();
                items.addAll(tempItems);
            }
        }
    }

    public void reLoad() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the adapter only if none exists yet; a later template string updates templates
     * without rebuilding an existing adapter.
     */
    public void setTemplate(String json) {
        if (!Tools.isStrEmpty(json)) {
            templates = JSONObject.parseObject(json);
            if (adapter == null) {
                adapter = new ListViewAdapter(context, items, templates,
                        this.getModelId(),onClickTags,NativeListView.this);
                nativeView.setAdapter(adapter);
            }
        }
    }

    @Override
    public String getValue() {
        return null;
    }

    @Override
    public void setValue(String value) {
    }

    public String getItems() {
        return items.toString();
    }

    /**
     * Replaces the reference without copying and without rebinding an adapter that already exists.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setEnablePullUp(String value) {
        if (!Tools.isStrEmpty(value)) {
            if ("true".equals(value)) {
                this.nativeView.setEnablePullUp(true);
            }
        }
    }

    /**
     * Looks up the model registered under the tag joined with the row. Example: tag "btn" and row
     * "2" give the key "btn2".
     */
    public String getModelByTag(String value) {
        JSONObject json = JSONObject.parseObject(value);
        String row = json.getString("row");
        String tag = json.getString("tag");
        IModel model = context.getObjectByKey(tag + row);
        return model.getType();

    }

    public void setEnablePullDown(String value) {
        if (!Tools.isStrEmpty(value)) {
            if ("true".equals(value)) {
                this.nativeView.setEnablePullDown(true);
            }
        }
    }

    public void setDividerHeight(String value) {
        if (!Tools.isStrEmpty(value)) {
            // The value is passed straight through as an integer, with no dip conversion.
            nativeView.setDividerHeight(Integer.parseInt(value));
        }
    }

    public void setDividerColor(String value) {
        if (!Tools.isStrEmpty(value)) {
            dividerColor = value;
            // While the divider is visible, a color change takes effect at once with a height of
            // 1. Otherwise the color is only stored until setDividerVisible("true").
            if (isDividerVisible) {// 若已经设置分割线为checked状态
                nativeView.setDivider(new ColorDrawable(
                        Color.parseColor(value)));
                nativeView.setDividerHeight(1);
            }
        }
    }

    public void setDividerImage(String value) {
        if (!Tools.isStrEmpty(value)) {
            // The image is loaded from the local image cache. If no bitmap comes back, the current
            // divider stays.
            Bitmap bitmap = ImageUtil.getIImageCache().getBitmapFromLocal(value,
                    context, true);
            if (bitmap != null) {
                nativeView.setDivider(ImageUtil.bitmap2Drawable(bitmap));
            }
        }
    }

    public void setDividerVisible(String value) {
        if (!Tools.isStrEmpty(value)) {
            if ("true".equals(value)) {
                isDividerVisible = true;
                nativeView
                        .setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
                nativeView.setDividerHeight(1);
            }
            if ("false".equals(value)) {
                isDividerVisible = false;
                nativeView.setDivider(null);
            }
        }
    }

    public void setSelection(String position) {
        if (!Tools.isStrEmpty(position)) {
            // In sidebar mode the argument is a letter key such as "B", mapped through
            // firstPositionLetter to its first row. A letter with no rows does nothing.
            if(this.enableSideBar){
                String temp = firstPositionLetter.get(position);
                if(temp!=null&&!"".equals(temp)){
                    nativeView
                    .setSelection(Integer.parseInt(temp));
                }
            }else {
                nativeView
                .setSelection(Integer.parseInt(position));
            }
            
        }
    }

    public Map<String, String> getOnClickTags() {
        return onClickTags;
    }

    public void setOnClickTags(Map<String, String> onClickTags) {
        this.onClickTags = onClickTags;
    }

    public void setOnClickModelId(String onClickModelId) {
    }

    public void setHeader(String header) {
        if (!Tools.isStrEmpty(header)){
            JSONObject js = JSONObject.parseObject(header);
            if(js != null){
                INativeUIModel newNative = this.context.createUIModel(js);
                // The header model gets full width and zero height before rendering.
                newNative.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 0));
                newNative.render();
                View headerContent = newNative.getNativeWidget();
                container.addHead(headerContent);
            }
        }
    }
    
    public void setFooter(String footer) {
        if (!Tools.isStrEmpty(footer)){
            JSONObject js = JSONObject.parseObject(footer);
            if(js != null){
                INativeUIModel newNative = this.context.createUIModel(js);
                newNative.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 0));
                newNative.render();
                // The footer is a real list footer view, so it takes the position after the last
                // item and counts in getCount.
                nativeView.addFooterView(newNative.getNativeWidget());
            }
        }
    }
    /**
     * Returns a success result holding "true" when the last visible position is the final one.
     * Because getCount includes the footer, this needs the footer to be in view.
     */
    public String isScrollBottom() {
        android.util.Log.d("listview,nativeView.getFirstVisiblePosition()",
                nativeView.getFirstVisiblePosition() + "");
        return ResultUtil.getSuccessResult(
                (nativeView.getLastVisiblePosition() == (nativeView.getCount() - 1))
                        + "").toString();
    }

    /**
     * Reports "true" once the first adapter position, header views included, is visible.
     */
    public String isScrollTop() {
        return ResultUtil.getSuccessResult(
                (nativeView.getFirstVisiblePosition() == 0) + "")
                .toString();
    }

    @Override
    public View getNativeWidget() {
        return container;
    }

    /**
     * The offset is negated, so "20" calls scrollBy(0, -20) and moves the view's scroll position
     * 20 pixels the other way.
     */
    public void setScollorOffset(String offset) {
        System.out.println("setScollorOffset" + offset);
        int y = Integer.parseInt(offset);
        nativeView.scrollBy(0, -y);
    }

    public void scrollTo(String offset) {
        System.out.println("scrollTo" + offset);
        int y = Integer.parseInt(offset);
        // Sets an absolute vertical scroll position on the view, unlike the relative shift above.
        nativeView.scrollTo(0, y);
    }

    public HashMap<String, String> getFirstPositionLetter() {
        return firstPositionLetter;
    }

    @SuppressLint("NewApi")
    public void setScrollBarStyle(String style) {
        if (!Tools.isStrEmpty(style)) {
            // "always" keeps the bar visible by making it take ten minutes (600000 ms) to fade.
            // "auto" enables both bars, and any other non-empty value hides both.
            if ("always".equals(style)) {
                nativeView.setScrollBarFadeDuration(10 * 60 * 1000);
            }else if ("auto".equals(style)) {
                nativeView.setHorizontalScrollBarEnabled(true);
                nativeView.setVerticalScrollBarEnabled(true);
            } else {//never
                nativeView.setHorizontalScrollBarEnabled(false);
                nativeView.setVerticalScrollBarEnabled(false);
            }
        }
    }
}
