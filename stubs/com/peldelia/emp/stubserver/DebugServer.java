// Stand-in for the developer debug server the client reaches at http://<debugServerUrl>/ (clientConfig.xml
// debugServerUrl 127.0.0.1:18081): /log (debug/LogService, StartUpActivity.isServerEnable), /hotdeployment
// (debug/DeployInfo, debug/Downloader), /jsError (the error overlay's action, JavascriptEngine.writeLog) and
// /jsdebug.debug (uitl/debug/DebugManager). The real server cannot be had; this one keeps what it is sent and what a
// test puts into it, in memory.
package com.peldelia.emp.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugServer {

	private int port;
	private HttpServer server;
	private ExecutorService executor;

	private final List<String> logs = new ArrayList<String>();
	private final List<JSONObject> jsErrors = new ArrayList<JSONObject>();

	// /jsdebug.debug
	private final List<JSONObject> debugPosts = new ArrayList<JSONObject>();
	private final Map<String, Set<Integer>> breakpoints = new LinkedHashMap<String, Set<Integer>>();
	private final LinkedList<String> commands = new LinkedList<String>();

	// /hotdeployment: appId -> path -> file, and the files put since the client last fetched them (appId, path)
	private final Map<String, Map<String, DeployFile>> deployFiles = new LinkedHashMap<String, Map<String, DeployFile>>();
	private final LinkedList<String[]> modified = new LinkedList<String[]>();
	private long lastTime = 0;
	private long modifyWaitMillis = 20000;

	private static class DeployFile {
		byte[] content;
		long time;
	}

	public DebugServer(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		executor = Executors.newCachedThreadPool();
		server = StubHttp.create(port, executor);
		port = server.getAddress().getPort();
		server.createContext("/log", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// GET is StartUpActivity's reachability check; POST is one URL-encoded log JSON
				if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
					String line = StubHttp.decode(StubHttp.body(ex));
					synchronized (DebugServer.this) {
						logs.add(line);
					}
				}
				StubHttp.replyJson(ex, 200, status("success"));
			}
		});
		server.createContext("/hotdeployment", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hotDeployment(ex);
			}
		});
		server.createContext("/jsError", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String body = StubHttp.body(ex);
				JSONObject error = new JSONObject(true);
				String query = ex.getRequestURI().getRawQuery();
				if (query != null) {
					putFields(error, query);
				}
				if (body.trim().startsWith("{")) {
					error.putAll(JSON.parseObject(body));
				} else {
					putFields(error, body);
				}
				synchronized (DebugServer.this) {
					jsErrors.add(error);
				}
				StubHttp.replyJson(ex, 200, status("success"));
			}
		});
		server.createContext("/jsdebug.debug", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				jsDebug(ex);
			}
		});
		server.start();
	}

	public void stop() {
		synchronized (this) {
			if (server == null) {
				return;
			}
			server.stop(0);
			server = null;
		}
		// ends handlers still waiting in getModifyFileList
		executor.shutdownNow();
	}

	/** host:port as clientConfig.xml debugServerUrl gives it. */
	public synchronized String getDebugServerUrl() {
		return "127.0.0.1:" + port;
	}

	// ------------------------------------------------------------------ state a test gives or reads

	/** The log JSON texts posted to /log ({level, categroy, time, info}). */
	public synchronized List<String> getLogs() {
		return new ArrayList<String>(logs);
	}

	/** The fields sent to /jsError, one object per request. */
	public synchronized List<JSONObject> getJsErrors() {
		return new ArrayList<JSONObject>(jsErrors);
	}

	/** The JSON packages posted to /jsdebug.debug. */
	public synchronized List<JSONObject> getDebugPosts() {
		return new ArrayList<JSONObject>(debugPosts);
	}

	public synchronized void addBreakpoint(String file, int line) {
		Set<Integer> lines = breakpoints.get(file);
		if (lines == null) {
			lines = new TreeSet<Integer>();
			breakpoints.put(file, lines);
		}
		lines.add(line);
	}

	/** The COMMAND of the next /jsdebug.debug reply (as a debugger user would give it); RESUME when none is queued. */
	public synchronized void queueCommand(String command) {
		commands.add(command);
	}

	/**
	 * Puts a file of an app for hot deployment; path is inside the app folder, e.g. "/src/index.js". The next
	 * getUpdateFileList or getModifyFileList reports it.
	 */
	public synchronized void putDeployFile(String appId, String path, byte[] content) {
		String p = path.replace('\\', '/');
		if (!p.startsWith("/")) {
			p = "/" + p;
		}
		Map<String, DeployFile> app = deployFiles.get(appId);
		if (app == null) {
			app = new LinkedHashMap<String, DeployFile>();
			deployFiles.put(appId, app);
		}
		DeployFile file = new DeployFile();
		file.content = content;
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		file.time = lastTime;
		app.put(p, file);
		modified.add(new String[] { appId, p });
		notifyAll();
	}

	/** How long getModifyFileList waits for a change before it answers with none (the client waits 60 s). */
	public synchronized void setModifyWaitMillis(long millis) {
		modifyWaitMillis = millis;
	}

	// ------------------------------------------------------------------ paths

	private static JSONObject status(String status) {
		JSONObject json = new JSONObject();
		json.put("status", status);
		return json;
	}

	private static void putFields(JSONObject json, String form) throws IOException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0) {
				json.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/**
	 * "data=" + {"funcId":...}:
	 * getUpdateFileList {postData:[{appId, lastUpdateTime}]} -> {status, updateFiles:[{appId, updateFilesPath[], lastUpdateTime}]};
	 * getModifyFileList -> {status, appId, modifyFilesPath[], lastUpdateTime} once a file changes (or none after a wait);
	 * downloadFile {appId, filePath} -> the file's bytes.
	 */
	private void hotDeployment(HttpExchange ex) throws IOException {
		JSONObject request;
		try {
			request = JSON.parseObject(StubHttp.form(StubHttp.body(ex)).get("data"));
		} catch (RuntimeException e) {
			request = null;
		}
		String funcId = request == null ? null : request.getString("funcId");
		if ("getUpdateFileList".equals(funcId)) {
			StubHttp.replyJson(ex, 200, updateFileList(request.getJSONArray("postData")));
		} else if ("getModifyFileList".equals(funcId)) {
			JSONObject reply;
			try {
				reply = modifyFileList();
			} catch (InterruptedException e) {
				ex.close();
				return;
			}
			StubHttp.replyJson(ex, 200, reply);
		} else if ("downloadFile".equals(funcId)) {
			DeployFile file = null;
			synchronized (this) {
				Map<String, DeployFile> app = deployFiles.get(request.getString("appId"));
				String path = request.getString("filePath");
				if (app != null && path != null) {
					file = app.get(path.replace('\\', '/'));
				}
			}
			if (file == null) {
				JSONObject reply = status("error");
				reply.put("errMsg", "文件不存在");
				StubHttp.replyJson(ex, 404, reply);
			} else {
				StubHttp.reply(ex, 200, "application/octet-stream", file.content);
			}
		} else {
			JSONObject reply = status("error");
			reply.put("errMsg", "不支持的funcId:" + funcId);
			StubHttp.replyJson(ex, 400, reply);
		}
	}

	private synchronized JSONObject updateFileList(JSONArray postData) {
		JSONArray updateFiles = new JSONArray();
		for (int i = 0; postData != null && i < postData.size(); i++) {
			JSONObject app = postData.getJSONObject(i);
			String appId = app.getString("appId");
			long since = 0;
			try {
				String t = app.getString("lastUpdateTime");
				since = StubHttp.isEmpty(t) ? 0 : Long.parseLong(t.trim());
			} catch (NumberFormatException e) {
				since = 0;
			}
			Map<String, DeployFile> files = deployFiles.get(appId);
			if (files == null) {
				continue;
			}
			JSONArray paths = new JSONArray();
			long last = since;
			for (Map.Entry<String, DeployFile> f : files.entrySet()) {
				if (f.getValue().time > since) {
					paths.add(f.getKey());
					last = Math.max(last, f.getValue().time);
				}
			}
			if (paths.isEmpty()) {
				continue;
			}
			for (Iterator<String[]> it = modified.iterator(); it.hasNext();) {
				if (it.next()[0].equals(appId)) {
					it.remove();
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("appId", appId);
			item.put("updateFilesPath", paths);
			item.put("lastUpdateTime", String.valueOf(last));
			updateFiles.add(item);
		}
		JSONObject reply = status("success");
		reply.put("updateFiles", updateFiles);
		return reply;
	}

	/** Waits for a changed file, then reports the changed files of the first changed app. */
	private synchronized JSONObject modifyFileList() throws InterruptedException {
		long end = System.currentTimeMillis() + modifyWaitMillis;
		long left;
		while (modified.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
			wait(left);
		}
		JSONObject reply = status("success");
		if (modified.isEmpty()) {
			reply.put("appId", "");
			reply.put("modifyFilesPath", new JSONArray());
			return reply;
		}
		String appId = modified.getFirst()[0];
		Set<String> paths = new LinkedHashSet<String>();
		long last = 0;
		for (Iterator<String[]> it = modified.iterator(); it.hasNext();) {
			String[] m = it.next();
			if (m[0].equals(appId)) {
				paths.add(m[1]);
				last = Math.max(last, deployFiles.get(appId).get(m[1]).time);
				it.remove();
			}
		}
		reply.put("appId", appId);
		reply.put("modifyFilesPath", new JSONArray(new ArrayList<Object>(paths)));
		reply.put("lastUpdateTime", String.valueOf(last));
		return reply;
	}

	/**
	 * getBreakPoint posts {"COMMAND":"RESUME"} raw; debug(postData) posts URL-encoded JSON. Both are kept; the reply
	 * carries the next queued COMMAND (RESUME when none) and BREAKPOINTS {file:[lines]}.
	 */
	private void jsDebug(HttpExchange ex) throws IOException {
		String body = StubHttp.body(ex);
		JSONObject post;
		try {
			if (body.startsWith("data=")) {
				post = JSON.parseObject(StubHttp.form(body).get("data"));
			} else {
				post = JSON.parseObject(StubHttp.decode(body));
			}
		} catch (RuntimeException e) {
			JSONObject reply = status("error");
			reply.put("errMsg", "报文格式错误");
			StubHttp.replyJson(ex, 400, reply);
			return;
		}
		JSONObject reply = new JSONObject(true);
		synchronized (this) {
			debugPosts.add(post == null ? new JSONObject() : post);
			String command = commands.poll();
			reply.put("COMMAND", command == null ? "RESUME" : command);
			JSONObject points = new JSONObject(true);
			for (Map.Entry<String, Set<Integer>> e : breakpoints.entrySet()) {
				points.put(e.getKey(), new JSONArray(new ArrayList<Object>(e.getValue())));
			}
			reply.put("BREAKPOINTS", points);
		}
		StubHttp.replyJson(ex, 200, reply);
	}
}
