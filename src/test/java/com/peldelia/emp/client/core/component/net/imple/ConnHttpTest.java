/*
 * Exercises the HTTP layer with the program running. A stub app server answers a NativeAjax query
 * fired from a page script, and the cookie store manager is checked for separate stores per site.
 * Starting the program rewrites the client config, so the tear-down restores the template and
 * reloads the config before the next test.
 */
package com.peldelia.emp.client.core.component.net.imple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.stubserver.AppServer;

import java.net.URL;

import org.apache.http.client.CookieStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnHttpTest {

	/**
	 * The Java method a page script calls to hand a value to the test, where Pages.probe waits for
	 * it.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	@After
	public void tearDown() {
		// the install root, and so the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	@Test
	public void queryOfAnAddressMarkedWithABarIsPostedAsAForm() throws Exception {
		// Port 0 lets the stub take a free port; it is read back from the app URL and saved into
		// the client config by the page.
		AppServer server = new AppServer(0);
		server.start();
		try {
			server.addToBlacklist("pad-9");
			StartUpActivity page = Pages.start();
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "'}));");
			// Clears the cached app URL so the request is built from the port just saved.
			GlobalManager.app_Url = null;
			Pages.eval(page, "var ajax = Emp.widget('NativeAjax', {modelId: 'ajax'});"
					+ "empBridge.createNativeObject(JSON.stringify(ajax.toJSON()));"
					+ "Emp.on('ajaxonSuccess', function(r) { " + PROBE + "('reply', r); });"
					+ "Emp.on('ajaxonFailure', function(code, r) { " + PROBE + "('reply', code + ' ' + r); });"
					+ "ajax.fire('setAction', '/mobile/device?data=' + JSON.stringify({operation: 'isInBlacklist', param: {imei: 'pad-9'}}) + '&via=|');"
					+ "ajax.fire('submit', '{}');");
			// The stub answers "1" in its data field because "pad-9" was blacklisted first. The
			// failure handler would put a code and the reply under the same key instead.
			assertEquals("1", JSONObject.parseObject(Pages.probe("reply")).getString("data"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void eachSiteKeepsItsOwnCookiesApartFromTheDefaultStore() {
		CookieStore site = CookieStoreManager.getCookieStore("http://a.example/app/x.do");
		// Two URLs on the same host share one store, and that store differs from the default store
		// returned with no argument.
		assertSame(site, CookieStoreManager.getCookieStore("http://a.example/app/y.do"));
		assertNotSame(site, CookieStoreManager.getCookieStore());
	}
}
