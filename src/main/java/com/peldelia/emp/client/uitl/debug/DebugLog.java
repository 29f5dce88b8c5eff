/*
 * Collects named timing checkpoints in shared static state and writes them to the debug log:
 * timestamp records each one, println logs them in insertion order and then resets, and dotest
 * times how long a WebView takes to start loading a bundled page.
 */
package com.peldelia.emp.client.uitl.debug;

import android.webkit.WebView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.debug.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DebugLog {
	static long start = 0;
	static long current = 0;
	static Map<String,String> times = new LinkedHashMap<String, String>();
	public static void timestamp(String tag)
	{
		long now = System.currentTimeMillis();
		if(start == 0)
			start = now;
		if(current == 0)
			current = now;
		// The key includes the time, so a tag repeated at a later millisecond adds a new entry.
		// Example: start 1000, previous 1200, now 1500 and tag "load" give "load:500  +300". The
		// first call after a reset gives ":0  +0".
		times.put(tag+now, tag + ":" + (now-start) + "  +" +(now-current));
		current = now;
	}
	
	public static void println()
	{
		Iterator<String> it = times.keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			Log.d("capability", times.get(key));
		}
		start = 0;
		current = 0;
		times.clear();
	}
	
	public static void dotest(BaseActivity context)
	{
		WebView myWebView = new WebView(context);
		long start = System.currentTimeMillis();

		myWebView.loadUrl("file:///android_asset/www/index.html");
		long x = System.currentTimeMillis() - start;
		System.out.println(x);
		context.ll_main.addView(myWebView);
	}
}
