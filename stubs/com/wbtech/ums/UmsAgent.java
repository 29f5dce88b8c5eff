// Stand-in for the Cobub Razor analytics agent (com.wbtech.ums.UmsAgent), which no registry serves.
// There is no analytics server here: every call is accepted and nothing is recorded or sent.
package com.wbtech.ums;

import android.content.Context;

public class UmsAgent {

	public enum SendPolicy {
		REALTIME
	}

	/** @param urlPrefix address of the analytics server */
	public static void init(Context context, String urlPrefix) {
	}

	public static void setDefaultReportPolicy(Context context, SendPolicy policy) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void bindUserid(Context context, String userId) {
	}
}
