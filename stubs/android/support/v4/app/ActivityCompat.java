// Stand-in for the support library's ActivityCompat (android.support.v4.app.ActivityCompat). The served
// support-v4 r7 has a class of this name without requestPermissions; this one shadows it (sources and
// target/classes come before the jar), so it keeps r7's two methods as well (the r7 TaskStackBuilder calls
// startActivities). Everything hands on to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

	public static boolean invalidateOptionsMenu(Activity activity) {
		activity.invalidateOptionsMenu();
		return true;
	}

	public static boolean startActivities(Activity activity, Intent[] intents) {
		activity.startActivities(intents);
		return true;
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Has no below-API-23 fallback, which the support class has.
		activity.requestPermissions(permissions, requestCode);
	}
}
