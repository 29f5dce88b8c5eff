package com.obmevik.icbc;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装追加打印（ADDITIONAL_PRINT）的每一项，每项是一个JSON字符串。
 * <p>
 * 注意：工行收单应用对这些JSON字段名的要求在本工程中没有资料，下面的字段名（type、align、size、
 * width、height、content）是按参数含义取的，接入真机前需按工行接口文档核对。
 * 只有SetUtil中need_additional_print为true时才会用到（默认false）。
 */
public class JsonUtil {
    private static final String TAG = "icbc";

    /**
     * 文字行
     *
     * @param align   对齐方式
     * @param size    字号
     * @param content 文字内容
     */
    public String assemble_text_print(int align, int size, String content) {
        return sizedItem("text", align, size, content);
    }

    /**
     * 条形码
     *
     * @param align   对齐方式
     * @param width   条码单元宽度
     * @param height  条码高度
     * @param content 条码内容
     */
    public String assemble_barcode_print(int align, int width, int height, String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "barcode");
            obj.put("align", align);
            obj.put("width", width);
            obj.put("height", height);
            // A null content removes the key in JSONObject.put, so the item then has no content
            // field.
            obj.put("content", content);
        } catch (JSONException e) {
            // The item is still returned, holding only the fields put before the exception.
            Log.e(TAG, e.toString());
        }
        return obj.toString();
    }

    /**
     * 二维码
     *
     * @param align   对齐方式
     * @param size    二维码边长
     * @param content 二维码内容
     */
    public String assemble_qrcode_print(int align, int size, String content) {
        return sizedItem("qrcode", align, size, content);
    }

    // 文字与二维码：类型、对齐、大小、内容
    private String sizedItem(String type, int align, int size, String content) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("align", align);
            obj.put("size", size);
            obj.put("content", content);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return obj.toString();
    }
}
