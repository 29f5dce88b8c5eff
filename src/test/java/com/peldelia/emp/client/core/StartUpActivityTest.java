/*
 * Tests the launcher and page navigation of the installed app main. installPage writes a page
 * script into the installed app, so a goTo or an include can load it. Pages.start brings up the
 * entry page, Pages.eval runs bridge calls in its engine, and pages report back through the PROBE
 * prefix. Later activities are built with Pages.next. A return through goBack is delivered by
 * handing the entry page the started intent through onNewIntent.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.core.activities.Activity1;
import com.peldelia.emp.client.core.activitys.GroupActivity1;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	/** Writes a page of the app "main" into the installed app, as an update or a deploy would. */
	private static void installPage(String name, String script) throws Exception {
		// The url /second.html of a goTo loads the file main/src/_emp__second.js, so a page name
		// maps to _emp__<name>.js.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__" + name + ".js", script.getBytes("UTF-8"));
	}

	@Test
	public void startShowsTheEntryPageStyledByItsSkin() throws Exception {
		StartUpActivity page = Pages.start();
		TextView title = (TextView) Pages.view(page, "title");
		// The title text comes from the entry page of the installed template.
		assertEquals("销售助手", title.getText().toString());
		// _emp__custom.css of the default skin: "title": {"color": "#1E88E5"}
		assertEquals(0xFF1E88E5, title.getCurrentTextColor());
		// The first start writes the client config into the install root.
		assertTrue(new File(ResourceManager.getInstallRootPath() + "config/clientConfig.xml").exists());
	}

	@Test
	public void goToAndGoBackCarryParams() throws Exception {
		StartUpActivity start = Pages.start();
		// The second page's events are named with the 1 prefix. p.a arrives as the number 7 and is
		// reported as the string "7".
		installPage("second", "Emp.on('1onLoad', function(p) { " + PROBE + "('loaded', String(p.a)); });"
				+ "Emp.on('1onPressBackKeySystem', function() {"
				+ " empBridge.goBack(JSON.stringify({url: '', params: {b: 'back'}, paramIsObject: true})); });");
		Pages.eval(start, "Emp.on('1onBack', function(p) { " + PROBE + "('back', p.b); });"
				+ "empBridge.goTo(JSON.stringify({url: '/second.html', params: {a: 7}, paramIsObject: true}));");

		BaseActivity second = Pages.next(start);
		assertTrue(second instanceof Activity1);
		assertEquals("7", Pages.probe("loaded"));

		// The back key fires 1onPressBackKeySystem, whose handler calls goBack with params, and
		// this starts the launcher again.
		second.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(second).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), back.getComponent().getClassName());
		// onNewIntent is protected, so it is called through reflection to give the running
		// launcher the back intent, as the system would.
		ReflectionHelpers.callInstanceMethod(start, "onNewIntent", ClassParameter.from(Intent.class, back));
		assertEquals("back", Pages.probe("back"));
	}

	@Test
	public void goBackByNameReturnsToTheEntryPage() throws Exception {
		StartUpActivity start = Pages.start();
		installPage("second", "");
		Pages.eval(start, "Emp.on('1onBack', function(p) { " + PROBE + "('back', String(p.c)); });"
				+ "empBridge.goTo(JSON.stringify({url: '/second.html'}));");
		BaseActivity second = Pages.next(start);
		// goBack with the url /index.html names the entry page directly, and c arrives there as 1.
		Pages.eval(second, "empBridge.goBack(JSON.stringify({url: '/index.html', params: {c: 1}, paramIsObject: true}));");
		Intent back = shadowOf(second).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), back.getComponent().getClassName());
		ReflectionHelpers.callInstanceMethod(start, "onNewIntent", ClassParameter.from(Intent.class, back));
		assertEquals("1", Pages.probe("back"));
	}

	@Test
	public void hotDeployRefreshesTheEntryPage() throws Exception {
		// the page itself changed
		StartUpActivity start = Pages.start();
		// Idling the looper runs the handler. The launcher then starts itself again with the jsUrl
		// of main's index script and finishes.
		AppManager.getHandel().sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(start).getNextStartedActivity().getStringExtra("jsUrl").endsWith("main/src/_emp__index.js"));
		assertTrue(start.isFinishing());

		// a file the page includes changed
		start = Pages.start();
		installPage("part", "");
		Pages.eval(start, "empBridge.includeFile('/part.html');");
		// Message 2 carries the changed file's path. The page included /part.html, so the same
		// restart follows.
		AppManager.getHandel().sendMessage(Message.obtain(null, 2, "/src/_emp__part.js"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(start).getNextStartedActivity().getStringExtra("jsUrl").endsWith("main/src/_emp__index.js"));
	}

	@Test
	public void backInsideATabReturnsToItsFirstPage() throws Exception {
		StartUpActivity start = Pages.start();
		installPage("a", "");
		installPage("b", "");
		GroupActivity1 group = Robolectric.buildActivity(GroupActivity1.class,
				new Intent(start, GroupActivity1.class).putExtra("url", "/a.html")).setup().get();
		String b = ResourceManager.getInstAppDir() + "main/src/_emp__b.js";
		// switchActivity adds page b to the group's flipper, on top of the first page a.
		group.switchActivity(b, "{}", R.anim.push_left_in, R.anim.push_left_out);
		BaseActivity second = (BaseActivity) group.getMactivityGroup().getActivity(b);
		// Robolectric's activity shadow answers getParent() from a field of its own; on a device it is the group
		shadowOf(second).setParent(group);
		// goBack inside the tab drops b from the flipper and leaves one child. The activity itself
		// is not finished.
		Pages.eval(second, "Emp.page.goBack();");
		assertEquals(1, ((ViewFlipper) group.findViewById(R.id.content)).getChildCount());
		assertFalse(second.isFinishing());
	}

	@Test
	public void backKeyOnTheLastPageAsksToPressAgain() throws Exception {
		StartUpActivity start = Pages.start();
		// The first back press on the only page shows a toast and keeps the launcher open.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.getLatestToast() != null);
		assertFalse(start.isFinishing());
	}

	@Test
	public void screenEventsReachThePage() throws Exception {
		StartUpActivity start = Pages.start();
		installPage("screen", "Emp.on('1onScreenOn', function() { " + PROBE + "('screen', 'on'); });"
				+ "Emp.on('1onScreenOff', function() { " + PROBE + "('screen', 'off'); });");
		Pages.eval(start, "empBridge.goTo(JSON.stringify({url: '/screen.html'}));");
		BaseActivity page = Pages.next(start);
		// The Probe is cleared between the two broadcasts, so the second wait sees "on" and not
		// the earlier "off".
		page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals("off", Pages.probe("screen"));
		Probe.clear();
		page.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("on", Pages.probe("screen"));
	}

	@Test
	public void clientConfigIsSavedAndReloaded() throws Exception {
		StartUpActivity start = Pages.start();
		// pageSize is set to 25 and saved. ConfigManager.init then reloads the config, so reading
		// 25 shows it was stored. The same script checks that the first app is main and that a
		// context value comes back.
		Pages.eval(start, "var c = JSON.parse(empBridge.getClientConfig()); c.pageSize = '25';"
				+ "empBridge.saveClientConfig(JSON.stringify(c));"
				+ "empBridge.setContextValue('user', 'li');"
				+ PROBE + "('apps', JSON.parse(empBridge.getAllApps())[0].appId);"
				+ PROBE + "('user', empBridge.getContextValue('user'));");
		ConfigManager.init();
		assertEquals("25", ConfigManager.getClientConfig().getPageSize());
		assertEquals("main", Pages.probe("apps"));
		assertEquals("li", Pages.probe("user"));
	}

	@Test
	public void anIncludedFileAndAPauseRunInThePage() throws Exception {
		StartUpActivity start = Pages.start();
		// The included script reports Emp.page.isRender. The pause of 50 with id 5 later fires
		// setTimeout5.
		installPage("part", PROBE + "('included', String(Emp.page.isRender));");
		Pages.eval(start, "empBridge.includeFile('/part.html');"
				+ "Emp.on('setTimeout5', function() { " + PROBE + "('paused', 'done'); });"
				+ "empBridge.pause(JSON.stringify({time: '50', id: '5'}));");
		assertEquals("true", Pages.probe("included"));
		assertEquals("done", Pages.probe("paused"));
	}

	@Test
	public void aSecondStartKeepsTheInstalledTemplate() throws Exception {
		StartUpActivity first = Pages.start();
		String config = ResourceManager.getInstallRootPath() + "config/clientConfig.xml";
		// The saved pageSize is changed from 10 to 30 on disk. The second start must keep 30 and
		// not copy the template over it.
		String saved = new String(FileUtil.read(config), "UTF-8").replace("<pageSize>10</pageSize>", "<pageSize>30</pageSize>");
		FileUtil.write(config, saved.getBytes("UTF-8"));
		ConfigManager.init();

		StartUpActivity second = Pages.start();
		assertNotSame(first, second);
		assertTrue(new String(FileUtil.read(config), "UTF-8").contains("<pageSize>30</pageSize>"));
		assertEquals("销售助手", ((TextView) Pages.view(second, "title")).getText().toString());
	}

	@Test
	public void valuesAndASwitchedSkinStyleNewWidgets() throws Exception {
		StartUpActivity start = Pages.start();
		String skin = ResourceManager.getInstAppDir() + "main/res/skins/blue/";
		// A new skin folder blue is made with its own skin.xml and a css that colours the title
		// class red.
		FileUtil.write(skin + "skin.xml", "<skin id=\"blue\"/>".getBytes("UTF-8"));
		FileUtil.write(skin + "css/_emp__custom.css", "{\"title\": {\"color\": \"#FF0000\"}}".getBytes("UTF-8"));
		// After the skin switch, a new page and label are made. The label's $M.values.welcome
		// value is looked up, and its class title takes the blue skin's colour.
		Pages.eval(start, "empBridge.setCurrentSkinId('blue');"
				+ "Emp.page = new Emp.Page({});"
				+ "Emp.page.add(Emp.widget('NativeLabel', {modelId: 'hello', value: '$M.values.welcome', 'class': 'title'}));"
				+ "Emp.page.render();");
		TextView hello = (TextView) Pages.view(start, "hello");
		assertEquals("欢迎", hello.getText().toString());
		// 0xFFFF0000 is the css colour #FF0000 with full alpha, and the theme in the client config
		// is now blue.
		assertEquals(0xFFFF0000, hello.getCurrentTextColor());
		assertEquals("blue", ConfigManager.getClientConfig().getTheme());
	}

	@Test
	public void backgroundAndForegroundReachThePage() throws Exception {
		StartUpActivity start = Pages.start();
		Pages.eval(start, "Emp.on('1onBackground', function() { " + PROBE + "('state', 'background'); });"
				+ "Emp.on('1onForceground', function() { " + PROBE + "('state', 'foreground'); });");
		ActivityManager am = (ActivityManager) start.getSystemService(Context.ACTIVITY_SERVICE);
		// The app's own process is listed with importance cached, so a check of the running
		// processes during the stop sees the app as not in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				start.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
		// Pausing and stopping the launcher fires 1onBackground. Restarting and resuming it fires
		// 1onForceground, and the Probe is cleared between the two.
		Pages.started.pause().stop();
		assertEquals("background", Pages.probe("state"));
		Probe.clear();
		Pages.started.restart().resume();
		assertEquals("foreground", Pages.probe("state"));
	}
}
