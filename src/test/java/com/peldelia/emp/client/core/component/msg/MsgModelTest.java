/*
 * Exercises the message model a page reaches through empBridge.fireMsgMethod: registering and
 * subscribing with the stub app server, fetching queued messages into SQLite, querying stored
 * messages, and keeping per-app message configs. start installs the JavaScript helpers. m calls a
 * model method and returns its answer, and call wires id-prefixed onSuccess and onFailure handlers
 * that write "ok …" or "fail <code>" to the probe. Each test saves a client config with a notify
 * token, sequence id 0 and the server port. tearDown writes the token and sequence id back,
 * because the installed config file outlives the test.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.stubserver.AppServer;

import java.net.ServerSocket;
import java.net.URL;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgModelTest {

	/**
	 * Only the first test starts a server; the other two pass port 1 and stay on the local
	 * database.
	 */
	private AppServer server;

	@After
	public void tearDown() {
		// Null when the test never started a server.
		if (server != null) {
			server.stop();
		}
		// the installed clientConfig.xml outlives this test: give back what it changed
		ClientConfig config = ConfigManager.getClientConfig();
		config.setNotifyToken("");
		config.setSeqId("1");
		ConfigManager.saveClientConfig(config);
		GlobalManager.app_Url = null;
	}

	private StartUpActivity start(int port) throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "function m(method, v) { return empBridge.fireMsgMethod('com.peldelia.emp.client.core.component.msg.MsgModel',"
				+ "  JSON.stringify(v ? {method:method, value:JSON.stringify(v)} : {method:method})); }"
				+ "function call(method, v) { Emp.on(v.id + 'onSuccess', function(r) { P.put(v.id, 'ok ' + r); });"
				+ "  Emp.on(v.id + 'onFailure', function(c, r) { P.put(v.id, 'fail ' + c); }); m(method, v); }"
				+ "empBridge.saveClientConfig(JSON.stringify({notifyToken:'tok-1', seqId:'0', appServerPort:'" + port + "'}));");
		// Cleared so the app URL is built again from the port just saved.
		GlobalManager.app_Url = null;
		return page;
	}

	@Test
	public void aPageRegistersSubscribesAndFetchesItsMessagesIntoSQLite() throws Exception {
		// Port 0 lets the stub server choose a free port, which is read back from its app URL.
		server = new AppServer(0);
		server.start();
		// The port is taken from the server's app URL and saved into the client config by start.
		StartUpActivity page = start(new URL(server.getAppUrl()).getPort());
		Pages.eval(page, "call('register', {id:'reg'}); call('subscribe', {id:'sub', topic:'sales'});");
		assertEquals("ok {\"success\":true}", Pages.probe("reg"));
		assertTrue(Pages.probe("sub").startsWith("ok"));
		assertTrue(server.getTopics("tok-1").contains("sales"));

		// no MQTT broker here: the push fails, and the server keeps the messages for getNewMessageList
		ServerSocket free = new ServerSocket(0);
		server.setBrokerUri("tcp://127.0.0.1:" + free.getLocalPort());
		free.close();
		// Two pushes; each one fails at the broker and leaves its message on the server, which is
		// why two come back below.
		for (String alert : new String[] { "开会", "下班" }) {
			try {
				server.pushToToken("tok-1", "notice", alert, "{\"room\":3}");
			} catch (MqttException e) {
				// the broker is away
			}
		}
		Pages.eval(page, "call('getNewMessageList', {id:'news'});");
		// substring(3) strips the "ok " prefix that the call helper adds.
		assertEquals(2, JSONArray.parseArray(Pages.probe("news").substring(3)).size());
		// Two messages fetched from sequence id 0 leave the saved sequence id at 2, so the next
		// fetch asks only for newer ones and gets an empty list.
		assertEquals("2", ConfigManager.getClientConfig().getSeqId());
		// Deleting sequence id 1 twice answers 1 and then 0, since the row is gone by the second
		// call, so the concatenation is "10".
		Pages.eval(page, "call('getNewMessageList', {id:'again'});"
				+ "P.put('all', m('queryAllMsg')); P.put('deleted', m('deleteMsg', {seqId:'1'}) + m('deleteMsg', {seqId:'1'}));");
		assertEquals("ok []", Pages.probe("again"));
		JSONArray all = JSONArray.parseArray(Pages.probe("all"));
		// The stored row keeps the push's alert, body, type and token under alertMsg, msg, type
		// and tokenId.
		assertEquals("开会 {\"room\":3} notice tok-1", all.getJSONObject(0).getString("alertMsg") + " " + all.getJSONObject(0).getString("msg")
				+ " " + all.getJSONObject(0).getString("type") + " " + all.getJSONObject(0).getString("tokenId"));
		assertEquals("10", Pages.probe("deleted"));
		// Switching to a token the server never registered makes unSubscribe fail with code E302.
		Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({notifyToken:'tok-2'})); call('unSubscribe', {id:'stranger', topic:'sales'});");
		assertEquals("fail E302", Pages.probe("stranger"));
	}

	@Test
	public void storedMessagesAreFoundByTypeAndSequence() throws Exception {
		StartUpActivity page = start(1);
		// The last two entries repeat sequence id 3, yet the type query below returns only x and
		// z, so a repeated sequence id is stored once.
		MsgUtil.insertMsg("[{seqId:'1', type:'a', alert:'x'}, {seqId:'2', type:'b', alert:'y'},"
				+ " {seqId:'3', type:'a', alert:'z'}, {seqId:'3', type:'a', alert:'z'}]", page);
		// alerts turns a JSON answer into its alert texts joined by commas, and a falsy answer
		// into "-".
		Pages.eval(page, "function alerts(r) { return r ? JSON.parse(r).map(function(i) { return i.alertMsg; }).join() : '-'; }"
				+ "P.put('found', [alerts(m('queryByType', {type:'a'})), alerts(m('queryByTypeUpSeqId', {type:'a', seqId:'1'})),"
				+ " alerts(m('queryByTypeLowerSeqId', {type:'a', seqId:'3'})), alerts(m('queryBySeqId', {seqId:'2'})),"
				+ " alerts(m('queryByType', {type:'c'}))].join(' '));");
		// Worked: type a gives x,z; above sequence 1 gives z; below sequence 3 gives x; sequence 2
		// gives y; type c gives nothing, shown as "-".
		assertEquals("x,z z x y -", Pages.probe("found"));
	}

	@Test
	public void aMessageConfigIsReplacedAndListedWithItsNotifyType() throws Exception {
		StartUpActivity page = start(1);
		// The third insert replaces the second because appId and msgType match; the first stays
		// because its appId differs.
		Pages.eval(page, "m('insertMsgConfg', {appId:'main', msgType:'order', url:'/order.html', notifyType:'3'});"
				+ "m('insertMsgConfg', {appId:'crm', msgType:'order', url:'/o.html'});"
				+ "m('insertMsgConfg', {appId:'crm', msgType:'order', url:'/o2.html'});"
				+ "P.put('main', m('findAllMsgConfig', {appId:'main'})); P.put('crm', m('findAllMsgConfig', {appId:'crm'}));"
				+ "P.put('deleted', m('deleteOneMsgConfig', {appId:'crm', msgType:'order'}) + m('deleteOneMsgConfig', {appId:'crm', msgType:'order'}));");
		// another app's config of the same type stays
		assertEquals("/order.html", JSONArray.parseArray(Pages.probe("main")).getJSONObject(0).getString("url"));
		JSONArray crm = JSONArray.parseArray(Pages.probe("crm"));
		// notifyType comes back as 2 when the insert gave none, as with the second crm insert.
		assertEquals("1 /o2.html 2", crm.size() + " " + crm.getJSONObject(0).getString("url") + " " + crm.getJSONObject(0).getString("notifyType"));
		// The first delete removes the row and answers 1, and the second finds nothing and answers
		// 0.
		assertEquals("10", Pages.probe("deleted"));
	}
}
