/*
 * Wraps an Android RadioGroup as a widget model whose items, layout, icons and selected value come
 * from string properties. render reads the icon properties first, then builds the buttons from the
 * items JSON array through getRadioButton, then applies the value, so the order of those calls
 * matters. Each button carries its item value as its view tag, and setValue, removeItem and the
 * change listener all look buttons up by that tag. checkedValue holds the selected value between
 * calls and is what getValue returns. allValues keeps the tags already in the group so that a
 * repeated value is not added twice.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NativeRadioGroup extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 636174346368458825L;
    private RadioGroup reRadioGroup;
    /**
     * Next view id to give a created button; it starts at 0 and rises by one per button, so ids
     * stay distinct within this group.
     */
    private int        rId          = 0;
    /**
     * Value (tag) of the selected button, or empty when nothing is selected.
     */
    private String     checkedValue = "";
    /**
     * Icon paths read in render; a state drawable is built only when icon and checkedIcon are both
     * set.
     */
    private String     icon         = null;
    private String     pressIcon    = null;
    private String     checkedIcon  = null;

    public NativeRadioGroup(BaseActivity context) {
        super(context);
        this.setType("emp-radio");

    }

    public void creatUi() {
        reRadioGroup = new RadioGroup(context);
        setNativeWidget(reRadioGroup);
        // On each selection, onChange gets the previous value and the new button's tag, and only
        // then is checkedValue updated, so the callback sees both the old and the new value.
        reRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                EventManager.callBack(getContext(), getModelId() + "onChange", checkedValue, rb.getTag().toString());
                checkedValue = "" + rb.getTag();
            }
        });
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            // Only a value that matches an existing button's tag changes the selection; an unknown
            // value leaves checkedValue as it was, though super.setValue still stores it. Checking
            // the button also runs the group's change listener.
            RadioButton rb = (RadioButton) reRadioGroup.findViewWithTag(value);
            if (rb != null) {
                rb.setChecked(true);
                checkedValue = value;
            }
        }
        super.setValue(value);
    }

    @Override
    public String getValue() {
        return checkedValue;
    }

    public void setLayout(String layout) {
        // A missing layout gives a horizontal group; any text other than HBox or VBox leaves the
        // orientation unchanged.
        if (layout == null) {
            reRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        }
        if ("HBox".equals(layout)) {
            reRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        } else if ("VBox".equals(layout)) {
            reRadioGroup.setOrientation(RadioGroup.VERTICAL);
        }
    }

    @Override
    public void render() {
        super.render();
        // The icons must be read before setItems, because getRadioButton uses them when it builds
        // each button.
        icon = getFinalProperty("icon");
        pressIcon = getFinalProperty("pressIcon");
        checkedIcon = getFinalProperty("checkedIcon");

        setLayout(getProperty("layout"));
        setItems(getProperty("items"));
        setValue(getProperty("value"));
        // Re-checks the button for checkedValue, which covers the case where no value property is
        // set but an item was flagged checked while it was built.
        RadioButton rb = (RadioButton) reRadioGroup.findViewWithTag(checkedValue);
        if (rb != null) {
            rb.setChecked(true);
        }
    }

    public void setItems(String items) {
        // Null or empty items keep the current buttons. Otherwise the group and allValues are
        // rebuilt from the array; a parse error leaves a partial or empty group, and the property
        // is still stored.
        if (!Tools.isStrEmpty(items)) {
            reRadioGroup.removeAllViews();
            allValues.clear();
            try {
                JSONArray jsArray = JSONArray.parseArray(items);
                for (int i = 0; i < jsArray.size(); i++) {
                    RadioButton rButton = getRadioButton(jsArray.get(i).toString());
                    if (rButton != null) {
                        reRadioGroup.addView(rButton);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setProperty("items", items);
        }
    }

    public void addItem(String item) {
        Log4j.debug("additem:" + item);
        // Duplicate values are dropped inside getRadioButton, yet the item property is still
        // recorded.
        if (item != null && !"".equals(item)) {
            RadioButton rButton = getRadioButton(item);
            if (rButton != null) {
                reRadioGroup.addView(rButton);
            }
            setProperty("item", item);
        }
    }

    public void removeItem(String item) {
        Log4j.debug("remove:" + item);
        if (item != null && !"".equals(item)) {
            reRadioGroup.removeView(reRadioGroup.findViewWithTag(item));
            allValues.remove(item);
            // Removing the selected item also clears the selected value.
            if (item.equals(checkedValue)) {
                checkedValue = "";
            }
            setProperty("delItem", item);
        }
    }

    /**
     * Tags of the buttons built into the group, used to reject a repeated value.
     */
    List<String> allValues = new ArrayList<String>();

    private RadioButton getRadioButton(String value) {
        RadioButton rButton = null;
        if (Tools.isStrEmpty(value)) {
            return null;
        }
        try {
            JSONObject json = JSONObject.parseObject(value);
            String tag = JsonUtil.getString(json, "value");
            String text = JsonUtil.getString(json, "text");
            boolean checked = JsonUtil.getBoolean(json, "checked");

            //设置图标
            Drawable img = null;
            // When pressIcon is absent, the checked icon also serves for the pressed state, and
            // the drawable is 40 by 40 dip. With no icons, the button drawable is set to null.
            if (icon != null & checkedIcon != null) {
                if (pressIcon == null) {
                    pressIcon = checkedIcon;
                }
                img = ImageUtil.getDrawableByState(context, icon, pressIcon, checkedIcon, Tools.dip2px(context, 40f),
                        Tools.dip2px(context, 40f));
            }
            // A value already in the group yields null, so callers skip it.
            if (allValues.contains(tag)) {
                return null;
            }
            allValues.add(tag);
            rButton = new RadioButton(context);
            rButton.setText(text);
            rButton.setButtonDrawable(img);

            //设置字体颜色
            String color = getFinalProperty("color");
            if (color == null) {
                rButton.setTextColor(Color.BLACK);
            } else {
                rButton.setTextColor(Color.parseColor(color));
            }
            //字体大小
            String fontSize = getFinalProperty("fontSize");
            if (fontSize != null) {
                rButton.setTextSize(Float.parseFloat(fontSize));
            }

            rButton.setId(rId);
            rId++;
            rButton.setTag(tag);

            // A checked flag makes this value the selection; if several items are flagged, the
            // last one built wins.
            if (checked) {
                checkedValue = tag;
            }
        } catch (JSONException e) {

        }
        return rButton;
    }
}
