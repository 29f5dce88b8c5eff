package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmpFileBridgeTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function f(m, v) { return JSON.parse(empBridge.fireBridgeMethod('empFileBridge', JSON.stringify({method:m, value:v}))); }";

	@Test
	public void aPageWritesReadsCopiesAndDeletesFiles() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS
				+ "f('writeFile', {filePath:'file://docs/a.txt', content:'你好'});"
				+ "f('copyFile', {srcFile:'file://docs/a.txt', destFile:'file://docs/b.txt'});"
				+ "P.put('read', f('readFile', {filePath:'file://docs/b.txt'}).data);"
				+ "P.put('none', f('readFile', {filePath:'file://docs/none.txt'}).status);"
				+ "P.put('deleted', f('deleteFile', {filePath:'file://docs/a.txt'}).status + f('deleteFile', {filePath:'file://docs/a.txt'}).status);"
				+ "P.put('asset', f('readFile', {filePath:'/css/_emp__custom.css'}).data);"
				+ "f('copyFileFromAssets', {srcFile:'/css/_emp__custom.css', destFile:'file://docs/c.css'});"
				+ "f('copyFile', {srcFile:'/css/_emp__component.css', destFile:'file://docs/d.css'});");
		String root = ResourceManager.getInstallRootPath();
		assertEquals("你好", Pages.probe("read"));
		assertEquals("false", Pages.probe("none"));
		// Deleting the same file twice gives true, then false once it is gone.
		assertEquals("truefalse", Pages.probe("deleted"));
		assertFalse(new File(root + "docs/a.txt").exists());
		assertTrue(Pages.probe("asset").contains("#1E88E5"));
		// The asset copy matches readFile's text exactly.
		assertEquals(Pages.probe("asset"), new String(FileUtil.read(root + "docs/c.css"), "UTF-8"));
		assertTrue(new File(root + "docs/d.css").length() > 0);
	}

	@Test
	public void aSecondPageOpensAFileInAViewerFromItself() throws Exception {
		StartUpActivity start = Pages.start();
		// The viewer page gets an empty _emp__viewer.js in the installed app's main/src folder
		// before the start page goes to /viewer.html.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__viewer.js", "".getBytes("UTF-8"));
		Pages.eval(start, HELPERS + "f('writeFile', {filePath:'file://docs/report.pdf', content:'%PDF'});"
				+ "empBridge.goTo(JSON.stringify({url: '/viewer.html'}));");
		// Pages.next gives the activity that goTo started, so openFile runs from that second page.
		BaseActivity viewer = Pages.next(start);
		Pages.eval(viewer, HELPERS + "P.put('open', f('openFile', {filePath:'file://docs/report.pdf'}).status"
				+ " + f('openFile', {filePath:'file://docs/none.pdf'}).status);");
		// An existing file opens with true; a missing one gives false and starts nothing, so the
		// next started activity is the PDF viewer.
		assertEquals("truefalse", Pages.probe("open"));
		Intent view = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The view intent's data points at the file under the install root.
		assertEquals(new File(ResourceManager.getInstallRootPath() + "docs/report.pdf"), new File(view.getData().getPath()));
	}
}
