package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UitlRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesAreReadFromDiskOrFromTheAssets() throws Exception {
		String config = "assets://systemTemplate/template/config/clientConfig.xml";
		assertTrue(FileUtil.isFileExist(config));
		assertTrue(new String(FileUtil.read(config), "UTF-8").contains("<entryAppId>main</entryAppId>"));
		assertTrue(FileUtil.isFileExist("assets://systemTemplate/apps/main"));
		assertFalse(FileUtil.isFileExist("assets://systemTemplate/none.xml"));

		String plain = tmp.getRoot() + "/a/b.txt";
		assertFalse(FileUtil.isFileExist(plain));
		assertTrue(FileUtil.write(plain, "x".getBytes("UTF-8")));
		assertEquals("x", new String(FileUtil.read(plain), "UTF-8"));
		assertFalse(FileUtil.write(config, "x".getBytes("UTF-8")));
		assertEquals(1, FileUtil.getSubDirs(tmp.getRoot().getPath()).size());
	}

	@Test
	public void versionsCompareByNumberPartByPart() {
		VersionStringComparator c = new VersionStringComparator();
		assertEquals(1, c.compare("1.10.0", "1.9.0"));
		assertEquals(0, c.compare("1.0", "1.0.0"));
		assertEquals(-1, c.compare("1.0.1", "1.0.1b"));
	}

	@Test
	public void xmlBecomesJsonWithRepeatedElementsAsArrays() {
		JSONObject json = JSONObject.parseObject(JsonUtil.xml2JSON(
				"<root><name>a</name><item><id>1</id></item><item><id>2</id></item></root>"));
		assertEquals("a", json.getString("name"));
		assertEquals("2", json.getJSONArray("item").getJSONObject(1).getString("id"));
	}

	@Test
	public void unzipKeepsFoldersAndRefusesEntriesOutsideTheTarget() throws Exception {
		File good = zip("good.zip", "src/_emp__index.js");
		File target = tmp.newFolder("app");
		ZipUtil.unzip(good.getPath(), target.getPath());
		assertTrue(new File(target, "src/_emp__index.js").isFile());

		File bad = zip("bad.zip", "../escaped.js");
		try {
			ZipUtil.unzip(bad.getPath(), target.getPath());
			fail("an entry outside the folder was written");
		} catch (IOException expected) {
			assertFalse(new File(tmp.getRoot(), "escaped.js").exists());
		}
	}

	private File zip(String name, String entry) throws IOException {
		File f = new File(tmp.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
		out.putNextEntry(new ZipEntry(entry));
		out.write("var a = 1;".getBytes("UTF-8"));
		out.close();
		return f;
	}
}
