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
	/** A DownLoadTask named dl whose events the page reports. */
	private static final String TASK = "var dl = Emp.widget('DownLoadTask', {modelId: 'dl', remoteUrl: '%s', localPath: 'report.bin'});"
			+ "empBridge.createNativeObject(JSON.stringify(dl.toJSON()));"
			+ "Emp.on('dlonLoading', function(total, current) { " + PROBE + "('total', String(total)); });"
			+ "Emp.on('dlonSuccess', function(name) { " + PROBE + "('done', String(name)); });"
			+ "Emp.on('dlonFailure', function(msg, code) { " + PROBE + "('fail', String(code)); });";

	private final byte[] content = new byte[200000];
	private DownFileService service;
	private Trickle trickle;

	@Before
	public void setUp() {
		new Random(7).nextBytes(content);
		// the bridge is a singleton holding the first page it served, here one of an earlier test
		DownFileManagerBridge.setNULL();
		GlobalManager.app_Url = null;
	}

	@After
	public void tearDown() throws Exception {
		if (trickle != null) {
			trickle.close();
		}
		DownFileManagerBridge.setNULL();
		new File(ResourceManager.getDownLoadDir() + "report.bin").delete();
		restoreClientConfig();
	}

	/** Puts back the template's client config: the install root outlives a test in this JVM. */
	private static void restoreClientConfig() {
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	/** Hands the services the program started to DownFileService, as the system would. */
	private void deliverServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (DownFileService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(DownFileService.class, intent).create().get();
				}
				service.onStartCommand(intent, 0, 1);
			}
		}
	}

	private boolean waitFor(final Callable<Boolean> cond) throws Exception {
		return Pages.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				deliverServices();
				return cond.call();
			}
		}, 10000);
	}

	private Callable<Boolean> fileHolds(final File file, final byte[] expected) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return file.length() == expected.length && Arrays.equals(Files.readAllBytes(file.toPath()), expected);
			}
		};
	}

	private Callable<Boolean> fileLongerThan(final File file, final long length) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return file.length() > length;
			}
		};
	}

	@Test
	public void downloadStartedFromAPageReportsProgressAndTheFile() throws Exception {
		AppServer server = new AppServer(0);
		server.start();
		try {
			server.putFile("report.bin", content);
			StartUpActivity page = Pages.start();
			// the client reaches the app server at the address its saved config gives
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "'}));");
			GlobalManager.app_Url = null;
			Pages.eval(page, String.format(TASK, "/files/report.bin") + "dl.fire('start');");
			deliverServices();

			assertEquals("report.bin", Pages.probe("done"));
			assertEquals(String.valueOf(content.length), Pages.probe("total"));
			File file = new File(ResourceManager.getDownLoadDir() + "report.bin");
			assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void pausedDownloadResumesFromThePartialFile() throws Exception {
		trickle = new Trickle(content);
		StartUpActivity page = Pages.start();
		File file = new File(ResourceManager.getDownLoadDir() + "report.bin");
		Pages.eval(page, String.format(TASK, trickle.url) + "dl.fire('start');");
		assertTrue(waitFor(fileLongerThan(file, content.length / 2 - 1)));

		Pages.eval(page, "empBridge.pauseDownFile('" + file.getPath() + "');"
				+ "dl.fire('reStart', JSON.stringify({url: '" + trickle.url + "', localPath: 'report.bin'}));");
		assertTrue(waitFor(fileHolds(file, content)));
		assertEquals("report.bin", Pages.probe("done"));
		// the second request asked only for what the paused one had not written
		assertEquals("bytes=" + content.length / 2 + "-", trickle.lastRange);
	}

	@Test
	public void startingAgainWhileDownloadingKeepsTheFile() throws Exception {
		trickle = new Trickle(content);
		StartUpActivity page = Pages.start();
		File file = new File(ResourceManager.getDownLoadDir() + "report.bin");
		Pages.eval(page, String.format(TASK, trickle.url) + "dl.fire('start');");
		assertTrue(waitFor(fileLongerThan(file, content.length / 2 - 1)));

		// a resume of the running download is refused (100), after which the page may start it again
		Pages.eval(page, "dl.fire('reStart', JSON.stringify({url: '" + trickle.url + "', localPath: 'report.bin'}));");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "100".equals(Probe.get("fail"));
			}
		}));
		Pages.eval(page, "dl.fire('start');");
		deliverServices();
		trickle.release.countDown();
		assertTrue(waitFor(fileHolds(file, content)));
	}

	/**
	 * A file server that sends the first half of a whole-file answer and holds the rest until released;
	 * a Range request is answered at once.
	 */
	private static class Trickle extends Thread {
		final CountDownLatch release = new CountDownLatch(1);
		final ServerSocket socket;
		final String url;
		final byte[] content;
		volatile String lastRange;

		Trickle(byte[] content) throws Exception {
			this.content = content;
			socket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
			url = "http://127.0.0.1:" + socket.getLocalPort() + "/report.bin";
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				try {
					final Socket s = socket.accept();
					new Thread() {
						public void run() {
							answer(s);
						}
					}.start();
				} catch (Exception e) {
					return;
				}
			}
		}

		private void answer(Socket s) {
			try {
				InputStream in = s.getInputStream();
				StringBuilder head = new StringBuilder();
				while (!head.toString().endsWith("\r\n\r\n")) {
					head.append((char) in.read());
				}
				String range = null;
				for (String line : head.toString().split("\r\n")) {
					if (line.toLowerCase().startsWith("range:")) {
						range = line.substring(6).trim();
					}
				}
				OutputStream out = s.getOutputStream();
				int from = 0;
				if (range != null) {
					lastRange = range;
					from = Integer.parseInt(range.substring(6, range.length() - 1));
					out.write(("HTTP/1.1 206 Partial Content\r\nContent-Length: " + (content.length - from)
							+ "\r\nContent-Range: bytes " + from + "-" + (content.length - 1) + "/" + content.length
							+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				} else {
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + content.length + "\r\nConnection: close\r\n\r\n")
							.getBytes("ISO-8859-1"));
					out.write(content, 0, content.length / 2);
					out.flush();
					release.await();
					from = content.length / 2;
				}
				out.write(content, from, content.length - from);
				out.flush();
				s.close();
			} catch (Exception e) {
				// the client went away (a paused download)
			}
		}

		void close() throws Exception {
			release.countDown();
			socket.close();
		}
	}
}
