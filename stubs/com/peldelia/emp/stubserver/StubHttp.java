// Shared helper of the stand-in servers AppServer and DebugServer (stand-ins for the app server and the debug server
// the client talks to, which cannot be had): starts a JDK HttpServer on 127.0.0.1, reads request bodies in the ways
// the client sends them and writes replies, with HTTP Range for file downloads.
package com.peldelia.emp.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

final class StubHttp {

	static final Charset UTF8 = Charset.forName("UTF-8");

	private StubHttp() {
	}

	/** A server bound to 127.0.0.1:port (0 picks a free port) that runs its handlers on the given executor. */
	static HttpServer create(int port, ExecutorService executor) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(executor);
		return server;
	}

	/** The request body as UTF-8 text (form-encoded bodies are ASCII, raw bodies from http/HttpClient are UTF-8). */
	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), UTF8);
	}

	/**
	 * Form fields of a body. http/HttpClient sends "data=" + JSON without URL-encoding, so a body "data={..." or
	 * "data=[..." is that raw JSON whole (it may hold '&'). Otherwise the body is split into name=value pairs; a value
	 * is URL-decoded only when it carries %-escapes, so the secure channel's Base64 (which ConnHttp form-encodes, line
	 * breaks as %0A) and a raw Base64 value (whose '+' must stay) both come out right.
	 */
	static Map<String, String> form(String body) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (body.startsWith("data={") || body.startsWith("data=[")) {
			fields.put("data", body.substring(5));
			return fields;
		}
		for (String pair : body.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, "UTF-8"), decode(value));
		}
		return fields;
	}

	/** Text that is either raw JSON or URL-encoded (DebugManager.debug, LogService): decoded only in the second case. */
	static String decode(String text) throws UnsupportedEncodingException {
		String t = text.trim();
		if (t.startsWith("{") || t.startsWith("[") || t.indexOf('%') < 0) {
			return text;
		}
		return URLDecoder.decode(text, "UTF-8");
	}

	static void reply(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}

	static void replyJson(HttpExchange ex, int status, JSONObject json) throws IOException {
		reply(ex, status, "application/json; charset=UTF-8", json.toJSONString().getBytes(UTF8));
	}

	/**
	 * Sends a file, honouring "Range: bytes=a-", "bytes=a-b" and "bytes=-n" with 206 and Content-Range; a start past
	 * the end gets 416 (the afinal download treats that as already complete).
	 */
	static void sendFile(HttpExchange ex, byte[] content, String contentType) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		int length = content.length;
		if (range == null || !range.trim().startsWith("bytes=") || range.indexOf(',') >= 0) {
			reply(ex, 200, contentType, content);
			return;
		}
		String spec = range.trim().substring(6).trim();
		int dash = spec.indexOf('-');
		long start;
		long end;
		try {
			if (dash == 0) {
				start = Math.max(0, length - Long.parseLong(spec.substring(1).trim()));
				end = length - 1;
			} else {
				start = Long.parseLong(spec.substring(0, dash).trim());
				String last = spec.substring(dash + 1).trim();
				end = last.length() == 0 ? length - 1 : Math.min(Long.parseLong(last), length - 1);
			}
		} catch (RuntimeException e) {
			reply(ex, 200, contentType, content);
			return;
		}
		if (start >= length || start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			reply(ex, 416, contentType, new byte[0]);
			return;
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(content, (int) start, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		reply(ex, 206, contentType, part);
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
