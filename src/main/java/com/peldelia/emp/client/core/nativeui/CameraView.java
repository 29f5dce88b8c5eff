/*
 * Shows the camera preview on a SurfaceView and takes pictures with it, zooming by pinch or by
 * string-valued step calls. Surface callbacks open the camera driver, start the preview and stop
 * it, all through CameraManager.get(), and close() shuts the camera down. zoomProcess, on a 0 to
 * 5000 scale, is shared by the touch handler and zoomIn/zoomOut, and each one passes
 * zoomProcess/5000 to setParameterZoom. A capture is a chain of calls: takePicture stores the path
 * and starts autofocus, onAutoFocus takes the picture, and onPictureTaken writes the JPEG bytes to
 * disk and reports back under modelId.
 */
package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 摄像头的视图
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback,
		Camera.PictureCallback, Camera.AutoFocusCallback {
	/**
	 * 摄像头预览窗口的控制
	 */
	SurfaceHolder holder = getHolder();
	/**
	 * 摄像头类
	 */
	Camera myCamera;

	private static final int ZOOM = 0x0001;

	private int mode;// 默认为0,1为放大模式

	private float startDis;

	/**
	 * 当前放大的倍数 ，0-5000，sdk范围闭区间，回调，实际显示（1,放大倍数_1）
	 */
	private float zoomProcess = 0;

	/**
	 * 拍照结束后，回调的id
	 */
	String modelId;

	boolean af; // 是否正在对焦的标志

	String path;

	/**
	 * Registers this view for surface callbacks so the camera follows the surface's life. The
	 * push-buffer type is what older Android releases need for a camera preview; newer ones ignore
	 * it.
	 */
	public CameraView(Context context, String modelId) {
		super(context);
		// 添加回调
		this.holder.addCallback(this);
		// 设置Surface类型，是SurfaceHolder本身的方法
		this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// 设置事件产生后回调的ID
		this.modelId = modelId;

	}

	/*
	 * 摄像头的创建，回调 （non-Javadoc）
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 开启相机
		try {
			// Stops the preview first, then opens the driver on this view's own holder. An
			// IOException is only printed, which leaves the view with no preview.
			CameraManager.get().stopPreview();
			CameraManager.get().openDriver(getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 摄像头的变化，回调 （non-Javadoc）
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// 开启预览
		CameraManager.get().startPreview();
	}

	/*
	 * 摄像头的销毁，回调 （non-Javadoc）
	 * 
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * 关闭camera
	 */
	public void close() {
		// 关闭预览并释放资源
		CameraManager.get().stopPreview();
		// Undoes surfaceCreated: the preview stops first, then the driver is released.
		CameraManager.get().closeDriver();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer-index bits, so a second finger's down and up events match
		// the POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 设置手指按下操作，准备检测是否有第二根手指按下。
		case MotionEvent.ACTION_DOWN:
			Log.e("camera", zoomProcess + "");
			break;
		// 表示第二根手指点击屏幕，多点触摸
		case MotionEvent.ACTION_POINTER_DOWN:
			// The pinch baseline is taken when the second finger lands. distance reads pointers 0
			// and 1, which exist from this event until ACTION_POINTER_UP clears the mode.
			mode = ZOOM;
			startDis = distance(event);
			Log.e("camera", "pointerdown");
			break;
		// 表示第二根手指离开屏幕，多点触摸
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			Log.e("camera", "pointerup");
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			mode = 0;
			Log.e("camera", "up");
			break;
		// 表示手指在屏幕上滑动
		case MotionEvent.ACTION_MOVE:

			if (mode == ZOOM) {
				float endDis = distance(event);// 结束距离
				// Small spans are skipped, but startDis is still reset below on every zoom move.
				// Example: startDis 200 and endDis 260 give a scale of 60, which moves zoomProcess
				// from 100 to 160 and sends 0.032.
				if (endDis > 8f && startDis > 10f) {
					// The delta is measured from the previous move, so holding a pinch open adds
					// only the change since the last move event.
					float scale = endDis - startDis;// 得到两点的距离差值，正为放大，负为缩小
					Log.e("camera", scale + "");
					// Clamps the sum so zoomProcess stays within 0 to 5000.
					if (zoomProcess + scale < 0) {// 如果进度小于0，则进度等于0
						zoomProcess = 0;
					} else if (zoomProcess + scale > 5000) { // 如果进度大于5000，则进度等于5000
						zoomProcess = 5000;
					} else {
						zoomProcess += scale;
					}
				}
				startDis = endDis;
			}
			Log.e("camera", "move");
			break;
		}
		// Runs for every event type, so even a plain tap re-sends the current zoom fraction, from
		// 0 to 1. Returning true consumes the event.
		CameraManager.get().setParameterZoom(zoomProcess / 5000);
		return true;
	}

	/**
	 * 计算移动两指的距离差
	 * 
	 * @param event
	 * @return
	 */
	private static float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 放大的方法
	 * 
	 * @param addProcess
	 */
	public void zoomIn(String addProcess) {

		// Each unit of addProcess is 500, a tenth of the range. zoomIn("2") from 4500 gives 5500,
		// which is clamped to 5000 and sent as 1.0. A non-numeric string throws
		// NumberFormatException before the zoom changes.
		zoomProcess += (Float.parseFloat(addProcess)) * 500;
		if (zoomProcess > 5000) {
			zoomProcess = 5000;
		}

		CameraManager.get().setParameterZoom(zoomProcess / 5000);
	}

	/**
	 * 缩小的方法
	 * 
	 * @param minProcess
	 */
	public void zoomOut(String minProcess) {

		// This mirrors zoomIn. zoomOut("1.5") from 500 gives -250, which is clamped to 0.
		zoomProcess -= (Float.parseFloat(minProcess)) * 500;
		if (zoomProcess < 0) {
			zoomProcess = 0;
		}

		CameraManager.get().setParameterZoom(zoomProcess / 5000);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		try {
			// The local path is the resolved file location used for writing, while the callback
			// reports the unresolved field value. Any failure in writing or in the callback is
			// only logged.
			String path = ResourceManager.getResourcePathFormRes(this.path);
			data2file(data, path);
			EventManager.callBack((Activity) getContext(), modelId
					+ "takePicture", this.path, "");
		} catch (Exception e) {

			Log.e("ee", "eeeeeeee", e);
		}

		// Android stops the preview after a capture, so the preview is restarted here whether or
		// not saving worked.
		camera.startPreview();

	}

	/**
	 * Writes the whole byte array to fileName. On failure it closes the stream if one was opened,
	 * then passes the failure on.
	 */
	private void data2file(byte[] w, String fileName) throws Exception {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			out.write(w);
			out.close();
		} catch (Exception e) {
			if (out != null)
				out.close();
			throw e;
		}
	}

	/**
	 * 对焦，拍照，之间的协调
	 * 
	 * @param path
	 */
	public void takePicture(String path) {
		// Stores the target path that onPictureTaken reads later, so a second call before the
		// chain finishes replaces it.
		this.path = path;
		CameraManager.get().camera.autoFocus(this);

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		// The picture is taken whether or not focusing succeeded. The null shutter and raw
		// callbacks leave only the JPEG callback, which is onPictureTaken.
		CameraManager.get().camera.takePicture(null, null, this);
	}

}
