/*
 * Runs the WeChat login flow as a chain of steps driven by a broadcast, HTTP callbacks and a
 * Handler. oauth sends a SendAuth request, and the SDK's reply arrives as an "onWebchatResponse"
 * broadcast. The receiver stores its code and, on success, posts GET_CODE_OK. The handler then
 * calls getToken, which exchanges the code for an access token and openid; GET_TOKEN_OK leads to
 * getUserInfo, whose reply goes to the script event "onWebPayResponseSuccess". Failures report
 * "onWebPayResponsefailure". Both outcomes unregister the receiver, and oauth registers it again
 * on the next call.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.WXToken;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信登录
 *
 */
public class WXOAuthBridge extends BaseBridge {
    IWXAPI api;
    private BaseActivity context;
    public final static String WXAPI_KEY ="webchat_key";
    WXPayBroadcast receiver;
    /**
     * Message codes passed through the handler; each success code that is handled triggers the
     * next step of the flow.
     */
    private final static int GET_CODE_OK = 1;
    private final static int GET_CODE_FAIL = -1;
    private final static int GET_TOKEN_OK = 2;
    private final static int GET_TOKEN_FAIL = -2;
    private final static int GET_USER_OK = 3;
    private final static int GET_USER_FAIL = -3;

    /**
     * code is written by the receiver and read by getToken; token and openid are written by
     * getToken and read by getUserInfo. All three keep their values until the next flow overwrites
     * them.
     */
    private String code ="";
    private String token ="";
    private String openid ="";
    private WXToken wxToken =null;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CODE_OK:
                    getToken();
                    break;
                case GET_TOKEN_OK:
                    getUserInfo();
                    break;
                case GET_TOKEN_FAIL:
                case GET_USER_FAIL:
                    EventManager.callBack(context,"onWebPayResponsefailure","授权失败", "");
                    unregistReceiveWebchatResponse();
                    break;
                default:
                    break;
            }
        }
    };

    public WXOAuthBridge(BaseActivity context){
        super(context);
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, ShareUtil.getMetaInfo(context, WXAPI_KEY));
        // The same metadata value serves as the app id both when creating the API and when
        // registering it.
        api.registerApp(ShareUtil.getMetaInfo(context, WXAPI_KEY));

        registReceiveWebchatResponse();
    }
    private void registReceiveWebchatResponse(){
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // The share bridge listens on the same action, so each broadcast reaches both receivers
        // while both are registered.
        intentFilter.addAction("onWebchatResponse");
        receiver = new WXPayBroadcast();
        Tools.registerAppReceiver(context, receiver, intentFilter);
    }
    /**
     * The null check makes a second call a no-op once the receiver has been cleared.
     */
    private void unregistReceiveWebchatResponse(){
        if(receiver != null){
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
    private JSONObject result = JSONObject.parseObject("{}");
    /**
     * 执行授权功能
     */
    public void oauth() {
        // receiver is null after a previous flow finished, so a repeat login re-registers it
        // before sending the request.
        if(receiver == null){
            registReceiveWebchatResponse();
        }
        final SendAuth.Req req = new SendAuth.Req();
        // The "snsapi_userinfo" scope asks for access to the user profile, which getUserInfo later
        // reads.
        req.scope = "snsapi_userinfo";
        req.state = "sampleapp_login_wx";
        api.sendReq(req);
    }
    /**
     * 是否安装微信
     */
    public String isWeixinAvilible(){
        // Scans every installed package for the name "com.tencent.mm". It returns a success result
        // string when found, otherwise a failure result with a message.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return ResultUtil.getSuccessResult().toString();
                }
            }
        }
        return ResultUtil.getFailureResult("没有安装微信").toString();
    }

    private void getToken() {
        HttpUtils httpUtils = new HttpUtils();
        // Timeout of 1000 * 10 ms, that is 10 seconds.
        httpUtils.configTimeout(1000 * 10);

        String wxSecret = ConfigManager.getClientConfig().getWXSecret();
        String url = String
                .format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                        // appid                                                     密钥                                  code
                        ShareUtil.getMetaInfo(context, WXAPI_KEY),wxSecret, code);
        // A transport failure, a reply carrying an errcode, or a Gson parse failure all end in
        // GET_TOKEN_FAIL.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(
                    com.lidroid.xutils.exception.HttpException httpException,
                    String error) {
                handler.sendEmptyMessage(GET_TOKEN_FAIL);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                wxToken = new WXToken();
                com.google.gson.Gson gs = new com.google.gson.Gson();
                try {
                    // If Gson throws, wxToken keeps the empty instance created just above, and the
                    // errcode check below decides the outcome.
                    wxToken = gs.fromJson(responseInfo.result, WXToken.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A reply that carries an errcode counts as failure even though the HTTP call
                // itself succeeded.
                if (wxToken != null && wxToken.getErrcode() == null) {
                    token = wxToken.getAccess_token();
                    openid = wxToken.getOpenid(); // 获取open_id
                    handler.sendEmptyMessage(GET_TOKEN_OK);
                } else {
                    handler.sendEmptyMessage(GET_TOKEN_FAIL);
                }
            }
        });
    }

    private void getUserInfo() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(1000 * 10);

        // Uses the token and openid stored by getToken, so this step must follow a successful
        // token exchange.
        String url = String.format(
                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                token, openid);

        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(
                            com.lidroid.xutils.exception.HttpException httpException,
                            String error) {
                        handler.sendEmptyMessage(GET_USER_FAIL);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject json = JSONObject.parseObject(responseInfo.result);
                        // 过滤昵称中的字母与中文
                        String nickName=json.getString("nickname");
                        // A reply without a nickname, such as an error object, is treated as
                        // failure.
                        if(nickName == null){
                            handler.sendEmptyMessage(GET_USER_FAIL);
                            return;
                        }
						int chat = nickName.length();
						StringBuffer stb = new StringBuffer();
						for(int i = 0; i < chat; i++){
						     char ch = nickName.charAt(i);
						     int intchar = nickName.codePointAt(i);
						     // Keeps only code points strictly between 0x21 and 0x7F, or between
						     // 0x4E00 and 0x9FA5 inclusive. For example, "a! 中" gives "a中",
						     // because '!' is 0x21 and space is 0x20.
						     if(intchar>0x21 && intchar < 0x7F){
						        /*字母*/
						        stb.append(ch);
						     }else if(intchar >= 0x4E00 && intchar <= 0x9FA5){
						        /*中文*/
						        stb.append(ch);
						     }
						}
						// The script receives the whole userinfo JSON. The receiver is then
						// dropped until the next oauth call.
						EventManager.callBack(context, "onWebPayResponseSuccess", json);
						unregistReceiveWebchatResponse();
                    }
                });
    }
    /**
     * Stores the authorisation code for getToken. A missing retCode defaults to 0 before being
     * compared with ERR_OK, and any other code reports cancellation and ends the flow.
     */
    private class WXPayBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int retCode = intent.getIntExtra("retCode", 0);
            code= intent.getStringExtra("code");
            if(retCode == BaseResp.ErrCode.ERR_OK){
                handler.sendEmptyMessage(GET_CODE_OK);
            }else{
                EventManager.callBack(WXOAuthBridge.this.context,"onWebPayResponsefailure","用户取消授权", "");
                unregistReceiveWebchatResponse();
            }

        }
    }
}
