/*
 * Creates objects and calls methods by name through reflection. Every failure becomes a printed
 * stack trace and a fallback value instead of an exception.
 */
package com.peldelia.emp.client.uitl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ClassUtil {
    public static Object createObject(String clazzName, Class[] parameterTypes, Object[] parameters) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            // 如果指定了构造函数参数类型信息，调用了构造函数。否则，使用默认构造函数。
            if (parameterTypes != null && parameterTypes.length != 0
                    && parameters != null && parameters.length != 0 
                    && parameters.length == parameterTypes.length){
                // getConstructor finds only public constructors, and the two arrays must also have
                // equal lengths, or the no-argument path is taken.
                Constructor<?> constructor = clazz.getConstructor(parameterTypes);
                return constructor.newInstance(parameters);
            } else {
                return clazz.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from an unknown class name to a constructor that throws, gives null.
            return null;
        }
    }


    public static String fireObjectMethod(Object nativeHandler, String method, String parameter) {
        if(Tools.isStrEmpty(method)){
            return "";
        }
        String result = "";
        Class handlerClass = nativeHandler.getClass();
        try {
            // A null parameter selects a public method with no arguments; any other value, even
            // "", selects a public method taking one String. A void method yields null, while a
            // missing method, a non-String return or an exception inside the call leaves "".
            if(parameter == null){ // 无参数方法
                Method m = handlerClass.getMethod(method);
                if(m != null){
                    result = (String) m.invoke(nativeHandler);
                }
            } else {// 有参数方法
                Method m = handlerClass.getMethod(method, String.class);
                if(m != null){
                    result = (String) m.invoke(nativeHandler, parameter);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }
}
