/*
 * Runs DownLoadTask widgets from a page against a local AppServer stub and a hand-made socket
 * server, called trickle, that can hold back half a file. Robolectric only records started
 * services, so waitFor hands each recorded intent to one DownFileService instance while it polls a
 * condition. The cases check that a download reports its total and name, that a paused download
 * resumes by fetching only the remaining bytes, and that starting a running download again leaves
 * the full file. setUp and tearDown reset the bridge singleton, the cached app URL and the install
 * template, since these outlive a single case in this JVM.
 */
package com.peldelia.emp.client.core.component.downfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.stubserver.AppServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownFileServiceTest {

	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";
	/** A DownLoadTask dl whose events the page reports. */
	private static final String TASK = "var dl = Emp.widget('DownLoadTask', {modelId: 'dl', remoteUrl: '%s', localPath: 'report.bin'});"
			+ "empBridge.createNativeObject(JSON.stringify(dl.toJSON()));"
			+ "Emp.on('dlonLoading', function(total) { " + PROBE + "('total', String(total)); });"
			+ "Emp.on('dlonSuccess', function(name) { " + PROBE + "('done', String(name)); });"
			+ "Emp.on('dlonFailure', function(msg, code) { " + PROBE + "('fail', String(code)); });";
	/**
	 * Keeps the same localPath, so reStart continues the existing report.bin rather than a new
	 * file.
	 */
	private static final String RESUME = "dl.fire('reStart', JSON.stringify({url: '%s', localPath: 'report.bin'}));";

	/**
	 * 200000 bytes, so trickle's first half is 100000.
	 */
	private final byte[] content = new byte[200000];
	private File file;
	private DownFileService service;
	private ServerSocket trickle;
	/**
	 * Holds back trickle's second half; tearDown counts it down so a waiting server thread can
	 * finish.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() {
		// Seed 7 gives the same content on every run.
		new Random(7).nextBytes(content);
		// the bridge is a singleton keeping the first page it served, here an earlier test's
		DownFileManagerBridge.setNULL();
		GlobalManager.app_Url = null;
	}

	@After
	public void tearDown() throws Exception {
		release.countDown();
		if (trickle != null) {
			trickle.close();
		}
		DownFileManagerBridge.setNULL();
		// file is set only in start, which every case calls.
		file.delete();
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	private StartUpActivity start(AppServer server) throws Exception {
		StartUpActivity page = Pages.start();
		// The download directory plus the task's localPath.
		file = new File(ResourceManager.getDownLoadDir() + "report.bin");
		if (server != null) {
			// A relative URL such as '/files/report.bin' then resolves against the stub's port.
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "'}));");
			GlobalManager.app_Url = null;
		}
		return page;
	}

	/** Runs the main looper, handing the services the program starts to DownFileService as the system would. */
	private boolean waitFor(final Callable<Boolean> cond) throws Exception {
		// Drains every started-service intent on each poll. The first intent builds the service,
		// and later ones go to the same instance through onStartCommand, as repeated starts of a
		// running service would.
		return Pages.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null) {
					service = Robolectric.buildService(DownFileService.class, intent).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
			return cond.call();
		}, 10000);
	}

	private boolean fileHolds(byte[] expected) throws Exception {
		// Compares lengths first, then every byte.
		return waitFor(() -> file.length() == expected.length && Arrays.equals(Files.readAllBytes(file.toPath()), expected));
	}

	@Test
	public void downloadStartedFromAPageReportsProgressAndTheFile() throws Exception {
		AppServer server = new AppServer(0);
		server.start();
		try {
			server.putFile("report.bin", content);
			StartUpActivity page = start(server);
			Pages.eval(page, String.format(TASK, "/files/report.bin") + "dl.fire('start');");
			assertTrue(waitFor(() -> Probe.get("done") != null));
			assertEquals("report.bin", Probe.get("done"));
			// onLoading reports the whole length, 200000.
			assertEquals(String.valueOf(content.length), Probe.get("total"));
			assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void pausedDownloadResumesWithTheRestOfTheFile() throws Exception {
		AppServer server = new AppServer(0);
		server.start();
		try {
			server.putFile("report.bin", content);
			StartUpActivity page = start(server);
			// the first half comes from a copy the server's does not match, so a whole new download would show
			byte[] expected = content.clone();
			// The first 100000 bytes become 1 in what trickle serves, while the stub serves the
			// real content. If the resume refetched the whole file, the first half would hold real
			// bytes rather than 1s.
			Arrays.fill(expected, 0, content.length / 2, (byte) 1);
			String url = trickle(expected);
			Pages.eval(page, String.format(TASK, url) + "dl.fire('start');");
			// Waits until trickle has delivered its 100000 bytes and is holding the rest.
			assertTrue(waitFor(() -> file.length() == content.length / 2));

			// Pauses by file path, then restarts from the stub, which must supply only bytes
			// 100000 onward for the file to equal expected.
			Pages.eval(page, "empBridge.pauseDownFile('" + file.getPath() + "');" + String.format(RESUME, "/files/report.bin"));
			assertTrue(fileHolds(expected));
			assertTrue(waitFor(() -> "report.bin".equals(Probe.get("done"))));
		} finally {
			server.stop();
		}
	}

	@Test
	public void startingARunningDownloadAgainKeepsItsFile() throws Exception {
		// No AppServer here; the task uses trickle's absolute URL.
		String url = trickle(content);
		StartUpActivity page = start(null);
		Pages.eval(page, String.format(TASK, url) + "dl.fire('start');");
		assertTrue(waitFor(() -> file.length() == content.length / 2));

		// a resume of the running download is refused (100); the page then starts it again
		Pages.eval(page, String.format(RESUME, url));
		assertTrue(waitFor(() -> "100".equals(Probe.get("fail"))));
		Pages.eval(page, "dl.fire('start');");
		// A condition that is always true runs one pass, which hands the new start intent to the
		// service.
		assertTrue(waitFor(() -> true));
		// Lets trickle send the second half, after which the file must hold all of content.
		release.countDown();
		assertTrue(fileHolds(content));
	}

	/** A server that answers one request with the first half of bytes, and the rest once released. */
	private String trickle(final byte[] bytes) throws Exception {
		// Backlog of 5, loopback only, and a free port chosen by the system.
		trickle = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket s = trickle.accept()) {
				InputStream in = s.getInputStream();
				String head = "";
				// Reads the request one byte at a time until the blank line ending the headers;
				// the request itself is never parsed.
				while (!head.endsWith("\r\n\r\n")) {
					head += (char) in.read();
				}
				OutputStream out = s.getOutputStream();
				// Content-Length announces the full size although only half is sent before the
				// latch opens.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				out.write(bytes, 0, bytes.length / 2);
				out.flush();
				// Blocks until release is counted down, either by the case or in tearDown.
				release.await();
				out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
			} catch (Exception e) {
				// the client went away, or the test ended
			}
		}).start();
		return "http://127.0.0.1:" + trickle.getLocalPort() + "/report.bin";
	}
}
