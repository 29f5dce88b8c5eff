/*
 * Checks how a BaseActivity hands a file chooser's result to MyWebView.callBack. page() installs a
 * web page in the app main and opens it from the entry page. chooser() sets the callback, which
 * writes into got, and the temp photo path. It then starts a GET_CONTENT pick with the chooser's
 * request code, so receiveResult can answer it. Each test answers with a picked uri, a taken photo
 * or a cancel.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obmevik.x5web.MyWebView;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web file chooser's result handed to the waiting web page (MyWebView.callBack), as its chooser left it. */
@RunWith(RobolectricTestRunner.class)
public class MeltadexBaseActivityTest {

	/**
	 * chooser() sets this slot to Uri.EMPTY, so a null afterwards means the callback received
	 * null, not that it never ran.
	 */
	private static final Uri[] got = new Uri[1];

	private static BaseActivity page() throws Exception {
		StartUpActivity start = Pages.start();
		// The page script only renders, which is enough for goTo('/web.html') to open an activity
		// with a page.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__web.js", "Emp.page.render();".getBytes("UTF-8"));
		Pages.eval(start, "empBridge.goTo(JSON.stringify({url: '/web.html'}));");
		return Pages.next(start);
	}

	/** What MyWebView's chooser leaves behind when it starts the picker (request 10). */
	private static Intent chooser(BaseActivity page, String photo) {
		got[0] = Uri.EMPTY;
		MyWebView.TEMP_IMG_PATH = photo;
		MyWebView.callBack = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				got[0] = uri;
			}
		};
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		// The pick uses MyWebView's chooser request code, which is the request receiveResult
		// answers below.
		page.startActivityForResult(pick, MyWebView.REQUEST_CODE_FILE_CHOOSER);
		return pick;
	}

	@Test
	public void aPickedFileGoesToTheWebPage() throws Exception {
		BaseActivity page = page();
		Intent pick = chooser(page, null);
		// The data uri of the result is handed on unchanged, and callBack is cleared after its one
		// answer.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		assertEquals(Uri.parse("content://media/external/images/1"), got[0]);
		assertEquals(null, MyWebView.callBack);
	}

	@Test
	public void aPhotoTakenGoesToTheWebPageAsItsFile() throws Exception {
		BaseActivity page = page();
		File photo = new File(page.getFilesDir(), "web_img_1.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent pick = chooser(page, photo.getPath());
		// With no data intent, the answer is built from TEMP_IMG_PATH. It arrives as a
		// FileProvider content uri under files/, not as a file path.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("content://com.meltadex.SalesForcesPhone.fileprovider/files/web_img_1.jpg", String.valueOf(got[0]));
	}

	@Test
	public void aCancelledChooserAnswersNothing() throws Exception {
		BaseActivity page = page();
		Intent pick = chooser(page, null);
		shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancel gives the callback null and still clears callBack.
		assertEquals(null, got[0]);
		assertTrue(MyWebView.callBack == null);
	}
}
