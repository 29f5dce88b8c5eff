/*
 * Shows a custom NativeDialog from page script and checks it with ShadowDialog. show builds a
 * panel holding a label, passes the panel's JSON as the dialog's view and creates the native
 * object. It then registers handlers for dlgcustomDialogShowed and dlgcustomDialogClosed that
 * record through Probe, and fires show. props is spliced in after dialogType, so a non-empty value
 * must begin with a comma. back sends a key down and then a key up, as a real back press does.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogTest {

	/** Creates and shows a custom dialog holding a label; props are the dialog's own. */
	private static StartUpActivity show(String props) throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "var box = Emp.widget('NativePanel', {modelId:'box'});"
				+ "box.add(Emp.widget('NativeLabel', {modelId:'msg', value:'Saved'}));"
				+ "var dlg = Emp.widget('NativeDialog', {modelId:'dlg', view:box.toJSON(), dialogType:'CustomDialog'" + props + "});"
				+ "empBridge.createNativeObject(JSON.stringify(dlg.toJSON()));"
				+ "Emp.on('dlgcustomDialogShowed', function() { P.put('shown', 'yes'); });"
				+ "Emp.on('dlgcustomDialogClosed', function() { P.put('closed', 'yes'); });"
				+ "dlg.fire('show');");
		return page;
	}

	private static void back(Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aDialogShowsItsViewAndClosesOnCall() throws Exception {
		StartUpActivity page = show("");
		assertEquals("yes", Pages.probe("shown"));
		// getLatestDialog returns the dialog shown most recently, here the one opened by show.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Pages.tree renders the window's view hierarchy as text, and the quoted "Saved" shows the
		// label's value inside the dialog.
		assertTrue(Pages.tree(d.getWindow().getDecorView()).contains("\"Saved\""));
		Pages.eval(page, "dlg.fire('close');");
		assertFalse(d.isShowing());
		assertEquals("yes", Pages.probe("closed"));
	}

	@Test
	public void theBackKeyClosesUnlessThePageSaysNo() throws Exception {
		show("");
		back(ShadowDialog.getLatestDialog());
		assertEquals("yes", Pages.probe("closed"));

		// The second show starts a new page; the assertNull below shows that the first half's
		// 'closed' value is no longer held by then.
		show(", canceledOnBackkeyPress:'false'");
		Dialog d = ShadowDialog.getLatestDialog();
		back(d);
		// The condition is never true, so waitFor simply lets 200 ms of work run, giving a late
		// close time to appear.
		Pages.waitFor(() -> false, 200);
		assertTrue(d.isShowing());
		assertNull(Probe.get("closed"));
	}
}
