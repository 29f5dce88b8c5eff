/*
 * Drives the ZhongzhiUtils ability from JavaScript on a started page. page() creates the ability
 * under the model id zz. fire() builds a fireModelMethod call, and the script stores its result
 * through Probe.put so the Java side can read it. The tests check three things: that a PDF is
 * shared to a printing app through a VIEW intent, that location settings open when GPS is off, and
 * that GPS fixes reach the page as converted coordinates until the page closes.
 */
package com.peldelia.zkc.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PDF printing through PrinterShare and GPS location, from a page through the ability ZhongzhiUtils. */
@RunWith(RobolectricTestRunner.class)
public class ZhongzhiUtilsTest {

	/**
	 * Fully qualified name that the page script calls to store a value, which Pages.probe then
	 * reads back.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	private static String fire(String method, String value) {
		// value is spliced in raw as a JavaScript object literal, so callers pass source text such
		// as {} rather than a string.
		return "empBridge.fireModelMethod('zz', JSON.stringify({method: '" + method + "', value: " + value + "}))";
	}

	private static StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "empBridge.createNativeObject(JSON.stringify({modelId: 'zz',"
				+ " content: {constructionInfo: {type: 'ability', model: 'com.peldelia.zkc.bluetooth.ZhongzhiUtils'}}}));");
		return page;
	}

	@Test
	public void printerShareIsCheckedThenGivenThePdf() throws Exception {
		StartUpActivity page = page();
		Pages.eval(page, PROBE + "('installed', " + fire("isSharePrintApkInstalled", "{}") + ");"
				+ fire("sharePrint", "{file: '/doc/order.pdf', type: 'application/pdf'}") + ";");
		// The printing app is absent from the test runtime, so the check reports false, yet
		// sharePrint still starts its intent.
		assertTrue(Pages.probe("installed"), Pages.probe("installed").contains("false"));
		Intent print = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertEquals("com.dynamixsoftware.printershare.amazon", print.getPackage());
		// The page-relative path is resolved through ResourceManager before it becomes a file URI.
		assertEquals("file://" + ResourceManager.getResourcePathFormRes("/doc/order.pdf"), print.getDataString());
		assertEquals("application/pdf", print.getType());
	}

	@Test
	public void gpsOffOpensTheLocationSettings() throws Exception {
		StartUpActivity page = page();
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Pages.eval(page, PROBE + "('gps', " + fire("isProviderEnabled", "{}") + ");" + fire("openGPS", "{}") + ";");
		assertTrue(Pages.probe("gps"), Pages.probe("gps").contains("false"));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
	}

	@Test
	public void gpsFixesReachThePageInMapCoordinates() throws Exception {
		StartUpActivity page = page();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The listener is registered before the request so that the first simulated fix is caught,
		// and p arrives as "longitude,latitude".
		Pages.eval(page, "Emp.on('zzonLocationChanged', function(p) { " + PROBE + "('at', p); });"
				+ fire("getCurrentPosition", "{model: 'GPS', minTime: 0, minDistance: 0}") + ";");
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.908);
		fix.setLongitude(116.397);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		String[] at = Pages.probe("at").split(",");
		// WGS-84 to GCJ-02 moves a point in Beijing by a few hundred metres
		double dLng = Double.parseDouble(at[0]) - 116.397;
		double dLat = Double.parseDouble(at[1]) - 39.908;
		// The raw probe value is the assertion message, so a failure shows the coordinates that
		// arrived.
		assertTrue(Pages.probe("at"), dLng > 0.001 && dLng < 0.01 && dLat > 0.0005 && dLat < 0.01);
		// once the page has closed, the next fix ends the updates instead of reaching the page
		page.finish();
		// Clearing the probe first means the null check proves the second fix produced nothing.
		Probe.clear();
		// Gives the repeated point a later timestamp than the first fix.
		fix.setTime(fix.getTime() + 1000);
		shadowOf(lm).simulateLocation(fix);
		// Idling the main looper runs any work the fix posted, so the checks below see its
		// outcome.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Probe.get("at"));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
