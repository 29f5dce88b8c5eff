// Stand-in for the support library's ContextCompat (android.support.v4.content.ContextCompat), which the
// served support-v4 r7 does not have. Hands on to the framework's permission check.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	/** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
