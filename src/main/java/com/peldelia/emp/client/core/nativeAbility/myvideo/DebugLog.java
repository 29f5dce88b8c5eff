/*
 * Logging hooks for the video package; both methods discard every message.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

public class DebugLog {

	public static void i(String strModule,String strLog)
	{
	}
	
	public static void e(String strModule,String strLog)
	{
	}
}
