// Stand-in for the measure platform's REST server (HEMPlatform-service at PublicConfig.STR_HOST_USING), which
// cannot be had. A JDK HttpServer on 127.0.0.1 that keeps what it is sent in memory and answers the two calls of
// PicUploadActivity: POST <root>/v1/sec/sfy/mymeasure/savemeasure (a MeasureMainInfo as JSON, which must carry
// mymeasureId, mymeasureName and thumbId) and POST <root>/v1/sec/resources/sendtosjy (the photo as multipart form
// data: a file part, named by its thumbId, that is not empty). What it takes is answered {"code":"1"}; anything
// else 400 {"code":"0","msg":<what is missing>}, and is not kept.
package com.obmevik.sogalmeasure.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeasureServer {

	public static final String ROOT = "/HEMPlatform-service/rest";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private final HttpServer server;
	/** Bodies of the measures saved, as sent. */
	private final List<String> measures = Collections.synchronizedList(new ArrayList<String>());
	/** thumbIds of the photos uploaded. */
	private final List<String> photos = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on 127.0.0.1:port; 0 picks a free port. */
	public MeasureServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(ROOT + "/v1/sec/sfy/mymeasure/savemeasure", new Handler() {
			String accept(HttpExchange ex, byte[] body) {
				JSONObject measure;
				try {
					measure = JSON.parseObject(new String(body, UTF8));
				} catch (RuntimeException e) {
					measure = null;
				}
				if (measure == null) {
					return "no measure";
				}
				for (String field : new String[] {"mymeasureId", "mymeasureName", "thumbId"}) {
					String value = measure.getString(field);
					if (value == null || value.trim().isEmpty()) {
						return "no " + field;
					}
				}
				measures.add(new String(body, UTF8));
				return null;
			}
		});
		server.createContext(ROOT + "/v1/sec/resources/sendtosjy", new Handler() {
			String accept(HttpExchange ex, byte[] body) {
				Matcher boundary = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
				if (!boundary.find()) {
					return "not multipart";
				}
				// each part: its headers, an empty line, its content, then CRLF before the next boundary
				for (String part : new String(body, LATIN1).split("--" + Pattern.quote(boundary.group(1)))) {
					int start = part.indexOf("\r\n\r\n");
					String head = start < 0 ? "" : part.substring(0, start);
					Matcher name = PART_NAME.matcher(head);
					if (name.find() && head.contains("filename=") && part.length() - (start + 4) - 2 > 0) {
						photos.add(name.group(1));
						return null;
					}
				}
				return "no photo";
			}
		});
		server.start();
	}

	/** The address to set as PublicConfig.STR_HOST_USING. */
	public String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
	}

	public List<String> measures() {
		return measures;
	}

	public List<String> photos() {
		return photos;
	}

	public void stop() {
		server.stop(0);
	}

	private abstract class Handler implements HttpHandler {

		/** Keeps what the call sent and answers null, or answers what it lacks. */
		abstract String accept(HttpExchange ex, byte[] body);

		@Override
		public void handle(HttpExchange ex) throws IOException {
			String missing = accept(ex, read(ex.getRequestBody()));
			JSONObject answer = new JSONObject();
			answer.put("code", missing == null ? "1" : "0");
			if (missing != null) {
				answer.put("msg", missing);
			}
			byte[] reply = answer.toJSONString().getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(missing == null ? 200 : 400, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
