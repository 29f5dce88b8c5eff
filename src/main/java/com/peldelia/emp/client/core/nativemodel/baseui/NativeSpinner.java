/*
 * Wraps an Android Spinner as a select widget whose options are display texts mapped to values.
 * Options come from a JSON array of objects with value and text fields. list holds the texts in
 * display order and backs the adapter directly, while mapId (value to text) and mapText (text to
 * value) translate between what is shown and what is stored. The selection listener turns the
 * chosen text back into checkedValue and fires onChange when it differs. render replays items, a
 * recorded deletion, readonly, value and disabled in that order, and the inner adapter styles each
 * row from the font and color properties.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSpinner extends BaseWidgetModel {
    private static final long serialVersionUID = 3899133213678240146L;
    private ArrayAdapter<String> adapter;
    /**
     * Display text to value. Texts act as keys here, so two options with the same text map back to
     * the later value.
     */
    private Map<String, String>  mapText     = new HashMap<String, String>();
    /**
     * Value to display text; its keys keep option values unique.
     */
    private Map<String, String>  mapId       = new HashMap<String, String>();
    private String               checkedValue = "";
    /**
     * Texts shown by the spinner. The adapter holds this same list, so changes made here show up
     * after notifyDataSetChanged.
     */
    private List<String>         list        = new ArrayList<String>();
    private Spinner              nativeView  = null;
    String                       readOnly    = "true";

    public NativeSpinner(BaseActivity context) {
        super(context);
        this.setType("emp-select");

    }

    public void creatUi() {
        nativeView = new Spinner(context);
        setNativeWidget(nativeView);
        updateSpinnerAdapter();
    }

    private void updateSpinnerAdapter() {
        // The adapter is built over list itself, which is how setItems can refill it in place.
        adapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nativeView.setAdapter(adapter);
        nativeView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //取得你所选择的文字
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter yields the shown text, and mapText turns it back into a value.
                // onChange fires only when that value differs from checkedValue, so reselecting
                // the current option raises nothing.
                String newValue = mapText.get(adapter.getItem(position));
                Boolean willCall = checkedValue.equals(newValue) ? false : true;
                if (willCall) {
                    EventManager.callBack(getContext(), getModelId() + "onChange", checkedValue, newValue);
                }
                checkedValue = newValue;

                TextView view1 = (TextView) view;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            // checkedValue is set before setSelection, so the listener sees an equal value and
            // fires no onChange for this programmatic change.
            checkedValue = value;
            // The position is found through the value's display text, since the adapter holds
            // texts, not values.
            int position = adapter.getPosition(mapId.get(value));
            nativeView.setSelection(position, true);
        }
        super.setValue(value);
    }

    public void setReadonly(String readOnly) {
        // A null flag leaves the enabled state alone; any text other than true (ignoring case)
        // enables the spinner.
        if (readOnly != null) {
            if (Boolean.parseBoolean(readOnly)) {
                nativeView.setEnabled(false);
            } else {
                nativeView.setEnabled(true);
            }
        }
    }

    @Override
    public String getValue() {
        return checkedValue;
    }

    @Override
    public void render() {
        super.render();
        // The deletion is replayed after the items, so a removed option stays removed when the
        // full list is applied again. disabled comes after readonly, so it wins when both are
        // given.
        setItems(getProperty("items"));
        removeItem(getProperty("delItem"));
        setReadonly(getProperty("readonly"));
        setValue(getProperty("value"));
        setDisabled(getProperty("disabled"));
    }

    public void setItems(String items) {
        // Null or empty input keeps the current options; otherwise all three collections are
        // cleared and rebuilt.
        if (items != null && !"".equals(items)) {
            list.clear();
            mapId.clear();
            mapText.clear();
            Log4j.debug("添加items:" + items);
            try {
                JSONArray jsArray = new JSONArray(items);
                int k = 0;
                for (int i = 0; i < jsArray.length(); i++) {
                    k++;
                    JSONObject json = new JSONObject(jsArray.getString(i));
                    String id = json.getString("value");
                    String text = json.getString("text");
                    // Texts beginning with $M.values are resolved to a language string for the
                    // current app before they are used as display text.
                    if (text.startsWith("$M.values")) {
                        text = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), text);
                    }
                    // An option whose value is already present is skipped, so the first occurrence
                    // keeps its place.
                    if (mapId.containsKey(id) == false) {
                        mapText.put(text, id);
                        mapId.put(id, text);
                        list.add(text);
                    }

                }
                adapter.notifyDataSetChanged();
                //将第一个默认为选中值
                if (k > 0) {
                    checkedValue = mapText.get("" + adapter.getItem(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setProperty("items", items);
        }
    }

    public void addItem(String item) {
        if (item != null && !"".equals(item)) {
            Log4j.debug("添加一个Item:" + item);
            String id = "";
            String text = "";
            try {
                JSONObject json = new JSONObject(item);
                id = json.getString("value");
                text = json.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new value is appended at the end; removing its text first keeps that text from
            // showing twice in the list.
            if (mapId.containsKey(id) == false) {
                mapText.put(text, id);
                mapId.put(id, text);
                adapter.remove(text);
                adapter.add(text);
                setProperty("item", item);
            }
        }
    }

    public void removeItem(String item) {
        if (item != null && !"".equals(item)) {
            Log4j.debug("删除一个Item:" + item);
            // The value is first turned into its text, because that text is what the adapter
            // holds.
            String text = mapId.get(item);
            mapText.remove(text);
            mapId.remove(item);
            adapter.remove(text);
            if (text != null && item.equals(checkedValue)) {
                // When the selected option is removed, the option now at the same index becomes
                // the value, or the last one if the index fell off the end. For example, with
                // three options and index 2 removed, pos is min(2, 1) = 1. An empty list gives an
                // empty value.
                int pos = Math.min(nativeView.getSelectedItemPosition(), adapter.getCount() - 1);
                checkedValue = pos >= 0 ? mapText.get(adapter.getItem(pos)) : "";
            }
            setProperty("delItem", item);

        }

    }

    /**
     * Builds the row views for the spinner; items is the same list that is passed to the base
     * adapter.
     */
    private class SpinnerAdapter extends ArrayAdapter<String> {
        List items   = new ArrayList();
        Context  context = null;

        public SpinnerAdapter(BaseActivity context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId,objects);
            this.items = objects;
            this.context = context;
        }

        /**
         * Drop-down rows reuse convertView when one is given, and they take size, bold, weight and
         * family but not color.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Should be a TextView
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items.get(position).toString());
            setFontSize(tv, getFinalProperty("fontSize"));
            setFontBold(tv, getFinalProperty("fontBold"));
            setFontWeight(tv, getFinalProperty("fontWeight"));
            setFontFamily(tv, getFinalProperty("fontFamily"));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                //如果缓存convertView为空，则需要创建View
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(items.get(position).toString());

            setFontSize(tv, getFinalProperty("fontSize"));
            setColor(tv, getFinalProperty("color"));
            setFontBold(tv, getFinalProperty("fontBold"));
            setFontWeight(tv, getFinalProperty("fontWeight"));
            setFontFamily(tv, getFinalProperty("fontFamily"));
            return convertView;
        }
    }

    /**
     * The size is read as an integer and applied in the TextView's default sp units. Each style
     * setter also writes its value back as a property.
     */
    public void setFontSize(View view, String v) {
        if (v != null) {
            ((TextView) view).setTextSize(Integer.parseInt(v));
            setProperty("fontSize", v);
        }
    }

    public void setColor(View view, String v) {
        if (v != null) {
            ((TextView) view).setTextColor(Color.parseColor(v));
            setProperty("color", v);
        }
    }

    public void setFontFamily(View view, String v) {
        if (v != null) {
            // Only serif, sans-serif and monospace, in any letter case, change the typeface; other
            // names leave it as it is.
            if ("serif".equalsIgnoreCase(v)) {
                ((TextView) view).setTypeface(Typeface.SERIF);
            }
            if ("sans-serif".equalsIgnoreCase(v)) {
                ((TextView) view).setTypeface(Typeface.SANS_SERIF);
            }
            if ("Monospace".equalsIgnoreCase(v)) {
                ((TextView) view).setTypeface(Typeface.MONOSPACE);
            }
            setProperty("fontFamily", v);
        }
    }

    public void setFontBold(View view, String v) {
        if (v != null) {
            // Only the exact texts true or false change fake bold.
            if ("true".equals(v)) {
                ((TextView) view).getPaint().setFakeBoldText(true);
            }
            if ("false".equals(v)) {
                ((TextView) view).getPaint().setFakeBoldText(false);
            }
            setProperty("fontBold", v);
        }
    }

    public void setFontWeight(View view, String v) {
        if (v != null) {
            TextPaint tp = ((TextView) view).getPaint();
            // Any weight turns fake bold on and uses the number as the stroke width. Because it
            // runs after setFontBold in the adapter, it overrides a false set there.
            tp.setFakeBoldText(true);
            tp.setStrokeWidth(Float.parseFloat(v));
            setProperty("fontWeight", v);
        }
    }

    public void setDisabled(String param) {
        if (param != null) {
            if (Boolean.parseBoolean(param)) {
                nativeView.setEnabled(false);
            } else {
                nativeView.setEnabled(true);
            }
        }
    }
}
