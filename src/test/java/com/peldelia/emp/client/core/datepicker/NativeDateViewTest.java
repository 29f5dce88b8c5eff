/*
 * Checks the NativeDateView widget through its wheels. A page renders one with the given
 * properties, and the test taps a wheel's increment button. The widget's onChange handler then
 * writes old>new to the probe.
 */
package com.peldelia.emp.client.core.datepicker;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeDateViewTest {

	private StartUpActivity page(String props) throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.page = new Emp.Page({});"
				+ "var d = Emp.page.add(Emp.widget('NativeDateView', {modelId:'d', " + props + "}));"
				+ "Emp.page.render();"
				+ "Emp.on('donChange', function(o, n) { Packages.com.peldelia.emp.client.core.Probe.put('change', o + '>' + n); });");
		return page;
	}

	/** Taps the + button of a wheel: 0 year, 1 month, 2 day. */
	private static void up(StartUpActivity page, int wheel) {
		// The widget view is a group of NumberPickers, one per field in format order; child 0 of a
		// picker is taken as its increment button.
		NumberPicker picker = (NumberPicker) ((ViewGroup) Pages.view(page, "d")).getChildAt(wheel);
		picker.getChildAt(0).performClick();
	}

	@Test
	public void turningAWheelTellsThePage() throws Exception {
		StartUpActivity page = page("value:'2024-02-28'");
		// Day up from 28 in February of the leap year 2024 gives 29.
		up(page, 2);
		assertEquals("2024-02-28>2024-02-29", Pages.probe("change"));
		Pages.eval(page, "Packages.com.peldelia.emp.client.core.Probe.put('value', d.fire('getValue'));");
		assertEquals("2024-02-29", Pages.probe("value"));
	}

	@Test
	public void daysFollowTheMonthAndAValueOffTheFormatIsIgnored() throws Exception {
		StartUpActivity page = page("value:'2024-02-28'");
		// The second value does not match yyyy-MM-dd and leaves 2023-01-31 in place; a month up
		// then clamps day 31 to February's 28 in 2023.
		Pages.eval(page, "d.fire('setValue', '2023-01-31'); d.fire('setValue', '31/01/2023');");
		up(page, 1);
		assertEquals("2023-01-31>2023-02-28", Pages.probe("change"));
	}

	@Test
	public void aFormatWithTimeAddsHourAndMinuteWheels() throws Exception {
		StartUpActivity page = page("value:'2024-03-01 23:59', format:'yyyy-MM-dd HH:mm'");
		assertEquals(5, ((ViewGroup) Pages.view(page, "d")).getChildCount());
		// Wheel 4 is minutes; up from 59 wraps to 00 without carrying into the hour.
		up(page, 4);
		assertEquals("2024-03-01 23:59>2024-03-01 23:00", Pages.probe("change"));
	}
}
