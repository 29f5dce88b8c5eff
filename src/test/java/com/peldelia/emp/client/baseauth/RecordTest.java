/*
 * Checks where the Record model writes its recordings, using one page script that makes three
 * Record objects and reports each onSuccess path to the Probe under its model id. rec has no path,
 * given gets one when it is created, and set gets one through setPath. isRecord is read before and
 * during rec's recording.
 */
package com.peldelia.emp.client.baseauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Test
	public void aPageRecordsWhereItsPathOrTheDefaultFolderOfTheSdCardSays() throws Exception {
		Pages.eval(Pages.start(), "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "function make(id, path) { empBridge.createNativeObject(JSON.stringify({modelId:id,"
				+ "  content:{constructionInfo:{model:'com.peldelia.emp.client.baseauth.Record'}, path:path}}));"
				+ "  Emp.on(id + 'onSuccess', function(p) { P.put(id, p); }); }"
				+ "function f(id, m, v) { return empBridge.fireModelMethod(id, JSON.stringify(v ? {method:m, value:v} : {method:m})); }"
				+ "make('rec'); P.put('before', JSON.parse(f('rec', 'isRecord')).status);"
				+ "f('rec', 'startRecord'); P.put('during', JSON.parse(f('rec', 'isRecord')).status); f('rec', 'stopRecord');"
				+ "make('given', 'sd://voice/a.amr'); f('given', 'startRecord'); f('given', 'stopRecord');"
				+ "make('set'); f('set', 'setPath', 'file://voice/b.amr'); f('set', 'startRecord'); f('set', 'stopRecord');");
		// isRecord's status is false before startRecord and true after it.
		assertEquals("false true", Pages.probe("before") + " " + Pages.probe("during"));
		String dir = ResourceManager.getSdcarDir() + "DCIM/RECORD/";
		// Without a path, the file goes into DCIM/RECORD/ under the sd card dir. Its name is
		// recored_, then a group of eight digits and a group of six, then .amr.
		assertTrue(Pages.probe("rec"), Pages.probe("rec").matches(dir + "recored_\\d{8}_\\d{6}\\.amr"));
		assertTrue(new File(dir).isDirectory());
		assertEquals(ResourceManager.getSdcarDir() + "voice/a.amr", Pages.probe("given"));
		assertEquals(ResourceManager.getInstallRootPath() + "voice/b.amr", Pages.probe("set"));
	}
}
