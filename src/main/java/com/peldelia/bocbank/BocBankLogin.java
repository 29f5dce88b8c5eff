/*
 * Native module that logs a user in and out through the BOCOPPayApi SDK, using parameters passed
 * as a JSON string. doLogin checks the key, secret and IP, sets the SDK's address and starts
 * authorize. The SDK reports the outcome through a ResponseListener, and each outcome is forwarded
 * with EventManager.callBack as an event named by getModelId() followed by onSuccess or onFailure.
 * doLogout removes the stored authorization for the given key and secret.
 */
package com.peldelia.bocbank;

import com.alibaba.fastjson.JSONObject;
import com.boc.bocop.sdk.BOCOPPayApi;
import com.boc.bocop.sdk.api.bean.ResponseBean;
import com.boc.bocop.sdk.api.bean.oauth.BOCOPOAuthInfo;
import com.boc.bocop.sdk.api.bean.oauth.RegisterResponse;
import com.boc.bocop.sdk.api.event.ResponseListener;
import com.boc.bocop.sdk.api.exception.BOCOPException;
import com.boc.bocop.sdk.api.exception.ResponseError;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;

public class BocBankLogin extends BaseOtherNative {

	private static final long serialVersionUID = 8407914237366456518L;
	public static String MODEL_ID = "BocBankLogin";
	
	/**
	 * JSON field names read from the parameter string by doLogin and doLogout.
	 */
	public static String KEY_APP_KEY							=	"appKey";
	public static String KEY_APP_SECRET							=	"appSecret";
	public static String KEY_REQUEST_IP							=	"IP";
	public static String KEY_REQUEST_PORT						=	"port";
	public static String KEY_REGIST_URL							=	"registURL";

	/**
	 * Activity passed to the SDK and to EventManager in every call.
	 */
	private BaseActivity myContext;

	public BocBankLogin(BaseActivity activity) {
		myContext = activity;
		setContext(activity);
		setType(MODEL_ID);
	}

	/**
	 * Passes an empty JSON object, so the parameter checks below run without any JSON fields.
	 */
	public void doLogin() {
		// With no fields, appKey is null, so this overload always ends in the 001 failure callback
		// and never calls authorize.
		doLogin("{}");
	}
	
	public void doLogin(String paramObject) {
		JSONObject param = JSONObject.parseObject(paramObject);
		String appKey = param.getString(KEY_APP_KEY);
		String appSecret = param.getString(KEY_APP_SECRET);
		String iP = param.getString(KEY_REQUEST_IP);
		// getIntValue gives 0 when port is absent; port is not checked.
		int port = param.getIntValue(KEY_REQUEST_PORT);
		String registURL = param.getString(KEY_REGIST_URL);
		// A missing or empty key, secret or IP fails fast with code 001; registURL and port are
		// optional.
		if(appKey==null||appSecret==null||iP==null||appKey.equals("")||appSecret.equals("")||iP.equals("")){
			EventManager.callBack(myContext, getModelId() + "onFailure", "001", "please complete paramaters");		
			return;
		}
		BOCOPPayApi bsk = BOCOPPayApi.getInstance(myContext,appKey, appSecret);// 初始化开放平台API
		// A non-empty registURL turns the flag on and passes that URL; otherwise the flag is false
		// and an empty URL is passed.
		if(registURL!=null&&!registURL.equals("")){
			bsk.initURLIPPort(myContext, iP, port, true, registURL);// 初始化基本参数：IP和端口
		}else{
			bsk.initURLIPPort(myContext, iP, port, false, "");// 初始化基本参数：IP和端口
		}
		// The result arrives later through these callbacks, each of which sends a success or
		// failure event.
		bsk.authorize(myContext, new ResponseListener() {
			@Override
			public void onComplete(ResponseBean reponse) {
				// OAuth info and registration responses are both reported as onSuccess, with the
				// response serialized by EventManager.getArgs; any other response type sends no
				// event.
				if (reponse instanceof BOCOPOAuthInfo) {
					BOCOPOAuthInfo boCopInfo = (BOCOPOAuthInfo) reponse;
					String str = EventManager.getArgs(boCopInfo);
					EventManager.callBack(myContext, getModelId() + "onSuccess",str);
				} else if (reponse instanceof RegisterResponse) {
					RegisterResponse registerResponse = (RegisterResponse) reponse;
					String str = EventManager.getArgs(registerResponse);
					EventManager.callBack(myContext, getModelId()+ "onSuccess",str);
				}
			}
			@Override
			public void onException(Exception exception) {
				// SDK exceptions forward their status code and message; any other exception sends
				// an empty code with a generic login-exception message.
				if (exception instanceof BOCOPException) {
					BOCOPException oe = (BOCOPException) exception;
					EventManager.callBack(myContext, getModelId() + "onFailure",oe.getStatusCode(),oe.getStatusMsg());
				} else {
					EventManager.callBack(myContext, getModelId() + "onFailure","","开放平台登录异常");
				}
			}
			@Override
			public void onError(Error error) {
				// Response errors forward msgcde and rtnmsg; any other error sends an empty code.
				if (error instanceof ResponseError) {
					ResponseError re = (ResponseError) error;
					EventManager.callBack(myContext, getModelId() + "onFailure",re.getMsgcde(),re.getRtnmsg());
				} else {
					EventManager.callBack(myContext, getModelId() + "onFailure","","开放平台登陆出错");
				}
			}
			@Override
			public void onCancel() {
				// User cancellation is reported as a failure with code 200.
				EventManager.callBack(myContext, getModelId() + "onFailure","200","用户取消");
			}
		});
	}

	/**
	 * Missing keys are not checked here; getString returns null for absent fields, and those
	 * values go straight to getInstance.
	 */
	public void doLogout(String paramObject) {
		JSONObject param = JSONObject.parseObject(paramObject);
		String appKey = param.getString(KEY_APP_KEY);
		String appSecret = param.getString(KEY_APP_SECRET);
	    BOCOPPayApi bsk = BOCOPPayApi.getInstance(myContext,appKey, appSecret);// 初始化开放平台API
	    bsk.delOAuthorize(myContext);
	}

}
