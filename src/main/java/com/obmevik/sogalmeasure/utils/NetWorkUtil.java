/*
 * Sends every server request of the app through one shared static AsyncHttpClient, building URLs
 * from PublicConfig.STR_HOST_USING or the image base URLs. JSON bodies are made with Gson and
 * posted with PublicConfig.PUB_CONTEXT, and results reach the caller only through the given
 * response handler. Where building a body or opening the file throws, the error is only logged and
 * the handler gets no callback. Settings such as timeouts live on the shared client, so a change
 * made by one call holds for every later request.
 */
package com.obmevik.sogalmeasure.utils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obmevik.sogalmeasure.modals.MeasureDetailInfo;
import com.obmevik.sogalmeasure.modals.MeasureMainInfo;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class NetWorkUtil {

    /**
     * Shared by all methods and configured once, when the class is first loaded.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Credentials are read only in this static block, so PublicConfig.USER_NAME and PASS_WORD
        // must be set before NetWorkUtil is first used; later changes do not reach the client.
        client.setBasicAuth(PublicConfig.USER_NAME, PublicConfig.PASS_WORD);
        client.setConnectTimeout(PublicConfig.RESPONSE_TIMEOUT);
    }

    /**
     * 请求相应机会点中所有的mainMeasure数据
     * @param optyId
     * @param responseHandler
     */
    public static void getMeasureList(String optyId, JsonHttpResponseHandler responseHandler) {
        // USER_ID from PublicConfig is added to the query next to the opportunity id.
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/list" + "?opportunityId=" + optyId + "&userId=" + PublicConfig.USER_ID;
        client.get(strPath, responseHandler);
    }

    public static void postMeasureMainData(MeasureMainInfo mi, JsonHttpResponseHandler responseHandler) {
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/savemeasure";
        try {
            // The body is the Gson form of the whole MeasureMainInfo, sent as UTF-8 JSON.
            StringEntity se = new StringEntity(Util.getGson().toJson(mi),"UTF-8");
            client.post(PublicConfig.PUB_CONTEXT, strPath, se,"application/json;charset=UTF-8",responseHandler);
        } catch (Exception e) {
            Log.d(PublicConfig.LOG_TAG,e.toString());
        }
    }

    public static void uploadMeasurePhoto(String thumbId, JsonHttpResponseHandler responseHandler) {
        try {
            // Reads the local copy written under the same thumbId; if none is returned, no request
            // is sent.
            File file = FileUtil.getPhotoForUpload(thumbId);
            String strPath = PublicConfig.imgUrlUpload+"sendtosjy";
            if (file != null) {
                RequestParams params = new RequestParams();
                InputStream inputStream = new FileInputStream(file);
                // The multipart part is named after thumbId, uses it as the file name too, and is
                // typed image/jpeg.
                params.put(thumbId,inputStream,thumbId,"image/jpeg");
                // These timeouts stay on the shared client, so every request made after an upload
                // uses a 6 second connect and 600 second response timeout instead of the values
                // set at class load.
                client.setConnectTimeout(6000);
                client.setResponseTimeout(600000);
                client.post(strPath,params,responseHandler);
            }
        } catch (Exception e) {
            Log.d(PublicConfig.LOG_TAG,e.toString());
        }
    }

    public static void downloadMeasurePhoto(final String thumbId,AsyncHttpResponseHandler asyncHttpResponseHandler) {
        // The photo is fetched by appending thumbId to PublicConfig.imgUrlBase.
        client.get(PublicConfig.imgUrlBase +thumbId,asyncHttpResponseHandler);
    }

    /**
     * 在服务器上删除整条的主数据
     * @param measureId
     * @param responseHandler
     */
    public static void delMainData(String measureId, JsonHttpResponseHandler responseHandler) {
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/delmeasure";
        try {
            HashMap<String,String> contentMap = new HashMap<String, String>();
            // The body holds only the measure id and the creating user, serialized with
            // getBaseGson.
            contentMap.put("mymeasureId",measureId);
            contentMap.put("createdBy",PublicConfig.USER_ID);
            String content = Util.getBaseGson().toJson(contentMap);
            Log.d(PublicConfig.LOG_TAG,content);
            StringEntity se = new StringEntity(content,"UTF-8");
            client.post(PublicConfig.PUB_CONTEXT, strPath, se,"application/json;charset=UTF-8",responseHandler);
        } catch (Exception e) {
            Log.d(PublicConfig.LOG_TAG,e.toString());
        }
    }

    /**
     * 请求相应测量中所有的detailMeasure数据
     * @param mymeasureId
     * @param responseHandler
     */
    public static void getMeasureDetailList(String mymeasureId, JsonHttpResponseHandler responseHandler) {
        // A null id sends an empty mymeasureId parameter.
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/detail?mymeasureId=" +(mymeasureId == null ? "" : mymeasureId);
        client.get(strPath, responseHandler);
    }

    /**
     * 保存测量细节数据
     * @param responseHandler
     */
    public static void saveMeasureDetail(MeasureDetailInfo mdi, JsonHttpResponseHandler responseHandler) {
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/savemeasuredetail";
        try {
            // Starts from the Gson form of the detail and replaces the six point coordinates with
            // strings scaled down by the PublicConfig factors, so PublicConfig.initCompete must
            // have run first. For example, a startPointX of 150 with a width factor of 2.0 is sent
            // as a string holding 75.
            JSONObject json = new JSONObject(Util.getGson().toJson(mdi));
            json.put("startPointX",""+mdi.getStartPointX()/PublicConfig.getWidthCompete());
            json.put("startPointY",""+mdi.getStartPointY()/PublicConfig.getHeighCompete());
            json.put("midPointX",""+mdi.getMidPointX()/PublicConfig.getWidthCompete());
            json.put("midPointY",""+mdi.getMidPointY()/PublicConfig.getHeighCompete());
            json.put("endPointX",""+mdi.getEndPointX()/PublicConfig.getWidthCompete());
            json.put("endPointY",""+mdi.getEndPointY()/PublicConfig.getHeighCompete());
            // textWidth is sent as a string but is not scaled.
            json.put("textWidth",""+mdi.getTextWidth());
            StringEntity se = new StringEntity(json.toString(),"UTF-8");
            client.post(PublicConfig.PUB_CONTEXT, strPath, se,"application/json;charset=UTF-8",responseHandler);
        } catch (Exception e) {
            Log.d(PublicConfig.LOG_TAG,e.toString());
        }
    }

    public static void delMeasureDetailData(String mdId,JsonHttpResponseHandler responseHandler) {
        String strPath = PublicConfig.STR_HOST_USING+"/v1/sec/sfy/mymeasure/delmeasuredetail";
        try {
            HashMap<String,String> contentMap = new HashMap<String, String>();
            // The body holds the detail id and the creating user.
            contentMap.put("mdId",mdId);
            contentMap.put("createdBy",PublicConfig.USER_ID);
            String content = Util.getBaseGson().toJson(contentMap);
            Log.d(PublicConfig.LOG_TAG,content);
            StringEntity se = new StringEntity(content);
            client.post(PublicConfig.PUB_CONTEXT, strPath, se,"application/json;charset=UTF-8",responseHandler);
        } catch (Exception e) {
            Log.d(PublicConfig.LOG_TAG,e.toString());
        }
    }
}
