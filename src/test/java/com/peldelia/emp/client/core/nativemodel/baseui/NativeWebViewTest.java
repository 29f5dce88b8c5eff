/*
 * Serves an HTML page and a PDF from a local HttpServer and renders a NativeWebView, built from
 * page script, that points at the server. Robolectric shadows then drive the view to check that
 * load, error and script-call events reach the page script, and that a linked file is downloaded
 * and opened. serve and stop reset the download bridge singleton and start and stop the server
 * around each test. callFromWebPage reaches the Emp JavaScript interface by reflection.
 * deliverServicesUntil acts as the system, passing started-service intents to one DownFileService
 * until a condition holds. Results come back through Probe keys written by handlers in the page
 * script.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.component.downfile.DownFileService;
import com.peldelia.emp.client.manager.ResourceManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** NativeWebView: a web page on 127.0.0.1 in the page, its calls back into the page script, and a file it links to. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebViewTest {

	/**
	 * Script path of Probe.put, so handlers in the page script can record values that the test
	 * reads back with Pages.probe or Probe.get.
	 */
	private static final String P = "Packages.com.peldelia.emp.client.core.Probe.put";
	/**
	 * Served for any path ending in .pdf; the downloaded file is compared with these bytes, and
	 * their length is the expected file size.
	 */
	private static final byte[] PDF = "%PDF-1.4 report".getBytes();

	private HttpServer server;
	private String base;
	private DownFileService service;

	@Before
	public void serve() throws IOException {
		// the download bridge is a singleton holding the page of an earlier test
		DownFileManagerBridge.setNULL();
		// Port 0 lets the system pick a free port; it is read back from the server address to
		// build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Every path answers 200: .pdf paths get PDF, and all others get an HTML page
				// whose onload calls Emp.execute.
				byte[] body = ex.getRequestURI().getPath().endsWith(".pdf") ? PDF
						: "<html><body onload=\"Emp.execute('x')\">hi</body></html>".getBytes();
				// The length is declared before writing, so exactly body.length bytes are sent.
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
		// Reset again afterwards so this test's page does not stay in the singleton for the next
		// test.
		DownFileManagerBridge.setNULL();
	}

	/** Calls Emp.<name>(arg) from the web page: the WebView offers a page only the @JavascriptInterface methods. */
	private static void callFromWebPage(WebView web, String name, String arg) throws Exception {
		// Robolectric records each interface added to the view under its name; "Emp" is the one
		// the widget exposes to the loaded page.
		Object bridge = shadowOf(web).getJavascriptInterface("Emp");
		// getMethods lists public methods only, so a method counts as callable only if it is
		// public and carries JavascriptInterface, the same rule a WebView applies to page script.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				m.setAccessible(true);
				m.invoke(bridge, arg);
				return;
			}
		}
		// Reached when no annotated method has that name, which fails the test.
		fail("the web page cannot call Emp." + name);
	}

	/** Hands the services the program started to DownFileService, as the system would. */
	private boolean deliverServicesUntil(final Callable<Boolean> cond) throws Exception {
		// Polls for up to 10000 ms. Each poll first drains every pending started-service intent,
		// so intents issued while earlier ones were handled are delivered too.
		return Pages.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Intent intent;
				while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
					// The first intent builds and creates the service; later intents reuse that
					// instance, as the system keeps a running service.
					if (service == null) {
						service = Robolectric.buildService(DownFileService.class, intent).create().get();
					}
					service.onStartCommand(intent, 0, 1);
				}
				return cond.call();
			}
		}, 10000);
	}

	@Test
	public void aWebViewShowsItsPageAnswersItAndOpensAFileItLinksTo() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.useAppServer(server.getAddress().getPort());
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var web = Emp.page.add(Emp.widget('NativeWebView', {modelId: 'web', width: '-1', height: '300', url: '/page.html'}));"
				+ "Emp.on('webonFinished', function() { " + P + "('finished', 'yes'); });"
				+ "Emp.on('webonFailured', function(why) { " + P + "('failed', why); });"
				+ "Emp.on('webonSuccess', function(name) { " + P + "('downloaded', name); });"
				+ "Emp.on('fromWeb', function(what) { " + P + "('fromWeb', what); });"
				+ "Emp.page.render();");
		WebView web = (WebView) Pages.view(page, "web");
		// The widget url '/page.html' is expected under the app server's /emp path, hence base
		// plus "/emp/page.html".
		String url = base + "/emp/page.html";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The shadow loads no real page, so the client's page callbacks are invoked by hand in the
		// order a real load would give.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("yes", Pages.probe("finished"));
		// Error code -2 with its description; webonFailured is expected to receive the description
		// string.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME", base + "/gone.html");
		assertEquals("net::ERR_NAME", Pages.probe("failed"));

		callFromWebPage(web, "execute", "Emp.callback('fromWeb', ['hello'])");
		assertEquals("hello", Pages.probe("fromWeb"));
		// a page of another site, reached from it, cannot run the page script
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://localhost:" + server.getAddress().getPort() + "/emp/page.html", null);
		callFromWebPage(web, "execute", "Emp.callback('fromWeb', ['other'])");
		Pages.eval(page, "");
		// Probe.get reads the stored value as it stands, so 'hello' still being there shows the
		// second call had no effect.
		assertEquals("hello", Probe.get("fromWeb"));
		Pages.eval(page, "web.fire('execute', 'show()');");
		// A script-side execute reaches the view as a javascript: URL load.
		assertEquals("javascript:show()", shadowOf(web).getLastLoadedUrl());

		// the page links to a file: the user agrees, it is downloaded and handed to a viewer
		shadowOf(web).getDownloadListener().onDownloadStart(base + "/files/report.pdf", "", null, "application/pdf", PDF.length);
		// Pressing the positive button of the newest dialog stands for the user agreeing to the
		// download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Expected in the download folder under the URL's last path segment.
		final File file = new File(ResourceManager.getDownLoadDir() + "report.pdf");
		// The download is treated as done once the file size equals PDF.length.
		assertTrue(deliverServicesUntil(() -> file.length() == PDF.length));
		assertEquals("report.pdf", Pages.probe("downloaded"));
		assertArrayEquals(PDF, Files.readAllBytes(file.toPath()));
		// After saving, the page is expected to start an ACTION_VIEW activity whose data path is
		// the saved file.
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(file.getAbsolutePath(), view.getData().getPath());
	}
}
