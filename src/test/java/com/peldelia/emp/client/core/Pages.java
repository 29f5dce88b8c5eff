package com.peldelia.emp.client.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.config.ClientConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the program under Robolectric as a person would: start it, run a page script, wait for the UI. */
public class Pages {

	/** The controller of the launcher that start() built last, to drive its life cycle. */
	public static ActivityController<StartUpActivity> started;

	/** Points the client config's app server at http://127.0.0.1:port/emp. */
	public static void useAppServer(int port) {
		ClientConfig config = ConfigManager.getClientConfig();
		config.setAppServerAddress("127.0.0.1");
		config.setAppServerPort(String.valueOf(port));
		config.setAppServerName("emp");
		GlobalManager.app_Url = null;
	}

	/** Runs the main looper, letting the program's own threads work, until cond holds; false on time-out. */
	public static boolean waitFor(Callable<Boolean> cond, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts the launcher and waits until the entry page has built its widgets. */
	public static StartUpActivity start() throws Exception {
		Probe.clear();
		started = Robolectric.buildActivity(StartUpActivity.class).setup();
		final StartUpActivity a = started.get();
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getObjects() != null && a.getObjects().containsKey("title");
			}
		}, 20000)) {
			throw new AssertionError("entry page not shown");
		}
		return a;
	}

	/** Evaluates a script in the page's engine, then lets the main looper run. */
	public static void eval(BaseActivity page, String js) throws Exception {
		page.getJavascriptEngine().evaluate(js);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds and resumes the activity that from started last, as the system would, and lets it settle. */
	public static BaseActivity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		BaseActivity a = (BaseActivity) Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Waits until the script has put key into the Probe, and returns its value. */
	public static String probe(final String key) throws Exception {
		if (!waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Probe.get(key) != null;
			}
		}, 10000)) {
			throw new AssertionError("page never reported " + key);
		}
		return Probe.get(key);
	}

	/** The native view of the widget a page created under modelId. */
	public static View view(BaseActivity page, String modelId) {
		return ((INativeUIModel) page.getObjects().get(modelId)).getNativeWidget();
	}

	/** A page script's helpers: put(k, v) reports v to the test under k; log(k, v) appends "v;" to what k holds. */
	public static final String LIB = "function put(k, v) { Packages.com.peldelia.emp.client.core.Probe.put(k, String(v)); }"
			+ "function log(k, v) { var o = Packages.com.peldelia.emp.client.core.Probe.get(k); put(k, (o == null ? '' : o) + v + ';'); }"
			+ "Emp.page = new Emp.Page({});";

	/** Starts the program and runs a page script, with LIB and a new Emp.page, in the entry page's engine. */
	public static StartUpActivity page(String js) throws Exception {
		StartUpActivity page = start();
		eval(page, LIB + js);
		return page;
	}

	/** Lets time pass and draws the window, as the display would, until cond holds. */
	public static boolean frames(BaseActivity page, final Callable<Boolean> cond) throws Exception {
		final View root = page.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888));
		return waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				root.draw(canvas);
				return cond.call();
			}
		}, 5000);
	}

	/** One line a view: class, and text where it has one, indented by depth. */
	public static String tree(View v) {
		StringBuilder sb = new StringBuilder();
		tree(v, "", sb);
		return sb.toString();
	}

	private static void tree(View v, String indent, StringBuilder sb) {
		sb.append(indent).append(v.getClass().getSimpleName());
		if (v instanceof TextView) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				tree(g.getChildAt(i), indent + "  ", sb);
			}
		}
	}
}
