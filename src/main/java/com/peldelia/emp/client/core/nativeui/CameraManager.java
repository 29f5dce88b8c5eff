/*
 * Keeps one process-wide holder for the legacy android.hardware.Camera. init stores a context once
 * and get returns the holder, which is null before init. openDriver opens the camera lazily and
 * binds the preview surface, startPreview and stopPreview toggle the preview, and closeDriver
 * releases the camera. The previewing flag stops start or stop from being sent twice, and
 * closeDriver clears both the camera and the flag, so a later openDriver opens the camera again.
 * The camera field is package-visible.
 */
package com.peldelia.emp.client.core.nativeui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理（单例）：打开、预览、缩放、关闭。先 init 再 get。
 * CameraView 直接使用 camera 做对焦和拍照。
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;

	/**
	 * 当前打开的摄像头，未打开时为 null
	 */
	Camera camera;

	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 初始化单例，已初始化时不再创建
	 */
	public static void init(Context context) {
		// Later calls are ignored, so the first context passed is the one kept for display
		// rotation.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开摄像头（已打开则沿用），并把预览输出到 holder
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				// Camera.open() opens the first back-facing camera and returns null when there is
				// none; a RuntimeException, such as the camera being in use, is rethrown as
				// IOException.
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("摄像头无法打开", e);
			}
			if (camera == null) {
				throw new IOException("没有后置摄像头");
			}
			setDisplayOrientation();
		}
		// The preview surface is bound again on every call, even when the camera was already open,
		// while orientation is set only on a fresh open.
		camera.setPreviewDisplay(holder);
	}

	/**
	 * 按屏幕方向旋转预览画面（后置摄像头 0）
	 */
	private void setDisplayOrientation() {
		int rotation = Surface.ROTATION_0;
		if (context instanceof Activity) {
			rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
		}
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front example: orientation 270 at display rotation 0 gives (360 - 270) % 360 =
				// 90; the extra subtraction from 360 offsets the front camera's mirroring.
				result = (360 - (info.orientation + degrees) % 360) % 360;
			} else {
				// Back example: orientation 90 with the display rotated 90 gives (90 - 90 + 360) %
				// 360 = 0.
				result = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);
		} catch (RuntimeException e) {
			// 取不到摄像头信息时保持默认方向
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 关闭摄像头并释放资源
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/**
	 * 设置缩放，zoom 为 0 到 1 之间的比例，对应摄像头的 0 到最大缩放级别
	 */
	public void setParameterZoom(float zoom) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		if (!parameters.isZoomSupported()) {
			return;
		}
		int max = parameters.getMaxZoom();
		// Example: with a max zoom of 30, 0.5 gives 15; 1.2 rounds to 36 and is clamped to 30, and
		// a negative zoom is clamped to 0.
		int value = Math.round(zoom * max);
		if (value < 0) {
			value = 0;
		} else if (value > max) {
			value = max;
		}
		parameters.setZoom(value);
		camera.setParameters(parameters);
	}
}
