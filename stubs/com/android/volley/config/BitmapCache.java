// Stand-in for the customised Volley's memory image cache (com.android.volley.config.BitmapCache), which
// no registry serves. An LRU cache of bitmaps sized in megabytes; it is also the ImageCache handed to the
// served Volley's ImageLoader.
package com.android.volley.config;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {

	private static final int MB = 1024 * 1024;

	private final LruCache<String, Bitmap> cache;

	/** A cache of one eighth of the memory the process may use. */
	public BitmapCache() {
		this((int) (Runtime.getRuntime().maxMemory() / 8 / MB));
	}

	/** @param maxSize size in megabytes */
	public BitmapCache(int maxSize) {
		cache = new LruCache<String, Bitmap>(Math.max(1, maxSize) * MB) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		if (url == null) {
			return null;
		}
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void remove(String url) {
		if (url != null) {
			cache.remove(url);
		}
	}

	public void clear() {
		cache.evictAll();
	}

	/** @param maxSize size in megabytes */
	public void setMaxSize(int maxSize) {
		cache.resize(Math.max(1, maxSize) * MB);
	}
}
