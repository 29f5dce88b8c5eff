package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.ContentHandler;

public class Res {

    /**
     * 根据资源文件key从string.xml文件中获取对应的语言串
     * 
     * @param context
     * @param id 国际化信息资源文件key
     * @return
     */
    public static String getString(Context context, int id) {
        return context.getString(id); // R表示int型、id表示key
    }

    /**
     * 获取values数组值
     * 
     * @param ctx
     * @param id values数组id对应的在R的int值
     * @param index 取item的索引值
     * @return
     */
    public static String getArrayValue(Context ctx, int id, int index) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException.
        return ctx.getResources().getStringArray(id)[index];
    }

    /**
     * 获取values数组值
     * 
     * @param ctx
     * @param id values数组id对应的在R的int值
     * @return
     */
    public static String[] getArrayValues(Context ctx, int id) {
        return ctx.getResources().getStringArray(id);
    }

    /**
     * 获取values数组长度
     * 
     * @param ctx
     * @param id values数组id对应的在R的int值
     * @return
     */
    public static int getArrayLength(Context ctx, int id) {
        return ctx.getResources().getStringArray(id).length;
    }

    /**
     * get the value by id
     * <P>
     * 
     * @param id resource name; the package name is prepended when it contains no ':'
     * @return
     */
    public static int getResId(Context ctx, String id) {
        // A bare name such as drawable/icon becomes package:drawable/icon; getIdentifier returns 0
        // when nothing matches.
        if (!id.contains(":")) {
            id = ctx.getPackageName() + ":" + id;
        }
        return ctx.getResources().getIdentifier(id, null, null);
    }

    /**
     * 读取raw资源文件，并转为字符串
     * @param ctx
     * @param id
     * @return
     */
    public static String readRawFile(Context ctx, int id){
        // Whether the stream is closed depends on Stream.inputStream2String.
        InputStream is = getRawStream(ctx, id);
        return Stream.inputStream2String(is);
    }
    
    /**
     * sax parse xml file
     * <P>Auto close stream with close api called even exception happens.
     * @param id
     * @param handler SAXHandler parser handler
     */
    public static void saxParseRawXml(Context ctx, int id, ContentHandler handler) {
        InputStream is = getRawStream(ctx, id);
        // Parse errors are swallowed, so the handler may have seen only part of the document.
        try {
            Xml.parse(is, Xml.Encoding.UTF_8, handler);
        } catch (Exception e) {
        } finally {
            // The stream is always closed, even after a parse failure.
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * parse xml file use XmlPull
     * @param ctx
     * @param id
     * @param handler Xml pull handler or may be a callback
     */
    public static void xpParseXml(Context ctx, int id, XmlPullHandler handler){
        XmlResourceParser parser = getXmlParser(ctx, id);
        try {
            // Parse errors are swallowed.
            handler.doParse(parser);
        } catch (Exception e) {
        }
    }
    
    private static InputStream getRawStream(Context ctx, int id){
        return ctx.getResources().openRawResource(id);
    }
    
    private static XmlResourceParser getXmlParser(Context ctx, int id){
        return ctx.getResources().getXml(id);
    }
}
