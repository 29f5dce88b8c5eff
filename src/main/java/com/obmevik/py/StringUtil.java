package com.obmevik.py;

/**
 * Description : 字符串处理类
 */
public class StringUtil {

    /**
     * 判断输入字符串是否为空
     *
     * @param str 需要验证空值的字符串
     * @return true:该字符串为空或无效
     */
    public static boolean isNull(String str) {
        // Also treats whitespace-only strings and the literals "null" and "0" as empty.
        if (str == null || str.trim().equals("") || str.equals("null") || str.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * 无效值转为空字符串
     *
     * @param s 处理字符串
     * @return 无效值返回空字符串，否则返回原值
     */
    public static String getNonValue(String s) {
        return isNull(s) ? "" : s;
    }


    /**
     * 批量替换字符串中的?
     *
     * @param sql    原字符串
     * @param params 替换集合（顺序）
     * @return 替换后的字符串
     */
    public static String replaceParams(String sql, String[] params) {
        StringBuilder newStr = new StringBuilder();
        newStr.append(sql);
        // Replaces placeholders from left to right. If there are more params than "?" marks,
        // indexOf returns -1 and replace throws.
        int from = 0;
        for (String param : params) {
            int idx = newStr.indexOf("?", from);
            newStr.replace(idx, idx + 1, param);
            from = idx + param.length();
        }
        return newStr.toString();
    }

}
