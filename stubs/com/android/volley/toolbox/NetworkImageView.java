// Stand-in for the customised Volley's NetworkImageView (com.android.volley.toolbox.NetworkImageView), which
// no registry serves. The served mcxiaoke Volley 1.0.19 has a NetworkImageView of the same name without
// the members used here (net/local switch, default and error bitmaps, circle clip, cache switch); this
// class shadows it (sources and target/classes come before the jar) and the served library does not call
// it itself. Network images are loaded through the served ImageLoader.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.lang.reflect.Field;

public class NetworkImageView extends ImageView {

	/** URL of the network image to show. */
	private String mUrl;

	private ImageLoader mImageLoader;

	/** false: the image is fetched again each time, bypassing the memory and disk caches. */
	private boolean mIsCache = true;

	/** true while the view shows a network image; a local image is set directly with setImageBitmap. */
	private boolean mNetImage = false;

	private boolean mCircleClip = false;

	/** Shown while a network image loads. */
	private Bitmap mDefaultImageBitmap;

	/** Shown when a network image fails to load. */
	private Bitmap mErrorImageBitmap;

	/** The current cached load through the ImageLoader. */
	private ImageContainer mImageContainer;

	/** The current load that bypasses the caches, and its URL. */
	private Request<Bitmap> mUncachedRequest;
	private String mUncachedUrl;

	private final Path mClipPath = new Path();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public NetworkImageView(Context context) {
		super(context);
	}

	/**
	 * Loads the network image at url (deferred until the view has a size).
	 * @param isCache false fetches it again without using or filling the caches
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, boolean isCache) {
		mUrl = url;
		mImageLoader = imageLoader;
		mIsCache = isCache;
		loadImageIfNecessary(false);
	}

	/** false switches the view to a local image: a network load still running is dropped. */
	public void setNetImage(boolean netImage) {
		mNetImage = netImage;
		if (!netImage) {
			cancelLoad();
		}
	}

	/** Replaces the current load; null drops it, so the next setImageUrl loads afresh. */
	public void setmImageContainer(ImageContainer imageContainer) {
		if (mImageContainer != null && mImageContainer != imageContainer) {
			mImageContainer.cancelRequest();
		}
		cancelUncached();
		mImageContainer = imageContainer;
	}

	public void setmDefautlImageBitmap(Bitmap bitmap) {
		mDefaultImageBitmap = bitmap;
	}

	public void setmErrorlImageBitmap(Bitmap bitmap) {
		mErrorImageBitmap = bitmap;
	}

	/** true draws the image clipped to the largest circle centred in the view. */
	public void setCircleClip(boolean circleClip) {
		mCircleClip = circleClip;
		invalidate();
	}

	private void loadImageIfNecessary(final boolean isInLayoutPass) {
		// Nothing loads until setNetImage(true), and mNetImage starts false. Volley's own
		// NetworkImageView loads as soon as a url and loader are set.
		if (!mNetImage || mImageLoader == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		boolean wrapWidth = false;
		boolean wrapHeight = false;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			wrapWidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		// not laid out yet: onLayout loads it
		if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
			return;
		}
		if (TextUtils.isEmpty(mUrl)) {
			cancelLoad();
			setDefaultImageOrNull();
			return;
		}
		if (mUrl.equals(currentUrl())) {
			return;
		}
		cancelLoad();
		setDefaultImageOrNull();

		int maxWidth = wrapWidth ? 0 : width;
		int maxHeight = wrapHeight ? 0 : height;
		if (!mIsCache) {
			RequestQueue queue = queueOf(mImageLoader);
			if (queue != null) {
				loadUncached(queue, maxWidth, maxHeight);
				return;
			}
		}
		mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mErrorImageBitmap != null) {
					setImageBitmap(mErrorImageBitmap);
				}
			}

			@Override
			public void onResponse(final ImageContainer response, boolean isImmediate) {
				// setting the image during layout would request another layout: do it afterwards
				if (isImmediate && isInLayoutPass) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							onResponse(response, false);
						}
					});
					return;
				}
				if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else if (mDefaultImageBitmap != null) {
					setImageBitmap(mDefaultImageBitmap);
				}
			}
		}, maxWidth, maxHeight, getScaleType());
	}

	private void loadUncached(RequestQueue queue, int maxWidth, int maxHeight) {
		ImageRequest request = new ImageRequest(mUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				setImageBitmap(response);
			}
		}, maxWidth, maxHeight, getScaleType(), Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mErrorImageBitmap != null) {
					setImageBitmap(mErrorImageBitmap);
				}
			}
		});
		request.setShouldCache(false);
		mUncachedUrl = mUrl;
		mUncachedRequest = queue.add(request);
	}

	/** The queue the served ImageLoader was made with (it has no getter). */
	private static RequestQueue queueOf(ImageLoader loader) {
		try {
			Field field = ImageLoader.class.getDeclaredField("mRequestQueue");
			field.setAccessible(true);
			return (RequestQueue) field.get(loader);
		} catch (Exception e) {
			return null;
		}
	}

	private String currentUrl() {
		if (mImageContainer != null) {
			return mImageContainer.getRequestUrl();
		}
		if (mUncachedRequest != null) {
			return mUncachedUrl;
		}
		return null;
	}

	private void cancelUncached() {
		if (mUncachedRequest != null) {
			mUncachedRequest.cancel();
			mUncachedRequest = null;
			mUncachedUrl = null;
		}
	}

	private void cancelLoad() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		cancelUncached();
	}

	private void setDefaultImageOrNull() {
		if (mDefaultImageBitmap != null) {
			setImageBitmap(mDefaultImageBitmap);
		} else {
			setImageDrawable(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		loadImageIfNecessary(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		// stop loading when detached; onLayout loads again when shown
		cancelLoad();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mCircleClip) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth();
		int height = getHeight();
		mClipPath.reset();
		mClipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
