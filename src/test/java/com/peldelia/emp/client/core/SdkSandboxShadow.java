package com.peldelia.emp.client.core;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix for the tests: Robolectric's ActivityThread has no system context and its package manager cannot name the
 * SDK sandbox, so an activity started inside a page (LocalActivityManager, as the tab host's GroupActivity1 does) fails
 * on the question whether it is an SDK sandbox activity. On a device it is not; the host answers the same.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxShadow {

	/**
	 * Named by string with isInAndroidSdk = false, as the class is not part of the public SDK.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so activities hosted inside a page start as on a device.
		return false;
	}
}
