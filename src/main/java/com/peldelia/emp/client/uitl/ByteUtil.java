/*
 * Converts between byte arrays and hexadecimal text, two characters per byte with the high nibble
 * first. Errors are caught and logged instead of being thrown.
 */
package com.peldelia.emp.client.uitl;

/**
 * 功能: 处理字节数组. <br>
 *
 */
public class ByteUtil {
    
    /**
    * 功能: 十六进制形式的字符串转化为字节数组 <br>
    * @param in
    * @return
    */
    public static byte[] two2one(String in){
        byte[] out = null;
        try {
            out = new byte[in.length()/2];
            // Each pass reads two characters into one byte. For "a3", 'a' gives 10, shifted to 160
            // (byte -96), and adding 3 gives -93, which is 0xA3. Upper- and lower-case digits both
            // work.
            for(int i = 0 , j = 0; i < in.length(); j ++){
                out[j] = (byte)(hexChar2Byte(in.charAt(i ++)) << 4);
                byte b = out[j];
                out[j] = (byte)(b + hexChar2Byte(in.charAt(i ++)));
            }
        } catch (Exception e) {
            Log4j.debug(e);
        }
        return out;
    }
    
    /**
     * 功能: 字节数组转化为十六进制形式的字符串. <br>
     * @param in
     * @return
     */
    public static String one2two(byte[] in) {
        String s = null;
        try {
            StringBuffer out = new StringBuffer(in.length * 2);
            for (int i = 0; i < in.length; i++) {
                byte b = in[i];
                // The mask removes the sign bits that the shift carries in: 0xA3 as byte -93
                // shifts right to -6, which masks to 10 and is written 'A', then the low nibble 3
                // follows, so the output is "A3" in upper case.
                out.append(byte2HexChar((byte)(b >> 4 & 0xf)));
                out.append(byte2HexChar((byte)(b & 0xf)));
            }
            s = out.toString();
        } catch (Exception e) {
            Log4j.debug(e);
        }
        return s;
    }
    
  /**
  * 功能: 十六进制字符转化为字节 <br>
  */
    private static byte hexChar2Byte(char ch) throws Exception {
        byte b = 0;

        if ((ch >= 'a') && (ch <= 'f'))
            b = (byte)(ch - 'a' + 10);
        else if ((ch >= 'A') && (ch <= 'F'))
            b = (byte)(ch - 'A' + 10);
        else if ((ch >= '0') && (ch <= '9'))
            b = (byte)(ch - '0');
        else
            throw new Exception("Cannot convert char(" + ch + ") to digit");

        return b;
    }
    
    /**
    * 功能: 字节转化为十六进制字符 <br>
    */
    private static char byte2HexChar(byte c) throws Exception {
        if (c > 15)
            throw new Exception("Cannot convet byte(" + c + ") to hex char");

        char ch = ' ';
        if (c < 10)
            ch = (char)(c + '0');
        else {
            ch = (char)(c + 'A' - 10);
        }
        return ch;
    }
}
