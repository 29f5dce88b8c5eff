/*
 * Drives serverBridge's checkInBlacklist, bindDevice and unbindDevice against a local AppServer
 * stub and reads each callback's boolean under its backId. The stub's port and the device's notify
 * token are written into the client config through empBridge.saveClientConfig. After each config
 * change GlobalManager.app_Url is cleared, so the next request is not built from the old config.
 * tearDown restores the saved config because it lives in the installed files.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.stubserver.AppServer;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerBridgeTest {

	/**
	 * Port 0 lets the system pick a free port, read back through getAppUrl.
	 */
	private AppServer server = new AppServer(0);
	private StartUpActivity page;

	@After
	public void tearDown() {
		server.stop();
		// the installed clientConfig.xml outlives this test: give back what it changed
		ClientConfig config = ConfigManager.getClientConfig();
		// Puts back the server name and an empty token that the case changed, and saves them.
		config.setAppServerName("emp");
		config.setNotifyToken("");
		ConfigManager.saveClientConfig(config);
		GlobalManager.app_Url = null;
	}

	private String call(String method, String backId, String userId) throws Exception {
		// Registers the handler before firing. Every call uses a new backId, so a probe left by an
		// earlier call cannot be read as this call's answer.
		Pages.eval(page, "Emp.on('" + backId + "', function(ok) { Packages.com.peldelia.emp.client.core.Probe.put('" + backId + "', String(ok)); });"
				+ "empBridge.fireBridgeMethod('serverBridge', JSON.stringify({method:'" + method + "', value:{backId:'" + backId
				+ "', userId:'" + userId + "'}}));");
		return Pages.probe(backId);
	}

	@Test
	public void aPageBindsAndUnbindsTheDeviceAndAsksForTheBlacklist() throws Exception {
		server.start();
		page = Pages.start();
		// The notify token 'dev-9' is the key under which the stub records a bound user.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({notifyToken: 'dev-9', appServerPort: '"
				+ new URL(server.getAppUrl()).getPort() + "'}));");
		GlobalManager.app_Url = null;
		assertEquals("false", call("checkInBlacklist", "black1", ""));
		assertEquals("true", call("bindDevice", "bind1", "zhang"));
		assertEquals("zhang", server.getBoundUser("dev-9"));
		assertEquals("true", call("unbindDevice", "unbind1", "zhang"));
		assertNull(server.getBoundUser("dev-9"));
		server.addToBlacklist("dev-9");
		assertEquals("true", call("checkInBlacklist", "black2", ""));
		// an answer counts only as success with data "1": not a refused binding, nor an HTTP error
		assertEquals("false", call("bindDevice", "bind2", "li"));
		assertEquals("false", call("unbindDevice", "unbind2", "li"));
		// A server name the stub does not answer under gives false.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerName: 'nothing'}));");
		GlobalManager.app_Url = null;
		assertEquals("false", call("checkInBlacklist", "black3", ""));
		// no server at all: the page still gets its answer
		server.stop();
		// With the stub stopped, the callback still runs, with false.
		assertEquals("false", call("bindDevice", "bind3", "li"));
	}
}
