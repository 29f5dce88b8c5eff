package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	/**
	 * The bridge returns a JSON string, so f parses it before .data or .status can be read, and
	 * every file name travels inside value as filename.
	 */
	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function f(m, name) { return JSON.parse(empBridge.fireStaticMethod("
			+ "'com.peldelia.emp.client.core.nativeAbility.File', JSON.stringify({method:m, value:{filename:name}}))); }";

	@Test
	public void aPageMakesFindsAndDeletesFilesUnderTheInstallRoot() throws Exception {
		StartUpActivity page = Pages.start();
		// Order matters here: mkdirs and createFile run before any query, and deleteFile runs
		// before the last exists check. So 'exists' reads true for the kept folder and false for
		// the deleted file.
		Pages.eval(page, HELPERS
				+ "f('mkdirs', 'file://filetest/notes/2024'); f('createFile', 'file://filetest/notes/a/b.txt');"
				+ "P.put('kinds', f('isFolder', 'file://filetest/notes/2024').data + ',' + f('isFolder', 'file://filetest/notes/a/b.txt').data);"
				+ "P.put('size', f('length', 'file://filetest/notes/a/b.txt').data);"
				+ "P.put('name', f('getFileName', 'file://filetest/notes/a/b.txt').data);"
				+ "P.put('date', f('getModifiedDate', 'file://filetest/notes/a/b.txt').data);"
				+ "f('deleteFile', 'file://filetest/notes/a/b.txt');"
				+ "P.put('exists', f('exists', 'file://filetest/notes/2024').data + ',' + f('exists', 'file://filetest/notes/a/b.txt').data);");
		assertEquals("true,false", Pages.probe("kinds"));
		// The file was only created, never written, so its length comes back as "0".
		assertEquals("0", Pages.probe("size"));
		assertEquals("b.txt", Pages.probe("name"));
		// Only the "yyyy-MM-dd " prefix is compared, so the hours and minutes of the modified time
		// are not checked.
		assertTrue(Pages.probe("date").startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		assertEquals("true,false", Pages.probe("exists"));
	}

	@Test
	public void listsNamesAsGivenAndFilesAsAbsolutePathsAndFindsAssets() throws Exception {
		StartUpActivity page = Pages.start();
		// Each list is sorted in script before join, so the assertions do not depend on the order
		// in which the directory returns its entries.
		Pages.eval(page, HELPERS
				+ "f('createFile', 'file://filetest/box/one.txt'); f('mkdir', 'file://filetest/box/sub');"
				+ "P.put('list', f('list', 'file://filetest/box').data.sort().join());"
				+ "P.put('list/', f('list', 'file://filetest/box/').data.sort().join());"
				+ "P.put('files', f('listFiles', 'file://filetest/box').data.sort().join());"
				+ "P.put('missing', f('list', 'file://filetest/nobox').status);"
				+ "P.put('nested', f('mkdir', 'file://filetest/x/y').status + f('exists', 'file://filetest/x/y').data);"
				+ "P.put('css', f('exists', '/css/_emp__custom.css').data + f('exists', '/css/none.css').data);");
		assertEquals("file://filetest/box/one.txt,file://filetest/box/sub", Pages.probe("list"));
		// A trailing slash on the folder name yields the same entries, with no doubled slash.
		assertEquals("file://filetest/box/one.txt,file://filetest/box/sub", Pages.probe("list/"));
		// listFiles gives absolute paths, so the expected text is the install root joined directly
		// to the relative part, which means root ends with a separator.
		String root = ResourceManager.getInstallRootPath();
		assertEquals(root + "filetest/box/one.txt," + root + "filetest/box/sub", Pages.probe("files"));
		// a folder that is not there: the call fails, and says so
		assertEquals("false", Pages.probe("missing"));
		// mkdir makes one level only
		assertEquals("truefalse", Pages.probe("nested"));
		// a file of the app still only in the assets
		assertEquals("truefalse", Pages.probe("css"));
	}
}
