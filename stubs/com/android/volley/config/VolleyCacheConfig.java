// Stand-in for the customised Volley's disk cache settings (com.android.volley.config.VolleyCacheConfig),
// which no registry serves. Read by Volley.newRequestQueue(Context, VolleyCacheConfig).
package com.android.volley.config;

public class VolleyCacheConfig {

	/** Disk cache size in bytes (5 MB until set). */
	private int cacheSize = 5 * 1024 * 1024;

	/** @param cacheSize size in bytes */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}

	public int getCacheSize() {
		return cacheSize;
	}
}
