/*
 * Checks that starting the client uploads the device's info to the app server. The test saves the
 * server's port and a notify token into the client config, then sets the isUpload flag in the
 * uploadDeviceInfo preferences to false. It starts the program again and waits for that flag to
 * turn true. Then it reads what the server stored under that token.
 */
package com.peldelia.emp.client.application.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.stubserver.AppServer;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUploadTest {

	@After
	public void tearDown() {
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	@Test
	public void startingTheClientUploadsTheDeviceOnceTheServerAccepts() throws Exception {
		final AppServer server = new AppServer(0);
		server.start();
		try {
			StartUpActivity page = Pages.start();
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "', notifyToken: 'dev-42'}));");
			// app_Url is nulled after the port change, as Pages.useAppServer does.
			GlobalManager.app_Url = null;
			final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("uploadDeviceInfo",
					Context.MODE_PRIVATE);
			// the first start reached no server at the template's address
			prefs.edit().putBoolean("isUpload", false).commit();

			// This second start is the one expected to upload, and waitFor polls the flag for up
			// to ten seconds.
			Pages.start();
			assertTrue(Pages.waitFor(() -> prefs.getBoolean("isUpload", false), 10000));
			// The server keeps the info under the notifyToken saved above.
			JSONObject info = server.getDeviceInfo("dev-42");
			assertEquals("android", info.getString("os"));
			assertEquals("1.0.0", info.getString("clientVersion"));
		} finally {
			server.stop();
		}
	}
}
