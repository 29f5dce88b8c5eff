/*
 * Robolectric tests that open the handwriting, signature and office pen dialogs on the start
 * page's activity and drive their buttons and grids. They check toasts, dialog visibility, the
 * saved pen preferences, and that no output file appears.
 */
package com.almetix.iappoffice.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.almetix.iappoffice.IAppOffice;
import com.almetix.iappoffice.file.FileUtil;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Handwriting and signature dialogs up to the pen canvas's licence check. Nothing in the tree opens them (their
 * caller sits on the office SDK's side, which is not here), so each is opened on the running page's activity.
 * The registration key is one the vendor canvas cannot verify: it takes no ink.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwriteTest {

	/**
	 * The app is started first and the registration key set afterwards, so the key is the value in
	 * place when a dialog opens.
	 */
	private static StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		IAppOffice.copyRight = "SN-UNREGISTERED";
		return page;
	}

	private static View view(Dialog d, String name) {
		// The id is looked up by name in the dialog's own package at run time.
		return d.findViewById(d.getContext().getResources().getIdentifier(name, "id", d.getContext().getPackageName()));
	}

	@Test
	public void handwritingWithoutALicenceSavesNothing() throws Exception {
		StartUpActivity page = page();
		// The folder starts empty so its listing can show that nothing was written.
		File dir = new File(page.getFilesDir(), "sign");
		dir.mkdirs();
		new CustomHandwrite(page, page, dir.getPath() + "/", "某某家居有限公司").showHandwrite();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("某某家居有限公司", ((TextView) view(d, "register_company")).getText().toString());
		// With no ink the save is refused by a toast, and the dialog stays open.
		view(d, "btn_save").performClick();
		assertEquals("签批内容为空", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		assertEquals(0, dir.list().length);
		view(d, "btn_close").performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void penSettingsAreSavedWhenTheirDialogCloses() throws Exception {
		StartUpActivity page = page();
		new CustomHandwrite(page, page, page.getFilesDir().getPath() + "/", "").showHandwrite();
		view(ShadowDialog.getLatestDialog(), "btn_pen").performClick();
		Dialog pen = ShadowDialog.getLatestDialog();
		GridView colors = (GridView) view(pen, "pen_color_selector");
		// Position 8 of the colour grid is expected to give red, and position 1 of the type grid
		// the type stored as 1.
		colors.performItemClick(null, 8, 8);
		GridView types = (GridView) view(pen, "pen_type_selector");
		types.performItemClick(null, 1, 1);
		// Closing the settings dialog is what writes the pen_info preferences, including a maximum
		// size of 70.
		view(pen, "btn_close_setting").performClick();
		assertFalse(pen.isShowing());
		SharedPreferences saved = page.getSharedPreferences("pen_info", Context.MODE_PRIVATE);
		assertEquals(Color.RED, saved.getInt("penColor", 0));
		assertEquals(1, saved.getInt("penType", -1));
		assertEquals(70f, saved.getFloat("penMaxSize", 0), 0);
	}

	@Test
	public void signatureWithoutALicenceSavesNoPage() throws Exception {
		StartUpActivity page = page();
		File dir = new File(page.getFilesDir(), "pages");
		dir.mkdirs();
		CustomSignature signature = new CustomSignature(page, 1, "李明");
		// A saved signature page would appear in the folder handed to FileUtil.
		signature.setFileUtil(new FileUtil(dir.getPath() + "/", 3));
		signature.showHandwrite();
		Dialog d = ShadowDialog.getLatestDialog();
		AlmeTixView1 canvas = (AlmeTixView1) view(d, "writing_canvas");
		assertEquals(Color.BLACK, canvas.getPenColor());
		// The canvas reports nothing to save, so clicking save leaves the button enabled and
		// writes no file.
		assertFalse(canvas.canSave());
		view(d, "btn_save").performClick();
		assertTrue(view(d, "btn_save").isEnabled());
		assertEquals(0, dir.list().length);
	}

	@Test
	public void officeCanvasOpensItsPenSettings() throws Exception {
		StartUpActivity page = page();
		// The office canvas is built directly, without a dialog, and gets the key through
		// setCopyRight before its settings open.
		OfficeHandwriteView canvas = new OfficeHandwriteView(page);
		canvas.setCopyRight(page, IAppOffice.copyRight);
		assertEquals(Color.BLACK, canvas.getPenColor());
		canvas.doSettingHandwriteInfo();
		assertTrue(view(ShadowDialog.getLatestDialog(), "btn_close_setting") != null);
	}
}
