package com.peldelia.emp.client.core.yearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.uitl.Tools;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeYearCalendarTest {

	private StartUpActivity page;
	private View year;

	private void page() throws Exception {
		page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var cal = Emp.page.add(Emp.widget('NativeYearCalendar', {modelId:'cal'}));"
				+ "Emp.page.render();"
				+ "Emp.on('calonMonthClick', function(m) {"
				+ " var P = Packages.com.peldelia.emp.client.core.Probe; P.put('months', (P.get('months') || '') + m + ';'); });");
		year = Pages.view(page, "cal");
		// the month grid is measured in dp when the view is first drawn
		year.draw(new Canvas(Bitmap.createBitmap(year.getWidth(), year.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Presses at the middle of a month's cell (column and row from 0) and lifts dx px further right. */
	private void tap(int column, int row, int dx) {
		// The grid's left edge is 12 dp in, and its top is 22 + 30 - 12 dp down. The remaining
		// width holds three columns, and each row is 125 dp high. The month is row * 3 + column +
		// 1: (1, 1) is 5, (0, 0) is 1, (2, 3) is 12.
		int left = Tools.dip2px(page, 12f);
		int top = Tools.dip2px(page, 22f) + Tools.dip2px(page, 30f) - Tools.dip2px(page, 12f);
		float x = left + (year.getWidth() - left) / 3f * (column + 0.5f);
		float y = top + Tools.dip2px(page, 125f) * (row + 0.5f);
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void tappingAMonthTellsThePage() throws Exception {
		page();
		Pages.eval(page, "cal.fire('setYear', '2020'); cal.fire('setEventsDate', JSON.stringify(['03-15', '12-01']));");
		// The year is a static field of the view, shared by every instance.
		assertEquals(2020, SimpleYearView.CALENDAR_YEAR);
		// Events are stored under the year, as "MM-dd" text.
		assertEquals(Arrays.asList("03-15", "12-01"), ((SimpleYearView) year).getEvents().get("2020"));
		tap(1, 1, 0);
		assertEquals("5;", Pages.probe("months"));
		// An empty list replaces the year's events; the key stays, holding an empty list.
		Pages.eval(page, "cal.fire('setEventsDate', '[]');");
		assertEquals(Arrays.asList(), ((SimpleYearView) year).getEvents().get("2020"));
		// a tap on the year's title is no month
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 2, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 2, 0));
		tap(0, 0, 0);
		assertEquals("5;1;", Pages.probe("months"));
	}

	@Test
	public void aDragIsNoTap() throws Exception {
		page();
		// A 40 px shift between down and up is a drag; 30 px still counts as a tap.
		tap(2, 3, 40);
		// The condition is never true, so this is a 200 ms pause in which a late month event would
		// show.
		Pages.waitFor(() -> false, 200);
		assertNull(Probe.get("months"));
		tap(2, 3, 30);
		assertEquals("12;", Pages.probe("months"));
	}
}
