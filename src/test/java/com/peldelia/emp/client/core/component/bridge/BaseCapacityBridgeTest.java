package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseCapacityBridgeTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function b(m, v) { return JSON.parse(empBridge.fireBridgeMethod('baseCapacityBridge', JSON.stringify({method:m, value:v}))); }"
			+ "function on(id) { Emp.on(id, function(a, c) { P.put(id, String(a) + (c === undefined ? '' : '|' + c)); }); }";

	/** Answers the last activity the page started for a result, as the system would. */
	private static Intent answer(StartUpActivity page, int resultCode, Intent data) {
		Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(request, resultCode, data);
		return request;
	}

	private static String sd(String path) {
		return path.replaceFirst("sd://", ResourceManager.getSdcarDir());
	}

	@Test
	public void aPageTakesAPhotoAndGetsItsPath() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS + "on('shot'); b('startCamera', {funcId:'shot'});");
		Intent camera = answer(page, Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String path = Pages.probe("shot");
		assertTrue(path.startsWith("sd://mobile/temp/") && path.endsWith(".jpg"));
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(sd(path)), new File(output.getPath()));
	}

	@Test
	public void eachResultReachesItsHandler() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS + "['shot', 'failureStartCamera', 'film', 'album', 'thumb', 'BarCodeScanner',"
				+ " 'failureBarCodeScanner'].forEach(on);");

		Pages.eval(page, "b('startCamera', {funcId:'shot'});");
		answer(page, Activity.RESULT_CANCELED, null);
		assertEquals("拍照失败", Pages.probe("failureStartCamera"));

		Pages.eval(page, "b('startVideo', {funcId:'film'});");
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, answer(page, Activity.RESULT_OK, null).getAction());
		assertTrue(Pages.probe("film").matches("sd://mobile/temp/.*\\.mp4"));

		// an album picture 300 wide, asked for at 100
		File picture = new File(ResourceManager.getSdcarDir() + "DCIM/p1.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Pages.eval(page, "b('selectCameraPhoto', {funcId:'album', pwidth:'100'});");
		answer(page, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String small = Pages.probe("album");
		assertEquals("sd://mobile/temp/p1_100.jpg", small);
		assertTrue(new File(sd(small)).length() > 0);

		Pages.eval(page, "b('takePhoto', {funcId:'thumb'});");
		answer(page, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		assertTrue(new File(sd(Pages.probe("thumb"))).length() > 0);

		// the barcode scanner answers request 4 with "twocode"
		page.startActivityForResult(new Intent("scan"), 4);
		answer(page, Activity.RESULT_OK, new Intent().putExtra("twocode", "6901234567892"));
		assertEquals("6901234567892", Pages.probe("BarCodeScanner"));
		page.startActivityForResult(new Intent("scan"), 4);
		answer(page, Activity.RESULT_OK, new Intent().putExtra("twocode", "扫描失败"));
		assertEquals("扫描失败", Pages.probe("failureBarCodeScanner"));
	}

	@Test
	public void anInstallAndAnOpenedFileAnswerThePage() throws Exception {
		StartUpActivity page = Pages.start();
		// an apk of this app itself: the one Robolectric runs from
		Properties config = new Properties();
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		File apk = new File(ResourceManager.getSdcarDir() + "up/app.apk");
		FileUtils.copyFile(new File(config.getProperty("android_resource_apk")), apk);
		FileUtils.writeStringToFile(new File(ResourceManager.getSdcarDir() + "up/note.txt"), "x", "UTF-8");
		Pages.eval(page, HELPERS + "var r = b('installApk', {file:{filename:'sd://up/app.apk'}});"
				+ "on('installSuccess' + r.data); on('installFailure' + r.data); P.put('code', r.data);"
				+ "P.put('notApk', b('installApk', {file:{filename:'sd://up/note.txt'}}).errorMsg);");
		Intent install = answer(page, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("com.meltadex.SalesForcesPhone|", Pages.probe("installSuccess" + Pages.probe("code")));
		assertEquals("不是有效的安装包", Pages.probe("notApk"));
		Pages.eval(page, "P.put('open', b('openFile', {file:{filename:'sd://up/note.txt'}}).status"
				+ " + b('openFile', {file:{filename:'sd://up/no.txt'}}).status);");
		assertEquals("truefalse", Pages.probe("open"));
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals("text/plain", view.getType());
	}
}
