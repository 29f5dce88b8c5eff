/*
 * Stores app settings in the private SharedPreferences file "data" through a lazily created
 * singleton. Each getter reads its key fresh from preferences, copies the result into a static
 * field and returns it, so the next getter sees a value written by a setter. Each setter writes
 * one key through a shared editor and calls apply, which saves asynchronously without blocking the
 * caller. getInstance must run before any getter or setter, because pref and editor are set only
 * in the constructor.
 */
package com.obmevik.icbc;

import android.content.Context;
import android.content.SharedPreferences;

public class SetUtil {
    private static String aidl_ver;
    private static String app_name;
    private static long trans_sequence;
    private static String barcode_print;
    private static String qrcode_print;
    private static String text_print;
    private static boolean is_image_print;
    private static boolean need_additional_print;
    private static Context context;
    /**
     * Created on the first getInstance call; later calls ignore their Context argument and return
     * this same instance.
     */
    private static SetUtil setUtil = null;
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    /**
     * Keeps the passed Context in a static field for the life of the process; pref and editor both
     * point at the same "data" file.
     */
    private SetUtil(Context mContext) {
        context = mContext;
        pref = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
    }

    public static SetUtil getInstance(Context mContext) {
        if (setUtil == null) {
            setUtil = new SetUtil(mContext);
        }
        return setUtil;
    }

    public String getAppName(){
        app_name = pref.getString("app_name", "test");
        return app_name;
    }
    public long getTransSequence(){
        // With nothing stored yet, the sequence starts at 510000000.
        trans_sequence = pref.getLong("trans_sequence", 510000000);
        return trans_sequence;
    }
    public String getAidl_ver(){
        aidl_ver = pref.getString("aidl_ver", "V0.0.10");
        return aidl_ver;
    }
    public String getText_print(){
        text_print = pref.getString("text_print","");
        return text_print;
    }
    public String getBarcode_print(){
        barcode_print = pref.getString("barcode_print", "");
        return barcode_print;
    }
    public String getQrcode_print(){
        qrcode_print = pref.getString("qrcode_print", "");
        return qrcode_print;
    }
    public boolean getIs_Image_print(){
        is_image_print = pref.getBoolean("is_image_print", false);
        return is_image_print;
    }
    public boolean getNeed_additional_print(){
        need_additional_print = pref.getBoolean("need_additional_print", false);
        return need_additional_print;
    }

    public void setAppName(String appName){
        editor.putString("app_name", appName);
        editor.apply();
    }
    public void setTransSequence(long transSequence){
        editor.putLong("trans_sequence", transSequence);
        editor.apply();
    }
    public void setAidl_ver(String aidl_ver){
        editor.putString("aidl_ver", aidl_ver);
        editor.apply();
    }
    public void setText_print(String text_print){
        editor.putString("text_print", text_print);
        editor.apply();
    }
    public void setBarcode_print(String barcode_print){
        editor.putString("barcode_print", barcode_print);
        editor.apply();
    }
    public void setQrcode_print(String qrcode_print){
        editor.putString("qrcode_print", qrcode_print);
        editor.apply();
    }
    public void setIs_image_print(boolean is_image_print){
        editor.putBoolean("is_image_print", is_image_print);
        editor.apply();
    }
    /**
     * The boxed parameter is auto-unboxed for putBoolean, so passing null throws a
     * NullPointerException.
     */
    public void setNeed_additional_print(Boolean need_additional_print){
        editor.putBoolean("need_additional_print", need_additional_print);
        editor.apply();
    }
}
