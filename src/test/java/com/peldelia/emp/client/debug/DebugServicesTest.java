package com.peldelia.emp.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.stubserver.DebugServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DebugServicesTest {

	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";
	private DebugServer server;
	private StartUpActivity page;

	@Before
	public void setUp() throws Exception {
		server = new DebugServer(0);
		server.setModifyWaitMillis(300);
		server.start();
		page = Pages.start();
		// Debug mode and the debug server's address are saved through the bridge, as a page would
		// save them.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({debugMode: 'true', logLevel: '1', debugServerUrl: '"
				+ server.getDebugServerUrl() + "'}));");
		// the hot deployment address is kept from the first use in the process, here an earlier test's
		ReflectionHelpers.setStaticField(DebugServices.class, "hotServerUrl", null);
	}

	@After
	public void tearDown() {
		DebugServices.disConnect();
		server.stop();
		// The hot page is removed so the next test starts without it.
		new File(ResourceManager.getInstAppDir() + "main/src/_emp__hot.js").delete();
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
		// The log queue is static and outlives the test.
		Log.logs.clear();
	}

	/**
	 * Script for the hot page. On load it records its version, so the probe tells which copy is
	 * shown.
	 */
	private static String page(String version) {
		return "Emp.on('1onLoad', function() { " + PROBE + "('hot', '" + version + "'); });";
	}

	/**
	 * Waits up to 10 s for the old page to finish, then returns the activity that replaced it.
	 */
	private static BaseActivity refreshed(final BaseActivity from) throws Exception {
		assertTrue(Pages.waitFor(() -> from.isFinishing(), 10000));
		return Pages.next(from);
	}

	@Test
	public void hotDeployReplacesTheOpenPageAndRefreshesIt() throws Exception {
		// v1 goes straight into the installed app, before any debug service runs.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__hot.js", page("v1").getBytes("UTF-8"));
		Pages.eval(page, "empBridge.goTo(JSON.stringify({url: '/hot.html'}));");
		BaseActivity hot = Pages.next(page);
		assertEquals("v1", Pages.probe("hot"));

		// a file changed before the services start comes with the first full list
		server.putDeployFile("main", "/src/_emp__hot.js", page("v2").getBytes("UTF-8"));
		// Cleared so that the 'hot' value read next comes from the refreshed page, not from v1.
		Probe.clear();
		// StartUpActivity calls startup() on entry in debug mode, which reconnects once they exist; the first call
		// also starts LogService, whose loop never ends (its round is run in the next test)
		DebugServices.reConnect();
		hot = refreshed(hot);
		assertEquals("v2", Pages.probe("hot"));

		// a file changed while they wait comes with the change list
		Probe.clear();
		server.putDeployFile("main", "/src/_emp__hot.js", page("v3").getBytes("UTF-8"));
		refreshed(hot);
		assertEquals("v3", Pages.probe("hot"));
	}

	@Test
	public void pageDebugRequestAndLogsReachTheDebugServer() throws Throwable {
		// Queued before the page asks, so the reply to its STOP request carries it.
		server.queueCommand("STEP_OVER");
		Pages.eval(page, "var r = empBridge.debug(JSON.stringify({COMMAND: 'STOP', LINE: 12}));"
				+ PROBE + "('command', String(r.get('COMMAND')));"
				+ "empBridge.log('page', '页面日志');");
		assertEquals("STEP_OVER", Pages.probe("command"));
		JSONObject post = server.getDebugPosts().get(0);
		// The post carries the page's LINE as a number, and NEWSTACK as false.
		assertEquals(12, post.getIntValue("LINE"));
		assertEquals(false, post.getBoolean("NEWSTACK"));

		// one round of the log service's loop sends the oldest queued entry
		String last = Log.logs.lastElement();
		Log.logs.clear();
		Log.logs.add(last);
		// Runs a single round directly, not the service's endless loop.
		new LogService().doSendLog();
		JSONObject log = JSONObject.parseObject(server.getLogs().get(0));
		assertEquals("page", log.getString("categroy"));
		assertEquals("页面日志", log.getString("info"));
	}
}
