/*
 * Creates native ability objects from page script by class name and calls them through
 * fireModelMethod, checking what they answer. make builds the construction JSON for a class in the
 * nativeAbility package, and f sends a method name with its value.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Abilities a page creates by class name (SharedPreferences, YDEncryption) and calls through fireModelMethod. */
@RunWith(RobolectricTestRunner.class)
public class AbilityObjectsTest {

	private static final String HELPERS = "var P = Packages.com.peldelia.emp.client.core.Probe;"
			+ "function make(id, cls) { empBridge.createNativeObject(JSON.stringify({modelId:id,"
			+ "  content:{constructionInfo:{model:'com.peldelia.emp.client.core.nativeAbility.' + cls}}})); }"
			+ "function f(id, m, v) { return empBridge.fireModelMethod(id, JSON.stringify({method:m, value:v})); }";

	@Test
	public void aPageKeepsValuesThatAnotherObjectReadsBack() throws Exception {
		StartUpActivity page = Pages.start();
		// A second object opening the same name reads what the first one put.
		Pages.eval(page, HELPERS + "make('sp', 'SharedPreferences'); f('sp', 'open', {name:'user', mode:0});"
				+ "f('sp', 'put', {key:'city', value:'杭州'});"
				+ "make('sp2', 'SharedPreferences'); f('sp2', 'open', {name:'user', mode:0});"
				+ "P.put('got', [JSON.parse(f('sp2', 'get', {key:'city'})).data, JSON.parse(f('sp2', 'get', {key:'street'})).data,"
				+ " JSON.parse(f('sp2', 'open', {name:'user'})).status].join('|'));");
		// a key never put reads as "", and an open without a mode fails
		assertEquals("杭州||false", Pages.probe("got"));
		// Read through the platform API, which shows the value landed in the app's
		// SharedPreferences named user.
		assertEquals("杭州", page.getSharedPreferences("user", Context.MODE_PRIVATE).getString("city", null));
	}

	@Test
	public void encryptionStopsWhereItsNativeLibraryIsMissing() throws Exception {
		// libYDEncryption.so is not in the project: loading NativeEncryption fails and every call answers ""
		StartUpActivity page = Pages.start();
		// Each answer is wrapped in brackets so that an empty one shows as [].
		Pages.eval(page, HELPERS + "make('yd', 'YDEncryption'); P.put('yd', '[' + f('yd', 'EDCodeInstance',"
				+ " {strServerIPDN:'127.0.0.1', nServerPort:9000}) + '][' + f('yd', 'IDES3Encrypt', {strDataToEncrypt:'abc'}) + ']');");
		assertEquals("[][]", Pages.probe("yd"));
	}
}
