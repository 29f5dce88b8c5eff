package com.peldelia.emp.client.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): starts the program under Robolectric, prints the entry page's widget tree and saves a
 * PNG of the window to target/screenshot.png. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		// The program's log goes to stdout along with the tree.
		ShadowLog.stream = System.out;
		StartUpActivity page = Pages.start();
		System.out.println(Pages.tree(page.getLl_main()));
		View root = page.getWindow().getDecorView();
		// No floor of 1 here: an unlaid window would make createBitmap throw, so the fixed screen
		// size in @Config matters.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// FileOutputStream makes no folders, so target/ must exist in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved to target/screenshot.png");
	}
}
