/*
 * Drives baseCapacityBridge from page script to start camera, album, thumbnail, video and install
 * activities. It answers them through Robolectric's shadow as the system would, then checks what
 * the page's handlers received. call registers handlers that store each callback's arguments under
 * the callback id, and can also fire a bridge method and return its result. answer replies to the
 * request the page last started for a result. A handler must be registered before the result that
 * triggers it arrives, so the first call registers every id the later steps need.
 */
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
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Camera, album, video, barcode and install results come back through BaseActivity.onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class BaseCapacityBridgeTest {

	/**
	 * The page the helpers act on; each case must set it before calling them.
	 */
	private StartUpActivity page;

	/** Calls the bridge from the page, handling the callback ids given, and returns its Result. */
	private String call(String method, String value, String... ids) throws Exception {
		// Each handler stores String(a), and adds '|' plus b only when a second argument was
		// passed, so a value such as 'x|' means the second argument printed as empty. With method
		// null only handlers are registered, nothing is fired, and call returns null.
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe; [" + (ids.length == 0 ? "" : "'" + String.join("','", ids) + "'")
				+ "].forEach(function(id) { Emp.on(id, function(a, b) { P.put(id, String(a) + (b === undefined ? '' : '|' + b)); }); });"
				+ (method == null ? "" : "P.put('r', empBridge.fireBridgeMethod('baseCapacityBridge', JSON.stringify({method:'"
				+ method + "', value:" + value + "})));"));
		return method == null ? null : Pages.probe("r");
	}

	/** Answers the last activity the page started for a result, as the system would. */
	private Intent answer(int resultCode, Intent data) {
		// Takes the pending request and delivers the result with that request's intent to the
		// page's onActivityResult.
		Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
		shadowOf(page).receiveResult(request, resultCode, data);
		return request;
	}

	private static File sd(String path) {
		return new File(path.replaceFirst("sd://", ResourceManager.getSdcarDir()));
	}

	@Test
	public void aPhotoAPickedPictureAThumbnailAVideoAndABarcodeReachTheirHandlers() throws Exception {
		page = Pages.start();
		call("startCamera", "{funcId:'shot'}", "shot", "failureStartCamera", "album", "thumb", "film", "BarCodeScanner", "failureBarCodeScanner");
		Intent camera = answer(Activity.RESULT_OK, null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(sd(Pages.probe("shot")), new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		call("startCamera", "{funcId:'shot'}");
		// A cancelled capture reaches failureStartCamera with the bridge's fixed failure text.
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("拍照失败", Pages.probe("failureStartCamera"));
		// an album picture 300 wide, asked for at 100
		File picture = new File(ResourceManager.getSdcarDir() + "DCIM/p1.jpg");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		call("selectCameraPhoto", "{funcId:'album', pwidth:'100'}");
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals("sd://mobile/temp/p1_100.jpg", Pages.probe("album"));
		assertTrue(sd(Pages.probe("album")).length() > 0);
		call("takePhoto", "{funcId:'thumb'}");
		// The thumbnail arrives as the "data" extra bitmap; the handler gets the path of the saved
		// file.
		answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		assertTrue(sd(Pages.probe("thumb")).length() > 0);
		call("startVideo", "{funcId:'film'}");
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, answer(Activity.RESULT_OK, null).getAction());
		// The video handler gets a path in the temp folder ending in .mp4.
		assertTrue(Pages.probe("film").matches("sd://mobile/temp/.*\\.mp4"));
		// the barcode scanner answers request 4 with "twocode"
		page.startActivityForResult(new Intent("scan"), 4);
		answer(Activity.RESULT_OK, new Intent().putExtra("twocode", "6901234567892"));
		page.startActivityForResult(new Intent("scan"), 4);
		answer(Activity.RESULT_OK, new Intent().putExtra("twocode", "扫描失败"));
		assertEquals("6901234567892 扫描失败", Pages.probe("BarCodeScanner") + " " + Pages.probe("failureBarCodeScanner"));
	}

	@Test
	public void anInstallAndAnOpenedFileAnswerThePage() throws Exception {
		page = Pages.start();
		// an apk of this app itself: the one Robolectric runs from
		Properties config = new Properties();
		// Robolectric's test_config.properties names the resource apk that the run uses, which
		// serves as a real installable file.
		config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
		FileUtils.copyFile(new File(config.getProperty("android_resource_apk")), sd("sd://up/app.apk"));
		FileUtils.writeStringToFile(sd("sd://up/note.txt"), "x", "UTF-8");
		// The installApk result holds a numeric data field, e.g. ..."data":"12"... gives "12"; the
		// success callback id is installSuccess followed by that code.
		String code = call("installApk", "{file:{filename:'sd://up/app.apk'}}").replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
		call(null, null, "installSuccess" + code);
		// The install intent's data is the apk's file URI; the handler then gets the apk's package
		// name with an empty second argument.
		assertEquals(Uri.fromFile(sd("sd://up/app.apk")), answer(Activity.RESULT_OK, null).getData());
		assertEquals("com.meltadex.SalesForcesPhone|", Pages.probe("installSuccess" + code));
		// A file that is not an apk gets an error text back instead of an install intent.
		assertTrue(call("installApk", "{file:{filename:'sd://up/note.txt'}}").contains("不是有效的安装包"));
		// openFile answers "false" for a missing file; for an existing .txt it answers "true" and
		// starts a viewer intent typed text/plain.
		assertTrue(call("openFile", "{file:{filename:'sd://up/no.txt'}}").contains("\"false\""));
		assertTrue(call("openFile", "{file:{filename:'sd://up/note.txt'}}").contains("\"true\""));
		assertEquals("text/plain", shadowOf(page).getNextStartedActivity().getType());
	}
}
