// Stand-in for the app server (the EMP mobile server) that the client posts to at its app URL
// (clientConfig.xml appServerAddress 127.0.0.1, appServerPort 18080, appServerName emp -> http://127.0.0.1:18080/emp).
// The real server cannot be had. This one keeps its state in memory and answers each path in the format the client
// code reads: /mobile/device, /mobile/pushRegister (publishing pushes to an MQTT broker through Paho),
// /mobile/shake and the secure channel of core/security/SecurityMananger, /mobile/clientUpdate, /mobile/appList,
// /docHtml, and /files/<name> for downloads (GET with HTTP Range).
package com.peldelia.emp.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.VersionStringComparator;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.RSA;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class AppServer {

	public static final String NAME = "emp";

	private int port;
	private HttpServer server;
	private ExecutorService executor;

	// /mobile/device
	private final Set<String> blacklist = new HashSet<String>();
	private final Map<String, String> bindings = new HashMap<String, String>();
	private final Map<String, JSONObject> deviceInfos = new HashMap<String, JSONObject>();

	// /mobile/pushRegister: registered tokens with their topics, and the messages sent to each token
	private final Map<String, Set<String>> tokens = new LinkedHashMap<String, Set<String>>();
	private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();
	private long lastSeqId = 0;
	private String brokerUri = "tcp://127.0.0.1:1883";
	private MqttClient mqtt;

	// /mobile/shake: what the handshake offers, and the key of the last handshake
	private boolean useChannel = true;
	private boolean crypto = true;
	private boolean zip = true;
	private String algorithm = "AES";
	private String cryptoKey;

	// /mobile/clientUpdate and /mobile/appList
	private final Map<String, String> clientVersions = new HashMap<String, String>();
	private final Map<String, AppEntry> apps = new LinkedHashMap<String, AppEntry>();

	// files served under /files/, and /docHtml documents (fileId -> file name)
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> docs = new HashMap<String, String>();

	private static class AppEntry {
		String version;
		String clientLowestVersion;
		String versionFile;
		String patch;
		String patchFile;
	}

	/** Answer to one posted JSON package (the form field "data"). */
	private interface Answer {
		JSONObject answer(JSONObject request) throws Exception;
	}

	public AppServer(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		executor = Executors.newCachedThreadPool();
		server = StubHttp.create(port, executor);
		port = server.getAddress().getPort();
		server.createContext("/" + NAME + "/mobile/device", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return device(request);
			}
		}));
		server.createContext("/" + NAME + "/mobile/pushRegister", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return pushRegister(request);
			}
		}));
		server.createContext("/" + NAME + "/mobile/shake", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return shake(request);
			}
		}));
		server.createContext("/" + NAME + "/mobile/clientUpdate", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return clientUpdate(request);
			}
		}));
		server.createContext("/" + NAME + "/mobile/appList", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return appList(request);
			}
		}));
		server.createContext("/" + NAME + "/docHtml", post(new Answer() {
			public JSONObject answer(JSONObject request) {
				return docHtml(request);
			}
		}));
		server.createContext("/" + NAME + "/files/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring(("/" + NAME + "/files/").length());
				byte[] content;
				synchronized (AppServer.this) {
					content = files.get(name);
				}
				if (content == null) {
					StubHttp.reply(ex, 404, "text/plain; charset=UTF-8", ("no file " + name).getBytes(StubHttp.UTF8));
				} else {
					StubHttp.sendFile(ex, content, name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream");
				}
			}
		});
		server.start();
	}

	public void stop() {
		MqttClient client;
		synchronized (this) {
			if (server != null) {
				server.stop(0);
				executor.shutdownNow();
				server = null;
			}
			client = mqtt;
			mqtt = null;
		}
		if (client != null) {
			try {
				client.disconnect();
				client.close();
			} catch (MqttException e) {
				System.err.println("AppServer: MQTT disconnect: " + e);
			}
		}
	}

	/** http://127.0.0.1:<port>/emp, the client's ClientConfig.getAppUrl() for this server. */
	public synchronized String getAppUrl() {
		return "http://127.0.0.1:" + port + "/" + NAME;
	}

	// ------------------------------------------------------------------ state a test gives or reads

	public synchronized void addToBlacklist(String imei) {
		blacklist.add(imei);
	}

	/** The user a device is bound to, or null. */
	public synchronized String getBoundUser(String imei) {
		return bindings.get(imei);
	}

	/** The last "param" of uploadDeviceInfo for a device, or null. */
	public synchronized JSONObject getDeviceInfo(String imei) {
		return deviceInfos.get(imei);
	}

	public synchronized boolean isRegistered(String tokenId) {
		return tokens.containsKey(tokenId);
	}

	public synchronized Set<String> getTopics(String tokenId) {
		Set<String> topics = tokens.get(tokenId);
		return topics == null ? new HashSet<String>() : new HashSet<String>(topics);
	}

	/** MQTT broker for pushes, by default tcp://127.0.0.1:1883 (clientConfig.xml messageServerAddress/Port). */
	public synchronized void setBrokerUri(String brokerUri) {
		this.brokerUri = brokerUri;
	}

	/** Sends a push to one registered token; returns the number of tokens reached (0 or 1). */
	public int pushToToken(String tokenId, String type, String alert, String args) throws MqttException {
		List<String> to = new ArrayList<String>();
		synchronized (this) {
			if (tokens.containsKey(tokenId)) {
				to.add(tokenId);
			}
		}
		return push(to, type, alert, args);
	}

	/** Sends a push to every registered token subscribed to the topic; returns the number of tokens reached. */
	public int pushToTopic(String topic, String type, String alert, String args) throws MqttException {
		List<String> to = new ArrayList<String>();
		synchronized (this) {
			for (Map.Entry<String, Set<String>> e : tokens.entrySet()) {
				if (e.getValue().contains(topic)) {
					to.add(e.getKey());
				}
			}
		}
		return push(to, type, alert, args);
	}

	/**
	 * What the next handshakes offer (default: channel on, AES, encrypted and zipped). algorithm is "AES" or "DES".
	 */
	public synchronized void setChannel(boolean useChannel, boolean crypto, boolean zip, String algorithm) {
		this.useChannel = useChannel;
		this.crypto = crypto;
		this.zip = zip;
		this.algorithm = algorithm;
	}

	/** The symmetric key of the last handshake, or null. */
	public synchronized String getCryptoKey() {
		return cryptoKey;
	}

	/** Latest client version for a type ("android"), read by /mobile/clientUpdate. */
	public synchronized void setClientVersion(String type, String version) {
		clientVersions.put(type, version);
	}

	/**
	 * Holds an app version: the contents of appDir (config/appConfig.xml, src/...) zipped at their root.
	 * Returns its download URL. clientLowestVersion may be null.
	 */
	public String putApp(String appId, String version, String clientLowestVersion, File appDir) throws IOException {
		byte[] zipped = zipDir(appDir);
		synchronized (this) {
			AppEntry app = new AppEntry();
			app.version = version;
			app.clientLowestVersion = clientLowestVersion;
			app.versionFile = "apps/" + appId + "_" + version + ".zip";
			files.put(app.versionFile, zipped);
			apps.put(appId, app);
			return fileUrl(app.versionFile);
		}
	}

	/** Holds a patch (the changed files of patchDir, zipped at their root) for the app's current version. */
	public String putPatch(String appId, String patch, File patchDir) throws IOException {
		byte[] zipped = zipDir(patchDir);
		synchronized (this) {
			AppEntry app = apps.get(appId);
			if (app == null) {
				throw new IllegalStateException("no app " + appId);
			}
			app.patch = patch;
			app.patchFile = "apps/" + appId + "_" + app.version + "_patch_" + patch + ".zip";
			files.put(app.patchFile, zipped);
			return fileUrl(app.patchFile);
		}
	}

	/** Serves content at /emp/files/<name> and returns that URL. */
	public synchronized String putFile(String name, byte[] content) {
		files.put(name, content);
		return fileUrl(name);
	}

	/** An office document for /docHtml; returns the URL the reply will carry. */
	public synchronized String putDocument(String fileId, String html) {
		String name = "doc/" + (docs.size() + 1) + ".html";
		files.put(name, html.getBytes(StubHttp.UTF8));
		docs.put(fileId, name);
		return fileUrl(name);
	}

	// ------------------------------------------------------------------ transport

	/**
	 * Reads the form field "data" of a POST: plain JSON, or the secure channel's package (Base64 of the
	 * zipped and/or encrypted JSON, SecurityMananger.encode). A channel request gets its reply the way
	 * SecurityMananger.decode reads it: zipped, then encrypted, sent as raw bytes.
	 */
	private HttpHandler post(final Answer answer) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					String data = StubHttp.form(StubHttp.body(ex)).get("data");
					boolean sealed;
					String key;
					boolean zipped;
					boolean encrypted;
					String alg;
					synchronized (AppServer.this) {
						sealed = data != null && !data.trim().startsWith("{") && cryptoKey != null && useChannel
								&& (crypto || zip);
						key = cryptoKey;
						zipped = zip;
						encrypted = crypto;
						alg = algorithm;
					}
					JSONObject request;
					if (data == null) {
						request = new JSONObject();
					} else if (sealed) {
						byte[] b = Base64.getMimeDecoder().decode(data);
						if (encrypted) {
							b = symmetric(false, alg, key, b);
						}
						if (zipped) {
							b = Compress.unzipByteToByte(b);
						}
						request = JSON.parseObject(new String(b, StubHttp.UTF8));
					} else {
						request = JSON.parseObject(data);
					}
					JSONObject reply = answer.answer(request);
					if (sealed) {
						byte[] b = reply.toJSONString().getBytes(StubHttp.UTF8);
						if (zipped) {
							b = Compress.zipBytesToBytes(b);
						}
						if (encrypted) {
							b = symmetric(true, alg, key, b);
						}
						StubHttp.reply(ex, 200, "application/octet-stream", b);
					} else {
						StubHttp.replyJson(ex, 200, reply);
					}
				} catch (Throwable e) {
					JSONObject reply = fail("500", "服务端处理错误:" + e);
					StubHttp.replyJson(ex, 500, reply);
				}
			}
		};
	}

	/**
	 * DES through the project's DES class (DES/ECB/PKCS5Padding on the JDK). AES256 asks for AES/ECB/PKCS7Padding,
	 * which a plain JDK lacks; for AES blocks PKCS5Padding pads the same way, so the JDK does AES here.
	 */
	private static byte[] symmetric(boolean encrypt, String alg, String key, byte[] data) throws Exception {
		if ("DES".equalsIgnoreCase(alg)) {
			DES des = new DES();
			return encrypt ? des.encryptByteToByte(data, key) : des.decryptByteToByte(data, key);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
		return cipher.doFinal(data);
	}

	private static JSONObject ok() {
		JSONObject json = new JSONObject();
		json.put("success", true);
		return json;
	}

	private static JSONObject fail(String errCode, String errMsg) {
		JSONObject json = new JSONObject();
		json.put("success", false);
		json.put("errCode", errCode);
		json.put("errMsg", errMsg);
		return json;
	}

	private String fileUrl(String name) {
		return getAppUrl() + "/files/" + name;
	}

	// ------------------------------------------------------------------ paths

	/** {"operation":..., "param":{"imei", "userid", ...}} -> {"success":true, "data":"1"|"0"} */
	private synchronized JSONObject device(JSONObject request) {
		String operation = request.getString("operation");
		JSONObject param = request.getJSONObject("param");
		String imei = param == null ? null : param.getString("imei");
		if (StubHttp.isEmpty(imei)) {
			return fail("E201", "缺少设备标识imei");
		}
		String user = param.getString("userid");
		boolean yes;
		if ("isInBlacklist".equals(operation)) {
			yes = blacklist.contains(imei);
		} else if ("bindDevice".equals(operation)) {
			String bound = bindings.get(imei);
			yes = !blacklist.contains(imei) && !StubHttp.isEmpty(user) && (bound == null || bound.equals(user));
			if (yes) {
				bindings.put(imei, user);
			}
		} else if ("unbindDevice".equals(operation)) {
			yes = user != null && user.equals(bindings.get(imei));
			if (yes) {
				bindings.remove(imei);
			}
		} else if ("uploadDeviceInfo".equals(operation)) {
			deviceInfos.put(imei, param);
			yes = true;
		} else {
			return fail("E200", "不支持的操作:" + operation);
		}
		JSONObject reply = ok();
		reply.put("data", yes ? "1" : "0");
		return reply;
	}

	/** {"funcId", "platform", "tokenId", "topic", "seqId"} -> {"success", "errCode", "errMsg"}, plus the list. */
	private synchronized JSONObject pushRegister(JSONObject request) {
		String funcId = request.getString("funcId");
		String tokenId = request.getString("tokenId");
		String topic = request.getString("topic");
		if (StubHttp.isEmpty(tokenId)) {
			return fail("E301", "缺少tokenId");
		}
		if ("register".equals(funcId)) {
			if (!tokens.containsKey(tokenId)) {
				tokens.put(tokenId, new LinkedHashSet<String>());
			}
			return ok();
		}
		Set<String> topics = tokens.get(tokenId);
		if (topics == null) {
			return fail("E302", "tokenId未注册:" + tokenId);
		}
		if ("subscribe".equals(funcId) || "unSubscribe".equals(funcId)) {
			if (StubHttp.isEmpty(topic)) {
				return fail("E303", "缺少topic");
			}
			if ("subscribe".equals(funcId)) {
				topics.add(topic);
			} else {
				topics.remove(topic);
			}
			return ok();
		}
		if ("unSubscribeAll".equals(funcId)) {
			topics.clear();
			return ok();
		}
		if ("getNewMessageList".equals(funcId)) {
			String seqId = request.getString("seqId");
			long after = 0;
			try {
				after = StubHttp.isEmpty(seqId) ? 0 : Long.parseLong(seqId.trim());
			} catch (NumberFormatException e) {
				after = 0;
			}
			JSONArray record = new JSONArray();
			long max = after;
			List<JSONObject> list = messages.get(tokenId);
			if (list != null) {
				for (JSONObject m : list) {
					long id = m.getLongValue("seqId");
					if (id > after) {
						record.add(m);
						max = Math.max(max, id);
					}
				}
			}
			JSONObject reply = ok();
			reply.put("total", record.size());
			reply.put("maxSeqId", record.isEmpty() ? (seqId == null ? "" : seqId) : String.valueOf(max));
			reply.put("record", record);
			return reply;
		}
		return fail("E300", "不支持的funcId:" + funcId);
	}

	/**
	 * Keeps a message for each token (read by getNewMessageList) and publishes it on the topic tokenId in the payload
	 * PushService reads: {"emp-type":type, "emp":args, "aps":{"alert":{"body":alert}}}.
	 */
	private int push(List<String> to, String type, String alert, String args) throws MqttException {
		Object emp = args;
		if (args != null && (args.trim().startsWith("{") || args.trim().startsWith("["))) {
			emp = JSON.parse(args);
		}
		JSONObject alertJson = new JSONObject();
		alertJson.put("body", alert);
		JSONObject aps = new JSONObject();
		aps.put("alert", alertJson);
		JSONObject payload = new JSONObject(true);
		payload.put("emp-type", type);
		payload.put("emp", emp);
		payload.put("aps", aps);
		byte[] bytes = payload.toJSONString().getBytes(StubHttp.UTF8);
		MqttClient client = null;
		synchronized (this) {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			for (String tokenId : to) {
				JSONObject m = new JSONObject(true);
				m.put("seqId", String.valueOf(++lastSeqId));
				m.put("type", type);
				m.put("alert", alert);
				m.put("body", args);
				m.put("msgTime", now);
				List<JSONObject> list = messages.get(tokenId);
				if (list == null) {
					list = new ArrayList<JSONObject>();
					messages.put(tokenId, list);
				}
				list.add(m);
			}
			if (!to.isEmpty()) {
				if (mqtt == null || !mqtt.isConnected()) {
					mqtt = new MqttClient(brokerUri, "emp-stubserver-" + port, new MemoryPersistence());
					MqttConnectOptions options = new MqttConnectOptions();
					options.setCleanSession(true);
					options.setConnectionTimeout(10);
					mqtt.connect(options);
				}
				client = mqtt;
			}
		}
		for (String tokenId : to) {
			client.publish(tokenId, bytes, 2, false);
		}
		return to.size();
	}

	/**
	 * {"funcId":"InitHttpCrypto","data":{"publicKeyMod":HEX,"publicKeyExp":HEX}} -> a fresh AES (32 chars) or DES
	 * (8 chars) key, RSA-encrypted with that public key as HEX (RSA.encryptByPublicKey), with the channel settings
	 * that SecurityMananger.agreeKey reads.
	 */
	private synchronized JSONObject shake(JSONObject request) {
		JSONObject data = request.getJSONObject("data");
		String mod = data == null ? null : data.getString("publicKeyMod");
		String exp = data == null ? null : data.getString("publicKeyExp");
		if (!"InitHttpCrypto".equals(request.getString("funcId"))) {
			return fail("E101", "不支持的funcId:" + request.getString("funcId"));
		}
		if (StubHttp.isEmpty(mod) || StubHttp.isEmpty(exp)) {
			return fail("E102", "缺少RSA公钥");
		}
		String key = randomKey("DES".equalsIgnoreCase(algorithm) ? 8 : 32);
		String sealedKey = RSA.encryptByPublicKey(key, mod, exp, "utf8");
		if (sealedKey == null) {
			return fail("E103", "RSA公钥无效");
		}
		cryptoKey = key;
		JSONObject reply = ok();
		reply.put("algorithm", algorithm);
		reply.put("isCrypto", crypto);
		reply.put("cryptoKey", crypto ? sealedKey : "");
		reply.put("isZip", zip);
		reply.put("isUseChannel", useChannel);
		return reply;
	}

	private static String randomKey(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < length; i++) {
			key.append(chars.charAt(random.nextInt(chars.length())));
		}
		return key.toString();
	}

	/** {"type":"android"} -> {"success":true, "clientApps":[{"type", "version"}]} (empty when none is held). */
	private synchronized JSONObject clientUpdate(JSONObject request) {
		String type = request.getString("type");
		JSONArray list = new JSONArray();
		String version = clientVersions.get(type);
		if (version != null) {
			JSONObject app = new JSONObject();
			app.put("type", type);
			app.put("version", version);
			list.add(app);
		}
		JSONObject reply = ok();
		reply.put("clientApps", list);
		return reply;
	}

	/**
	 * {"funcId":"getUpdateAppList","clientApps":[{appId, version, patch, ...}]} -> the held apps newer than the
	 * client's: {appId, version, versionUrl, patch, patchUrl, clientLowestVersion}, every key present ("" when none),
	 * since AppUpdateManager reads them with org.json getString.
	 */
	private synchronized JSONObject appList(JSONObject request) {
		if (!"getUpdateAppList".equals(request.getString("funcId"))) {
			return fail("E400", "不支持的funcId:" + request.getString("funcId"));
		}
		Map<String, JSONObject> have = new HashMap<String, JSONObject>();
		JSONArray clientApps = request.getJSONArray("clientApps");
		if (clientApps != null) {
			for (int i = 0; i < clientApps.size(); i++) {
				JSONObject app = clientApps.getJSONObject(i);
				have.put(app.getString("appId"), app);
			}
		}
		VersionStringComparator comparator = new VersionStringComparator();
		JSONArray list = new JSONArray();
		for (Map.Entry<String, AppEntry> e : apps.entrySet()) {
			AppEntry app = e.getValue();
			JSONObject client = have.get(e.getKey());
			boolean newVersion = client == null || comparator.compare(app.version, client.getString("version")) > 0;
			boolean newPatch = app.patch != null
					&& (newVersion || comparator.compare(app.patch, client.getString("patch")) > 0);
			if (!newVersion && !newPatch) {
				continue;
			}
			JSONObject item = new JSONObject(true);
			item.put("appId", e.getKey());
			item.put("version", app.version);
			item.put("versionUrl", newVersion ? fileUrl(app.versionFile) : "");
			item.put("patch", app.patch == null ? "" : app.patch);
			item.put("patchUrl", newPatch ? fileUrl(app.patchFile) : "");
			item.put("clientLowestVersion", app.clientLowestVersion == null ? "" : app.clientLowestVersion);
			list.add(item);
		}
		JSONObject reply = ok();
		reply.put("clientApps", list);
		return reply;
	}

	/** {"funcId":"getDocUrl","fileId"} -> {"success":true, "url"} for a document a test put. */
	private synchronized JSONObject docHtml(JSONObject request) {
		if (!"getDocUrl".equals(request.getString("funcId"))) {
			return fail("E500", "不支持的funcId:" + request.getString("funcId"));
		}
		String name = docs.get(request.getString("fileId"));
		if (name == null) {
			return fail("E501", "文档不存在:" + request.getString("fileId"));
		}
		JSONObject reply = ok();
		reply.put("url", fileUrl(name));
		return reply;
	}

	private static byte[] zipDir(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, dir, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException("not a directory: " + dir);
		}
		for (File f : children) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				zip.closeEntry();
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}
}
