/*
 * Keeps app-wide settings as mutable static fields: the current opportunity and user, login
 * credentials, screen size, folders, a shared Context and the server URLs. The image URLs are
 * built from STR_HOST_USING when the class loads, so changing that field later does not change
 * them. initCompete turns the screen size into the scale factors that NetWorkUtil divides detail
 * coordinates by.
 */
package com.obmevik.sogalmeasure.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class PublicConfig {

    /**存放于操作相关的机会点ID*/
    public static String OPTY_ID;

    /**是否在编辑状态*/
    public static boolean EDIT_MODE = false;

    public static float dpiVal = 0;

    /**屏幕宽度*/
    public static int screenWidth = 0;
    /**屏幕高度*/
    public static int screenHeight = 0;
    /**无状态栏的屏幕高度*/
    public static int screenNoToolBarHeight  = 0;

    public static final int PHOTO_COMPRESS_RATE = 30;
    public static final int PHOTO_NO_COMPRESS_RATE = 100;

    final public static String STR_PROD_HOST = "http://api.measure.example:8701/HEMPlatform-service/rest";

    final public static String STR_TEST_HOST = "http://192.168.168.242:8703/HEMPlatform-service/rest";

    public static String STR_HOST_USING = STR_PROD_HOST;

    /**
     * 图片资源地址
     */
    public static String imgUrlBase =  STR_HOST_USING+"/v1/resources/";

    public static String imgUrlUpload = STR_HOST_USING+"/v1/sec/resources/";


    public static String USER_ID;

    public static String USER_NAME;

    public static String PASS_WORD;

    public static Context PUB_CONTEXT;

    /**所有的照片列表都存放在这个目录下面*/
    public static String FILE_FOLDER;

    public static String CACHE_FOLDER;

    public static String DB_FOLDER;

    public static String ROOT_FOLDER;

    public static Uri getUri(Context context,File file) {
        Uri uri;
        // 7.0及以上需要使用FileProvider，否则使用旧的 uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a provider declared in the app manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context, "com.meltadex.SalesForcesPhone.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 默认网络请求超时时间 ms
     */
    public final static int RESPONSE_TIMEOUT = 5000;

    public static final String LOG_TAG = "meltadexMeasure";

    /**loading标记**/
    public static boolean IS_LOADING = false;

    private static float widthCompete;
    private static float heighCompete;

    public static float getWidthCompete() {
        return widthCompete;
    }

    public static float getHeighCompete() {
        return heighCompete;
    }

    /**
     * Call after screenWidth and screenHeight are set; until then both factors stay 0. For
     * example, a 1080 by 1400 screen gives 2.88 and 2.0.
     */
    public static void initCompete() {
        widthCompete = (float)screenWidth / 375f;
        heighCompete = (float)screenHeight / 700f;
    }
}
