/*
 * Checks the photo upload screen against a local MeasureServer. The setup fills PublicConfig with
 * a signed-in user and builds the host and upload settings from the server's root. screen() writes
 * two small JPEGs and launches the activity with their paths. Each test then fills or skips the
 * name fields and clicks upload. Results are read from the activity, from the toast and from what
 * the server recorded.
 */
package com.obmevik.sogalmeasure.select.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.obmevik.sogalmeasure.ResourceUtil;
import com.obmevik.sogalmeasure.stubserver.MeasureServer;
import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.peldelia.emp.client.core.Pages;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicUploadActivityTest {

	private MeasureServer server;

	/** What the measure app sets once its user has signed in; its host setting points at the stand-in server. */
	@Before
	public void signIn() throws Exception {
		// A new server is made for each test, before the config lines, because STR_HOST_USING and
		// imgUrlUpload are both built from its root().
		server = new MeasureServer(0);
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		PublicConfig.USER_ID = "u1";
		PublicConfig.USER_NAME = "li";
		PublicConfig.PASS_WORD = "pw";
		PublicConfig.OPTY_ID = "opty9";
		PublicConfig.PUB_CONTEXT = RuntimeEnvironment.getApplication();
		// The first test expects the screen's saved copy of each photo under this folder, named
		// after the server's photo id.
		PublicConfig.FILE_FOLDER = new File(dir, "pics").getPath();
		PublicConfig.CACHE_FOLDER = new File(dir, "cache").getPath();
		PublicConfig.STR_HOST_USING = server.root();
		// Uploads go to /v1/sec/resources/ under the same root as the host setting.
		PublicConfig.imgUrlUpload = server.root() + "/v1/sec/resources/";
	}

	@After
	public void stop() {
		// Each test has its own server, so each one is stopped here.
		server.stop();
	}

	/** The upload screen as the measure app starts it, for two photos just taken. */
	private static PicUploadActivity screen() throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		// Two photos make two rows in picsRoot, and name() reaches each row's name field by index
		// 0 or 1.
		for (int i = 0; i < 2; i++) {
			File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + i + ".jpg");
			FileOutputStream out = new FileOutputStream(photo);
			// A blank 8x6 bitmap compressed as JPEG at quality 90 gives a real image file at each
			// path.
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			paths.add(photo.getPath());
		}
		// The ArrayList goes in as a serializable extra under the key "path".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicUploadActivity.class).putExtra("path", paths);
		// setup() runs create, start and resume, so the rows exist before a test touches them.
		return Robolectric.buildActivity(PicUploadActivity.class, intent).setup().get();
	}

	private static EditText name(PicUploadActivity screen, int i) {
		// The id is looked up by name through ResourceUtil, in the row at index i.
		return (EditText) screen.picsRoot.getChildAt(i).findViewById(ResourceUtil.getId(screen, "et_pic_name"));
	}

	@Test
	public void namedPhotosAreUploadedAndTheScreenCloses() throws Exception {
		final PicUploadActivity screen = screen();
		name(screen, 0).setText("客厅");
		name(screen, 1).setText("卧室");
		screen.findViewById(ResourceUtil.getId(screen, "tv_upload")).performClick();
		// Upload work runs outside the test, so waitFor keeps running the main looper until the
		// screen finishes. It gives up after 20 seconds, and assertTrue then fails.
		assertTrue(Pages.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		}, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// There is one measure record and one stored photo for each of the two named rows, and the
		// first name must show up in what the server received.
		assertEquals(2, server.measures().size());
		assertTrue(server.measures().toString(), server.measures().toString().contains("客厅"));
		assertEquals(2, server.photos().size());
		assertTrue(new File(PublicConfig.FILE_FOLDER, server.photos().get(0) + ".jpg").exists());
	}

	@Test
	public void withoutANameNothingIsUploaded() throws Exception {
		PicUploadActivity screen = screen();
		screen.findViewById(ResourceUtil.getId(screen, "tv_upload")).performClick();
		// No name was typed, so the click stops at the toast: the screen stays open and the server
		// gets no measure.
		assertEquals("请先输入名字", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(0, server.measures().size());
	}
}
