/*
 * Runs the push path end to end: a local MQTT broker process, the stub app server publishing
 * through it, and the PushService the page starts. It follows the message on through the page's
 * handlers, SQLite storage and a notification that reopens a page. setUp launches the broker on a
 * free loopback port, waits until it accepts connections, then points the server at it. tearDown
 * destroys the service, stops both processes and restores the installed client files and config.
 * MSG builds one fireMsgMethod call, and the tests chain handlers so each event triggers the next
 * step and records its result.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.stubserver.AppServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";
	/**
	 * Two slots: the method name, and a JavaScript expression that is stringified as the value.
	 */
	private static final String MSG = "empBridge.fireMsgMethod('com.peldelia.emp.client.core.component.msg.MsgModel', JSON.stringify({method: '%s', value: JSON.stringify(%s)}));";

	/**
	 * Broker child process; tearDown destroys it and waits for it to end.
	 */
	private Process broker;
	private int brokerPort;
	private AppServer server;
	/**
	 * Set only by the first test; tearDown destroys the service only when it is present.
	 */
	private PushService service;

	@Before
	public void setUp() throws Exception {
		GlobalManager.app_Url = null;
		// Debian's mosquitto on a free port of 127.0.0.1
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Binding port 0 on loopback picks a free port, which is released at once so the broker
		// can bind it.
		brokerPort = free.getLocalPort();
		free.close();
		// Config with one loopback listener on that port and anonymous access, so clients connect
		// without credentials; the file is deleted when the JVM exits.
		File conf = File.createTempFile("mosquitto", ".conf");
		conf.deleteOnExit();
		Files.write(conf.toPath(), ("listener " + brokerPort + " 127.0.0.1\nallow_anonymous true\n").getBytes("UTF-8"));
		// Merged output is discarded, so nothing has to drain the process's pipe.
		broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath()).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Polls for up to 5 s until a TCP connect succeeds, since the broker needs time before it
		// listens.
		assertTrue(Pages.waitFor(() -> {
			try {
				new Socket("127.0.0.1", brokerPort).close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}, 5000));
		server = new AppServer(0);
		// The broker URI is set before the server starts.
		server.setBrokerUri("tcp://127.0.0.1:" + brokerPort);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			// Fetched before onDestroy, so the check below looks at the executor the service
			// actually used.
			ScheduledExecutorService scheduler = ReflectionHelpers.getField(service, "scheduler");
			service.onDestroy();
			// a destroyed service checks its connection no more
			assertTrue(scheduler.isShutdown());
		}
		server.stop();
		broker.destroy();
		broker.waitFor();
		// Removes the page script the tests write into the installed app.
		new File(ResourceManager.getInstAppDir() + "main/src/_emp__news.js").delete();
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	@Test
	public void pushedMessageReachesThePageTheTableAndTheNotification() throws Exception {
		// started before on this device: the client is installed and initialised (App.isInit)
		Pages.start();
		StartUpActivity page = Pages.start();
		// Script for the news page: on load it records the msgType of the JSON it receives, which
		// shows where the notification led.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__news.js",
				("Emp.on('1onLoad', function(p) { " + PROBE + "('opened', JSON.parse(p).msgType); });").getBytes("UTF-8"));
		// Points the client at the stub server and the broker, with a fresh token and sequence id
		// 0.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '" + new URL(server.getAppUrl()).getPort()
				+ "', messageServerAddress: '127.0.0.1', messageServerPort: '" + brokerPort + "', notifyToken: 'tok-push', seqId: '0'}));");
		GlobalManager.app_Url = null;
		// The config maps type news to /news.html with notifyType 1 and is stored before the token
		// is registered.
		Pages.eval(page, "Emp.on('regonSuccess', function() { " + PROBE + "('registered', 'yes'); });"
				+ String.format(MSG, "insertMsgConfg", "{appId: 'main', url: '/news.html', msgType: 'news', notifyType: '1', audio: ''}")
				+ String.format(MSG, "register", "{id: 'reg'}"));
		assertEquals("yes", Pages.probe("registered"));

		// Creates the NativeInit object and chains handlers: a received message triggers
		// getNewMessageList, and its success writes the stored news rows to the probe. The replace
		// drops the semicolon so the MSG call can sit inside the put argument.
		Pages.eval(page, "var init = Emp.widget('NativeInit', {modelId: 'init'});"
				+ "empBridge.createNativeObject(JSON.stringify(init.toJSON()));"
				+ "Emp.on('initonSuccess', function() { " + PROBE + "('service', 'started'); });"
				+ "Emp.on('1onMsgReceive', function(type, args) {"
				+ "  " + PROBE + "('received', type + ' ' + args);"
				+ "  " + String.format(MSG, "getNewMessageList", "{id: 'gm'}")
				+ "});"
				+ "Emp.on('gmonSuccess', function() {"
				+ "  " + PROBE + "('stored', " + String.format(MSG, "queryByType", "{type: 'news'}").replace(";", "") + ");"
				+ "});"
				+ "init.fire('startMsgService');");
		assertEquals("started", Pages.probe("service"));

		// the system runs the service the page started
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		// Built by hand, as Robolectric only records the start request.
		service = Robolectric.buildService(PushService.class, start).create().get();
		service.onStartCommand(start, 0, 1);
		// its timer connects only once a ping to an outside host succeeds, which cannot be had here
		ReflectionHelpers.callInstanceMethod(service, "connect");

		// After the push, the assertions read what the chained page handlers recorded.
		assertEquals(1, server.pushToToken("tok-push", "news", "新的订单", "{\"orderId\":7}"));
		assertEquals("news {\"orderId\":7}", Pages.probe("received"));
		JSONArray stored = JSONArray.parseArray(Pages.probe("stored"));
		assertEquals(1, stored.size());
		assertEquals("新的订单", stored.getJSONObject(0).getString("alertMsg"));

		// the notification opens the page its message type names
		final ShadowNotificationManager notices = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification appears after the push, so the test waits up to 10 s for it.
		assertTrue(Pages.waitFor(() -> notices.size() == 1, 10000));
		// The intent saved in the content PendingIntent is what a tap on the notification would
		// send.
		Intent open = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// MessageActivity finishes itself once it has started the next activity.
		assertTrue(message.isFinishing());
		BaseActivity news = Pages.next(message);
		assertEquals("news", Pages.probe("opened"));
		assertTrue(news.getIntent().getStringExtra("jsUrl").endsWith("main/src/_emp__news.js"));
	}

	@Test
	public void aNotificationForThePageOnTopReturnsToIt() throws Exception {
		// started before on this device: the client is initialised (App.isInit)
		Pages.start();
		StartUpActivity start = Pages.start();
		// This time the news script records its onBack argument, which carries msgType and url.
		FileUtil.write(ResourceManager.getInstAppDir() + "main/src/_emp__news.js",
				("Emp.on('1onBack', function(p) { " + PROBE + "('back', p.msgType + ' ' + p.url); });").getBytes("UTF-8"));
		// goTo opens /news.html, so that page is on top before the message intent arrives.
		Pages.eval(start, String.format(MSG, "insertMsgConfg", "{appId: 'main', url: '/news.html', msgType: 'news', notifyType: '1', audio: ''}")
				+ "empBridge.goTo(JSON.stringify({url: '/news.html'}));");
		BaseActivity news = Pages.next(start);

		Intent open = new Intent(start, MessageActivity.class).putExtra("msgType", "news").putExtra("url", "/news.html");
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		// With the named page on top, MessageActivity starts that page's activity class again.
		Intent back = shadowOf(message).getNextStartedActivity();
		assertEquals(news.getClass().getName(), back.getComponent().getClassName());
		// onNewIntent is protected, so it is called by reflection to deliver the intent as the
		// system would.
		ReflectionHelpers.callInstanceMethod(news, "onNewIntent", ClassParameter.from(Intent.class, back));
		assertEquals("news /news.html", Pages.probe("back"));
		// a message that names no page leaves the app where it is
		open.removeExtra("url");
		message = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		assertTrue(message.isFinishing());
		assertEquals(null, shadowOf(message).getNextStartedActivity());
	}

	@Test
	public void theEntryPageHearsEachMessageOnceOnFirstAndLaterStarts() throws Exception {
		// Template for a page handler that counts messages; %s picks the probe key, and the count
		// is appended to the type.
		String hear = "var n = 0; Emp.on('1onMsgReceive', function(type) { n++; " + PROBE + "('%s', type + n); });";
		// Broadcast action the app listens on, with extras type and args.
		Intent msg = new Intent("com.peldelia.mobile.msg.broadcast").putExtra("type", "news").putExtra("args", "{}");
		StartUpActivity first = Pages.start();
		Pages.eval(first, String.format(hear, "first"));
		first.sendBroadcast(msg);
		assertEquals("news1", Pages.probe("first"));

		// A second start in the same JVM must still hear the broadcast exactly once, so the count
		// stays 1.
		StartUpActivity later = Pages.start();
		Pages.eval(later, String.format(hear, "later"));
		later.sendBroadcast(msg);
		assertEquals("news1", Pages.probe("later"));
	}
}
