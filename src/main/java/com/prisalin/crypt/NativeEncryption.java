/*
 * Loads a native library and declares static native methods that set up an engine, then encrypt or
 * decrypt a string into an EDOutputData, each returning an int.
 */
package com.prisalin.crypt;

public class NativeEncryption {

    // 加载so，用于后续调用
    static {

        System.loadLibrary("YDEncryption");

    }

    /**
     * Empty body, but calling it still forces class initialization, which loads the library.
     */
    public static void Instance() {

    }

    /*****************************C++公共函数列表************************************/
    /**
     * 实例化C++对象的函数
     */
    public static native int JNI_EDCodeInstance(String strCmdID, int arithmeticID, String algorithmName, String strNgParam, String strEngineName);
    /**
     *  加密函数
     */
    public static native int JNI_IEncrypt(String strPlainText, EDOutputData cipherData);
    /**
     * 解密函数
     */
    public static native int JNI_IDecrypt(String strCipherText, EDOutputData plainData);

}
