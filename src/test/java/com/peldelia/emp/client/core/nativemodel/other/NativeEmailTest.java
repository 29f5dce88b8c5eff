/*
 * Creates a NativeEmail object from script, sets the recipients, subject and body by firing its
 * methods, then fires show. The started activity is read from the activity's shadow. It is a
 * chooser whose EXTRA_INTENT is the ACTION_SEND intent carrying those fields.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeEmailTest {

	@Test
	public void anEmailOpensTheMailChooserFilledIn() throws Exception {
		StartUpActivity page = Pages.start();
		Pages.eval(page, "var mail = Emp.widget('NativeEmail', {modelId:'mail'});"
				+ "empBridge.createNativeObject(JSON.stringify(mail.toJSON()));"
				+ "mail.fire('setTo', 'a@x.cn;b@x.cn'); mail.fire('setSubject', 'Report'); mail.fire('setBody', 'See attached');"
				+ "mail.fire('show');");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The recipient string is split on ';', giving one array entry per address.
		assertArrayEquals(new String[] { "a@x.cn", "b@x.cn" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// No cc was set, and it arrives as an empty array rather than null.
		assertArrayEquals(new String[0], send.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See attached", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
