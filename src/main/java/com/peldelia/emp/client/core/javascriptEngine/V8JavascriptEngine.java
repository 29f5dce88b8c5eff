/*
 * Runs JavaScript through a native V8 wrapper and answers the scripts' calls back into the app.
 * The constructor creates the JavascriptEngine and registers this object as its callback. bind
 * creates the EmpBridge that callBack dispatches to by method name, unbind drops it, and dispose
 * releases the native engine. Scripts reach the bridge only between bind and unbind; at other
 * times callBack answers "{}".
 */
package com.peldelia.emp.client.core.javascriptEngine;

import android.content.Context;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.JavascriptEngine;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * EMP通过V8引擎执行javascript代码。该代码为逻辑接口层。
 *
 */
public class V8JavascriptEngine implements IJavascriptEngine,IJavscriptCallBack {

	static {
		// A failure to load the native library is only logged, so the class still initializes.
		try {
			System.loadLibrary("v8android");
		} catch (Throwable e) {
			Log.e(V8JavascriptEngine.class.getName(),e.getMessage());
		}
	}
	
	//Activity引用
	BaseActivity context=null;
	
	//EmpBridge
	EmpBridge empBrdiger =null;
	
	//jsEngine
	JavascriptEngine jsEngine = null;
	
	public V8JavascriptEngine(){
		jsEngine = new JavascriptEngine();
		// From here on, every script run by this engine routes its bridge calls to callBack below.
		jsEngine.setCallBack(this);
		
	}

	public void exit() {
		jsEngine.exit();
	}

	@Override
	public void bind(Context context) {
		empBrdiger = new EmpBridge((BaseActivity)context);
	}

	@Override
	public void unbind() {
		empBrdiger = null;
	}

	@Override
	public void evaluate(InputStream in) {
		if(jsEngine != null){
            try {
    			long t = System.currentTimeMillis();
            	
            	// The script is read to the end of the stream and decoded with the
            	// platform default charset.
            	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    			byte[] buffer = new byte[4096];
    			int lenght;
    			// Reads in 4 KB chunks until read returns -1, so the whole script is in memory
    			// before it runs.
    			while ((lenght = in.read(buffer)) != -1) {
    				bos.write(buffer, 0, lenght);
    			}
    			String res = new String(bos.toByteArray());
    			// Logs the read time in milliseconds at error level.
    			android.util.Log.e("read file:" , (System.currentTimeMillis() - t) +"");
    			jsEngine.runScript(res);
            } catch (IOException e) {
	            e.printStackTrace();
            }finally{
            	// The stream is closed here in every case, so the caller hands over ownership of
            	// it.
            	try {
	                in.close();
                } catch (IOException e) {
	                e.printStackTrace();
                }
            }
			
		}
	}

	@Override
	public void evaluate(String content) {
		// After dispose jsEngine is null, so both evaluate methods then do nothing.
		if(jsEngine != null){
			jsEngine.runScript(content);
		}
	}

	@Override
	public void dispose() {
		// exit and dispose do not check for null, so calling either after dispose throws
		// NullPointerException.
		jsEngine.dispose();
		empBrdiger = null;
		jsEngine = null;
	}
	
	//--------------------以上JavascriptEngine提供外部访问方法---------------------------//
	//--------------------以下为EmpBridg方法封装------------------------------------------//

	@Override
	public String callBack(String method, String param1, String param2) {
		// method names the bridge call, and param1 and param2 are its string arguments; each
		// branch returns the bridge's string result or, for calls that have none, falls through to
		// the empty string.
		if(empBrdiger == null)
			return "{}";
		String ret="";
		if("createPage".equals(method)){
			empBrdiger.createPage(param1);
		}else if("fireModelMethod".equals(method)){
			return empBrdiger.fireModelMethod(param1, param2);
		}else if("fireMsgMethod".equals(method)){
			return empBrdiger.fireMsgMethod(param1, param2);
		}else if("fireBridgeMethod".equals(method)){
			return empBrdiger.fireBridgeMethod(param1, param2);
		}else if("goTo".equals(method)){
			empBrdiger.goTo(param1);
		}else if("getAllApps".equals(method)){
			ret = empBrdiger.getAllApps();
			Log.d("return value", ret);
			return ret;
		}else if("log".equals(method)){
			empBrdiger.log(param1,param2);
		}else if("log2".equals(method)){
			// log2 goes to the same two-argument log as log.
			empBrdiger.log(param1,param2);
		}else if("openInstalledApp".equals(method)){
			empBrdiger.openInstalledApp(param1, param2);
		}else if("setCurrentAppId".equals(method)){
			empBrdiger.setCurrentAppId(param1);
		}else if("goBack".equals(method)){
			empBrdiger.goBack(param1);
		}else if("createUIModel".equals(method)){
			empBrdiger.createUIModel(param1);
		}else if("fireStaticMethod".equals(method)){
			return empBrdiger.fireStaticMethod(param1, param2);
		}else if("alert".equals(method)){
			empBrdiger.alert(param1);
		}else if("toast".equals(method)){
			empBrdiger.toast(param1);
		}else if("includeFile".equals(method)){
			empBrdiger.includeFile(param1);
		}else if("getContextValue".equals(method)){
			return empBrdiger.getContextValue(param1);
		}else if("setContextValue".equals(method)){
			empBrdiger.setContextValue(param1,param2);
		}else if("setInterval".equals(method)){
			empBrdiger.setInterval(param1,param2);
		}else if("clearInterval".equals(method)){
			empBrdiger.clearInterval(param1);
		}else if("clearAllInterval".equals(method)){
			empBrdiger.clearAllInterval();
		}else if("saveClientConfig".equals(method)){
			empBrdiger.saveClientConfig(param1);
		}else if("setCurrentSkinId".equals(method)){
			empBrdiger.setCurrentSkinId(param1);
		}else if("getClientConfig".equals(method)){
			return empBrdiger.getClientConfig();
		}else if("getCurrentAppConfig".equals(method)){
			return empBrdiger.getCurrentAppConfig();
		}else if("getCurrentAppId".equals(method)){
			return empBrdiger.getCurrentAppId();
		}else if("pauseDownFile".equals(method)){
			empBrdiger.pauseDownFile(param1);
		}else if("deleteDownFile".equals(method)){
			empBrdiger.deleteDownFile(param1);
		}else if("pauseDownFile".equals(method)){
			empBrdiger.pauseDownFile(param1);
		}else if("reStartDownFile".equals(method)){
			empBrdiger.reStartDownFile(param1,param2);
		}else if("debug".equals(method)){
			// The debug result is turned into text with toString.
			return empBrdiger.debug(param1).toString();
		}else if("pause".equals(method)){
			empBrdiger.pause(param1);
		}else if("createNativeObject".equals(method)){
			empBrdiger.createNativeObject(param1);
		}
		// Reached for bridge calls that return nothing and for any unknown method name, so a
		// caller cannot tell the two apart.
		return "";
	}



}
