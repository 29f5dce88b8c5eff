/*
 * Reads the app list and path mappings from globalDataBridge and checks that a bridge with no
 * methods and an unknown bridge name both answer status false. It also builds a page from JSON
 * through pageBridge's createPage. g fires any method on any bridge and parses its reply, and the
 * results are joined by spaces into one probe matched as a whole.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalDataBridgeTest {

	@Test
	public void aPageReadsTheAppsAndWhereFilesLie() throws Exception {
		Pages.eval(Pages.start(), "function g(b, m, v) { return JSON.parse(empBridge.fireBridgeMethod(b, JSON.stringify({method:m, value:v}))); }"
				+ "Packages.com.peldelia.emp.client.core.Probe.put('got', [g('globalDataBridge', 'getAllApps').some(function(a) { return a.appId == 'main'; }),"
				+ " g('globalDataBridge', 'getUserDownFilePath', {path:'sd://mine/a.txt'}).data,"
				+ " g('globalDataBridge', 'getResourcePathFormRes', {path:'/images/icon.png'}).data,"
				// BroadcastBridge (no methods) and an unknown name
				+ " g('broadcastBridge', 'send', {action:'x'}).status, g('noSuchBridge', 'any').status,"
				+ " g('globalDataBridge', 'getDownLoadDir').data].join(' '));");
		assertTrue(Pages.probe("got"), Pages.probe("got").matches("true " + ResourceManager.getSdcarDir() + "mine/a.txt "
				+ ResourceManager.getInstAppDir() + "main/res/skins/default/images/icon.png false false .*emp/downLoad/"));
	}

	@Test
	public void pageBridgeBuildsAPageFromItsJson() throws Exception {
		StartUpActivity page = Pages.start();
		// A panel 'p' with one label 'hi'; the label's view is then found by its modelId.
		Pages.eval(page, "empBridge.fireBridgeMethod('pageBridge', JSON.stringify({method: 'createPage', value:"
				+ " {modelId: 'p', content: {constructionInfo: {model: 'NativePanel'}}, children: [{modelId: 'hi',"
				+ " content: {constructionInfo: {model: 'NativeLabel'}, value: 'hi'}, children: []}]}}));");
		assertEquals("hi", ((TextView) Pages.view(page, "hi")).getText().toString());
	}
}
