/*
 * Drives the app through one background and foreground cycle under Robolectric. It checks that the
 * page hears both events and that the background service arms its timer and later cancels it.
 * setImportance fakes the importance the system reports for this process. The instrumentation
 * calls the lifecycle callbacks in the order Android would, and the started and stopped service
 * intents are read from the shadows. The test builds and starts the service itself and reads its
 * private task field by reflection.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.Probe;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.GlobalManager;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackServiceTest {

	/**
	 * Path a page script uses to reach the Java Probe.put method, so JavaScript handlers can hand
	 * values back to the test.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	@After
	public void tearDown() {
		// The flag is static, so without this reset the background state would carry into the next
		// test in this JVM.
		GlobalManager.isInBackground = false;
	}

	/**
	 * Replaces the shadow ActivityManager's process list with a single entry for this app's
	 * package, so a running-process check sees exactly the given importance.
	 */
	private static void setImportance(int importance) {
		RunningAppProcessInfo process = new RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = importance;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(process));
	}

	/**
	 * The logout an hour later ends in System.exit, which would end the test JVM, and its timer is a plain
	 * java.util.Timer; so this follows the service up to the armed timer and its cancelling.
	 */
	@Test
	public void goingToTheBackgroundArmsTheLogoutTimerAndComingBackDisarmsIt() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "Emp.on('1onBackground', function() { " + PROBE + "('state', 'background'); });"
				+ "Emp.on('1onForceground', function() { " + PROBE + "('state', 'foreground'); });");
		Instrumentation system = ShadowInstrumentation.getInstrumentation();

		// Set before pause and stop, so the state the app can read during those callbacks is
		// already background.
		setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// Taken before the stop, so the lower bound on the scheduled time cannot be later than the
		// moment the timer was armed.
		long before = System.currentTimeMillis();
		system.callActivityOnPause(page);
		system.callActivityOnStop(page);
		assertEquals("background", Pages.probe("state"));
		// Robolectric only records the start request and does not run the service, so it is built
		// by hand from this same intent below.
		Intent start = shadowOf(page).getNextStartedService();
		assertEquals(BackService.class.getName(), start.getComponent().getClassName());
		BackService service = Robolectric.buildService(BackService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// Private field read by reflection; the assertion below depends on the field keeping this
		// name.
		TimerTask task = ReflectionHelpers.getField(service, "task");
		// first tick an hour on, then every 5 s: the last "execution" before the first is one period earlier
		assertTrue(task.scheduledExecutionTime() >= before + 3600000 - 5000);

		// Cleared so the foreground value read below must come from the foreground event and not
		// from the earlier background one.
		Probe.clear();
		setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		system.callActivityOnRestart(page);
		system.callActivityOnStart(page);
		system.callActivityOnResume(page);
		assertEquals("foreground", Pages.probe("state"));
		// The stop is recorded on the application, while the start was recorded on the activity.
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(BackService.class.getName(), stop.getComponent().getClassName());
		// Called by hand, as the shadow only records the stop request.
		service.onDestroy();
		// the timer is cancelled: nothing more can be scheduled on it
		Timer timer = ReflectionHelpers.getField(task, "timer");
		// Timer.schedule throws IllegalStateException once its timer is cancelled, which is the
		// only outside sign of the cancel; a 1 ms delay is enough to reach that check.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1));
	}
}
