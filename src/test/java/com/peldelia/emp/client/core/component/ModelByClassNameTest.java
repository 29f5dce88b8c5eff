/*
 * Checks that a page can create a native model by naming its Java class, either by its full name
 * or through a plugin widget type mapped to a class in ExtenedManager.extendWidgetModel. It also
 * checks that an unknown model name drops that widget and its children while the rest of the page
 * still renders. Each case starts a fresh page with Pages.start, runs script through Pages.eval,
 * and reads back what the script stored with Probe.put through Pages.probe.
 */
package com.peldelia.emp.client.core.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.nativeAbility.Storage;
import com.peldelia.emp.client.extend.ExtenedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Models a page names by their full class name (or a plugin's widget type) in constructionInfo.model. */
@RunWith(RobolectricTestRunner.class)
public class ModelByClassNameTest {

	/**
	 * Script template in which MODEL is replaced before it runs. It creates model 'db' and listens
	 * for 'dbonSuccessAsynExecute', whose name is the modelId followed by the event. It then opens
	 * a database and drops and recreates the note table, so the table starts empty each time. It
	 * inserts one row and runs an asynchronous query whose callback stores the rows as JSON under
	 * 'rows'.
	 */
	private static final String NOTES = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "var db = Emp.widget('MODEL', {modelId:'db'});"
			+ "empBridge.createNativeObject(JSON.stringify(db.toJSON()));"
			+ "Emp.on('dbonSuccessAsynExecute', function(rows) { P.put('rows', JSON.stringify(rows)); });"
			+ "P.put('open', db.fire('openDatabase', JSON.stringify({dbName:'notes'})));"
			+ "db.fire('executeSql', JSON.stringify({sql:'drop table if exists note', params:[]}));"
			+ "db.fire('executeSql', JSON.stringify({sql:'create table note (text)', params:[]}));"
			+ "db.fire('executeSql', JSON.stringify({sql:'insert into note values (?)', params:['milk']}));"
			+ "db.fire('asynExecQuery', JSON.stringify({sql:'select text from note', params:[]}));";

	@Test
	public void aModelNamedByItsClassAnswersAndCallsBack() throws Exception {
		StartUpActivity page = Pages.start();
		// The model is named by Storage's fully qualified class name.
		Pages.eval(page, NOTES.replace("MODEL", Storage.class.getName()));
		assertTrue(Pages.probe("open").contains("true"));
		// The single inserted row comes back as one JSON object keyed by its column name.
		assertEquals("[{\"text\":\"milk\"}]", Pages.probe("rows"));
	}

	@Test
	public void aPluginWidgetTypeNamesItsClass() throws Exception {
		StartUpActivity page = Pages.start();
		// extendWidgetModel is static and shared by every case in this JVM, so the entry is
		// removed in finally even when an assertion fails.
		ExtenedManager.extendWidgetModel.put("NoteBook", Storage.class);
		try {
			Pages.eval(page, NOTES.replace("MODEL", "NoteBook"));
			assertEquals("[{\"text\":\"milk\"}]", Pages.probe("rows"));
		} finally {
			ExtenedManager.extendWidgetModel.remove("NoteBook");
		}
	}

	@Test
	public void anUnknownModelIsLeftOutWithItsChildrenAndThePageStillShows() throws Exception {
		StartUpActivity page = Pages.start();
		// Builds label A, then an unknown widget 'lost' that holds label B, then label C, and
		// renders the page.
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "Emp.page.add(Emp.widget('NativeLabel', {modelId:'a', value:'A'}));"
				+ "var lost = Emp.page.add(Emp.widget('com.nowhere.Missing', {modelId:'lost'}));"
				+ "lost.add(Emp.widget('NativeLabel', {modelId:'b', value:'B'}));"
				+ "Emp.page.add(Emp.widget('NativeLabel', {modelId:'c', value:'C'}));"
				+ "Emp.page.render();");
		// C is still created after the failing widget, while B, a child of the unknown widget, is
		// not.
		assertTrue(page.getObjects().containsKey("c"));
		assertFalse(page.getObjects().containsKey("b"));
		// (?s) lets .* cross line breaks; "A" directly followed by TextView "C" shows that nothing
		// from the unknown widget sits between them.
		assertTrue(Pages.tree(page.getLl_main()).matches("(?s).*\"A\"\\s+TextView \"C\".*"));
	}
}
