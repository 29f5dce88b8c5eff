/*
 * Signs on the NativeSignature pad with a three-point stroke and saves it as a JPEG through the
 * widget's saveImg. It then counts dark pixels in the file to tell ink from blank, and after clear
 * a second save must have none. Native graphics mode makes Robolectric actually draw and encode
 * the bitmap.
 */
package com.peldelia.emp.client.core.handwritten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeSignatureTest {

	/** Counts the dark pixels of the picture saved at path. */
	private static int inked(String path) throws Exception {
		byte[] jpeg = Files.readAllBytes(Paths.get(path));
		Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// A red channel below 100 counts as ink; the white background stays above that.
				if (Color.red(b.getPixel(x, y)) < 100) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void aSignatureIsSavedAndCleared() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var sign = Emp.page.add(Emp.widget('NativeSignature', {modelId:'sign', width:'200', height:'100'}));"
				+ "Emp.page.render();");
		View pad = Pages.view(page, "sign");
		// The width is given in dip and converted to pixels for the device density.
		assertEquals(Tools.dip2px(page, 200f), pad.getWidth());
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
		String path = ResourceManager.getResourcePathFormRes("file://sign.jpg");
		Pages.eval(page, "sign.fire('saveImg', 'file://sign.jpg');");
		// More than 50 dark pixels shows the stroke reached the file.
		assertTrue(inked(path) > 50);
		Pages.eval(page, "sign.fire('clear'); sign.fire('saveImg', 'file://sign.jpg');");
		assertEquals(0, inked(path));
	}
}
