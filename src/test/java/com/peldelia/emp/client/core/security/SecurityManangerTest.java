/*
 * Checks SecurityMananger and ChannelConfig in two ways. In the first, a page agrees a secure
 * channel with a local AppServer and sends a secured ajax request. In the second, encode and
 * decode make round trips against the JDK's Cipher and GZIP streams. The end-to-end test chains
 * script events: initonSuccess after createSecurityChannel triggers the ajax submit, and every
 * outcome ends in the 'reply' probe. tearDown resets the static channel state, the client config
 * and the app URL, because these are process-wide and would otherwise carry into the next test.
 */
package com.peldelia.emp.client.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.stubserver.AppServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityManangerTest {

	/**
	 * The script path to Probe.put, spliced into each handler.
	 */
	private static final String PROBE = "Packages.com.peldelia.emp.client.core.Probe.put";

	@After
	public void tearDown() {
		// The channel state is cleared first; the config template is then copied back and
		// reloaded, and the URL is cleared last.
		SecurityMananger.reset();
		ChannelConfig.setUseChannel(false);
		// the install root, and with it the client config, outlives a test in this JVM
		ClientInitManager.copyAppeTemplate(RuntimeEnvironment.getApplication());
		ConfigManager.init();
		GlobalManager.app_Url = null;
	}

	@Test
	public void securedAjaxFromAPageTravelsThroughTheAgreedChannel() throws Exception {
		// Port 0 lets the server choose a free port, which is read back from getAppUrl.
		AppServer server = new AppServer(0);
		server.start();
		try {
			StartUpActivity page = Pages.start();
			Pages.eval(page, "empBridge.saveClientConfig(JSON.stringify({appServerPort: '"
					+ new URL(server.getAppUrl()).getPort() + "'}));");
			// app_Url is cleared after the port is saved, so no earlier URL is set when the
			// channel is created.
			GlobalManager.app_Url = null;
			Pages.eval(page, "var init = Emp.widget('NativeInit', {modelId: 'init'});"
					+ "var ajax = Emp.widget('NativeAjax', {modelId: 'ajax'});"
					+ "empBridge.createNativeObject(JSON.stringify(init.toJSON()));"
					+ "empBridge.createNativeObject(JSON.stringify(ajax.toJSON()));"
					+ "Emp.on('initonFailure', function() { " + PROBE + "('reply', 'no channel'); });"
					+ "Emp.on('ajaxonSuccess', function(r) { " + PROBE + "('reply', r); });"
					+ "Emp.on('ajaxonFailure', function(code, r) { " + PROBE + "('reply', code + ' ' + r); });"
					+ "Emp.on('initonSuccess', function() {"
					+ "  ajax.fire('setSecured', 'true');"
					+ "  ajax.fire('setAction', '/mobile/device.biz.mobile');"
					+ "  ajax.fire('submit', JSON.stringify({operation: 'uploadDeviceInfo', param: {imei: 'pad-7', model: '平板'}}));"
					+ "});"
					+ "init.fire('createSecurityChannel');");

			// the reply was sealed with the key agreed over RSA and opened by the client
			JSONObject reply = JSONObject.parseObject(Pages.probe("reply"));
			// data "1" is the server's answer to uploadDeviceInfo, which the client received and
			// opened.
			assertEquals("1", reply.getString("data"));
			// Both sides hold the same agreed key, and the channel ends with encryption and gzip
			// both switched on.
			assertEquals(server.getCryptoKey(), ChannelConfig.getCryptoKey());
			assertTrue(ChannelConfig.isUseChannel() && ChannelConfig.isCrypto() && ChannelConfig.isZip());
			// the request reached the server sealed, and opened there
			assertEquals("平板", server.getDeviceInfo("pad-7").getString("model"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void channelPackagesMatchWhatTheServerSealsAndOpens() throws Exception {
		String text = "{\"operation\":\"查询\",\"amount\":\"12.50\"}";
		// Each case is an algorithm, key text and JDK transformation. The 32-byte key gives
		// AES-256 and the 8-byte key gives DES, both in ECB mode with PKCS5 padding.
		String[][] cases = { { "AES", "0123456789abcdef0123456789abcdef", "AES/ECB/PKCS5Padding" },
				{ "DES", "k8Zq2mWx", "DES/ECB/PKCS5Padding" } };
		for (String[] c : cases) {
			SecretKeySpec key = new SecretKeySpec(c[1].getBytes(), c[0]);
			for (boolean zip : new boolean[] { true, false }) {
				// client to server: [gzip], encrypt, Base64 text
				byte[] sent = Base64.getMimeDecoder().decode(SecurityMananger.encode(text, true, zip, true, c[0], c[1]));
				Cipher cipher = Cipher.getInstance(c[2]);
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] opened = cipher.doFinal(sent);
				// The message names the case, for example "AEStrue", so a failure shows which
				// algorithm and zip setting broke.
				assertEquals(c[0] + zip, text, new String(zip ? gunzip(opened) : opened, "UTF-8"));

				// server to client: [gzip], encrypt, raw bytes
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] body = text.getBytes("UTF-8");
				// The server side gzips first and then encrypts, and decode must undo both
				// starting from raw bytes rather than Base64.
				byte[] sealed = cipher.doFinal(zip ? gzip(body) : body);
				assertEquals(c[0] + zip, text, SecurityMananger.decode(sealed, true, zip, true, c[0], c[1]));
			}
		}
		// zipped only, and no channel at all
		assertEquals(text, new String(gunzip(Base64.getMimeDecoder().decode(
				SecurityMananger.encode(text, true, true, false, "", null))), "UTF-8"));
		assertEquals(text, SecurityMananger.decode(gzip(text.getBytes("UTF-8")), true, true, false, "", null));
		// With the channel flag off, the text comes back unchanged even though zip and crypto are
		// set.
		assertEquals(text, SecurityMananger.encode(text, false, true, true, "AES", "x"));
	}

	private static byte[] gzip(byte[] b) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream z = new GZIPOutputStream(out);
		z.write(b);
		// Closing the stream writes the gzip trailer, which must happen before the bytes are
		// taken.
		z.close();
		return out.toByteArray();
	}

	private static byte[] gunzip(byte[] b) throws Exception {
		// Reads the whole decompressed stream into a byte array with commons-io.
		return IOUtils.toByteArray(new GZIPInputStream(new ByteArrayInputStream(b)));
	}
}
