// Stand-in for the customised Volley's entry point (com.android.volley.toolbox.Volley): it adds
// newRequestQueue(Context, VolleyCacheConfig), which the served mcxiaoke Volley 1.0.19 lacks.
// This class has the same name as the served one and shadows it (sources and target/classes come before
// the jar); the served library does not call Volley itself. The queue is built from the served classes:
// a disk cache of the configured size under the app's cache dir and an HttpURLConnection network.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.config.VolleyCacheConfig;

import java.io.File;

public class Volley {

	private static final String DEFAULT_CACHE_DIR = "volley";

	/** The queue is not started; the caller starts it. */
	public static RequestQueue newRequestQueue(Context context, VolleyCacheConfig config) {
		// Unlike Volley's own newRequestQueue, which calls start() before returning, this queue is
		// returned idle.
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
		return new RequestQueue(new DiskBasedCache(cacheDir, config.getCacheSize()),
				new BasicNetwork(new HurlStack()));
	}
}
