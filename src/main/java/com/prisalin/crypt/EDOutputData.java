/*
 * Holds a length and a string, read only through getters; the code here never assigns either, so
 * they stay 0 and null.
 */
package com.prisalin.crypt;

/**
 *  加解密之后的数据返回JAVA类
 *
 */
public class EDOutputData {
    // 输出的数据长度
    private int nLen = 0;
    private String strData = null;


    public int getLength() {
        return nLen;
    }

    public String GetData(){
        return strData;
    }
}
