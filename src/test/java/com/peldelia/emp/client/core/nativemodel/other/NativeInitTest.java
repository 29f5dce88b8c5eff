package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeInitTest {

	private static StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "var init = Emp.widget('NativeInit', {modelId:'init'});"
				+ "empBridge.createNativeObject(JSON.stringify(init.toJSON()));");
		return page;
	}

	/** An offline package of the app crm, where file:// paths lead. */
	private static void zip(String name) throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ResourceManager.getResourcePathFormRes("file://" + name)))) {
			zip.putNextEntry(new ZipEntry("config/appConfig.xml"));
			zip.write("<config><appId>crm</appId><appName>CRM</appName><appVersion>1.0.0</appVersion></config>".getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("src/_emp__index.js"));
			zip.write("Emp.page.render();".getBytes("UTF-8"));
		}
	}

	@Test
	public void anAppIsInstalledAndUninstalled() throws Exception {
		StartUpActivity page = page();
		zip("crm.zip");
		// The app folder takes its name from the appId inside appConfig.xml, here crm.
		File app = new File(ResourceManager.getInstAppDir() + "crm");
		Pages.eval(page, "P.put('install', init.fire('install', 'file://crm.zip'));");
		assertEquals("true", Pages.probe("install"));
		assertTrue(new File(app, "src/_emp__index.js").isFile());
		// A non-null config shows that the install registered the app under its appId.
		assertNotNull(ConfigManager.getAppConfig("crm"));
		Pages.eval(page, "P.put('uninstall', init.fire('uninstall', 'crm'));");
		assertEquals("true", Pages.probe("uninstall"));
		assertFalse(app.exists());
	}

	@Test
	public void noPackageNoInstallAndNothingOutsideTheAppsIsRemoved() throws Exception {
		StartUpActivity page = page();
		File keep = new File(ResourceManager.getInstAppDir() + "keep");
		// keep sits beside where apps are installed; the last assertion checks that neither '..'
		// nor '' removed it.
		assertTrue(keep.mkdirs());
		Pages.eval(page, "P.put('install', init.fire('install', 'file://none.zip'));"
				+ "P.put('up', init.fire('uninstall', '..'));"
				+ "P.put('all', init.fire('uninstall', ''));");
		assertEquals("false", Pages.probe("install"));
		assertEquals("false", Pages.probe("up"));
		assertEquals("false", Pages.probe("all"));
		assertTrue(keep.isDirectory());
	}
}
