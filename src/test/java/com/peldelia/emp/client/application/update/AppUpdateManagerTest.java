/*
 * Tests app and client updates against a local AppServer. setUp starts the server and the program,
 * saves the server's port into the client config and creates the NativeInit widget. It counts each
 * initonSuccess into the Probe key updated and reports initonSuccessHasUpdateClient under the key
 * client. app() builds on disk the folder the server serves for one version or patch. tearDown
 * removes the apps and restores the template and config.
 */
package com.peldelia.emp.client.application.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.stubserver.AppServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

	/**
	 * This is the prefix of a script call that reports a value to the test through Probe.put.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";
	private AppServer server;
	private StartUpActivity page;

	@Before
	public void setUp() throws Exception {
		// app_Url is nulled here, and again after the port is saved, in the same way that
		// Pages.useAppServer nulls it after changing the server address.
		GlobalManager.app_Url = null;
		server = new AppServer(0);
		server.start();
		page = Pages.start();
		// The port is taken from the server's own app URL, so the client reaches whatever port the
		// server got.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
				+ new URL(server.getAppUrl()).getPort() + "'}));"
				+ "var init = Emp.widget('NativeInit', {modelId: 'init'});"
				+ "empBridge.createNativeObject(JSON.stringify(init.toJSON()));"
				+ "var installs = 0;"
				+ "Emp.on('initonSuccess', function() { installs++; " + PROBE + "('updated', String(installs)); });"
				+ "Emp.on('initonSuccessHasUpdateClient', function(has) { " + PROBE + "('client', String(has)); });");
		GlobalManager.app_Url = null;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		// These are the three ids the tests use. Each one loses its installed folder and app
		// config, whether or not the test installed it.
		for (String appId : new String[] { "news", "notes", "later" }) {
			FileUtil.deleteFile(ResourceManager.getInstAppDir() + appId);
			ConfigManager.removeAppConfig(appId);
		}
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	/** An app folder as the server zips it: config/appConfig.xml and the given files. */
	private File app(String appId, String version, String... files) throws Exception {
		File dir = Files.createTempDirectory("app").toFile();
		// A null version leaves out config/appConfig.xml, which is how the patch in the first test
		// is built.
		if (version != null) {
			write(new File(dir, "config/appConfig.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><config><appId>" + appId
					+ "</appId><appName>" + appId + "</appName><appVersion>" + version
					+ "</appVersion><patchVersion>0</patchVersion><theme>default</theme></config>");
		}
		// files is read as pairs, path at the even index and content at the next one, so callers
		// pass an even count.
		for (int i = 0; i < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		return dir;
	}

	private static void write(File f, String text) throws Exception {
		// Parent directories are made first, so nested paths such as src/_emp__index.js or
		// config/appConfig.xml can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private static String installed(String appId, String path) {
		byte[] b = FileUtil.read(ResourceManager.getInstAppDir() + appId + "/" + path);
		// Null means the read found nothing at that installed path.
		return b == null ? null : new String(b);
	}

	@Test
	public void appUpdateFromAPageInstallsTheNewVersionAndItsPatch() throws Exception {
		// The third argument is the client version the app needs. It is null here, and it is 9.0.0
		// for later in the next test.
		server.putApp("news", "1.0.0", null, app("news", "1.0.0", "src/_emp__index.js", "// v1", "src/_emp__list.js", "// list"));
		server.putPatch("news", "1", app("news", null, "src/_emp__index.js", "// v1 patch 1"));
		Pages.eval(page, "init.fire('appUpdate');");

		// one success for the version, one for the patch
		assertTrue(Pages.waitFor(() -> "2".equals(Probe.get("updated")), 10000));
		assertEquals("// v1 patch 1", installed("news", "src/_emp__index.js"));
		// the patch changed one file and kept the rest of the version
		assertEquals("// list", installed("news", "src/_emp__list.js"));
		// The patch leaves the app's version at 1.0.0.
		assertEquals("1.0.0", ConfigManager.reloadAppConfig("news").getAppVersion());
	}

	@Test
	public void anAppNeedingANewerClientDoesNotHoldBackTheOthers() throws Exception {
		server.putApp("later", "1.0.0", "9.0.0", app("later", "1.0.0", "src/_emp__index.js", "// later"));
		server.putApp("notes", "1.0.0", null, app("notes", "1.0.0", "src/_emp__index.js", "// notes"));
		Pages.eval(page, "init.fire('appUpdate');");

		// Only notes succeeds, so updated reads 1, and later, which needs client 9.0.0, gets no
		// folder at all.
		assertEquals("1", Pages.probe("updated"));
		assertEquals("// notes", installed("notes", "src/_emp__index.js"));
		assertFalse(new File(ResourceManager.getInstAppDir() + "later").exists());
	}

	@Test
	public void clientVersionsCompareByTheirNumbers() throws Exception {
		// Each case gives the installed client version, the server's version and the expected
		// answer. 1.9.0 against 1.10.0 must give true, which holds only if the parts compare as
		// numbers (9 < 10). A text comparison would put "1.10.0" first.
		String[][] cases = { { "1.9.0", "1.10.0", "true" }, { "1.10.0", "1.9.0", "false" }, { "1.10.0", "1.10.0", "false" } };
		for (String[] c : cases) {
			// Clearing the Probe makes probe("client") wait for this case's answer instead of
			// returning the previous one.
			Probe.clear();
			server.setClientVersion("android", c[1]);
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({clientversion: '" + c[0] + "'}));"
					+ "init.fire('hasUpdatableClient', JSON.stringify({timeout: 5}));");
			assertEquals(c[0] + " against " + c[1], c[2], Pages.probe("client"));
		}
	}
}
