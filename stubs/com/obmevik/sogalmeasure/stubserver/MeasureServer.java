// Stand-in for the measure platform's REST server (HEMPlatform-service at PublicConfig.STR_HOST_USING), which
// cannot be had. A JDK HttpServer on 127.0.0.1 that keeps what it is sent in memory and answers the two calls of
// PicUploadActivity with {"code":"1"}: POST <root>/v1/sec/sfy/mymeasure/savemeasure (a MeasureMainInfo as JSON)
// and POST <root>/v1/sec/resources/sendtosjy (the photo as multipart form data, the part named by its thumbId).
package com.obmevik.sogalmeasure.stubserver;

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
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	private final HttpServer server;
	/** Bodies of the measures saved, as sent. */
	private final List<String> measures = Collections.synchronizedList(new ArrayList<String>());
	/** thumbIds of the photos uploaded. */
	private final List<String> photos = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on 127.0.0.1:port; 0 picks a free port. */
	public MeasureServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext(ROOT + "/v1/sec/sfy/mymeasure/savemeasure", new Handler() {
			void accept(byte[] body) {
				measures.add(new String(body, UTF8));
			}
		});
		server.createContext(ROOT + "/v1/sec/resources/sendtosjy", new Handler() {
			void accept(byte[] body) {
				Matcher m = PART_NAME.matcher(new String(body, Charset.forName("ISO-8859-1")));
				if (m.find()) {
					photos.add(m.group(1));
				}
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

		abstract void accept(byte[] body);

		@Override
		public void handle(HttpExchange ex) throws IOException {
			byte[] body = read(ex.getRequestBody());
			accept(body);
			byte[] reply = "{\"code\":\"1\"}".getBytes(UTF8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, reply.length);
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
