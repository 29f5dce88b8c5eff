package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class UitlRulesTest {

	/**
	 * TemporaryFolder gives each test a fresh directory that is deleted afterwards, so getSubDirs
	 * sees only what this test created.
	 */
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
		// Writing a/b.txt must create the missing directory a, which is why the root then has
		// exactly one sub-directory.
		assertTrue(FileUtil.write(plain, "x".getBytes("UTF-8")));
		assertEquals("x", new String(FileUtil.read(plain), "UTF-8"));
		// Asset paths are read-only, so writing to one returns false instead of throwing.
		assertFalse(FileUtil.write(config, "x".getBytes("UTF-8")));
		assertEquals(1, FileUtil.getSubDirs(tmp.getRoot().getPath()).size());
	}

	@Test
	public void anXmlResourceReachesTheCallersPullHandler() {
		final StringBuilder tags = new StringBuilder();
		Context app = RuntimeEnvironment.getApplication();
		Res.xpParseXml(app, ResourceUtil.getLayoutId(app, "item_device"), new XmlPullHandler() {
			@Override
			public void doParse(XmlPullParser parser) throws Exception {
				// Walks every event up to the end of the document and records only the start tags,
				// so the layout is expected to hold a single TextView.
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG) {
						tags.append(parser.getName());
					}
				}
			}
		});
		assertEquals("TextView", tags.toString());
	}

	@Test
	public void versionsCompareByNumberPartByPart() {
		VersionStringComparator c = new VersionStringComparator();
		assertEquals(1, c.compare("1.10.0", "1.9.0"));
		// Missing trailing parts compare as equal here, and a part with letters, such as 1b, sorts
		// after the plain 1.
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
}
