/*
 * Drives the BocBankLogin widget from a page script. page() starts the program, creates the widget
 * under modelId boc, and sends its success and failure events to the Probe under the key login.
 * Each test fires doLogin with a JSON parameter object and reads that key back. A failure is
 * reported as its code and message joined by a space.
 */
package com.peldelia.bocbank;

import static org.junit.Assert.assertEquals;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BocBankLoginTest {

	private static StartUpActivity page() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "var boc = Emp.widget('BocBankLogin', {modelId:'boc'});"
				+ "empBridge.createNativeObject(JSON.stringify(boc.toJSON()));"
				+ "Emp.on('boconSuccess', function(info) { P.put('login', 'ok'); });"
				+ "Emp.on('boconFailure', function(code, msg) { P.put('login', code + ' ' + msg); });");
		return page;
	}

	@Test
	public void aSignInAsksTheBankAndReportsTheUserIsNotSignedIn() throws Exception {
		StartUpActivity page = page();
		// All four parameters are given, so the answer comes back as a 401 code with its message.
		Pages.eval(page, "boc.fire('doLogin', JSON.stringify({appKey:'k', appSecret:'s', IP:'127.0.0.1', port:'443'}));");
		assertEquals("401 用户未登录", Pages.probe("login"));
	}

	@Test
	public void withoutKeyOrAddressTheSignInFailsAtOnce() throws Exception {
		StartUpActivity page = page();
		// IP and port are left out, so the widget fails with code 001 without a bank call.
		Pages.eval(page, "boc.fire('doLogin', JSON.stringify({appKey:'k', appSecret:'s'}));");
		assertEquals("001 please complete paramaters", Pages.probe("login"));
	}
}
