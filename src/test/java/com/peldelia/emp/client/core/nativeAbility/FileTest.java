package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function f(m, name) { return JSON.parse(empBridge.fireStaticMethod("
			+ "'com.peldelia.emp.client.core.nativeAbility.File', JSON.stringify({method:m, value:{filename:name}}))); }";

	@Test
	public void aPageMakesFindsAndDeletesFilesUnderTheInstallRoot() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS
				+ "f('mkdirs', 'file://notes/2024'); f('createFile', 'file://notes/a/b.txt');"
				+ "P.put('kinds', f('isFolder', 'file://notes/2024').data + ',' + f('isFolder', 'file://notes/a/b.txt').data);"
				+ "P.put('size', f('length', 'file://notes/a/b.txt').data);"
				+ "P.put('name', f('getFileName', 'file://notes/a/b.txt').data);"
				+ "P.put('date', f('getModifiedDate', 'file://notes/a/b.txt').data);"
				+ "f('deleteFile', 'file://notes/a/b.txt');"
				+ "P.put('exists', f('exists', 'file://notes/2024').data + ',' + f('exists', 'file://notes/a/b.txt').data);");
		assertEquals("true,false", Pages.probe("kinds"));
		assertEquals("0", Pages.probe("size"));
		assertEquals("b.txt", Pages.probe("name"));
		assertTrue(Pages.probe("date").startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		assertEquals("true,false", Pages.probe("exists"));
	}

	@Test
	public void listsNameEntriesAsGivenAndFilesAsAbsolutePaths() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS
				+ "f('mkdir', 'file://box'); f('createFile', 'file://box/one.txt'); f('mkdir', 'file://box/sub');"
				+ "P.put('list', f('list', 'file://box').data.sort().join());"
				+ "P.put('list/', f('list', 'file://box/').data.sort().join());"
				+ "P.put('files', f('listFiles', 'file://box').data.sort().join());"
				+ "P.put('missing', JSON.stringify(f('list', 'file://nobox')));"
				+ "P.put('nested', f('mkdir', 'file://x/y/z').status + f('exists', 'file://x/y/z').data);");
		assertEquals("file://box/one.txt,file://box/sub", Pages.probe("list"));
		assertEquals("file://box/one.txt,file://box/sub", Pages.probe("list/"));
		String root = ResourceManager.getInstallRootPath();
		assertEquals(root + "box/one.txt," + root + "box/sub", Pages.probe("files"));
		// a folder that is not there: the call fails, and says so
		assertEquals("false", JSONObject.parseObject(Pages.probe("missing")).getString("status"));
		// mkdir makes one level only
		assertEquals("truefalse", Pages.probe("nested"));
	}

	@Test
	public void existsFindsFilesStillOnlyInTheAssets() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS + "P.put('css', f('exists', '/css/_emp__custom.css').data + ',' + f('exists', '/css/none.css').data);");
		assertEquals("true,false", Pages.probe("css"));
	}
}
