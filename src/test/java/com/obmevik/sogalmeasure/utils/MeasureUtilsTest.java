/*
 * Checks two measure-module helpers under Robolectric. The first is FileUtil.copyFile, whose last
 * flag decides whether an existing target is replaced. The second is DialogUtil.showDlg, which
 * must use the caller's view as the dialog window's content and send its confirm button to the
 * given listener as the positive button.
 */
package com.obmevik.sogalmeasure.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.obmevik.sogalmeasure.ResourceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The measure module's file copy and confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class MeasureUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aCopyKeepsAnExistingFileUnlessToldToRewriteIt() throws Exception {
		File from = tmp.newFile("from.txt");
		File to = tmp.newFile("to.txt");
		Files.write(from.toPath(), "new".getBytes("UTF-8"));
		Files.write(to.toPath(), "old".getBytes("UTF-8"));
		// Both files exist, so a copy without the rewrite flag returns false and leaves "old" in
		// place. The same call with true then returns true and writes "new".
		assertFalse(FileUtil.copyFile(from.getPath(), to.getPath(), false));
		assertEquals("old", new String(Files.readAllBytes(to.toPath()), "UTF-8"));
		assertTrue(FileUtil.copyFile(from.getPath(), to.getPath(), true));
		assertEquals("new", new String(Files.readAllBytes(to.toPath()), "UTF-8"));
	}

	@Test
	public void aDialogShowsTheViewItIsGivenAndKeepsItsButtons() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView view = new TextView(activity);
		view.setText("custom");
		// A one-element array lets the lambda record which button was clicked; it stays 0 until
		// the listener runs.
		final int[] clicked = {0};
		DialogUtil.showDlg(activity, view, 2, null, (dialog, which) -> clicked[0] = which);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The view's root being the dialog's decor view shows the given view became the window
		// content.
		assertSame(dialog.getWindow().getDecorView(), view.getRootView());
		dialog.findViewById(ResourceUtil.getId(activity, "btnDlgConfirm")).performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
	}
}
