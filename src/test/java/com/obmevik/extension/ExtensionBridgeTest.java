/*
 * Robolectric tests for the extension bridge. Each test opens a page in a pooled activity and
 * calls one bridge method from JavaScript through call. It then checks what the platform saw
 * (started intents, broadcasts, logs, permission requests) and what the page's handlers stored
 * through Probe. The bank, share and location tests also advance the main looper or deliver
 * answers by hand, so that callbacks arriving later reach the page.
 */
package com.obmevik.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import com.meltadex.SalesForcesPhone.wxapi.WXEntryActivity;
import com.obmevik.sogalmeasure.utils.SharedPreferencesUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtensionBridgeTest {

	/**
	 * The script path of Probe.put, through which page JavaScript leaves values for Pages.probe
	 * and Probe.get.
	 */
	static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	/** A page of the app "main" in a pooled Activity (a MeltadexBaseActivity), as goTo opens it. */
	static BaseActivity page() throws Exception {
		StartUpActivity start = Pages.start();
		// The script only renders, so the page does nothing beyond what each test evaluates in it.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__addon.js", "Emp.page.render();".getBytes("UTF-8"));
		Pages.eval(start, "empBridge.goTo(JSON.stringify({url: '/addon.html'}));");
		return Pages.next(start);
	}

	/** The script that calls the bridge's method with a value (a JS object literal), or none. */
	static String call(String method, String value) {
		// call("tel", "{phoneNumber: '10086'}") sends the JSON
		// {"method":"tel","value":{"phoneNumber":"10086"}}; with a null value the value key is
		// left out.
		return "empBridge.fireBridgeMethod('com.obmevik.extension.ExtensionBridge', JSON.stringify({method: '" + method + "'"
				+ (value == null ? "" : ", value: " + value) + "}))";
	}

	@Test
	public void telDialsTheNumber() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, call("tel", "{phoneNumber: '10086'}") + ";");
		// Each getNextStartedActivity call takes the intent off the queue, so the second dial
		// below reads a fresh one.
		Intent dial = shadowOf(page).getNextStartedActivity();
		// without the phone permission the dialer opens with the number
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		// Granting CALL_PHONE switches the same call from the dial screen to a direct call.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		Pages.eval(page, call("tel", "{phoneNumber: '10086'}") + ";");
		assertEquals(Intent.ACTION_CALL, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceVersionBrandAndUuid() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, PROBE + "('info', " + call("getDeviceVersion", null) + " + '|' + " + call("getDeviceBrand", null)
				+ " + '|' + " + call("getUUID", null) + ");");
		// The three answers are joined with bars; the last must be a version 4 UUID, whose third
		// group begins with 4.
		String[] info = Pages.probe("info").split("\\|");
		assertEquals(Build.VERSION.RELEASE, info[0]);
		assertEquals(Build.BRAND, info[1]);
		assertTrue(info[2].matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
	}

	@Test
	public void openMyMeasureOpensTheAppOrElseItsDownloadPage() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, call("openMyMeasure", "{param: {orderId: '7'}}") + ";");
		// Without the measuring app installed, the call opens its download page.
		assertEquals("https://m.furniture.example/xplan/measure.html", shadowOf(page).getNextStartedActivity().getDataString());
		PackageInfo measure = new PackageInfo();
		measure.packageName = "com.obmevik.sogalmeasure";
		// Registering the package with the package manager makes the app count as installed for
		// the second call.
		shadowOf(page.getPackageManager()).installPackage(measure);
		Pages.eval(page, call("openMyMeasure", "{param: {orderId: '7'}}") + ";");
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals("com.sfy.gomeasure", open.getAction());
		// The param object arrives as JSON text in the data extra.
		assertEquals("{\"orderId\":\"7\"}", open.getStringExtra("data"));
		assertTrue(open.getBooleanExtra("isRefresh", false));
	}

	/** The bank's payment service bound as on a POS terminal; its stand-in answers unpaid. */
	private static void bankService() {
		// Binding the payment component now returns an empty Binder, so the bank jobs never get a
		// paid answer.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.icbc.smartpos.bankpay", "com.icbc.smartpos.transservice.TransService"), new Binder());
	}

	/**
	 * The fragment that every unpaid result carries, as the page receives it in JSON.
	 */
	private static final String UNPAID = "\"交易结果(RESULT)\":\"失败\"";

	/** Runs one ICBC job from the page and returns what its result handler (successFnId) got; the page reads RESULT in it. */
	private static String icbc(BaseActivity page, String method, String value) throws Exception {
		// Clearing first stops an earlier job's results from being read for this one.
		Probe.clear();
		Pages.eval(page, "Emp.on('paid', function(r) { " + PROBE + "('paid', JSON.stringify(r)); });"
				+ "Emp.on('unpaid', function(r) { " + PROBE + "('unpaid', JSON.stringify(r)); });"
				+ call(method, "{successFnId: 'paid', failedFnId: 'unpaid', " + value + "}") + ";");
		// IcbcManager retries every 300 ms until the service is bound
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// After the call the main looper is idled 300 ms so the retry runs. An unpaid result still
		// comes through the success handler, which is why paid is read.
		return Pages.probe("paid");
	}

	@Test
	public void icbcPurchaseIsReportedUnpaid() throws Exception {
		bankService();
		String r = icbc(page(), "doPosPay", "amount: 2500");
		// An unpaid purchase must show both the failed RESULT and the unpaid text.
		assertTrue(r, r.contains(UNPAID) && r.contains("未支付"));
	}

	@Test
	public void icbcVoidRefundAndReprintAreReportedUnpaid() throws Exception {
		bankService();
		BaseActivity page = page();
		assertTrue(icbc(page, "icbcReturnGoodsToday", "mOldRefNo: '123456789012'").contains(UNPAID));
		assertTrue(icbc(page, "icbcReturnGoodsBeforeToday", "amount: 100, mOldRefNo: '1', mOldTermNo: '2', mOldTransDate: '0101'")
				.contains(UNPAID));
		assertTrue(icbc(page, "icbcPrintAgain", "mOldTransSequence: '510000001'").contains(UNPAID));
		// Probe was cleared before the last job, so this checks only that the reprint did not call
		// the failure handler.
		assertEquals(null, Probe.get("unpaid"));
	}

	@Test
	public void wechatShareCallsBackWhenWeChatReportsTheShare() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('shared', function() { " + PROBE + "('shared', 'yes'); });"
				+ call("wechatShare", "{successFnId: 'shared', type: '2', url: 'http://127.0.0.1/a', title: 't', content: 'c',"
						+ " image: '', scene: 'timeline'}") + ";");
		// The toast confirms that the share has started; WeChat's answer is then delivered by
		// hand.
		assertEquals("正在准备微信分享", ShadowToast.getTextOfLatestToast());
		// WeChat (not installed here) would answer through the app's WXEntryActivity
		Intent answer = new Intent(page, WXEntryActivity.class).putExtra("_wxapi_command_type", 2)
				.putExtra("_wxapi_baseresp_errcode", 0);
		// Command 2 with errCode 0 is a successful send, and starting the activity with it fires
		// successFnId.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("yes", Pages.probe("shared"));
	}

	/**
	 * Native graphics make compress write a real PNG for the picture to be saved.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void saveImagePutsThePictureInTheGallery() throws Exception {
		BaseActivity page = page();
		// The file is written under the install root, and the bridge is given only the path
		// relative to it.
		String path = ResourceManager.getResourcePathFromInstallRoot("/images/shot.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		FileUtil.write(path, png.toByteArray());
		Pages.eval(page, PROBE + "('saved', " + call("saveImage", "{filePath: '/images/shot.png', fileName: 'shot'}") + ");");
		// Code "1" means saved, and msg carries the absolute path.
		assertEquals("{\"code\":\"1\",\"msg\":\"" + path + "\"}", Pages.probe("saved"));
		boolean scanned = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The gallery learns of the file through a media-scan broadcast that carries its file
			// URI.
			scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()) && ("file://" + path).equals(sent.getDataString());
		}
		assertTrue(scanned);
	}

	@Test
	public void aesEncryptsWithTheTimestampAsKey() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "var c = " + call("aesEncrypt", "{timestamp: '1700000000000', sourceStr: '订单 42'}") + ";"
				+ PROBE + "('c', c);"
				+ PROBE + "('same', String(" + call("aesDecrypt", "{timestamp: '1700000000000', sourceStr: c}") + "));"
				+ PROBE + "('other', String(" + call("aesDecrypt", "{timestamp: '1700000000001', sourceStr: c}") + "));");
		// The ciphertext must not show the plain text.
		assertTrue(!Pages.probe("c").contains("42"));
		assertEquals("订单 42", Pages.probe("same"));
		// A key one millisecond off must not give the text back; String also covers a null answer.
		assertTrue(!"订单 42".equals(Pages.probe("other")));
	}

	@Test
	public void printPaymentTicketWithoutAPrinterReportsTheFailure() throws Exception {
		BaseActivity page = page();
		// Bluetooth on, and a printer chosen before (its address saved), which is not in reach
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A saved address gives the bridge a printer to connect to, and connecting to it fails.
		SharedPreferencesUtils.setParam(page, "macAddress", "00:11:22:33:44:55");
		Pages.eval(page, "Emp.on('printed', function(r) { " + PROBE + "('printed', 'yes'); });"
				+ "Emp.on('notPrinted', function(r) { " + PROBE + "('notPrinted', r.code + '|' + r.msg); });"
				+ call("printPaymentTicket", "{successFnId: 'printed', failedFnId: 'notPrinted', orgName: '门店', amount: '100'}") + ";");
		// The failure handler gets code false and the connection error.
		assertEquals("false|连接设备失败！", Pages.probe("notPrinted"));
		assertEquals(null, Probe.get("printed"));
	}

	@Test
	public void getLocationFullAsksForPermissionThenReportsTheLocation() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('location', function(l) { " + PROBE + "('location', String(l)); });"
				+ "Emp.on('installFailure10001', function() { " + PROBE + "('install', 'failed'); });"
				+ call("getLocationFull", "{a: 1}") + ";");
		// The call first asks for location permission with request code 10001.
		assertEquals(10001, shadowOf(page).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Delivering the result by hand resumes the call, as the system would after the user
		// allowed both permissions.
		page.onRequestPermissionsResult(10001, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0, 0});
		// Up to 40 rounds, each advancing the looper one second and sleeping 100 ms of real time,
		// so work on other threads can post its result.
		for (int i = 0; i < 40 && Probe.get("location") == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		// no network here: AMap answers without a fix, which the page gets as 0.0,0.0
		assertTrue(Pages.probe("location"), Pages.probe("location").matches("-?[0-9.]+,-?[0-9.]+,.*"));
		// the grant is no finished install
		assertEquals(null, Probe.get("install"));
	}

	@Test
	public void selectCameraPhotoAnswersThePickedPicture() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('album', function(p) { " + PROBE + "('album', String(p)); });"
				+ PROBE + "('pick', " + call("selectCameraPhoto", "{funcId: 'album'}") + ");");
		// The call answers true and starts the picker.
		assertTrue(Pages.probe("pick"), Pages.probe("pick").contains("true"));
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The picker is started for a result with request code 2, which receiveResult answers
		// below.
		assertEquals(2, pick.requestCode);
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(ResourceManager.getSdcarDir() + "DCIM/p2.jpg"))));
		assertEquals("sd://DCIM/p2.jpg", Pages.probe("album"));
	}

	@Test
	public void logJsonLogsAndEvaluateJsCodeCallsThePage() throws Exception {
		BaseActivity page = page();
		// evaluateJsCode names a page function for the app to call, here fromApp, which receives
		// the text "from app".
		Pages.eval(page, "function fromApp(a) { " + PROBE + "('called', a); }"
				+ call("logJson", "{orderId: 7}") + ";" + call("evaluateJsCode", "{jsCode: 'fromApp'}") + ";");
		assertEquals("from app", Pages.probe("called"));
		// logJson writes its value as key=value& pairs under the tag measure.
		assertEquals("orderId=7&", ShadowLog.getLogsForTag("measure").get(0).msg);
	}
}
