/*
 * Starts a loopback HTTP server whose handler echoes the request method, the query string and the
 * X-Token header back as the body. It then points HttpClient at that server and compares the echo,
 * so one assertion covers the method, where the query goes and the header.
 */
package com.peldelia.emp.client.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpClient, the client of the debug and document services: a GET carries its query and the headers added to it. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	@Test
	public void aGetCarriesTheAddedHeaders() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the request URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = (ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " "
					+ ex.getRequestHeaders().getFirst("X-Token")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			HttpClient client = new HttpClient();
			client.setRequestURL("http://127.0.0.1:" + server.getAddress().getPort() + "/q");
			client.setMethod("get");
			client.addHead("X-Token", "t1");
			// The assertion expects the lower-case "get" to go out as GET, with a=1 sent as the
			// URL query.
			client.send("a=1", "UTF8");
			assertEquals("GET a=1 t1", client.getOutputStream().toString("UTF8"));
		} finally {
			// stop(0) shuts the server down without delay, even when the assertion fails.
			server.stop(0);
		}
	}
}
