/*
 * Loads, converts, scales and compresses Android bitmaps and drawables, and builds state-list
 * drawables for buttons. Resource paths go through ResourceManager to getImageBitmap, which reads
 * files or assets and shares the static memoryCache keyed by path. The scaleImg overloads all end
 * in the matrix-scaling version, and the public getDrawableByState overloads each load three
 * images and hand them to the private builder. One lazily created IImageCache is also held here:
 * getIImageCache(Context) must succeed before the no-argument getter, which throws otherwise.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.Xml;

import com.android.volley.config.BitmapCache;
import com.peldelia.emp.client.core.component.cache.IImageCache;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.xmlpull.v1.XmlPullParser;

public class ImageUtil {
	/**
	 * Shared by getImageBitmap: file paths are looked up here before the file is read, and decoded
	 * asset images are stored under their path.
	 */
	private static BitmapCache memoryCache = new BitmapCache(2);//对内存中生成的bitmap获取和缓存

	/**
	 * bitmap 缩放
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		// Returns null for a null source; otherwise each axis is stretched independently, so the
		// aspect ratio is not kept. Example: 100x50 scaled to 200x200 gives factors 2.0 and 4.0.
		Bitmap newbm = null;
		if (bm == null) {
			return newbm;
		}
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * Drawable缩放
	 * 
	 * @return
	 */
	public static Drawable scaleImg(Drawable drawable, int newWidth, int newHeight) {
		// 把原drawable转为bitmap
		Bitmap bitmap = drawableToBitmap(drawable);
		// 把bitmap按比例缩放
		Bitmap bm = scaleImg(bitmap, newWidth, newHeight);

		// The result is a plain BitmapDrawable, so any nine-patch stretching of the source
		// drawable is not carried over.
		return bitmap2Drawable(bm);
	}

	/**
	 * 根据资源id加载并缩放图片
	 */
	public static Bitmap scaleImg(Context context, int imgId, int newWidth, int newHeight) {
		// 从资源获取bitmap
		Bitmap bitmap = getBitmapFromRes(context, imgId);
		// 把bitmap按比例缩放
		return scaleImg(bitmap, newWidth, newHeight);
	}

	/**
	 * drawable 转 bitmap
	 * 
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Uses the drawable's intrinsic size; an opaque drawable gets the 16-bit RGB_565 config,
		// anything else ARGB_8888 to keep alpha. A drawable with no intrinsic size reports -1,
		// which createBitmap rejects.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Bounds must be set before draw because the drawable paints into its bounds; this also
		// changes the bounds of the caller's drawable.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * bitmap 转 drawable
	 * 
	 * @param bm
	 * @return
	 */
	public static Drawable nineBitmap2Drawable(Bitmap bm) {
		// Returns null for null input; a bitmap carrying a valid nine-patch chunk becomes a
		// stretchable NinePatchDrawable, any other a plain BitmapDrawable.
		Drawable drawable = null;
		if (bm != null) {

			byte[] mChunk = bm.getNinePatchChunk();
			Log.d("ImageUtil", ">>>>>>>" + NinePatch.isNinePatchChunk(mChunk));

			if (NinePatch.isNinePatchChunk(mChunk)) {
				NinePatch mNinePatch = new NinePatch(bm, mChunk, bm.toString());
				drawable = new NinePatchDrawable(mNinePatch);
			} else {
				drawable = new BitmapDrawable(bm);
			}
		}
		return drawable;
	}

	public static Drawable bitmap2Drawable(Bitmap bm) {
		return new BitmapDrawable(bm);
	}

	/**
	 * 获取 bitmap
	 * 
	 * @param context
	 * @param imgId
	 * @return
	 */
	public static Bitmap getBitmapFromRes(Context context, int imgId) {
		// decodeResource returns null when the id does not decode as an image.
		Resources res = context.getResources();
		return BitmapFactory.decodeResource(res, imgId);
	}

	/**
	 * 根据资源文件的路径取得bitmap
	 * 
	 * @param src
	 * @return
	 */
	public static Bitmap getBitmapFromSrc(String src) {
		// An IOException from reading is swallowed and null returned; other exceptions still
		// propagate.
		Bitmap bitmap = null;
		try {
			bitmap = getImageBitmap(ResourceManager.getResourcePathFormRes(src));
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * When the decoded bitmap carries a nine-patch chunk, its 1-pixel marker border is cropped (a
	 * 50x30 source becomes 48x28), the source is recycled, and the chunk is written into the new
	 * bitmap's private mNinePatchChunk field by reflection so the copy still reports it.
	 */
	private static Bitmap decodeFromStream(InputStream in) throws Exception {
		Bitmap srcBm = BitmapFactory.decodeStream(in);
		byte[] chunk = srcBm.getNinePatchChunk();
		boolean isNinePatchChunk = NinePatch.isNinePatchChunk(chunk);
		if (isNinePatchChunk) {
			Bitmap bitmap = Bitmap.createBitmap(srcBm, 1, 1, srcBm.getWidth() - 2, srcBm.getHeight() - 2);
			srcBm.recycle();
			Field f = bitmap.getClass().getDeclaredField("mNinePatchChunk");
			f.setAccessible(true);
			f.set(bitmap, chunk);
			return bitmap;
		}
		return srcBm;
	}

	/**
	 * Bitmap转字节数组
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		// PNG is lossless, so the quality value 100 does not change the output.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 字节数组生成Bitmap
	 * 
	 * @param b
	 * @return
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// An empty array yields null without a decode attempt; a null array throws
		// NullPointerException at the length check.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * @param context
	 * @param imgId
	 * @return
	 */
	public static Drawable getDrawableFromRes(Context context, int imgId) {
		return bitmap2Drawable(getBitmapFromRes(context, imgId));
	}

	/**
	 * 创建图片缓存对象,并缓存
	 * 
	 * @return IImageCache
	 */

	private static IImageCache iImageCache = null;

	/**
	 * Returns the instance built by getIImageCache(Context); throws RuntimeException until that
	 * call has succeeded once.
	 */
	public static IImageCache getIImageCache() {
		if (iImageCache == null) {
			throw new RuntimeException("IImageCacheImpl is not  initialized");
		}
		return iImageCache;
	}

	/**
	 * On first use reads assets/config.xml, takes the text of the first imageCacheInterface
	 * element as a class name and instantiates it through a public constructor taking Context.
	 * Parse or reflection failures are only printed and leave the field null, so each later call
	 * tries again.
	 */
	public static IImageCache getIImageCache(Context context) {
		if (iImageCache == null) {
			String className = "";
			try {
				XmlPullParser pull = Xml.newPullParser(); // 取得XmlPullParser解析器
				InputStream is = context.getAssets().open("config.xml");
				pull.setInput(is, "utf-8");
				int eventCode = pull.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					if (eventCode == XmlPullParser.START_TAG) {
						String tag = pull.getName();
						if ("imageCacheInterface".equals(tag)) {
							className = pull.nextText();
							// Stops at the first matching tag; later imageCacheInterface entries
							// are ignored.
							break;
						}
					}
					eventCode = pull.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Class clazz;
			try {
				// If no tag was found, className is still empty, forName throws, and the exception
				// is caught below.
				clazz = Class.forName(className);
				Constructor ctrt = clazz.getConstructor(Context.class);
				iImageCache = (IImageCache) ctrt.newInstance(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iImageCache;
	}

	/**
	 * Re-encodes as JPEG until the output is at most size KB, measured by integer division so up
	 * to 1023 extra bytes still pass. The first loop pass repeats quality 100, then 90, 80 and so
	 * on; with size 50 and a 120 KB encoding it tries 100, 100, 90 and lower until the bytes fit.
	 */
	private static Bitmap compressImage(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		while (baos.toByteArray().length / 1024 > size) { // 循环判断如果压缩后图片是否大于 size kb,大于继续压缩
			baos.reset(); // 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
	}

	public static Bitmap getBitmapFromUrl(String iconStr) {
		return null;
	}

	/**
	 * 
	 * @return long 返回毫秒
	 */
	public static long getImageCacheTime() {
		long cacheTime;
		String timeString = ConfigManager.getClientConfig().getMaxImageCacheTime();
		// A null or empty setting falls back to the default; a non-numeric one throws
		// NumberFormatException from parseInt.
		if (timeString != null && !"".equals(timeString)) {
			// The configured value is in hours; the product is done in long,
			// e.g. 24 gives 86,400,000 ms.
			cacheTime = Integer.parseInt(timeString) * 60L * 60 * 1000;
		} else {
			cacheTime = 24 * 60 * 60 * 1000;
		}
		return cacheTime;
	}

	/**
	 * Keeps the aspect ratio by deriving the height in integer arithmetic, multiplying first: a
	 * 200x100 bitmap with newWidth 50 gives newHeight 50 * 100 / 200 = 25.
	 */
	public static Bitmap scaleImg(Bitmap bitmap, int newWidth) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newHeight = newWidth * height / width;

		return scaleImg(bitmap, newWidth, newHeight);
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request;
	 * options must already hold outWidth and outHeight. Example: 4000x3000 requested at 1000x750
	 * halves to 2000x1500; 2000 > 1000 and 1500 > 750 so the size becomes 2, then 1000 > 1000
	 * fails, giving 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
		int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

		    final int halfHeight = height / 2;
		    final int halfWidth = width / 2;

		    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		    // height and width larger than the requested height and width.
		    while ((halfHeight / inSampleSize) > reqHeight
		            && (halfWidth / inSampleSize) > reqWidth) {
		        inSampleSize *= 2;
		    }
		}

		return inSampleSize;
		}

	/**
	 * 通过九宫格图片生成 StateListDrawable
	 * @param context
	 * @param idNormal 正常态图片路径
	 * @param idPressed
	 * @param idFocused
	 * @return
	 */
	public static StateListDrawable getDrawableByState(Context context, String idNormal, String idPressed, String idFocused,  int stretchTop, int stretchBottom, int stretchLeft, int stretchRight) {
		Drawable normal = null;
		Drawable pressed = null;
		Drawable focus = null;
		try {
			// Each stretch value is passed in its own position.
			normal = NinePatchTool.decodeDrawableFromSrc(context, ResourceManager.getResourcePathFormRes(idNormal), stretchTop, stretchBottom, stretchLeft, stretchRight);
			// Pressed and focused images are optional and a null id leaves that state's drawable
			// null. An exception while decoding one image leaves it and the later ones null, and
			// the state list is still built.
			if (idPressed != null) {
				pressed = NinePatchTool.decodeDrawableFromSrc(context, ResourceManager.getResourcePathFormRes(idPressed), stretchTop, stretchBottom, stretchLeft, stretchRight);
			}
			if (idFocused != null) {
				focus = NinePatchTool.decodeDrawableFromSrc(context, ResourceManager.getResourcePathFormRes(idFocused), stretchTop, stretchBottom, stretchLeft, stretchRight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDrawableByState(context, normal, pressed, focus);
	}

	/**
	 * 本地资源路径自己做缩放
	 * @param context
	 * @param idNormal
	 * @param idPressed
	 * @param idFocused
	 * @param width
	 * @param height
	 * @return
	 */
	public static StateListDrawable getDrawableByState(Context context, String idNormal, String idPressed, String idFocused, int width, int height) {
		Drawable normal = null;
		Drawable pressed = null;
		Drawable focus = null;
		try {
			// All three images are scaled to exactly width x height, ignoring aspect ratio; an
			// exception stops the remaining loads and the state list is built from what was set.
			normal = bitmap2Drawable(scaleImg(getBitmapFromSrc(idNormal), width, height));
			pressed = bitmap2Drawable(scaleImg(getBitmapFromSrc(idPressed), width, height));
			focus = bitmap2Drawable(scaleImg(getBitmapFromSrc(idFocused), width, height));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getDrawableByState(context, normal, pressed, focus);
	}

	/**
	 * 
	 * @param context
	 * @param normal 正常态图片
	 * @param pressed 按下时候的图片
	 * @param focus 获得焦点的图片
	 * @return
	 */
	private static StateListDrawable getDrawableByState(Context context, Drawable normal, Drawable pressed, Drawable focus) {
		// StateListDrawable picks the first added state set that matches, so order matters: a
		// checked button that is also pressed shows focus, because the checked entry precedes the
		// pressed one.
		StateListDrawable sd = new StateListDrawable();

		// -------------Toggle Buttons-----------------------
		sd.addState(new int[] { android.R.attr.state_focused, android.R.attr.checked }, focus);
		sd.addState(new int[] { android.R.attr.state_checked }, focus);
		sd.addState(new int[] { android.R.attr.state_selected }, focus);

		// -------------Normal Buttons-----------------------
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
        sd.addState(new int[] {android.R.attr.state_enabled }, normal);
        // The empty state set matches any state, so a view that is not enabled and matches no
        // earlier entry draws nothing.
        sd.addState(new int[] { }, null);

        return sd;
	}

	/**
	 * 
	 * @param src
	 * @param stretchTop 顶部拉伸区域
	 * @param stretchBottom 底部拉伸区域
	 * @param stretchLeft 左侧拉伸区域
	 * @param stretchRight 右侧拉伸区域
	 * @return
	 */
	public static Drawable getNinePatchDrawable(String src,int stretchTop,int stretchBottom,
			int stretchLeft,int stretchRight){
		return null;
	}

	/**
	 * A path that is not an existing file is converted to an asset path. Asset paths are decoded
	 * from a stream; other paths are served from memoryCache or, on a miss, read whole into memory
	 * and decoded by Bitmap_process. Returns null if decoding fails.
	 */
	public static Bitmap getImageBitmap(String path) throws IOException {
		InputStream is = null;
		Bitmap btp = null;
		BitmapFactory.Options options;
		if (!FileUtil.isFileExist(path)) {
			//进行一次检查
			path = ResourceManager.convertToAssetPath(path);
		}
		if (!path.startsWith("assets://")) {
			if(memoryCache.getBitmap(path) != null){
				btp = memoryCache.getBitmap(path);
			}else{
				File file = new File(path);
				RandomAccessFile in = new RandomAccessFile(file, "rws");
				try {
					FileChannel channel = in.getChannel();
					byte[] testBytes = null;
					// The file size is cast to int and the whole file is buffered at once, so
					// memory use matches the file size.
					int fileSize = (int) channel.size();
					testBytes = new byte[fileSize];
					ByteBuffer buff = ByteBuffer.allocate(fileSize);
					byte[] buffArray = buff.array();
					channel.position(0);
					channel.read(buff);
					buff.flip();
					buff.get(testBytes);
					// Decodes from buff's backing array, which the channel read filled.
					btp = Bitmap_process(buffArray);
				} finally {
					in.close();
				}
			}
			
		} else {
			try {
				is = FileUtil.getFileInputStream(path);
				options = new BitmapFactory.Options();
				btp = BitmapFactory.decodeStream(is,null,options);
				if(btp != null){
					// Only successful decodes are stored in the cache.
					memoryCache.putBitmap(path, btp);
				}
			} finally {
				// The stream is closed when it was opened; when it stayed null the path is printed
				// instead.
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
	 * Full-size decode (sample size 1) with a 32 KB scratch buffer; returns the bitmap, or null
	 * when the bytes are not a decodable image.
	 */
	private static Bitmap Bitmap_process(byte[] buffArray) {
		Bitmap imageBitmap;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = 1;
		imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
		if (imageBitmap != null) {
			return imageBitmap;
		} else {
			return null;
		}

	}
	
}
