/*
 * Reads the screen orientation from the device configuration and requests a switch between
 * portrait and landscape. Landscape requests also turn on fullscreen, and portrait requests clear
 * it.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OrientationUtil {

	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;

	/**
	 * Only a landscape configuration maps to HORIZONTAL; any other orientation counts as VERTICAL.
	 */
	public static int getOrientation(Context cxt) {
		int nOrientation = VERTICAL;

		Configuration c = cxt.getResources().getConfiguration();

		if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			nOrientation = HORIZONTAL;
		}

		return nOrientation;
	}

	/**
	 * Acts only when the currently requested orientation is in the matching list, so a repeated
	 * request is a no-op. For example, asking HORIZONTAL while
	 * SCREEN_ORIENTATION_REVERSE_LANDSCAPE is requested changes nothing.
	 */
	public static void forceOrientation(Activity act,int nOrientation,
			ViewGroup vg) {
		int nOldOrientation = act.getRequestedOrientation();

		if (nOrientation == HORIZONTAL) {
			if (nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {

				act.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			// SENSOR_LANDSCAPE is in this list, so the landscape state set by the branch above can
			// be switched back to portrait.
			if (nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
					|| nOldOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
				act.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			}
		}
	}

	/**
	 * Flips based on the actual configuration, not the requested value. For example, a portrait
	 * screen leads to HORIZONTAL, and if UNSPECIFIED is requested, the window goes fullscreen with
	 * sensor landscape.
	 */
	public static void changeOrientation(Activity act, ViewGroup vg) {
		int nOrientation = getOrientation(act);

		int nNewOrientation = VERTICAL;
		if (nOrientation == VERTICAL) {
			nNewOrientation = HORIZONTAL;
		}

		forceOrientation(act, nNewOrientation, vg);
	}
}
