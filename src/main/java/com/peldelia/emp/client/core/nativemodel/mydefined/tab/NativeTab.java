/*
 * Builds a tab container: a row of tab buttons plus a paging area whose pages come from JSON
 * properties. render parses "tabItems" and "selectTabId" and builds the button grid through
 * TabItemAdapter. It then builds the page model from "tabPage", moves its MyViewPager into the
 * inflated LinearLayout, and places the grid above or below it. switchPage updates the stored
 * index, the adapter highlight and the pager. switchItem, reached from the pager's page change,
 * refreshes the highlight, slides the underline and fires the "<modelId>onChange" callback. render
 * must run before switchPage, setTipText or switchItem, because it creates the adapter, pager and
 * grid they use.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.MyViewPager;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:NativeTab.java
 * </p>
 * <p>
 * Description:Tab底部栏功能
 * </p>
 */
public class NativeTab extends BaseContainerUIModel {

    private static final long serialVersionUID = 1L;

    /**
     * Root widget of the model built from "tabPage". render finds the MyViewPager inside it and
     * detaches it, so this field stays null if "tabPage" is empty or fails to parse.
     */
    private FrameLayout viewPager = null;// Tab页面容器
    private MyViewPager pager = null;
    private View nativeView = null;
    private String tabBarPosition = "bottom";

    private LinearLayout line = null;
    /**
     * Width in pixels of one tab slot, set by initScroller as screen width divided by tab count.
     * For example, 1080 px and 4 tabs gives 270. It is 0 until initScroller runs.
     */
    private int one = 0; // UnderLine每一次平移的距离

    private JSONArray tabItems;
    private GridView gvBottomBar;// 底部tab栏的项
    /**
     * Selected tab index kept as a decimal string, "0" by default. render passes it to
     * Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    private String selectTabId; // 选择Tab
    private boolean enableScroll = true;
    private TabItemAdapter tabItemAdapter;

    /**
     * 自定义的tab Item
     */
    private boolean user_define_item = false;

    /**
     * 构造函数
     *
     * @param context
     */
    public NativeTab(BaseActivity context) {
        super(context);
        this.setType("emp-tab");
    }

    @Override
    public void creatUi() {
        // 创建Tab

        nativeView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear, null);
        this.setNativeWidget(nativeView);
    }

    @Override
    public void render() {
        super.render();

        try {
            // Must run before initTabItems, which reads the column count, adapter data and custom
            // item views from tabItems. A JSON error is printed and then raised as AppException.
            tabItems = JSONArray.parseArray(getProperty("tabItems"));
            selectTabId = getProperty("selectTabId");
            if (selectTabId == null) {
                selectTabId = "0";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppException.raise("tabItems failed!!!!");
        }

        // 设置底部菜单项
        initTabItems();
        // 设置Tab页
        this.setTabPage(this.getFinalProperty("tabPage"));
        // 设置Tab栏的显示位置 默认是bottom
        this.setTabBarPosition(this.getFinalProperty("position"));

        // 设置Pager触摸状态
        this.setEnableScroll(this.getFinalProperty("enableScroll"));
        /**************** viewPager ********************/
        pager = (MyViewPager) viewPager.findViewById(R.id.viewPager);
        // 强制让 viewPager 权重为 1
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 gives the pager all space the tab bar does not use, whichever side the bar is
        // on.
        params.weight = 1;
        pager.setLayoutParams(params);
        pager.setEnableScroll(enableScroll);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        // Detaching is required before adding the pager to nativeView, because an Android view can
        // have only one parent and addView throws IllegalStateException otherwise.
        viewPager.removeView(pager);

        // Any value other than "bottom", including "top", puts the bar first.
        if ("bottom".equals(tabBarPosition)) {
            ((LinearLayout) nativeView).addView(pager);
            ((LinearLayout) nativeView).addView(gvBottomBar);
        } else {
            ((LinearLayout) nativeView).addView(gvBottomBar);
            ((LinearLayout) nativeView).addView(pager);
        }

        // Runs last because switchPage uses both tabItemAdapter and pager, which are only created
        // above.
        switchPage(Integer.parseInt(selectTabId));

    }

    /**
     * 设置Tab页面
     *
     * @param page
     */
    public void setTabPage(String page) {
        // Empty or null leaves viewPager unset, so render needs a non-empty "tabPage" to find the
        // pager.
        if (!Tools.isStrEmpty(page)) {
            initViewPager(JSONObject.parseObject(page));
        }
    }

    /**
     * 设置Tab栏的显示位置
     *
     * @param position
     */
    public void setTabBarPosition(String position) {
        // Empty input keeps the current value, initially "bottom".
        if (!Tools.isStrEmpty(position)) {
            this.tabBarPosition = position;
        }
    }

    /**
     * 初始化滚动条
     */
    private LinearLayout initScroller() {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Integer division, so the slot width drops any leftover pixels. An empty tabItems throws
        // ArithmeticException here.
        one = screenW / tabItems.size();
        line = new LinearLayout(context);

        String scrollerColor = this.getFinalProperty("scrollToolColor");
        String scrollerHeight = this.getFinalProperty("scrollToolHeight");
        // 设置滚动条的颜色
        if (scrollerColor != null && !"".equals(scrollerColor)) {
            line.setBackgroundColor(Color.parseColor(scrollerColor));
        } else {
            // Fallback colour when "scrollToolColor" is empty or absent.
            line.setBackgroundColor(Color.parseColor("#ff00ff"));
        }
        // 设置滚动条的高度
        int height = 2;
        if (scrollerHeight != null && !"".equals(scrollerHeight)) {
            // Height is in dp, default 2, and dip2px converts it. The same height sizes both the
            // line and its full-width parent strip.
            height = Integer.parseInt(scrollerHeight);
        }

        // The underline is exactly one slot wide. It starts at the left edge, at slot 0, and
        // switchItemLine moves it by translation.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(one, Tools.dip2px(context, height));
        line.setLayoutParams(params1);

        LinearLayout line_parent = new LinearLayout(context);

        // 设置背景颜色
        if (!Tools.isStrEmpty(this.getFinalProperty("background"))) {
            line_parent.setBackgroundColor(Color.parseColor(this.getFinalProperty("background")));
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.dip2px(context, height));
        line_parent.setLayoutParams(params);
        line_parent.addView(line);

        return line_parent;
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager(final JSONObject childJson) {
        try {
            // The child model is parented to this tab and rendered before its native widget is
            // read. A JSONException is only printed, which leaves viewPager null.
            BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(childJson, null);
            model.setParent(this);
            model.render();
            model.setTag("inTab");
            viewPager = (FrameLayout) model.getNativeWidget();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * Title: 初始化tab 底部按钮栏
     * </p>
     */
    private void initTabItems() {

        // 菜单为GRID的布局
        gvBottomBar = new GridView(context);
        LinearLayout.LayoutParams params = null;
        // 设置Item的高度
        String itemHeight = this.getFinalProperty("itemHeight");
        // "itemHeight" is in dp. Without it the bar wraps its content.
        if (itemHeight != null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Tools.dip2px(context, itemHeight));
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        gvBottomBar.setLayoutParams(params);
        String menueBackground = this.getFinalProperty("menueBackground");
        if (menueBackground != null) {
            ImageUtil.getIImageCache(context).setViewsBackGround(gvBottomBar, menueBackground);
        }

        String menueBackgroundColor = this.getFinalProperty("background");
        if (menueBackgroundColor != null) {
            gvBottomBar.setBackgroundColor(Color.parseColor(menueBackgroundColor));
        }
        // One column per tab keeps every button in a single row.
        gvBottomBar.setNumColumns(tabItems.size());// 每个tab一列
        if (this.getFinalProperty("selectedBackground") == null) {
            // A transparent selector hides the grid's default press highlight unless
            // "selectedBackground" is given.
            gvBottomBar.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉GRIDVIEW默认的选中背景色
        } else {
            gvBottomBar.setSelector(new ColorDrawable(Color.parseColor(this.getFinalProperty("selectedBackground"))));
        }
        gvBottomBar.setGravity(Gravity.CENTER);
        gvBottomBar.setVerticalSpacing(0);
        String tab_selected_image = this.getFinalProperty("backgroundSelImage");
        String tab_selected_color = this.getFinalProperty("selectedBackground");
        String tab_text_color = this.getFinalProperty("textColor");
        String tab_text_size = this.getFinalProperty("textSize");
        // Custom item views must be built before the adapter, which wraps them in its layouts.
        List<View> list = initUserDefineItems();
        tabItemAdapter = new TabItemAdapter(getContext(), tabItems, list, tab_selected_image,
                tab_selected_color, tab_text_color, tab_text_size);
        gvBottomBar.setAdapter(tabItemAdapter);

        gvBottomBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid position is the tab index, because there is one row with one column per
                // tab.
                switchPage(position);
            }
        });

    }

    private List<View> initUserDefineItems() {
        List<View> list = new ArrayList<View>();
        // Only the first item decides whether every item uses a custom "itemView".
        String viewStr = tabItems.getJSONObject(0).getString("itemView");
        if (viewStr != null && !"".equals(viewStr)) {
            user_define_item = true;
            Log.d("tab", "用户自定义item内容" + tabItems.toJSONString());
            for (int i = 0; i < tabItems.size(); i++) {
                try {
                    JSONObject json = JSONObject.parseObject(tabItems.getJSONObject(i).getString("itemView"));
                    BaseWidgetModel model = (BaseWidgetModel) context.createUIModel(json, null);
                    // Each custom model becomes a child of this container before it is rendered.
                    this.add(model);
                    model.render();
                    View view = model.getNativeWidget();
                    list.add(view);

                } catch (JSONException e) {
                    // An item whose "itemView" fails to parse adds no view, so the list can be
                    // shorter than tabItems.
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * 切换至指定底部tab页面
     *
     * @param id 从0开始
     */
    public void switchPage(int id) {
        // Stored as a string so getSelectTabId returns the same form that render reads.
        selectTabId = id + "";
        tabItemAdapter.setFocus(id);
        // onChange comes from the pager's page change (switchItem), with the real previous tab.
        pager.setCurrentItem(id);
        pager.setCurrentItem(id, false);
        // If the pager ends one page away from the target, it moves with animation; otherwise it
        // jumps without animation.
        int c = pager.getCurrentItem();
        if (c + 1 == id || c - 1 == id) {
            pager.setCurrentItem(id);
        } else {
            pager.setCurrentItem(id, false);
        }
    }

    public void setEnableScroll(String enableScroll) {
        if (!Tools.isStrEmpty(enableScroll)) {
            // Boolean.parseBoolean yields true only for "true" in any case. Every other non-empty
            // value disables scrolling.
            this.enableScroll = Boolean.parseBoolean(enableScroll);
        }
    }

    /**
     * The pager's page change calls this with the real previous and new index.
     */
    public void switchItem(int oldIndex, int newIndex) {
        tabItemAdapter.setFocus(newIndex);
        switchItemLine(oldIndex, newIndex);
    }

    /**
     * 设置滚动条
     */
    public void switchItemLine(int oldIndex, int currIndex) {
        // 调用回调函数
        EventManager.callBack(this.getContext(), getModelId() + "onChange", oldIndex, currIndex);
        // Slides by whole slots. With one = 270, going from tab 1 to 3 translates from 270 to 810
        // px.
        Animation animation = new TranslateAnimation(one * oldIndex, one * currIndex, 0, 0);
        // The view itself never moves, so fillAfter is what keeps the line at the new slot.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(150);
        // line stays null until initScroller builds it. Without it only the callback fires.
        if (line != null) {
            line.startAnimation(animation);
        }
    }

    public String getSelectTabId() {
        return selectTabId;
    }

    public void setSelectTabId(String selectTabId) {
        this.selectTabId = selectTabId;
    }

    /**
     * <p>
     * Title: 设置右上角提示信息
     * </p>
     *
     * @param json
     */
    public void setTipText(String json) {
        Log.d("nativeTab", "设置tip提示信息 ，下传数据为：" + json);
        // Expects an object such as {"tipText":"3","tabIndex":"1"}. tabIndex is parsed with
        // Integer.parseInt.
        JSONObject object = JSONObject.parseObject(json);
        String tipText = object.getString("tipText");
        String tabIndex = object.getString("tabIndex");
        // With all tabs in one row, the grid's child index matches the tab index.
        View view = gvBottomBar.getChildAt(Integer.parseInt(tabIndex));
        EditText text = (EditText) view.findViewById(R.id.tip);
        text.setText(tipText);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel child) {

        // Child models of this container get wrap-content LinearLayout params.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

}
