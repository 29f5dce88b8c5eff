/*
 * Adds three duties to the shared activity base: a receiver for the "com.obmevik.wechat.share"
 * broadcast that reports success to the script side through EventManager, a location refresh when
 * request code 10001 comes back, and delivery of a picked or captured file to the web view's
 * pending file-chooser callback. Registering and unregistering share baseActivity as a guard, and
 * onDestroy releases the receiver. MyWebView.callBack is static state that is cleared after each
 * delivery.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.Tools;
import com.obmevik.extension.ExtensionBridge;
import com.obmevik.sogalmeasure.utils.ImageUtil;
import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.obmevik.wechat.share.WechatBroadcastReceiver;
import com.obmevik.wechat.share.WechatShareSuccInter;
import com.obmevik.x5web.MyWebView;

import java.io.File;

public class MeltadexBaseActivity extends BaseActivity{
	BaseActivity baseActivity;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private WechatBroadcastReceiver mWechatBroadcastReceiver;
	
	/**
	 * 注册微信分享广播
	 */
	public void registerWechatShareBroadcast(){
		// baseActivity doubles as the "already registered" flag, so a second call while registered
		// does nothing and only one receiver exists until unregister resets it.
		if(baseActivity == null){
			baseActivity = this;
			mWechatBroadcastReceiver = new WechatBroadcastReceiver();
			mWechatBroadcastReceiver.setWechatShareSuccInter(new WechatShareSuccInter() {  
			  
			    @Override  
			    public void shareSucc() {  
			    	//callback 支付成功
					EventManager.callBack(baseActivity, ExtensionBridge.doPaySuccReceiveMethod, EventManager.getArgs());
			    }  
			});  
			IntentFilter intentFilter = new IntentFilter(); 
			intentFilter.addAction("com.obmevik.wechat.share");
			Tools.registerAppReceiver(this, mWechatBroadcastReceiver, intentFilter);
		}
	}
	
	/**
	 * 注销微信分享广播
	 */
	public void unregisterWechatShareBroadcast(){
		// The null check turns repeated calls into no-ops, including the call from onDestroy after
		// a manual unregister. Clearing baseActivity lets a later register build a fresh receiver.
		if(mWechatBroadcastReceiver != null){
			unregisterReceiver(mWechatBroadcastReceiver);
			mWechatBroadcastReceiver = null;
			baseActivity = null;
		}
	}
	
	//注销广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterWechatShareBroadcast();
	}

	
	// 定位权限（ExtensionBridge.getLocationFull的请求码10001）获准后，如onActivityResult的case 10001刷新当前位置信息
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, so the refresh runs whenever the first requested
		// permission was granted.
		if (requestCode == 10001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			new ExtensionBridge(this).getLocationFull(null);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  
        Uri result = null;
        if(resultCode == Activity.RESULT_OK){
             switch (requestCode) {
			    case MyWebView.REQUEST_CODE_FILE_CHOOSER: 
			    		if(MyWebView.callBack != null){
			    			// A result with no Intent or no Uri falls through to the camera branch
			    			// below, which uses the photo written to TEMP_IMG_PATH.
			    			if(data == null || resultCode != Activity.RESULT_OK){  
				                result = null;  
				            }else{  
				                result = data.getData();  
				            }
			    			
			    			if(result == null){
				    			// When the picture reports a rotation, it is decoded, rotated and
				    			// saved again at the same path before it is turned into a Uri. The
				    			// path is split at its last '/' into a directory and a file name.
				    			int angle = ImageUtil.readPictureDegree(MyWebView.TEMP_IMG_PATH);
				    			if(angle > 0){
				    				ImageUtil.saveImage(MyWebView.TEMP_IMG_PATH.substring(0,MyWebView.TEMP_IMG_PATH.lastIndexOf("/")), MyWebView.TEMP_IMG_PATH.substring(MyWebView.TEMP_IMG_PATH.lastIndexOf("/") + 1, MyWebView.TEMP_IMG_PATH.length()), ImageUtil.rotateBitmap(angle, BitmapFactory.decodeFile(MyWebView.TEMP_IMG_PATH)), 90);
				    			}
				    			
				    			result = PublicConfig.getUri(this, new File(MyWebView.TEMP_IMG_PATH));
			    			}
            			    // The callback gets either the chooser's Uri or the photo's Uri.
            			    // Nulling it afterwards keeps a later result from reaching the same
            			    // callback.
            			    MyWebView.callBack.onReceiveValue(result);
        			    	MyWebView.callBack = null;
			    		}
			            break;
			    case 10001:
			    	//更新后刷新当前位置信息
			    	new ExtensionBridge(this).getLocationFull(null);
			    	
	            	break;
			 }
        }else if(resultCode == Activity.RESULT_CANCELED && MyWebView.callBack != null){
        	// A cancelled chooser is still answered with null, so the pending file request is
        	// closed and cleared.
        	MyWebView.callBack.onReceiveValue(null);
        	MyWebView.callBack = null;
        }
         
       }
}
