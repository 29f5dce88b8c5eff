/*
 * Converts between bytes or UTF-8 text and Base64 through android.util.Base64 with the DEFAULT
 * flag, so encoded output carries line breaks. Null or empty input is passed through instead of
 * being encoded, but each method treats it in its own way, as noted at each method.
 */
package com.peldelia.emp.client.uitl;

import android.util.Base64;

import com.peldelia.emp.client.debug.Log;

import java.io.UnsupportedEncodingException;

/**
 * 功能: Base64编码工具 <br>
 *
 */
public class Base64Utils {
    
    private static final String CLASS_NAME = Base64Utils.class.getName();
    
    /**
     * 功能: 把字节数组以Base64方式编码为字符串. <br>
     * @param data
     * @return
     */
    public static String encode(byte[] data){
        // Null bytes give "" rather than null.
        String s;
        if(data == null){
            s = "";
        }else{
            s = Base64.encodeToString(data, Base64.DEFAULT);
        }
        return s;
    }
    
    /**
     * 功能: 把字符串以Base64方式编码为字符串. <br>
     * @param str
     * @return
     */
    public static String encode(String str){
        // Null or empty text comes back unchanged, null as null and "" as "", while a failed UTF-8
        // conversion gives null.
        if(!Tools.isStrEmpty(str)){
            try {
                byte[] data = str.getBytes("utf8");
                str = encode(data);
            } catch (UnsupportedEncodingException e) {
                Log.e(CLASS_NAME, "Base64编码错", e);
                str = null;
            }
        }
        return str;
    }
    
    /**
     * 功能: 把字符串以Base64方式编码为字节数组. <br>
     * @param str
     * @return
     */
    public static byte[] encodeToBytes(String str){
        // Stays null when the text is empty or the UTF-8 conversion fails.
        byte[] bs = null;
        if(!Tools.isStrEmpty(str)){
            try {
                byte[] data = str.getBytes("utf8");
                bs = encodeToBytes(data);
            } catch (UnsupportedEncodingException e) {
                Log.e(CLASS_NAME, "Base64编码错", e);
            }
        }
        return bs;
    }
    
    /**
     * 功能: 把字节数组以Base64方式编码为字节数组. <br>
     * @param data
     * @return
     */
    public static byte[] encodeToBytes(byte[] data){
        byte[] bs;
        if(data == null){
            bs = null;
        }else{
            bs = Base64.encode(data, Base64.DEFAULT);
        }
        
        return bs;
    }
    
    /**
     * 功能: 把字符串以Base64方式解码为字节数组. <br>
     * @param s
     * @return
     */
    public static byte[] decodeToBytes(String s){
        byte[] bs;
        // Empty text decodes to null, not to an empty array; malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, which is not caught here.
        if(Tools.isStrEmpty(s)){
            bs = null;
        }else{
            bs = Base64.decode(s, Base64.DEFAULT);
        }
        return bs;
    }
    
    /**
     * 功能: 把字节数组以Base64方式解码为字节数组. <br>
     * @param data
     * @return
     */
    public static byte[] decodeToBytes(byte[] data){
        byte[] bs;
        if(data == null){
            bs = null;
        }else{
            bs = Base64.decode(data, Base64.DEFAULT);
            
        }
        return bs;
    }
}
