/*
 * A WebView that answers a page's file-chooser request with a camera-or-gallery chooser.
 * openChooser keeps the page's callback and the camera output path in static fields, which the
 * host Activity reads in onActivityResult for request code 10. Because the fields are static, only
 * one pick can be pending across all instances. Without an Activity context, the page receives
 * null immediately.
 */
package com.obmevik.x5web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * X5内核WebView。网页选择文件时弹出拍照/相册选择，结果由宿主Activity（MeltadexBaseActivity）
 * 在requestCode为10的onActivityResult中交给callBack：相册返回选中图片的Uri，拍照返回TEMP_IMG_PATH文件。
 */
public class MyWebView extends WebView {

	/** 选择文件的请求码，与MeltadexBaseActivity.onActivityResult一致 */
	public static final int REQUEST_CODE_FILE_CHOOSER = 10;

	/** 等待选择结果的网页回调，回调一次后由MeltadexBaseActivity置空 */
	public static ValueCallback<Uri> callBack;

	/** 本次拍照图片的保存路径 */
	public static String TEMP_IMG_PATH;

	public MyWebView(Context context) {
		super(context);
		init();
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors install this chrome client, which routes the page's file input to
	 * openChooser.
	 */
	private void init() {
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
				openChooser(uploadFile);
			}
		});
	}

	/**
	 * 弹出拍照/相册选择
	 */
	private void openChooser(ValueCallback<Uri> uploadFile) {
		Context context = getContext();
		// startActivityForResult needs an Activity; answering null right away keeps the page from
		// waiting forever.
		if (!(context instanceof Activity)) {
			// 没有Activity接收选择结果
			uploadFile.onReceiveValue(null);
			return;
		}
		// 上一次的选择还没有结果时，先给它一个空结果，网页才能再次选择
		if (callBack != null) {
			callBack.onReceiveValue(null);
		}
		callBack = uploadFile;

		// Falls back to internal cache when getExternalCacheDir returns null, such as when
		// external storage is unavailable.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		// The millisecond timestamp gives each pick a new file, so an earlier photo is not
		// overwritten.
		File imgFile = new File(dir, "web_img_" + System.currentTimeMillis() + ".jpg");
		TEMP_IMG_PATH = imgFile.getAbsolutePath();

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to the URI from PublicConfig.getUri, and the flag
		// lets the camera app write there.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PublicConfig.getUri(context, imgFile));
		cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
		pickIntent.setType("image/*");

		Intent chooser = Intent.createChooser(pickIntent, "选择图片");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
		((Activity) context).startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
	}
}
