/*
 * Loads images into Android views from network URLs, local files or bundled assets, keeping
 * decoded bitmaps in an in-memory cache and network responses in a Volley disk cache. The
 * constructor sizes the disk cache from the client configuration and starts the request queue,
 * which network loads need. Paths beginning with "http" go through NetworkImageView and an
 * ImageLoader that shares the memory cache. Other paths are resolved by ResourceManager, fall back
 * to an asset path when no file exists there, and are decoded synchronously. Backgrounds are built
 * from those bitmaps, optionally scaled and rounded, then wrapped as nine-patch, plain or
 * state-list drawables.
 */
package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class IImageCacheImpl implements IImageCache {

    /**
     * Every ImageLoader built in loadNetImage receives this same instance, so network and local
     * bitmaps share one memory cache; local entries are keyed by resolved path, resized ones by
     * path plus size, and the fallback image by a fixed key.
     */
    private BitmapCache memoryCache = new BitmapCache();
    /**
     * Its size is set in the constructor before the request queue is built from it.
     */
    private VolleyCacheConfig fileCacheConfig = new VolleyCacheConfig();
    private RequestQueue requestQueue;

    /**
     * context : 上下文
     */
    public IImageCacheImpl(Context context) {
        // The configured value is in megabytes; if it is null or not a number, parseInt throws and
        // the default of 50 stays, giving 50 * 1024 * 1024 = 52428800 bytes.
        String cacheSize = ConfigManager.getClientConfig().getMaxImageCache();
        int cache = 50;
        try {
            cache = Integer.parseInt(cacheSize);
        } catch (NumberFormatException e) {
        }
        fileCacheConfig.setCacheSize(cache * 1024 * 1024);
        requestQueue = Volley.newRequestQueue(context, fileCacheConfig);
        requestQueue.start();
    }

    /**
     * url 图片的相对或绝对路径；以 http 开头的按网络图片加载，其余按本地图片加载
     */
    @Override
    public void loadImage(NetworkImageView imageView, String url, int flag, boolean isCache) {
        imageView.setTag(url);
        // 网络图片缓冲依赖于NetworkImageView
        String urlType;
        if (url.length() >= 4) {
            urlType = url.substring(0, 4);
        } else {
            urlType = "";
        }
        // Kind 1 means network and 3 means local.
        int urlKind = "http".equals(urlType) ? 1 : 3;
        if (urlKind == 1) {
            imageView.setNetImage(true);
            // Drops any image container from an earlier load before the new request is attached to
            // the view.
            imageView.setmImageContainer(null);
            loadNetImage(url, imageView, isCache);
        } else {
            // Local decoding happens on the calling thread; a null result is passed straight to
            // the view.
            Bitmap bm1 = getBitmapFromLocal(url, imageView.getContext(), isCache);
            imageView.setNetImage(false);
            imageView.setImageBitmap(bm1);
        }
    }

    @Override
    public void setViewsBackGround(View view, String url, boolean isCache) {
        if (Tools.isStrEmpty(url))
            BitmapFactory.decodeResource(view.getContext().getResources(), ResourceUtil.getDrawableId(view.getContext(), "nofound"));
        Bitmap bm = getBitmapFromLocal(url, view.getContext(), isCache);
        if (bm != null)
            view.setBackgroundDrawable(getDrawable(bm));
    }

    public void setViewsBackGround(View view, String url, boolean isCache, int width, int height, int cornerRadius,
            int borderwidth) {
        if (Tools.isStrEmpty(url))
            BitmapFactory.decodeResource(view.getContext().getResources(), ResourceUtil.getDrawableId(view.getContext(), "nofound"));
        Bitmap bm = getBitmapFromLocal(url, view.getContext(), isCache);
        if (bm != null) {
            // With a non-positive radius setBackgroundCorner returns the bitmap unchanged, so
            // scaling and rounding only happen when cornerRadius is positive.
            if (cornerRadius <= 0) {
                // The border is halved before use as an inset, so a border of 10 insets the
                // rounded area by 5 pixels on each side.
                bm = setBackgroundCorner(bm, cornerRadius, borderwidth / 2);
            } else {
                bm = resizeImage(bm, width, height, url);
                bm = setBackgroundCorner(bm, cornerRadius, borderwidth / 2);
            }
            if (bm != null)
                view.setBackgroundDrawable(getDrawable(bm));
        }

    }

    /**
     * Scales width and height independently to exactly w by h, so aspect ratio is not kept; a
     * 600x400 bitmap sized to 300x200 gives factors 0.5 and 0.5.
     */
    private Bitmap resizeImage(Bitmap bitmapOrg, int w, int h, String url) {
        // 获得图片的宽高
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        // 设置想要的大小
        int newWidth = w;
        int newHeight = h;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The cache key joins the URL with the target width and height. For example, "a.png"
        // scaled to 300x200 gives the key "a.png300x200".
        Bitmap bm = memoryCache.getBitmap(url + newWidth + "x" + newHeight);
        // The scaled copy is always stored, whatever isCache was for the source bitmap.
        if (bm == null) {
            bm = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
            memoryCache.putBitmap(url + newWidth + "x" + newHeight, bm);

        }
        return bm;
    }

    /**
     * Draws a rounded rectangle and then the bitmap through SRC_IN so only pixels inside the
     * rectangle survive; for a 100x80 bitmap with inset 5 the kept area is (5,5)-(95,75) and the
     * rest stays transparent. Returns null on a null bitmap or out-of-memory, which callers check.
     */
    private Bitmap setBackgroundCorner(Bitmap bm, float cornerRadius, int borderwidth) {
        if (cornerRadius <= 0)
            return bm;
        Bitmap output = null;
        if (bm != null)
            try {
                output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(output);
                Paint paint = new Paint();
                final Rect rect = new Rect(borderwidth, borderwidth, bm.getWidth() - borderwidth, bm.getHeight() - borderwidth);
                final RectF rectF = new RectF(rect);
                paint.setAntiAlias(true);
                // Starts from a fully transparent canvas so the clipped corners and border remain
                // see-through.
                cv.drawARGB(0, 0, 0, 0);
                paint.setColor(0xff424242);
                cv.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
                // SRC_IN keeps source pixels only where the rounded rectangle already put alpha.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                cv.drawBitmap(bm, rect, rect, paint);
                return output;
            } catch (OutOfMemoryError e) {
                Log.d("iamge", "图片加载异常");
            }
        return null;

    }

    /**
     * Bitmaps that still carry nine-patch chunk data become NinePatchDrawables that stretch by
     * that chunk; all others become plain drawables.
     */
    public Drawable getDrawable(Bitmap bm) {
        Drawable draw = null;
        byte[] mChunk = bm.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(mChunk)) {
            NinePatch mNinePatch = new NinePatch(bm, mChunk, bm.toString());
            draw = new NinePatchDrawable(mNinePatch);
        } else {
            draw = ImageUtil.bitmap2Drawable(bm);
        }
        return draw;
    }

    @Override
    public void removeImage(String url, int flag) {
        // Flag 1 removes from the disk cache only, 2 from both caches, any other value from memory
        // only.
        if (flag == 1)
            requestQueue.getCache().remove(url);
        else if (flag == 2) {
            requestQueue.getCache().remove(url);
            memoryCache.remove(url);
        } else
            memoryCache.remove(url);

    }

    /**
     * 设置内存缓冲大小
     */
    @Override
    public void setMemoryCacheSize(int size) {
        memoryCache.setMaxSize(size);
    }

    /**
     * 设置磁盘缓冲大小
     */
    @Override
    public void setFileCacheSize(int size) {
        fileCacheConfig.setCacheSize(size);
    }

    @Override
    public void clear(int flag, String src) {
        // An empty src clears whole caches by the same flag rules as removeImage; otherwise only
        // that key is removed, and it must match the stored key, such as the resolved path for
        // local images.
        if (Tools.isStrEmpty(src)) {
            if (flag == 1)
                requestQueue.getCache().clear();
            else if (flag == 2) {
                requestQueue.getCache().clear();
                memoryCache.clear();
            } else
                memoryCache.clear();
        } else {
            if (flag == 1)
                requestQueue.getCache().remove(src);
            else if (flag == 2) {
                requestQueue.getCache().remove(src);
                memoryCache.remove(src);
            } else
                memoryCache.remove(src);
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * 加载网络图片
     */
    private void loadNetImage(String url, NetworkImageView imageView, boolean isCache) {
        // A new loader is made per call, but it shares the queue and memory cache, so cached
        // results carry over between calls.
        ImageLoader imageLoader = new ImageLoader(requestQueue, memoryCache);
        // 读取缓冲图片源
        imageView.setImageUrl(url, imageLoader, isCache);
    }

    @Override
    public Bitmap getImage(String url) {
        return null;
    }

    @Override
    public void loadImage(NetworkImageView imageView, String url, int flag) {
        // Defaults to caching the decoded image.
        loadImage(imageView, url, flag, true);
    }

    @Override
    public void setViewsBackGround(View view, String url) {
        setViewsBackGround(view, url, true);

    }

    @Override
    public void setViewsBackGround(View view, String url, int width, int height, int cornerRadius, int borderwidth) {
        setViewsBackGround(view, url, true, width, height, cornerRadius, borderwidth);
    }

    @Override
    public void setViewsBackGround(View view, String idNormal, String idPressed, String idFocused) {
        view.setBackgroundDrawable(getDrawableByState(view.getContext(), idNormal, idPressed, idFocused));
    }

    /**
     * The normal image is always decoded; pressed and focused images are decoded only when their
     * ids are non-null and stay null drawables otherwise. None of them are stored in the memory
     * cache.
     */
    public StateListDrawable getDrawableByState(Context context, String idNormal, String idPressed, String idFocused) {
        Drawable normal = ImageUtil.bitmap2Drawable(getBitmapFromLocal(idNormal, context, false));
        Drawable pressed = null;
        Drawable focus = null;
        if (idPressed != null)
            pressed = ImageUtil.bitmap2Drawable(getBitmapFromLocal(idPressed, context, false));
        if (idFocused != null)
            focus = ImageUtil.bitmap2Drawable(getBitmapFromLocal(idFocused, context, false));
        return getDrawableByState(context, normal, pressed, focus);
    }

    /**
     * A StateListDrawable uses the first state set that matches, so order matters: an enabled and
     * focused view gets focus even while pressed, a pressed enabled view that is not focused gets
     * pressed, and the empty set last catches every remaining state with normal.
     */
    public StateListDrawable getDrawableByState(Context context, Drawable normal, Drawable pressed, Drawable focus) {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focus);
        sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
        sd.addState(new int[] { android.R.attr.state_focused }, focus);
        sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
        sd.addState(new int[] { android.R.attr.state_enabled }, normal);
        sd.addState(new int[] {}, normal);
        return sd;
    }

    /**
     * 获取图片
     */
    @Override
    public Bitmap getBitmapFromLocal(String url, Context context, boolean isCache) {
        Bitmap bm1 = null;
        // Null or empty urls return null without touching either cache.
        if (!Tools.isStrEmpty(url)) {
            // Resource names are mapped to a path first, so the http check and the cache key use
            // the resolved value.
            url = ResourceManager.getResourcePathFormRes(url);
            if (url.startsWith("http")) {
                // Remote images fetched this way are loaded synchronously and not stored in the
                // memory cache.
                bm1 = getHttpBitmap(url);
            } else {
                boolean result = FileUtil.isFileExist(url);
                // Paths with no file on disk are rewritten to an asset path before lookup and
                // decoding.
                if (result == false)
                    url = ResourceManager.convertToAssetPath(url);

                // The cache is read even when isCache is false; isCache only controls whether a
                // fresh decode is stored.
                bm1 = memoryCache.getBitmap(url);
                if (bm1 == null) {
                    try {
                        bm1 = getImageBitmap(url);
                        if (isCache && memoryCache != null && url != null && bm1 != null) {
                            memoryCache.putBitmap(url, bm1);
                        }
                    } catch (IOException e) {
                        // On a read failure the shared "nofound" drawable is used, decoded once
                        // and then reused from the cache under the fixed key "wutupian", even when
                        // isCache is false.
                        Bitmap bit = memoryCache.getBitmap("wutupian");
                        if (bit != null)
                            bm1 = bit;
                        else {
                            bm1 = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "nofound"));
                            memoryCache.putBitmap("wutupian", bm1);
                        }
                    }
                }
            }
        }
        return bm1;
    }

    /**
     * Any exception, including a timeout after the 6000 ms connect limit, is printed and yields
     * null.
     */
    public static Bitmap getHttpBitmap(String url) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            // 防止得到的字节流太大，可能会抛出内存溢出，所以先对字节流经行修改
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so an 800x600 image decodes to 400x300
            // with a quarter of the pixels.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getImageBitmap(String path) throws IOException {
        InputStream is = null;
        Bitmap btp = null;
        if (!path.startsWith("assets://")) {
            File file = new File(path);
            RandomAccessFile in = new RandomAccessFile(file, "rws");
            FileChannel channel = in.getChannel();
            // The channel size is cast to int, which sets the size of both buffers.
            int fileSize = (int) channel.size();
            byte[] testBytes = new byte[fileSize];
            ByteBuffer buff = ByteBuffer.allocate(fileSize);
            byte[] buffArray = buff.array();
            buff.arrayOffset();
            channel.position(0);
            channel.read(buff);
            buff.flip();
            buff.get(testBytes);
            // buffArray is the buffer's backing array, so it holds the bytes read from the
            // channel.
            btp = Bitmap_process(buffArray);
            in.close();
        } else {
            try {
                is = FileUtil.getFileInputStream(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                btp = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError e) {
                Log.d("image", "图片加载异常");
            } finally {

                if (is != null) {
                    is.close();
                } else {
                    System.out.println(path);
                }
            }
        }

        return btp;
    }

    /**
     * 对bitmap图进行位图显示处理
     */
    public static Bitmap Bitmap_process(byte[] buffArray) {
        Bitmap imageBitmap;

        // Decodes the whole byte array as a bitmap and returns null when the bytes are not a
        // decodable image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false; // Disable Dithering mode
        options.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        options.inInputShareable = true; // Which kind of reference will be used
        // to recover the Bitmap data after
        // being clear, when it will be used
        // in the future
        options.inTempStorage = new byte[32 * 1024];
        // Decodes at full resolution, unlike the network path, which halves each dimension.
        options.inSampleSize = 1;
        imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);

        return imageBitmap;
    }
}
