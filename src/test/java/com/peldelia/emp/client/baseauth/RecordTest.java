package com.peldelia.emp.client.baseauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function make(id, path) { empBridge.createNativeObject(JSON.stringify({modelId:id,"
			+ "  content:{constructionInfo:{model:'com.peldelia.emp.client.baseauth.Record'}, path:path}}));"
			+ "  Emp.on(id + 'onSuccess', function(p) { P.put(id, p); }); }"
			+ "function f(id, m, v) { return empBridge.fireModelMethod(id, JSON.stringify(v === undefined ? {method:m} : {method:m, value:v})); }";

	@Test
	public void aPageRecordsIntoTheRecordFolderOfTheSdCard() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS + "make('rec');"
				+ "P.put('before', JSON.parse(f('rec', 'isRecord')).status);"
				+ "f('rec', 'startRecord'); P.put('during', JSON.parse(f('rec', 'isRecord')).status);"
				+ "f('rec', 'stopRecord');");
		assertEquals("false", Pages.probe("before"));
		assertEquals("true", Pages.probe("during"));
		String dir = ResourceManager.getSdcarDir() + "DCIM/RECORD/";
		assertTrue(Pages.probe("rec"), Pages.probe("rec").matches(dir + "recored_\\d{8}_\\d{6}\\.amr"));
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void aPathFromThePageIsResolvedAsTheDefaultIs() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, HELPERS + "make('given', 'sd://voice/a.amr'); f('given', 'startRecord'); f('given', 'stopRecord');"
				+ "make('set'); f('set', 'setPath', 'file://voice/b.amr'); f('set', 'setMaxTime', '30');"
				+ "P.put('max', JSON.parse(f('set', 'getMaxTime')).data);"
				+ "f('set', 'startRecord'); f('set', 'stopRecord');");
		assertEquals(ResourceManager.getSdcarDir() + "voice/a.amr", Pages.probe("given"));
		assertEquals(ResourceManager.getInstallRootPath() + "voice/b.amr", Pages.probe("set"));
		assertEquals("30", Pages.probe("max"));
	}
}
