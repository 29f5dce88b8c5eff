/*
 * Exposes native device actions to H5 pages as public methods of a BaseBridge. These cover
 * dialing, launching the measuring app, pay, refund and reprint via IcbcManager, WeChat sharing,
 * saving images, timestamp-keyed AES, receipt printing, one-shot AMap location, photo selection,
 * logging and JavaScript evaluation. Each method reads its arguments from a fastjson JSONObject
 * and works through the BaseActivity held in context. Results return either as strings or through
 * EventManager.callBack, using function ids the page supplies. The static callback names and
 * amount are shared by all instances, and each pay-style call overwrites them before handing off.
 */
package com.obmevik.extension;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.MeltadexBaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.meltadex.SalesForcesPhone.R;
import com.obmevik.icbc.IcbcManager;
import com.obmevik.py.PyManager;
import com.obmevik.sogalmeasure.select.pics.ToastUtil;
import com.obmevik.sogalmeasure.utils.LogUtil;
import com.obmevik.utils.AESUtil;
import com.obmevik.utils.MD5Util;
import com.obmevik.utils.SystemUtil;
import com.obmevik.utils.WechatUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;

/**
 * 插件类型
 */
@SuppressWarnings("unused")
public class ExtensionBridge extends BaseBridge {

    /**
     * H5接收java的方法名
     */
    public static String doPaySuccReceiveMethod = "";
    /**
     * This is a static field, like the success name above, so the most recent caller's id replaces
     * any earlier one.
     */
    public static String doPayFailReceiveMethod = "";

    /**
     * A missing phoneNumber key leaves the number empty, giving the URI "tel:".
     */
    public void tel(JSONObject param) {
        String phoneNumber = "";
        if (param.containsKey("phoneNumber")) {
            phoneNumber = param.getString("phoneNumber");
        }
        Log4j.debug("baseauth", "拨号：" + phoneNumber);
        String action = "android.intent.action.CALL";
        // The direct CALL action needs CALL_PHONE. Without it the code falls back to ACTION_DIAL,
        // which opens the dialer prefilled and does not place the call. No permission is requested
        // here.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            action = Intent.ACTION_DIAL;
        }
        Intent intent = new Intent(action, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    public ExtensionBridge(BaseActivity context) {
        super(context);
    }

    public ExtensionBridge() {
        super();
    }

    @Override
    public void setContext(BaseActivity context) {
        this.context = context;
    }

    @Override
    public BaseActivity getContext() {
        return context;
    }

    public String getDeviceVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * 打开测量app，未安装时跳转到下载页
     */
    public void openMyMeasure(JSONObject param) {
        // The app's own label selects the target environment: a label containing the test marker
        // picks the test variant, and one containing the pre-release marker picks the pre-release
        // variant. Otherwise production is used. The test check runs first, so a label containing
        // both markers selects test.
        String apkName = context.getString(ResourceUtil.getStringId(context, "app_name"));
        String downloadUrl = "https://m.furniture.example/xplan/measure.html";
        String action = "com.sfy.gomeasure";
        String targetPkName = "com.obmevik.sogalmeasure";
        if (apkName != null) {
            if (apkName.contains("测试")) {
                downloadUrl = "http://portal.furniture.example:8444/xplan/measure.html?test=true";
                action = "com.sfy.gomeasure.test";
                targetPkName = "com.obmevik.testsogalmeasure";
            } else if (apkName.contains("预发布")) {
                downloadUrl = "http://portal.furniture.example:8444/xplan/measure.html?pre=true";
                action = "com.sfy.gomeasure.pretest";
                targetPkName = "com.obmevik.pretestsogalmeasure";
            }
        }
        boolean installed = SystemUtil.isInstallMeasure(targetPkName);
        //跳转到测量App
        if (installed) {
            Intent intent = new Intent();
            intent.setAction(action);//打开动作
            // The nested "param" object is passed on as a JSON string, and isRefresh is always
            // true.
            intent.putExtra("data", param.getJSONObject("param").toString());
            intent.putExtra("isRefresh", true);//是否刷新参数
            context.startActivity(intent);
        } else {
            //跳转到下载页
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }

    /**
     * The result is false when resolution lands on the system package "android", as it does for
     * the chooser shown when no default handler is set.
     */
    private boolean hasPreferredApplication(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !"android".equals(info.activityInfo.packageName);
    }

    /**
     * randomUUID yields a random type-4 UUID string in the 36-character hyphenated form.
     */
    public String getUUID() {
        return UUID.randomUUID().toString();
    }

    public void icbcReturnGoodsToday(JSONObject param) {
        setH5ReceiveMethodName(param);
        IcbcManager.getInstence(this.context).icbcReturnGoodsToday(param.getString("mOldRefNo"));
    }

    /**
     * The amount comes from the static field just set by setH5ReceiveMethodName and is sent as a
     * string. For example, an amount of 1500 is passed as "1500".
     */
    public void icbcReturnGoodsBeforeToday(JSONObject param) {
        setH5ReceiveMethodName(param);
        IcbcManager.getInstence(this.context).icbcReturnGoodsBeforeToday("" + amount,
                param.getString("mOldRefNo"),
                param.getString("mOldTermNo"),
                param.getString("mOldTransDate"));
    }

    public void icbcPrintAgain(JSONObject param) {
        setH5ReceiveMethodName(param);
        IcbcManager.getInstence(this.context).icbcPrintAgain(param.getString("mOldTransSequence"));
    }

    /**
     * The static amount is overwritten by every pay, refund or reprint call through
     * setH5ReceiveMethodName. Any later reader sees only the latest request's value.
     */
    public static long amount = 0;

    /**
     * setH5ReceiveMethodName must run first, because icbcPay reads the static amount it assigns.
     */
    public void doPosPay(JSONObject param) {
        setH5ReceiveMethodName(param);
        IcbcManager.getInstence(this.context).icbcPay(amount);
    }

    /**
     * getLongValue returns 0 when "amount" is absent, so a reprint or same-day refund also resets
     * amount to 0. Both callback ids become null if their keys are missing.
     */
    private void setH5ReceiveMethodName(JSONObject param) {
        amount = param.getLongValue("amount");
        ExtensionBridge.doPaySuccReceiveMethod = param.getString("successFnId");
        ExtensionBridge.doPayFailReceiveMethod = param.getString("failedFnId");
    }

    /**
     * 微信分享
     */
    public void wechatShare(JSONObject param) {
        //微信分享成功失败接收的 方法名称
        doPaySuccReceiveMethod = param.getString("successFnId");
        //注册分享成功的消息广播接收者
        ((MeltadexBaseActivity) this.context).registerWechatShareBroadcast();
        // Only the success id is set here. The failure id keeps whatever a previous pay call
        // stored. The cast requires context to be a MeltadexBaseActivity.
        Toast.makeText(this.context, "正在准备微信分享", Toast.LENGTH_LONG).show();

        // Integer.parseInt throws if "type" is missing or not numeric, and that happens after the
        // receiver is already registered.
        WechatUtil.shareWeb(
                Integer.parseInt(param.getString("type")),
                param.getString("url"),
                param.getString("title"),
                param.getString("content"),
                param.getString("image"),
                param.getString("scene"));
    }


    /**
     * 保存图片
     *
     * @param param
     * @return
     */
    public String saveImage(JSONObject param) {
        String result = "";
        try {
            String filePath = param.getString("filePath");

            // The page supplies a path relative to the install root, and this call resolves it to
            // a full file path.
            filePath = ResourceManager.getResourcePathFromInstallRoot(filePath);

            String fileName = param.getString("fileName");
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath,
                    fileName, null);
            // The media-scan broadcast uses the resolved path as a file URI so the gallery picks
            // up the file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + filePath)));
            // The result JSON is built by concatenation. On success it is
            // {"code":"1","msg":"<resolved path>"}, and any exception yields code "0" with the
            // exception text as msg.
            result = "{\"code\":\"1\",\"msg\":\"" + filePath + "\"}";
        } catch (Exception e) {
            result = "{\"code\":\"0\",\"msg\":\"" + e.toString() + "\"}";
        }

        return result;
    }

    public String aesEncrypt(JSONObject param) {
        String result = "err";
        try {

            // 时间戳的MD5为秘钥
            String timestamp = param.getString("timestamp");
            // 源字符串
            String sourceStr = param.getString("sourceStr");

            // 秘钥
            String key = MD5Util.GetMD5Code(timestamp);
            // The key is the MD5 of the timestamp string, so decryption needs the exact same
            // timestamp text.
            result = AESUtil.encryptToString(sourceStr, key);
        } catch (UnsupportedEncodingException e) {
            // Only UnsupportedEncodingException is caught, and the caller then gets "err". Other
            // exceptions propagate to the bridge caller.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This mirrors aesEncrypt: the key is derived from the same timestamp MD5 and the result is
     * "err" on an encoding failure.
     */
    public String aesDecrypt(JSONObject param) {
        String result = "err";
        try {
            // 时间戳的MD5为秘钥
            String timestamp = param.getString("timestamp");
            // 源字符串
            String sourceStr = param.getString("sourceStr");
            // 秘钥
            String key = MD5Util.GetMD5Code(timestamp);
            // 将网络密文改成原文
            result = AESUtil.decryptToString(sourceStr, key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void printPaymentTicket(JSONObject param) {
        final String successFnId = param.getString("successFnId");
        final String failedFnId = param.getString("failedFnId");
        try {
            String orgPhone = param.getString("orgPhone");// 公司电话
            String orgAddress = param.getString("orgAddress");// 公司地址
            String orgName = param.getString("orgName");// 公司名称
            String custName = param.getString("custName");// 客户名称
            String custPhone = param.getString("custPhone");// 客户电话
            String orderCode = param.getString("orderCode");// 订单编号
            String receivingUnit = param.getString("receivingUnit");// 收款单位
            // This local String shadows the static amount field, so printing never reads or
            // changes the pay amount.
            String amount = param.getString("amount");// 付款金额
            String payWay = param.getString("payWay");// 付款方式
            String payCode = param.getString("payCode");// 流水号
            String payTime = param.getString("payTime");// 付款时间
            String printTime = param.getString("printTime");// 打印时间
            String qrVal = param.getString("qrVal");// 二维码内容
            String remark = param.getString("remark");// 备注
            String qrRemark1 = param.getString("qrRemark1");// 二维码上1行字
            String qrRemark2 = param.getString("qrRemark2");// 二维码上2行字

            // The success callback receives a one-element array, [{"code":"true"}]. The failure
            // callback receives [{"code":"false","msg":...}] with the printer's message.
            // R.drawable.bg_top is passed to startPy as the header image.
            PyManager.getInstance(this.context, new PyManager.PrintEscInterface() {
                @Override
                public void printSuc() {
                    Toast.makeText(context, "打印成功", Toast.LENGTH_SHORT).show();
                    JSONObject obj = new JSONObject();
                    obj.put("code", "true");
                    JSONArray ja = new JSONArray();
                    ja.add(obj);
                    EventManager.callBack(context, successFnId, ja.toString());
                }

                @Override
                public void printFalse(String msg) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    JSONObject obj = new JSONObject();
                    obj.put("code", "false");
                    obj.put("msg", msg);
                    JSONArray ja = new JSONArray();
                    ja.add(obj);
                    EventManager.callBack(context, failedFnId, ja.toString());
                }
            }).startPy(orgPhone, orgAddress, orgName, custName, custPhone, orderCode, amount, payWay, payCode, payTime, remark, R.drawable.bg_top, receivingUnit, qrVal, qrRemark1, qrRemark2);

        } catch (Exception ex) {
            // Exceptions thrown while building or starting the print job reach the page in the
            // same failure shape, with the localized exception message as msg.
            JSONObject obj = new JSONObject();
            obj.put("code", "false");
            obj.put("msg", ex.getLocalizedMessage());
            JSONArray ja = new JSONArray();
            ja.add(obj);
            EventManager.callBack(this.context, failedFnId, ja.toString());
        }

    }

    /**
     * The argument is not read. If either location permission is missing, this only requests both
     * with request code 10001 and does not begin locating in this call.
     */
    public void getLocationFull(JSONObject obj) {

        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getLocation();
        } else {
            ActivityCompat.requestPermissions(this.context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
        }

    }

    /**
     * This holds the client for the current request. The listener nulls it after the first result
     * so later callbacks can tell the request has finished.
     */
    private AMapLocationClient locationClient = null;

    void getLocation() {
        logString("开始定位。。。");
        //初始化定位
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Only the first callback, while the client is still set, builds a result. It
                // destroys the client and reports "lng,lat," followed by city, district, street,
                // number and AOI name joined with no separators. For example, lng 120.1 and lat
                // 30.2 give "120.1,30.2," plus the address text.
                StringBuilder sb = new StringBuilder();
                if (null != locationClient) {
                    locationClient.onDestroy();
                    locationClient = null;
                    Double geoLat = location.getLatitude();
                    Double geoLng = location.getLongitude();

                    sb.append(geoLng).append(",");
                    sb.append(geoLat).append(",");
                    sb.append(location.getCity());// 获取城市
                    sb.append(location.getDistrict());
                    sb.append(location.getStreet());
                    sb.append(location.getStreetNum());
                    sb.append(location.getAoiName());// 获取兴趣点信息

                    logString("定位成功：" + sb.toString());

                    EventManager.callBack(context, "location", sb.toString(), "");
                } else {
                    // A callback that arrives after the client was already cleared sends a null
                    // result to the same "location" handler.
                    EventManager.callBack(context, "location", null, "");
                }
                if (null != locationClient) {
                    locationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
                }
                if (null != locationClient) {
                    locationClient.onDestroy();
                    locationClient = null;
                }
                //销毁定位客户端，同时销毁本地定位服务。
            }
        });
        //启动定位
        locationClient.startLocation();
    }


    /**
     * The options request one high-accuracy fix with reverse-geocoded address fields, without
     * waiting for a Wi-Fi refresh. The network timeout is 20000 ms.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(20000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        return mOption;
    }


    /**
     * The call is forwarded to the bridge registered as "baseCapacityBridge", which must be a
     * BaseCapacityBridge or the cast fails.
     */
    public String selectCameraPhoto(JSONObject param) {
        //打开图片目录（回调id由baseCapacityBridge记下，onActivityResult从那里读取）
        return ((BaseCapacityBridge) EmpBridgeManager.getBridge(this.context, "baseCapacityBridge")).selectCameraPhoto(param);
    }


    public void logJson(JSONObject obj) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : obj.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // Every pair is followed by "&", so {a:1,b:2} logs "a=1&b=2&" in the map's iteration
            // order.
            sb.append(k).append("=").append(v).append("&");
        }
        LogUtil.log(sb.toString());
    }

    public void logString(String string) {
        LogUtil.log(string);
    }

    public void evaluateJsCode(JSONObject obj) {

        ToastUtil.log("evaluateJsCode " + obj.getString("jsCode"));
        // The string "('from app')" is appended, so jsCode must name a callable function. For
        // example, "onReady" is evaluated as onReady('from app').
        this.getContext().getJavascriptEngine().evaluate(obj.getString("jsCode") + "('from app')");
    }

}
