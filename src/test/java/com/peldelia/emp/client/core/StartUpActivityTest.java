package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peldelia.emp.client.core.component.EventManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	@Test
	public void startShowsTheEntryPage() throws Exception {
		StartUpActivity page = Pages.start();
		TextView title = (TextView) Pages.view(page, "title");
		assertEquals("销售助手", title.getText().toString());
		assertTrue(page.getLl_main().getChildAt(0).isShown() || page.getLl_main().getChildCount() == 1);
	}

	@Test
	public void anEventReachesItsHandler() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.on('titleonClick', function(a, b) {"
				+ " Packages.com.peldelia.emp.client.core.Probe.put('clicked', a + '|' + b); });");
		EventManager.callBack(page, "titleonClick", "x", 2);
		assertEquals("x|2", Pages.probe("clicked"));
	}
}
