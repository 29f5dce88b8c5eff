/*
 * Reads, adds and selects system APN entries through the telephony carriers content provider. Each
 * instance wraps a ContentResolver and one ContentValues buffer. query and setValue load a single
 * cursor row into the buffer as strings, and the getters read from it. insert writes the buffer as
 * a new row. setCurrentApn adds apn_id to the buffer and updates the preferred-APN URI. The static
 * entry points build a fresh instance on every call, so no buffer state is shared between calls.
 */
package com.peldelia.emp.client.core.component.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.TelephonyManager;

import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

/**
 * 通过 ContentResolver 读取、新增和设置系统的 APN 配置。
 */
public class ConnApn {
	/**
	 * preferapn addresses the currently preferred APN row; the carriers URI addresses the full APN
	 * table.
	 */
	static final String URI_APN_PREFERAPN = "content://telephony/carriers/preferapn"; 
	static final String URI_APN_ALL = "content://telephony/carriers"; 
	static final String TAG_CMWAP = "cmwap";
	
	Activity activity;
	ContentResolver resolver;
	ContentValues values;
	
    private ConnApn(Activity act){
    	this.activity = act;
        resolver = act.getContentResolver();
	    values = new ContentValues();
    }

    public String getApn(){
    	return this.getValue("apn");
    }

    public String getProxy(){
    	return this.getValue("proxy");
    }
    public String getPort(){
    	return this.getValue("port");
    }
    /**
     * 获取当前APN的信息，如是否为wap
     * @param act Activity对象
     * @return ConnApn对象
     */
    public static ConnApn getCurrentApn(Activity act){
    	// If the query below is skipped, values stays empty and the getters return Tools.ruleStr
    	// applied to a missing value.
    	ConnApn apn = new ConnApn(act);

	    if (ConnNetwork.isNetworkEnable(act)){
			ConnWifi connWifi = new ConnWifi(act);
			// The preferred APN is queried only when a network is active, Wi-Fi is reported off
			// and the mobile type is not "4g".
			if (!connWifi.isEnabled() && !"4g".equals(getCurrentNetType(act))){
			    Uri uriPreferApn = Uri.parse(URI_APN_PREFERAPN);  
			    apn.query(uriPreferApn);
			}
	    }
	    return apn;
    }
    public static String getCurrentNetType(Activity context) { 
        // Returns "无网络" when there is no active network and "wifi" for Wi-Fi. Mobile networks give
        // "2g", "3g" or "4g" by subtype. Other network types and an unknown subtype give "".
        String type = "";
        ConnectivityManager cm = (ConnectivityManager) context 
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo info = cm.getActiveNetworkInfo(); 
        if (info == null) { 
            type = "无网络"; 
        } else if (info.getType() == (ConnectivityManager.TYPE_WIFI)) { 
            type = "wifi";
        } else if (info.getType() == (ConnectivityManager.TYPE_MOBILE)) { 
	        int subType = info.getSubtype(); 
	        if ((subType == TelephonyManager.NETWORK_TYPE_EDGE) 
	                || (subType == TelephonyManager.NETWORK_TYPE_GPRS) 
	                || (subType == TelephonyManager.NETWORK_TYPE_CDMA)
	                || (subType == TelephonyManager.NETWORK_TYPE_1xRTT)) { 
	            type = "2g";
	        } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS)
	            || (subType == TelephonyManager.NETWORK_TYPE_HSDPA) 
	            || (subType == TelephonyManager.NETWORK_TYPE_HSUPA) 
	            || (subType == TelephonyManager.NETWORK_TYPE_HSPA) 
	            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_A) 
	            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_0) 
	            || (subType == TelephonyManager.NETWORK_TYPE_EVDO_B)) { 
	            type = "3g";	
	        } else if (subType != TelephonyManager.NETWORK_TYPE_UNKNOWN){
	            type = "4g";	        	
	        }
        } 
        return type; 
    } 

    /**
     * 当前 APN 是否为 cmwap
     * @param activity Activity对象
     * @return 为cmwap返回true
     */
	public static boolean isCmwap(Activity activity){
		boolean result = false;
		ConnApn connApn = ConnApn.getCurrentApn(activity);
		String apn = connApn.getApn();
		// The comparison ignores case, so "CMWAP" also counts.
		if (apn.equalsIgnoreCase(TAG_CMWAP)){
			result = true;
		}
		return result;
	}
	
	/**
	 * 在APN集合中是否存在 cmwap 配置，存在时将其设为当前APN
	 * @param act Activity对象
	 * @return 存在返回true
	 */
	public static boolean isCmwapInApn(Activity act) { 
        ConnApn apn = new ConnApn(act);

        // Scans the full carriers table for a row whose name and apn are both "cmwap"; an empty id
        // means none was found.
        String apnId = apn.getApnCmwapId();
        if (!Tools.isStrEmpty(apnId)){
        	apn.setCurrentApn(apnId);
        	return true;        	
        }
    	return false;
	}

	/**
	 * 增加一个 cmwap 并设为当前APN
	 * @param act Activity对象
	 */
	public static void addCmwapApn(Activity act){
        ConnApn apn = new ConnApn(act);

		apn.values.put("name", "cmwap");
		apn.values.put("apn", "cmwap");
		apn.values.put("proxy", "10.0.0.172");
		apn.values.put("port", "80");
		apn.values.put("user", "");
		apn.values.put("password", "");
		apn.values.put("mcc", "460");
		apn.values.put("mnc", "00");    	   	
		apn.values.put("numeric", "");
		// The inserted row's URI is queried back because its _ID is needed as the apn_id for the
		// preferred-APN update.
		Uri newApnUri = apn.insert();
		apn.query(newApnUri);
		String apnId = apn.getValue(BaseColumns._ID);
		Log4j.debug("new id: " + apnId); 
		apn.setCurrentApn(apnId);
	}
	
	private String getValue(String key){
		return Tools.ruleStr(values.getAsString(key));		
	}
	private void setValue(Cursor cursor){
		// The buffer is cleared first so that columns from a previously loaded or inserted row do
		// not carry over into the new one.
		values.clear();
		if (cursor != null){
		    String[] headers = cursor.getColumnNames();
			for(int i=0 ; i < headers.length ; i++){
				String key = headers[i];
				int index = cursor.getColumnIndex(key);
				if (index >= 0){
				    String value = "";
				    try{
				    	// A column that cannot be read as a string is stored as "".
				    	value = cursor.getString(index);
				    }catch(Exception e){
				    	// 无法读取的列按空字符串处理
				    }
				    values.put(key, value);
				}
		    }
		}
	}
	private void query(Uri uri){
		if (uri != null){
		    Cursor cursor = resolver.query(uri, null, null, null, null);  
	        if (cursor != null){  
	            // setValue reads the row the cursor is on, so it must be moved to the first row
	            // before setValue runs.
	            cursor.moveToFirst();  
	        }
	        try{
	            setValue(cursor);
	        }finally{
	        	if (cursor != null){  
	        		cursor.close(); 
	        	}
	        }
		}
	}
	private Uri insert(){
		return resolver.insert(Uri.parse(URI_APN_ALL), values);
		
	}
	private void update(){
		resolver.update(Uri.parse(URI_APN_PREFERAPN), values, null, null);
		
	}
	
	private String getApnCmwapId(){
		String result = "";
		Cursor cursor = resolver.query(Uri.parse(URI_APN_ALL), null, null, null, null);
        if (cursor != null){  
            cursor.moveToFirst();  
        }
        try{
        	// The do-while loads the first row before the first moveToNext. With a null cursor the
        	// body still runs once against an empty buffer.
        	do{
	            setValue(cursor);
	            String name = this.getValue("name");
	            String apn = this.getApn();
	            if (name.equalsIgnoreCase(TAG_CMWAP) && apn.equalsIgnoreCase(TAG_CMWAP)){  
	            	result = this.getValue(BaseColumns._ID);	            	
	            	break;
	            }
        	}while(cursor != null && cursor.moveToNext());
        }finally{
			if (cursor != null){  
				cursor.close(); 
			}
		}
		return result;
	}
	private void setCurrentApn(String id){
		// An empty id skips the update, so the preferred APN is left unchanged.
		if (!Tools.isStrEmpty(id)){  
			// apn_id is added on top of whatever columns are currently loaded, and the whole
			// buffer is sent in the update.
			values.put("apn_id", id);  
			update();
		}
	}	
	public void printApn(Cursor mCursor){
		// Logs every column name, index and string value of the cursor's current row; the caller
		// positions and closes the cursor.
		String[] headers = mCursor.getColumnNames();
		for (int i=0 ; i<headers.length ; i++){
			String name = headers[i];
			Log4j.debug("name: " + name);
			int index = mCursor.getColumnIndex(name);
			Log4j.debug("index: " + index);
			String value = mCursor.getString(index);
			Log4j.debug("value: " + value);
		}
	}
}
