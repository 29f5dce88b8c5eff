/*
 * Maps flat XML documents onto plain objects and back by reflection, with each child element of
 * the root matching a field of the same name. Reading creates an instance of the given class and
 * sets its fields from element text. Writing emits each declared field as a child tag holding its
 * toString value. The filename overloads open and close the file and delegate to the stream
 * overloads.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.peldelia.emp.client.debug.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * <p>
 * 功能: 配置文件工具<br>
 * 
 */
public class ConfigUtil {

    /**
     * Any failure, including a missing file or a class that cannot be instantiated, is logged and
     * rethrown as an EmpException wrapping the cause, and the input stream is closed in every
     * case.
     */
    public static Object parse(String filename, Class<?> t){
        InputStream is = null;
        try {
            Log.v("rss", "开始解析XML..." + filename);
            is = FileUtil.getFileInputStream(filename);
            return parse(is, t);
            
        } catch (Exception e) {
            Log.e("rss", "解析XML异常：" + filename + e.getMessage());
            throw new EmpException("", "解析XML异常：" + e.getMessage(), e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static Object parse(InputStream is, Class<?> t) throws XmlPullParserException,
            IOException, IllegalAccessException, InstantiationException {
        boolean isRoot = true;
        // The class needs a no-argument constructor that newInstance can reach, or an exception is
        // thrown before any XML is read.
        Object obj = t.newInstance();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(is, "UTF-8");
        int event = xmlPullParser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                // The first start tag is the root and only marks where the children begin; its
                // name is not checked.
                if (isRoot) {
                    isRoot = false;
                } else {
                    String tag = xmlPullParser.getName();
                    // nextText returns the element text and leaves the parser on the matching end
                    // tag, so the next() call below moves past it. An element holding child
                    // elements makes nextText throw, so only one level of nesting works.
                    String value = xmlPullParser.nextText();
                    
                    // For <config><host>a</host></config>, this sets the field host to "a".
                    setFieldValue(obj, tag, value);
                }
                
                break;
            case XmlPullParser.END_TAG:
                break;
            }
            event = xmlPullParser.next();
        }
        return obj;
    }
    
    /**
     * getDeclaredField looks only at the object's own class, not at its superclasses. The value is
     * assigned as given, so from parse only String fields accept it. A missing field or a type
     * mismatch is logged and skipped, leaving the field unchanged.
     */
    public static void setFieldValue(Object obj, String propertyName, Object value){
        try {
            // 根据属性名称获取字段
            Field field = obj.getClass().getDeclaredField(propertyName);
            // 设置允许访问
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            Log.e("error", "property not found!" + obj.getClass().getName() +
                    "-->" + propertyName);
        }
    }

    /**
     * 保存xml文件
     * 
     * @param filename
     * @param obj
     * @param rootTag
     */
    public static void saveXml(String filename, Object obj, String rootTag) {
        // Errors from opening the file or writing it are logged rather than thrown.
        OutputStream outs = null;
        try {
            outs = new FileOutputStream(filename);
            saveXml(outs, "utf-8", obj, rootTag);
        } catch (FileNotFoundException e) {
            Log.e("error", "保存XML异常：" + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("error", "保存XML异常：" + e.getMessage());
        } catch (IllegalStateException e) {
            Log.e("error", "保存XML异常：" + e.getMessage());
        } catch (IOException e) {
            Log.e("error", "保存XML异常：" + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("error", "保存XML异常：" + e.getMessage());
        } finally {
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveXml(OutputStream outs, String encoding,
            Object obj, String rootTag) throws IllegalArgumentException,
            IllegalStateException, IOException, IllegalAccessException {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(outs, encoding);
        // The XML declaration carries the given encoding and standalone="yes".
        serializer.startDocument(encoding, true);
        writeXml(serializer, obj, rootTag);
        serializer.endDocument();
        // The stream is closed here as well, so callers cannot write anything more to it after
        // this returns.
        outs.close();
    }

    public static void writeXml(XmlSerializer serializer, Object obj,
            String rootTag) throws IllegalArgumentException,
            IllegalStateException, IOException, IllegalAccessException {
        Class<?> clazz = obj.getClass();
        serializer.startTag(null, rootTag);
        Field[] fields = clazz.getDeclaredFields();
        // Every declared field, private or static, is written in the order that getDeclaredFields
        // returns. Null values become empty tags, and nested objects are written as their toString
        // text, not as sub-elements.
        for (Field f : fields) {
            f.setAccessible(true);
            String name = f.getName();
            Object fieldValue = f.get(obj);
            String value = "";
            if (fieldValue != null) {
                value = f.get(obj).toString();
            }
            writeTag(serializer, name, value);
        }
        serializer.endTag(null, rootTag);
    }

    private static String getTypeHelper(Class<?> type) {
        String name;
        if (type.isArray()) {
            Class<?> componentType = type.getComponentType();
            name = getTypeHelper(componentType) + "[]";
        } else {
            name = type.getName();
        }
        return name;
    }

    private static void writeTag(XmlSerializer serializer, String tag,
            String value) throws IllegalArgumentException,
            IllegalStateException, IOException {
        serializer.startTag(null, tag);
        serializer.text(value);
        serializer.endTag(null, tag);
    }
}
