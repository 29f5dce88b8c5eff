package com.peldelia.iAppOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Reading and annotating an office document in WPS, from a page through the ability com.peldelia.iAppOffice.iAppOffice. */
@RunWith(RobolectricTestRunner.class)
public class iAppOfficeTest {

	/**
	 * Page script passes a result to the test through this Java call, and Pages.probe reads it
	 * back by the same key.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	/**
	 * value is spliced in as a JavaScript literal, so any string in it needs its own quotes.
	 */
	private static String fire(String method, String value) {
		return "empBridge.fireModelMethod('office', JSON.stringify({method: '" + method + "', value: " + value + "}))";
	}

	private static StartUpActivity pageWithOffice() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "empBridge.createNativeObject(JSON.stringify({modelId: 'office',"
				+ " content: {constructionInfo: {type: 'ability', model: 'com.peldelia.iAppOffice.iAppOffice'}}}));");
		return page;
	}

	@Test
	public void withoutWpsThePageIsTold() throws Exception {
		StartUpActivity page = pageWithOffice();
		Pages.eval(page, PROBE + "('wps', " + fire("isWPSInstalled", "{}") + ");");
		assertTrue(Pages.probe("wps"), Pages.probe("wps").contains("false"));
	}

	@Test
	public void openFileIsRefusedWithoutAValidKey() throws Exception {
		StartUpActivity page = pageWithOffice();
		PackageInfo wps = new PackageInfo();
		wps.packageName = "cn.wps.moffice_eng";
		// An installed cn.wps.moffice_eng is enough for isWPSInstalled to stop answering false.
		shadowOf(page.getPackageManager()).installPackage(wps);
		Pages.eval(page, PROBE + "('wps', " + fire("isWPSInstalled", "{}") + ");"
				+ fire("setCopyRight", "{data: 'SN-UNREGISTERED'}") + ";"
				+ fire("setWebUrl", "{data: 'http://127.0.0.1:18080/emp/doc'}") + ";"
				+ fire("setRecordId", "{data: '123'}") + ";" + fire("setFileType", "{data: '.doc'}") + ";"
				+ fire("setUserName", "{data: '李明'}") + ";" + fire("setPGFType", "{data: true}") + ";"
				+ fire("openFile", "{}") + ";");
		assertTrue(Pages.probe("wps"), !Pages.probe("wps").contains("false"));
		// Wait up to 10000 ms until the tag holds exactly two lines, which are checked in order
		// below.
		assertTrue(Pages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowLog.getLogsForTag("IAppOffice").size() == 2;
			}
		}, 10000));
		assertEquals("授权码校验未通过，iAppOffice不可用", ShadowLog.getLogsForTag("IAppOffice").get(0).msg);
		assertEquals("未授权，不能打开文档：123.doc", ShadowLog.getLogsForTag("IAppOffice").get(1).msg);
		// The refused key keeps WPS from being started, so no activity was launched.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}
}
