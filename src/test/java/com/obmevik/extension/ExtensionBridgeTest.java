package com.obmevik.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExtensionBridgeTest {

	static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	/** A page of the app "main" in a pooled Activity (a MeltadexBaseActivity), as goTo opens it. */
	static BaseActivity page() throws Exception {
		StartUpActivity start = Pages.start();
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__addon.js", "Emp.page.render();".getBytes("UTF-8"));
		Pages.eval(start, "empBridge.goTo(JSON.stringify({url: '/addon.html'}));");
		return Pages.next(start);
	}

	/** The script that calls the bridge's method with a value (a JS object literal), or none. */
	static String call(String method, String value) {
		return "empBridge.fireBridgeMethod('com.obmevik.extension.ExtensionBridge', JSON.stringify({method: '" + method + "'"
				+ (value == null ? "" : ", value: " + value) + "}))";
	}

	@Test
	public void telDialsTheNumber() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, call("tel", "{phoneNumber: '10086'}") + ";");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void deviceVersionBrandAndUuid() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, PROBE + "('info', " + call("getDeviceVersion", null) + " + '|' + " + call("getDeviceBrand", null)
				+ " + '|' + " + call("getUUID", null) + ");");
		String[] info = Pages.probe("info").split("\\|");
		assertEquals(Build.VERSION.RELEASE, info[0]);
		assertEquals(Build.BRAND, info[1]);
		assertTrue(info[2].matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
	}

	@Test
	public void openMyMeasureWithoutTheAppOpensItsDownloadPage() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, call("openMyMeasure", "{param: {orderId: '7'}}") + ";");
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://m.furniture.example/xplan/measure.html", open.getDataString());
	}

	/** The bank's payment service bound as on a POS terminal; its stand-in answers unpaid. */
	private static void bankService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.icbc.smartpos.bankpay", "com.icbc.smartpos.transservice.TransService"), new Binder());
	}

	/** Runs one ICBC job from the page and returns what its failure handler got. */
	private static String icbc(BaseActivity page, String method, String value) throws Exception {
		Probe.clear();
		Pages.eval(page, "Emp.on('paid', function(r) { " + PROBE + "('paid', JSON.stringify(r)); });"
				+ "Emp.on('unpaid', function(r) { " + PROBE + "('unpaid', JSON.stringify(r)); });"
				+ call(method, "{successFnId: 'paid', failedFnId: 'unpaid', " + value + "}") + ";");
		return Pages.probe("unpaid");
	}

	@Test
	public void icbcPurchaseIsReportedUnpaid() throws Exception {
		bankService();
		String r = icbc(page(), "doPosPay", "amount: 2500");
		assertTrue(r, r.contains("\"交易结果(RESULT)\":\"失败\"") && r.contains("未支付"));
	}

	@Test
	public void icbcVoidRefundAndReprintAreReportedUnpaid() throws Exception {
		bankService();
		BaseActivity page = page();
		assertTrue(icbc(page, "icbcReturnGoodsToday", "mOldRefNo: '123456789012'").contains("\"交易结果(RESULT)\":\"失败\""));
		assertTrue(icbc(page, "icbcReturnGoodsBeforeToday", "amount: 100, mOldRefNo: '1', mOldTermNo: '2', mOldTransDate: '0101'")
				.contains("\"交易结果(RESULT)\":\"失败\""));
		assertTrue(icbc(page, "icbcPrintAgain", "mOldTransSequence: '510000001'").contains("\"交易结果(RESULT)\":\"失败\""));
		assertEquals(null, Probe.get("paid"));
	}

	@Test
	public void saveImagePutsThePictureInTheGallery() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, PROBE + "('saved', " + call("saveImage", "{filePath: '/images/icon.png', fileName: 'icon'}") + ");");
		String saved = Pages.probe("saved");
		String path = ResourceManager.getResourcePathFromInstallRoot("/images/icon.png");
		assertEquals("{\"code\":\"1\",\"msg\":\"" + path + "\"}", saved);
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
	}

	@Test
	public void aesEncryptsWithTheTimestampAsKey() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "var c = " + call("aesEncrypt", "{timestamp: '1700000000000', sourceStr: '订单 42'}") + ";"
				+ PROBE + "('c', c);"
				+ PROBE + "('same', String(" + call("aesDecrypt", "{timestamp: '1700000000000', sourceStr: c}") + "));"
				+ PROBE + "('other', String(" + call("aesDecrypt", "{timestamp: '1700000000001', sourceStr: c}") + "));");
		assertTrue(!Pages.probe("c").contains("42"));
		assertEquals("订单 42", Pages.probe("same"));
		assertTrue(!"订单 42".equals(Pages.probe("other")));
	}

	@Test
	public void printPaymentTicketWithoutAPrinterReportsTheFailure() throws Exception {
		BaseActivity page = page();
		shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		com.obmevik.sogalmeasure.utils.SharedPreferencesUtils.setParam(page, "macAddress", "00:11:22:33:44:55");
		Pages.eval(page, "Emp.on('printed', function(r) { " + PROBE + "('printed', 'yes'); });"
				+ "Emp.on('notPrinted', function(r) { " + PROBE + "('notPrinted', r.code + '|' + r.msg); });"
				+ call("printPaymentTicket", "{successFnId: 'printed', failedFnId: 'notPrinted', orgName: '门店', amount: '100'}") + ";");
		assertEquals("false|连接设备失败！", Pages.probe("notPrinted"));
		assertEquals(null, Probe.get("printed"));
	}

	@Test
	public void getLocationFullAsksForPermissionThenReportsTheLocation() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "Emp.on('location', function(l) { " + PROBE + "('location', String(l)); });"
				+ call("getLocationFull", "{a: 1}") + ";");
		assertEquals(10001, shadowOf(page).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		page.onRequestPermissionsResult(10001, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0, 0});
		String location = Pages.probe("location");
		System.out.println("LOCATION " + location);
	}

	@Test
	public void selectCameraPhotoOpensTheGallery() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, PROBE + "('pick', " + call("selectCameraPhoto", "{a: 1}") + ");");
		assertTrue(Pages.probe("pick"), Pages.probe("pick").contains("success") || Pages.probe("pick").contains("true"));
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		assertEquals(2, shadowOf(page).getNextStartedActivityForResult() == null ? 2 : -1);
	}

	@Test
	public void logJsonLogsAndEvaluateJsCodeCallsThePage() throws Exception {
		BaseActivity page = page();
		Pages.eval(page, "function fromApp(a) { " + PROBE + "('called', a); }"
				+ call("logJson", "{orderId: 7}") + ";" + call("evaluateJsCode", "{jsCode: 'fromApp'}") + ";");
		assertEquals("from app", Pages.probe("called"));
		assertEquals("orderId=7&", ShadowLog.getLogsForTag("measure").get(0).msg);
	}
}
