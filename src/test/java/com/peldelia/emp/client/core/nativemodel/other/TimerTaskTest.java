/*
 * Starts an interval and a pause through empBridge from page script and counts the callbacks the
 * page receives. Each interval tick fires clockinterval (the id followed by 'interval') and stores
 * a running count, which ticks reads back. pause fires setTimeout7 ('setTimeout' followed by the
 * id). Pages.waitFor lets real time pass while the callbacks arrive.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's interval timer and pause, started through empBridge. */
@RunWith(RobolectricTestRunner.class)
public class TimerTaskTest {

	private static int ticks() {
		String n = Probe.get("ticks");
		// A null probe means no tick has been recorded yet, which counts as zero.
		return n == null ? 0 : Integer.parseInt(n);
	}

	@Test
	public void anIntervalTicksUntilCleared() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe, n = 0;"
				+ "Emp.on('clockinterval', function() { n++; P.put('ticks', String(n)); });"
				+ "empBridge.setInterval('clock', '50');");
		// At 50 ms per tick, three ticks take about 150 ms; 5000 ms is only the upper bound for
		// the wait.
		assertTrue(Pages.waitFor(() -> ticks() >= 3, 5000));
		Pages.eval(page, "empBridge.clearInterval('clock');");
		// a tick already on its way may still arrive
		Pages.waitFor(() -> false, 100);
		// The count is taken after the settling wait, and it must stay the same over the next 300
		// ms.
		int stopped = ticks();
		Pages.waitFor(() -> false, 300);
		assertEquals(stopped, ticks());
	}

	@Test
	public void pauseCallsThePageBackOnce() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "Emp.on('setTimeout7', function() { P.put('woke', 'yes'); });"
				+ "empBridge.pause(JSON.stringify({time:'100', id:'7'}));");
		// The id '7' is appended to 'setTimeout' to form the event name the page listens for.
		assertEquals("yes", Pages.probe("woke"));
	}
}
