/*
 * Downloads a file through a DownLoadTask widget, created from page script, from a local
 * HttpServer acting as the app server, and checks the success, progress and failure events the
 * page script receives. page starts the server and the program, resets the download bridge and
 * registers handlers that store results under 'done' and 'loading'. runService stands in for the
 * system, passing each DownFileService start to one service, which stop destroys after the test.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.component.downfile.DownFileService;
import com.peldelia.emp.client.manager.ResourceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** DownLoadTask: a page's download from the app server into the download folder. */
@RunWith(RobolectricTestRunner.class)
public class NativeDownFileTest {

	/**
	 * 20000 zero bytes; only the length is checked.
	 */
	private static final byte[] REPORT = new byte[20000];

	private HttpServer server;
	private ServiceController<DownFileService> service;

	/** Starts the program with its app server on a local port, serving /emp/files/report.pdf. */
	private StartUpActivity page() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This is the only path the server handles.
		server.createContext("/emp/files/report.pdf", ex -> {
			ex.sendResponseHeaders(200, REPORT.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(REPORT);
			}
		});
		server.start();
		StartUpActivity page = Pages.start();
		Pages.useAppServer(server.getAddress().getPort());
		// the bridge is kept for the process; each test starts a new program
		DownFileManagerBridge.setNULL();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "Emp.on('dlonSuccess', function(name) { P.put('done', 'ok ' + name); });"
				+ "Emp.on('dlonLoading', function(total, now) { P.put('loading', total + '/' + now); });"
				+ "Emp.on('dlonFailure', function(msg, code) { P.put('done', code + ' ' + msg); });");
		return page;
	}

	/** Runs the download service for each start the program asked for, as the system would. */
	private void runService(StartUpActivity page) {
		Intent start;
		// Drains every service start the program has requested so far.
		while ((start = shadowOf((Application) page.getApplicationContext()).getNextStartedService()) != null) {
			// Starts of other services are skipped.
			if (!DownFileService.class.getName().equals(start.getComponent().getClassName())) {
				continue;
			}
			if (service == null) {
				// The service is created once and then reused for later starts.
				service = Robolectric.buildService(DownFileService.class).create();
			}
			// Each start is delivered with flags 0 and startId 1.
			service.withIntent(start).startCommand(0, 1);
		}
	}

	@After
	public void stop() {
		server.stop(0);
		if (service != null) {
			// Destroyed only when a start was delivered, because the service is built lazily.
			service.destroy();
		}
	}

	private static String task(String props) {
		// props is appended after modelId, so it must begin with a comma.
		return "var dl = Emp.widget('DownLoadTask', {modelId:'dl'" + props + "});"
				+ "empBridge.createNativeObject(JSON.stringify(dl.toJSON())); dl.fire('start');";
	}

	@Test
	public void aFileIsDownloadedAndThePageTold() throws Exception {
		StartUpActivity page = page();
		// remoteUrl is resolved under the app server's /emp path, and localPath under the download
		// folder.
		Pages.eval(page, task(", remoteUrl:'/files/report.pdf', localPath:'docs/report.pdf'"));
		runService(page);
		assertEquals("ok report.pdf", Pages.probe("done"));
		// Progress is reported as total then received bytes, so it ends at 20000/20000.
		assertEquals("20000/20000", Pages.probe("loading"));
		assertEquals(REPORT.length, Files.size(Paths.get(ResourceManager.getDownLoadDir() + "docs/report.pdf")));
	}

	@Test
	public void withoutAddressOrPlaceTheTaskFailsAtOnce() throws Exception {
		StartUpActivity page = page();
		Pages.eval(page, task(", localPath:'a.pdf'"));
		// With no remoteUrl the failure arrives with code 0 during the eval itself, before any
		// service runs.
		assertEquals("0 url不能为空!", Pages.probe("done"));
		// done is cleared first, so a value left by the first task is not taken for this one's.
		Pages.eval(page, "P.put('done', null);" + task(", remoteUrl:'/files/report.pdf'"));
		assertEquals("1 localPath不能为空!", Pages.probe("done"));
	}

	@Test
	public void aMissingFileOrASecondStartOfTheSamePathFails() throws Exception {
		StartUpActivity page = page();
		Pages.eval(page, task(", remoteUrl:'/files/none.pdf', localPath:'none.pdf'") + "dl.fire('start');");
		// Before the service runs, a failure starting with code 100 has already come back.
		assertTrue(Pages.probe("done").startsWith("100 "));
		Pages.eval(page, "P.put('done', null);");
		runService(page);
		// Running the service brings a further failure starting with code 105.
		assertTrue(Pages.probe("done").startsWith("105 "));
	}
}
