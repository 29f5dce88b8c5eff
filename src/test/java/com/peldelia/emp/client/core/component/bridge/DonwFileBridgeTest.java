/*
 * Checks donwFileBridge's task lists, progress and deletion against two rows written straight into
 * the emp_downfile table. The expected string shows that a task whose toPath lies in the download
 * folder is listed as a system task and the other as a user task. The script joins every result
 * into one probe, so a single assertion covers the whole sequence of calls in order.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonwFileBridgeTest {

	@Test
	public void aPageListsItsDownloadsAndDeletesThem() throws Exception {
		// The bridge is a singleton holding the first page it served; resetting it makes it serve
		// this page.
		DownFileManagerBridge.setNULL();
		StartUpActivity page = Pages.start();
		String sys = ResourceManager.getDownLoadDir() + "app.zip";
		String user = ResourceManager.getInstallRootPath() + "docs/b.pdf";
		// The user task's file exists on disk, so its deletion can be seen.
		FileUtil.write(user, new byte[512]);
		// two rows as the download service leaves them
		SQLiteDatabase db = new DatabaseHelper(page).getWritableDatabase();
		String insert = "insert into emp_downfile(url, fileName, toPath, currentSize, totalSize, down_date, state) values(?, ?, ?, ?, ?, ?, '1')";
		// Progress comes from the size columns: 512 of 2048 gives 25 for b.pdf.
		db.execSQL(insert, new Object[] { "http://127.0.0.1/app.zip", "app.zip", sys, "100", "100", "2024-01-02" });
		db.execSQL(insert, new Object[] { "http://127.0.0.1/b.pdf", "b.pdf", user, "512", "2048", "2024-03-04" });
		db.close();
		// f returns the parsed reply's data, or the raw reply when it is empty or null; names
		// turns a JSON task list into its comma-joined names.
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "function f(m, v) { var r = empBridge.fireBridgeMethod('donwFileBridge', JSON.stringify({method:m, value:v}));"
				+ "  return r ? JSON.parse(r).data : r; }"
				+ "function names(l) { return JSON.parse(l).map(function(t) { return t.name; }).join(); }"
				+ "P.put('lists', [names(f('getAllTaskList')), names(f('getSystemTaskList')), names(f('getUserTaskList')),"
				+ " JSON.parse(f('getTask', {path:'file://docs/b.pdf'}))[0].progress, f('deleteDownFile', {path:'file://docs/b.pdf'}),"
				+ " names(f('getAllTaskList'))].join(' '));"
				+ "f('deleteAllDownFile'); P.put('none', f('getAllTaskList'));");
		// all, system (in the download folder), user, progress of one, deleted, left
		assertEquals("b.pdf,app.zip app.zip b.pdf 25 true app.zip", Pages.probe("lists"));
		// deleteDownFile also removes the file on disk, not only its row.
		assertFalse(new File(user).exists());
		// After deleteAllDownFile the list is an empty JSON array.
		assertEquals("[]", Pages.probe("none"));
	}
}
