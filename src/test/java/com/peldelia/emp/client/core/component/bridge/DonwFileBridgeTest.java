package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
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

	/** A row as the download service leaves it in emp_downfile. */
	private static void task(SQLiteDatabase db, String url, String toPath, String size, String total, String date) {
		ContentValues v = new ContentValues();
		v.put("url", url);
		v.put("fileName", new File(toPath).getName());
		v.put("toPath", toPath);
		v.put("currentSize", size);
		v.put("totalSize", total);
		v.put("down_date", date);
		v.put("state", "1");
		db.insert("emp_downfile", null, v);
	}

	@Test
	public void aPageListsItsDownloadsAndDeletesThem() throws Exception {
		DownFileManagerBridge.setNULL();
		StartUpActivity page = Pages.start();
		String sys = ResourceManager.getDownLoadDir() + "app.zip";
		String user = ResourceManager.getInstallRootPath() + "docs/b.pdf";
		FileUtil.write(user, new byte[512]);
		SQLiteDatabase db = new DatabaseHelper(page).getWritableDatabase();
		task(db, "http://127.0.0.1/app.zip", sys, "100", "100", "2024-01-02");
		task(db, "http://127.0.0.1/b.pdf", user, "512", "2048", "2024-03-04");
		db.close();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "function f(m, v) { var r = empBridge.fireBridgeMethod('donwFileBridge', JSON.stringify({method:m, value:v}));"
				+ "  return r ? JSON.parse(r).data : r; }"
				+ "function names(l) { return JSON.parse(l).map(function(t) { return t.name; }).join(); }"
				+ "P.put('all', names(f('getAllTaskList')));"
				+ "P.put('system', names(f('getSystemTaskList')));"
				+ "P.put('user', names(f('getUserTaskList')));"
				+ "P.put('task', JSON.parse(f('getTask', {path:'file://docs/b.pdf'}))[0].progress);"
				+ "P.put('delete', f('deleteDownFile', {path:'file://docs/b.pdf'}));"
				+ "P.put('left', names(f('getAllTaskList')));"
				+ "f('deleteAllDownFile');"
				+ "P.put('none', f('getAllTaskList'));");
		assertEquals("b.pdf,app.zip", Pages.probe("all"));
		assertEquals("app.zip", Pages.probe("system"));
		assertEquals("b.pdf", Pages.probe("user"));
		assertEquals("25", Pages.probe("task"));
		assertEquals("true", Pages.probe("delete"));
		assertFalse(new File(user).exists());
		assertEquals("app.zip", Pages.probe("left"));
		assertEquals("[]", Pages.probe("none"));
	}
}
