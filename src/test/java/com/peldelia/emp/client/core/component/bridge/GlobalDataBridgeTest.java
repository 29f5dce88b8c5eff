package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalDataBridgeTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function g(b, m, v) { return JSON.parse(empBridge.fireBridgeMethod(b, JSON.stringify({method:m, value:v}))); }";

	@Test
	public void aPageReadsTheAppsAndWhereFilesLie() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS
				+ "P.put('apps', g('globalDataBridge', 'getAllApps').map(function(a) { return a.appId; }).join());"
				+ "P.put('down', g('globalDataBridge', 'getDownLoadDir').data);"
				+ "P.put('user', g('globalDataBridge', 'getUserDownFilePath', {path:'sd://mine/a.txt'}).data);"
				+ "P.put('res', g('globalDataBridge', 'getResourcePathFormRes', {path:'/images/icon.png'}).data);");
		assertEquals("main", Pages.probe("apps"));
		assertTrue(Pages.probe("down").endsWith("emp/downLoad/"));
		assertEquals(ResourceManager.getSdcarDir() + "mine/a.txt", Pages.probe("user"));
		assertEquals(ResourceManager.getInstAppDir() + "main/res/skins/default/images/icon.png", Pages.probe("res"));
	}

	@Test
	public void whatNoBridgeMethodTakesComesBackAsAFailureResult() throws Exception {
		StartUpActivity page = Pages.start();
		// PageBridge and DonwFileBridge have methods of String arguments only, BroadcastBridge none,
		// and an unknown name has no bridge at all
		Pages.eval(page, HELPERS
				+ "P.put('page', g('pageBridge', 'createPage', {url:'/x.html'}).status);"
				+ "P.put('pause', g('donwFileBridge', 'pauseDownFile', {path:'sd://a'}).status);"
				+ "P.put('broadcast', g('broadcastBridge', 'send', {action:'x'}).status);"
				+ "P.put('unknown', g('noSuchBridge', 'any').status);");
		assertEquals("false", Pages.probe("page"));
		assertEquals("false", Pages.probe("pause"));
		assertEquals("false", Pages.probe("broadcast"));
		assertEquals("false", Pages.probe("unknown"));
	}
}
