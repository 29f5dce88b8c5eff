/*
 * Compresses text or bytes with GZIP. The text methods wrap the result in Base64 so it can travel
 * as a String, and the unzip methods undo the same steps in reverse. Every method catches its own
 * errors, logs them and returns null instead of throwing.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 功能: 压缩 <br>
 *
 */
public class Compress {
    
    private static final String CLASS_NAME = Compress.class.getName();

    /**
     * 功能: 字符串压缩. <br>
     * 
     * @param str
     * @param charset
     * @return
     */
    public static String zip(String str, String charset) {
        String s;
        try {
            // The string's bytes in the given charset are gzipped, then passed through
            // Base64Utils.encode; a null str or an unknown charset ends in null.
            byte[] from = str.getBytes(charset);
            byte[] to = zipBytesToBytes(from);
            s = Base64Utils.encode(to);
        } catch (Exception e) {
            Log.e(CLASS_NAME, "压缩错误", e);
            s = null;
        }
        return s;
    }

    /**
     * 功能: 字符串压缩(utf8). <br>
     * @param str
     * @return
     */
    public static String zipFromUtf8(String str) {
        return zip(str, "utf8");
    }

    /**
     * 功能: 字节数组压缩. <br>
     * @param from
     * @return
     */
    public static byte[] zipBytesToBytes(byte[] from) {
        byte[] bs;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(from);
            // The GZIP stream must be closed before toByteArray, because closing writes the
            // remaining compressed data and the trailer; reading earlier would give a truncated
            // stream.
            gzip.close();
            bs = out.toByteArray();
        } catch (Exception e) {
            Log.e(CLASS_NAME, "压缩错误", e);
            bs = null;
        }
        return bs;
    }

    /**
     * 功能: 字符串解压. <br>
     * @param str
     * @param charset
     * @return
     */
    public static String unzip(String str, String charset){
        String s;
        try {
            // Empty text decodes to null, which makes unzipByteToByte return null and the String
            // constructor fail, so the method returns null.
            byte[] from = Base64Utils.decodeToBytes(str);
            byte[] to = unzipByteToByte(from);
            s = new String(to, charset);
        } catch (Exception e) {
            Log.e(CLASS_NAME, "解压错误", e);
            s = null;
        }
        return s;
    }
    
    /**
     * 功能: 字节数组解压 . <br>
     * @param from 字节数组
     * @return
     */
    public static byte[] unzipByteToByte(byte[] from){
    	byte[] bs = null;
    	try {
    		ByteArrayOutputStream out = new ByteArrayOutputStream();
    		ByteArrayInputStream in = new ByteArrayInputStream(from);
    		GZIPInputStream gunzip = new GZIPInputStream(in);
    		byte[] buffer = new byte[256];
    		int n;
    		// Reads in 256-byte chunks until read returns -1 at the end of data; malformed or
    		// truncated GZIP input is caught and leaves the result null.
    		while ((n = gunzip.read(buffer)) >= 0) {
    			out.write(buffer, 0, n);
    		}
    		bs = out.toByteArray();
    	} catch (Exception e) {
    		Log.e(CLASS_NAME, "解压错误", e);
    	}
    	return bs;
    }
    
    /**
     * 功能:字节数组解压为字符串 . <br>
     * @param from 字节数组
     * @param charset
     * @return
     */
    public static String unzipByteToString(byte[] from, String charset){
    	String s;
    	 try {
    		// A null from unzipByteToByte makes the String constructor throw, which is caught and
    		// turned into null.
    		byte[] bytes = unzipByteToByte(from);
    		s = new String(bytes, charset);
        } catch (Exception e) {
            Log.e(CLASS_NAME, "解压错误", e);
            s = null;
        }
    	return s;
    }
    
    /**
     * 功能: 字符串解压(utf8) . <br>
     * @param str
     * @return
     */
    public static String unzipToUtf8(String str) {
        return unzip(str, "utf8");
    }
}
