package com.peldelia.emp.client.core.slider;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.uitl.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeSideBarTest {

	private View bar;

	private StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		// The bar is 30 wide and 270 high, in dp, as the width check shows.
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var bar = Emp.page.add(Emp.widget('NativeSideBar', {modelId:'bar', width:'30', height:'270'}));"
				+ "Emp.page.render();"
				+ "Emp.on('baronSideScroll', function(letter, b) {"
				+ " var P = Packages.com.peldelia.emp.client.core.Probe; P.put('letters', (P.get('letters') || '') + letter); });");
		bar = Pages.view(page, "bar");
		return page;
	}

	/** Touches the bar at the middle of the row-th letter (A is 0, # is 26). */
	private void touch(int action, float row) {
		// The bar is split into 27 equal rows, A to Z then #, touched at x 5 inside the bar. Row 2
		// lands at 2.5/27 of the height, on C.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, bar.getHeight() / 27f * (row + 0.5f), 0));
	}

	@Test
	public void touchingALetterTellsThePage() throws Exception {
		StartUpActivity page = page();
		assertEquals(Tools.dip2px(page, 30f), bar.getWidth());
		touch(MotionEvent.ACTION_DOWN, 2);
		assertEquals("C", Pages.probe("letters"));
	}

	@Test
	public void aLetterIsToldOncePerTouchAndOffTheBarNotAtAll() throws Exception {
		page();
		touch(MotionEvent.ACTION_DOWN, 2);
		// Still inside C, so nothing new is told.
		touch(MotionEvent.ACTION_MOVE, 2.3f);
		// Moving onto # tells it.
		touch(MotionEvent.ACTION_MOVE, 26);
		// Row 30 is below the bar, so nothing is told.
		touch(MotionEvent.ACTION_MOVE, 30);
		touch(MotionEvent.ACTION_UP, 30);
		// A new touch on the same letter tells # again, giving "C##".
		touch(MotionEvent.ACTION_DOWN, 26);
		touch(MotionEvent.ACTION_UP, 26);
		assertEquals("C##", Probe.get("letters"));
	}
}
