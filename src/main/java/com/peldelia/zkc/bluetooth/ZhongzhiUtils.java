/*
 * Gives script two device features: printing a file by handing it to an external print app, and
 * GPS or network location with updates reported as events. Script-facing methods take a JSON
 * string, and the install and GPS checks return ResultUtil success or failure JSON.
 * getCurrentPosition creates the shared location manager and coordinate converter that the
 * listener uses, so it must run before any location callback. Each fix is converted from GPS
 * coordinates and sent as "longitude,latitude". Event names are the model id followed by the
 * callback name.
 */
package com.peldelia.zkc.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;

/**
 * @description 通过printershare打印pdf及定位
 */

public class ZhongzhiUtils extends AbilityNativeModel {
	private static final long serialVersionUID = 1L;
	private LocationManager locationManager;
	private CoordinateConverter converter;

	public void setContext(BaseActivity context) {
		this.context = context;
	}

//	isSharePrintApkInstalled 是否安装printershare
	public String isSharePrintApkInstalled(String jsString){
		// Installation is decided by whether the package manager knows the print app's package
		// name.
		return appIsInstalled(context, "com.dynamixsoftware.printershare.amazon") ? ResultUtil.getSuccessResult().toString() : ResultUtil.getFailureResult("false").toString();
	}
//	sharePrint 打印pdf
	public void sharePrint(String jsonString){
		JSONObject param = JSONObject.parseObject(jsonString);
		String fileString = param.getString("file");
		// The script passes a resource path, which ResourceManager turns into a filesystem path.
		// type is used as the intent's MIME type.
		fileString = ResourceManager.getResourcePathFormRes(fileString);
		Log4j.debug("路径为======" + fileString);
		String type = param.getString("type");
		File file = new File(fileString);
		Uri data = Uri.fromFile(file);
		sharePrint(data, type);
	}
// boolean isProviderEnabled();判断gps定位是否开启
	public String  isProviderEnabled(String jsString){
		return isProviderEnabled(context) ? ResultUtil.getSuccessResult().toString() : ResultUtil.getFailureResult("false").toString();
	}
	//void openGPS();打开定位设置
	public void openGPS(String jsString){
		openGPSLocation();
	}
// void getCurrentPosition() 定位
	public void getCurrentPosition(String jsonString){
		JSONObject param = JSONObject.parseObject(jsonString);
		String model = param.getString("model");
		// fastjson's getIntValue yields 0 for a missing field, so an absent minTime or minDistance
		// asks for updates as often as the provider gives them.
		int minTime = param.getIntValue("minTime");
		int minDistance = param.getIntValue("minDistance");
		
		// Each call replaces the converter and manager fields, and the listener always uses the
		// latest ones.
		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String bestProvider = locationManager.getBestProvider(getCriteria(), true);
		if (bestProvider != null) {
			locationManager.getLastKnownLocation(bestProvider);
		}
		Log4j.debug("模式为=="+model+"最短时间为=="+minTime+"最短距离为=="+minDistance);
		// The match is exact and case-sensitive. Any other model requests no updates, and JSON
		// without model fails with a NullPointerException because model is null.
		if(model.equals("GPS")){
			Log4j.debug("正在使用gps定位");
			getLanLngDate(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListener);

		}
		if(model.equals("NETWORK")){
			Log4j.debug("正在使用网络定位");
			getLanLngDate(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListener);
			
		}
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, which becomes false; any
	 * returned info means true.
	 */
	public static boolean appIsInstalled(Context context, String pageName){
		  
		    boolean appInstall = false;
		   
		        PackageInfo packageInfo;       
		            try {
		                packageInfo = context.getPackageManager().getPackageInfo(pageName, 0);    
		            } catch (PackageManager.NameNotFoundException e) {
		                packageInfo = null;
		                appInstall = false;
		            }
		            if (packageInfo == null) {
		                appInstall = false;
		            } else {
		                appInstall = true;       
		            }
		    return appInstall;
		}  

	// 打印
	public void sharePrint(Uri data, String type) {
		// The intent is limited to the print app's package, so startActivity throws
		// ActivityNotFoundException when that app is absent. isSharePrintApkInstalled lets the
		// script check first.
		Intent shareIntent = new Intent(Intent.ACTION_VIEW);
		shareIntent.setPackage("com.dynamixsoftware.printershare.amazon");

		shareIntent.setDataAndType(data, type);
		context.startActivity(shareIntent);
	}
	// 定位信息
	LocationListener locationListener = new LocationListener() { // 监听内容,函数

		public void onStatusChanged(String provider, int status,
				Bundle extras) { // 地理位置状态发生变化时触发

			Log4j.debug("onStatusChanged");
			// The provider name is passed as the event data for this callback and the two
			// callbacks below.
			EventManager.callBack(getContext(), getModelId() + "onStatusChanged",
					provider, "");
		}

		public void onProviderEnabled(String provider) { // GPS开启时触发

			Log4j.debug("onProviderEnabled");
			EventManager.callBack(getContext(), getModelId() + "onProviderEnabled",
					provider, "");
		}

		public void onProviderDisabled(String provider) { // GPS禁用时触发

			Log4j.debug("onProviderDisabled");
			EventManager.callBack(getContext(), getModelId() + "onProviderDisabled",
					provider, "");
		}

		public void onLocationChanged(Location location) { // 位置发生变化时触发
			// 页面已关闭，停止定位
			if (getContext().isFinishing() || getContext().isDestroyed()) {
				// Unregisters this listener so a closed page stops receiving fixes; a page that
				// closes mid-stream is noticed only at the next fix.
				locationManager.removeUpdates(this);
				return;
			}
			if (location != null) {
				LatLng latLonPoint = new LatLng(location.getLatitude(), location.getLongitude());
				converter.coord(latLonPoint);
				// The converted point is sent longitude first, the reverse of LatLng's
				// latitude-then-longitude order.
				LatLng latlng = converter.convert();
				EventManager.callBack(getContext(), getModelId() + "onLocationChanged",
						String.valueOf(latlng.longitude) + "," + String.valueOf(latlng.latitude), "");	
				Log4j.debug("经度"+String.valueOf(latlng.longitude)+",,,,,,纬度"+String.valueOf(latlng.latitude));	

			}
		}
	};


	/**
	 * Needs locationManager to have been set by getCurrentPosition; minTime is in milliseconds and
	 * minDistance in metres, as LocationManager defines them.
	 */
	public void getLanLngDate(String model, int minTime, int minDistance,
			LocationListener listener) {
		// The listener removes itself at the first fix after the page has closed.
		locationManager.requestLocationUpdates(model, minTime, minDistance,
				listener); // 前2个参数是更新位置的最短时间和距离限制

	}

	/**
	 * These criteria are used only to pick bestProvider, with enabled providers only.
	 */
	private Criteria getCriteria() {
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(true);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(true);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}







	   /**
     * 打开GPS定位服务
     */
    public void openGPSLocation() {
        // 判断GPS是否开启
        boolean locationEnabled = isProviderEnabled(context);
        // Settings open only when GPS is off; when it is already on, nothing happens.
        if (!locationEnabled) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //有些手机没有上面的action
                intent.setAction(Settings.ACTION_SETTINGS);
                try {
                    context.startActivity(intent);
                } catch (Exception e1) {
                    // If even the general settings screen cannot open, the error is printed and
                    // the call returns normally.
                    e1.printStackTrace();
                }


            }
        }
    }

    /**
     * 判断是否开启gps定位
     *
     * @param activity
     * @return true 表示开启 false 表示关闭
     */
    public static boolean isProviderEnabled(Context activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so a device with only network location on reports
        // false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

   
}
