/*
 * Wraps a native camera view as a widget model of type "emp-camera". creatUi initialises
 * CameraManager with the activity and then installs a CameraView tied to the model id. Every
 * public action casts the stored native widget back to CameraView and forwards picture, zoom and
 * close requests to it, so creatUi must run before any of them.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.camera;

import android.view.Gravity;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativeui.CameraManager;
import com.peldelia.emp.client.core.nativeui.CameraView;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NativeCamera extends BaseWidgetModel implements INativeUIModel {

	private static final long serialVersionUID = 1L;
	/*------------------布局---------------------*/
	public int default_hAlign=Gravity.CENTER;
	public int default_vAlign=Gravity.CENTER_VERTICAL;
	public NativeCamera(BaseActivity context) {
		super(context);
		setType("emp-camera");
	}

	@Override
	public void creatUi() {
		CameraManager.init(getContext());
		setNativeWidget(new CameraView(context,getModelId()));
	}
	
	/*----------------------属性集合-----------------------*/
	
	
	/**
	 * 拍照，路径为空时自动生成文件名
	 */
	public void takePicture(String locationPath) {
		if(locationPath.equals("")){
			locationPath = createFileName();
		}
		((CameraView)getNativeWidget()).takePicture(locationPath);
	}
	
	/**
	 * Only values up to 100 are forwarded, and the original string rather than the parsed float
	 * goes to the view, e.g. "40" passes while "150" is ignored.
	 */
	public void zoomIn(String addProcess){
		// 参数不超过100时才缩放
		if (Float.parseFloat(addProcess) <= 100) {
			((CameraView)getNativeWidget()).zoomIn(addProcess);
		}
	}
	
	public void zoomOut(String minProcess){
		// 参数不超过100时才缩放
		if (Float.parseFloat(minProcess) <= 100) {
			((CameraView)getNativeWidget()).zoomOut(minProcess);
		}
	}

	private String createFileName(){
		String path = "sd://DCIM/EMP/";
		File mediaStorageDir = new File(ResourceManager.getResourcePathFormRes(path));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
		// Names have one-second resolution, so two calls within the same second return the same
		// IMG_yyyyMMdd_HHmmss.jpg name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    return path + "IMG_"+ timeStamp + ".jpg";
	}
	
	/**
	 * The argument is not used.
	 */
	public void close(String empty) {
		((CameraView)getNativeWidget()).close();
	}
}
