/*
 * Runs a NativeAjax widget, created from page script, against a local HttpServer that acts as the
 * app server. It checks what reaches ajaxonSuccess and ajaxonFailure for a good reply, an error
 * status, a stopped server and a .ext action. Each test must call page first, because submit
 * relies on the P and ajax script variables it defines. stop shuts the server after each test.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAjaxTest {

	private HttpServer server;

	/**
	 * Starts the program with its app server on a local port: /emp/echo… answers "got " and the form it was
	 * sent, any other path 404 "no such page".
	 */
	private StartUpActivity page() throws Exception {
		// Port 0 takes a free port, which is then passed to the program as its app server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/emp/", ex -> {
			// The body is URL-decoded, so a form comes back readable, as in name=Li.
			String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			boolean echo = ex.getRequestURI().getPath().startsWith("/emp/echo");
			byte[] reply = (echo ? "got " + body : "no such page").getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
			ex.sendResponseHeaders(echo ? 200 : 404, reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		StartUpActivity page = Pages.start();
		Pages.useAppServer(server.getAddress().getPort());
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "var ajax = Emp.widget('NativeAjax', {modelId:'ajax'});"
				+ "empBridge.createNativeObject(JSON.stringify(ajax.toJSON()));"
				+ "Emp.on('ajaxonSuccess', function(text) { P.put('answer', 'ok: ' + text); });"
				+ "Emp.on('ajaxonFailure', function(code, text) { P.put('answer', code + ': ' + text); });");
		return page;
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String submit(StartUpActivity page, String action, String params) throws Exception {
		// answer is cleared first, so a value left by an earlier submit is not read as this reply.
		Pages.eval(page, "P.put('answer', null); ajax.fire('setAction', '" + action + "'); ajax.fire('submit', JSON.stringify(" + params + "));");
		return Pages.probe("answer");
	}

	@Test
	public void aRequestToTheAppServerAnswersThePage() throws Exception {
		StartUpActivity page = page();
		// {name:'Li'} is sent as the form field name=Li and echoed back after "got ".
		assertEquals("ok: got name=Li", submit(page, "/echo", "{name:'Li'}"));
		// each submit sends its own parameters
		assertEquals("ok: got name=Wu", submit(page, "/echo", "{name:'Wu'}"));
	}

	@Test
	public void anErrorStatusOrNoServerIsAFailure() throws Exception {
		StartUpActivity page = page();
		assertEquals("404: no such page", submit(page, "/missing", "{}"));
		server.stop(0);
		// With the server stopped, the failure handler is expected to get code 403 and a timeout
		// message.
		assertEquals("403: The request timed out", submit(page, "/echo", "{}"));
	}

	@Test
	public void anExtActionSendsThePageJsonAsTheBody() throws Exception {
		StartUpActivity page = page();
		// An action ending in .ext sends the parameters as JSON text, not as a form.
		assertEquals("ok: got {\"a\":1}", submit(page, "/echo.ext", "{a:1}"));
	}
}
