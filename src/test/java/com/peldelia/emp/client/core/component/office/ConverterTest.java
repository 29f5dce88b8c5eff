package com.peldelia.emp.client.core.component.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.stubserver.AppServer;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The document viewer path has no caller in the tree; it is driven here as a page's activity would. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

	@After
	public void tearDown() {
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	@Test
	public void documentUrlFromTheServerOpensTheViewer() throws Exception {
		AppServer server = new AppServer(0);
		server.start();
		try {
			final StartUpActivity page = Pages.start();
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "'}));");
			GlobalManager.app_Url = null;
			// putDocument returns the address the viewer is expected to receive.
			String url = server.putDocument("doc-1", "<html><body>合同</body></html>");

			// Listener and handler point at each other, with the page as context, wired as an
			// activity would wire them.
			ConverterHandler handler = new ConverterHandler();
			final ProgressListener listener = new ProgressListener();
			listener.setContext(page);
			listener.setAndroiHandler(handler);
			handler.setListener(listener);
			// The viewer is started by this class name.
			handler.setViewActivityName("com.peldelia.emp.client.core.activities.Activity1");
			handler.requestHtmlUrl("doc-1");
			// A one-slot array, so the lambda can keep the intent it finds.
			final Intent[] started = new Intent[1];
			// The answer comes later, so this polls for up to 10 s.
			assertTrue(Pages.waitFor(() -> (started[0] = shadowOf(page).getNextStartedActivity()) != null, 10000));
			assertEquals(url, started[0].getStringExtra("NextUrl"));

			// an unknown document is reported to the listener with the server's reason
			handler.requestHtmlUrl("doc-2");
			// doc-2 was never put; the server's E501 has to reach getInfo.
			assertTrue(Pages.waitFor(() -> listener.getInfo() != null && listener.getInfo().contains("E501"), 10000));
		} finally {
			server.stop();
		}
	}
}
