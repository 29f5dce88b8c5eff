package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.stubserver.AppServer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerBridgeTest {

	private AppServer server;
	private StartUpActivity page;

	@Before
	public void setUp() throws Exception {
		server = new AppServer(0);
		server.start();
		page = Pages.start();
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({notifyToken: 'dev-9', appServerPort: '"
				+ new URL(server.getAppUrl()).getPort() + "'}));"
				+ "function s(m, v) { Emp.on(v.backId, function(ok) {"
				+ "  Packages.com.peldelia.emp.client.core.Probe.put(v.backId, String(ok)); });"
				+ "  empBridge.fireBridgeMethod('serverBridge', JSON.stringify({method:m, value:v})); }");
		GlobalManager.app_Url = null;
	}

	@After
	public void tearDown() {
		server.stop();
		GlobalManager.app_Url = null;
	}

	private String call(String method, String backId, String userId) throws Exception {
		Pages.eval(page, "s('" + method + "', {backId:'" + backId + "', userId:'" + userId + "'});");
		return Pages.probe(backId);
	}

	@Test
	public void aPageBindsAndUnbindsTheDeviceAndAsksForTheBlacklist() throws Exception {
		assertEquals("false", call("checkInBlacklist", "black1", ""));
		assertEquals("true", call("bindDevice", "bind1", "zhang"));
		assertEquals("zhang", server.getBoundUser("dev-9"));
		assertEquals("true", call("unbindDevice", "unbind1", "zhang"));
		assertNull(server.getBoundUser("dev-9"));
		server.addToBlacklist("dev-9");
		assertEquals("true", call("checkInBlacklist", "black2", ""));
	}

	@Test
	public void anAnswerCountsOnlyWhenTheServerSaysSuccessWithData1() throws Exception {
		assertEquals("true", call("bindDevice", "bind1", "zhang"));
		// data "0": the device is bound to someone else
		assertEquals("false", call("bindDevice", "bind2", "li"));
		assertEquals("false", call("unbindDevice", "unbind1", "li"));
		// an HTTP error: no such server path
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerName: 'nothing'}));");
		GlobalManager.app_Url = null;
		assertEquals("false", call("checkInBlacklist", "black1", ""));
	}
}
