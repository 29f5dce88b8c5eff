/*
 * Draws patterns on the NativeGesturePassword widget with synthetic touches and checks the point
 * sequences that the page's onComplete handler collects, each ending in a semicolon. Any pattern
 * other than 12369 makes the page call showError.
 */
package com.peldelia.emp.client.core.gesturepwd;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeGesturePasswordTest {

	private View pad;

	private StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var pwd = Emp.page.add(Emp.widget('NativeGesturePassword', {modelId:'pwd', width:'300', height:'300', lineColor:'#00ff00'}));"
				+ "Emp.page.render();"
				+ "Emp.on('pwdonComplete', function(p) {"
				+ " var P = Packages.com.peldelia.emp.client.core.Probe; P.put('pwd', (P.get('pwd') || '') + p + ';');"
				+ " if (p != '12369') { pwd.fire('showError'); } });");
		pad = Pages.view(page, "pwd");
		return page;
	}

	/** Touches the middle of point n (1..9, by rows). */
	private void touch(int action, int n) {
		// Points sit on a 3 by 3 grid: column (n-1)%3, row (n-1)/3; point 6 is column 2, row 1,
		// centred at 2.5 and 1.5 cells.
		float cell = pad.getWidth() / 3f;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * ((n - 1) % 3 + 0.5f), cell * ((n - 1) / 3 + 0.5f), 0));
	}

	private void draw(int... points) {
		touch(MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			touch(MotionEvent.ACTION_MOVE, points[i]);
		}
		touch(MotionEvent.ACTION_UP, points[points.length - 1]);
	}

	@Test
	public void drawingAPatternTellsThePage() throws Exception {
		page();
		draw(1, 2, 3, 6, 9);
		assertEquals("12369;", Pages.probe("pwd"));
	}

	@Test
	public void eachPointCountsOnceAndEachTouchStartsAfresh() throws Exception {
		page();
		// Revisits of 5 and 4 are dropped, giving 541; a later down starts afresh with 78, and the
		// cancelled touch on 9 reports nothing.
		draw(5, 4, 5, 1, 4);
		draw(7, 8);
		touch(MotionEvent.ACTION_DOWN, 9);
		touch(MotionEvent.ACTION_CANCEL, 9);
		assertEquals("541;78;", Probe.get("pwd"));
	}
}
