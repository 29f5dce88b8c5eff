/*
 * Static helpers for the app's photo files and storage folders, all keyed by a thumbId that maps
 * to "<thumbId>.jpg" under PublicConfig.FILE_FOLDER or PublicConfig.CACHE_FOLDER. Incoming images
 * (Bitmaps or Glide drawables) are drawn or decoded into Bitmaps and written as JPEGs. Quality
 * drops once the bitmap's in-memory size passes a threshold. movePictureToFileFolder goes through
 * a fixed sequence: save to the cache folder, decode that file again, rotate it by its EXIF angle,
 * save it to the file folder, then delete the cache copy. The getBitmapDrawable methods read those
 * files back and turn landscape images to portrait for display; other helpers copy, check, locate
 * and delete files.
 */
package com.obmevik.sogalmeasure.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	public static Resources res;



	/**
	 * 是否存在SDCard
	 *
	 */
	public static boolean hasSDCardMounted(){
		// A null state or any state other than MEDIA_MOUNTED (for example read-only or removed)
		// counts as not mounted.
		String sdState = Environment.getExternalStorageState();
		if(sdState != null && sdState.equals(Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	//把文件从src路径复制到dest路径
	public static boolean copyFile(String fromFilePath, String toFilePath, boolean rewrite){
		// Returns false without copying when the source is missing or is a directory, when the
		// target exists and rewrite is false, or when the target's parent folders cannot be
		// created.
		File from = new File(fromFilePath);
		if(!from.exists() || !from.isFile())
			return false;
		
		File to = new File(toFilePath);
		// When rewrite is false, an existing target is kept and nothing is copied.
		if(to.exists()){
			if(rewrite)
				delFile(new File(toFilePath));
			else
				return false;
		} else {
			if(!to.getParentFile().exists())
				if(!to.getParentFile().mkdirs())
					return false;
		}
		
		FileInputStream	inFile	= null;
		FileOutputStream outFile = null;
		
		try	{
			inFile = new FileInputStream(from);
			outFile = new FileOutputStream(to);
			
			// Copies in 1 KiB chunks until read returns -1; any I/O error ends the copy with false
			// and may leave a partial target file.
			byte[] buf = new byte[1024];
			int len;
			
			while ((len = inFile.read(buf)) != -1) {
			    outFile.write(buf, 0, len);
			}
			
			return true;
		} catch(FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (outFile != null) {
					outFile.close();
				}
				if (inFile != null) {
					inFile.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean isFileExist(String path){
		return (new File(path)).exists();
	}

	
	public static boolean isFileExist(String fileFolder, String fileName){
		return (new File(fileFolder + File.separator + fileName)).exists();
	}
	
	public static String getTempImagePath(Context context){
		File file = new File(context.getFilesDir() + File.separator + "images");
        if(!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
	}
	
	public static String getTempRootFolderPath(Context context){
		File file;
		// Prefers the app-specific external directory when external storage is mounted, otherwise
		// the internal files directory.
		if (hasSDCardMounted())
			file = context.getExternalFilesDir(null);
		else
			file = context.getFilesDir();
		
		// When no directory was obtained, the call inside the try throws, and the catch falls back
		// to getFilesDir() and logs the exception.
		if(file == null)
			try{
				file.mkdirs();
			}catch(Exception e){
				file = context.getFilesDir();
				Log.d("meltadexMeasure", e.toString());
			}
		return file.getPath();
	}
	
	public static String getCacheFolderPath(Context context){
		File file;
		// With external storage mounted this is a shared "obmevik/images" folder on the external
		// root; otherwise the app's internal files directory is used.
		if (hasSDCardMounted())
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "obmevik" + File.separator + "images");
		else
			file = context.getFilesDir();
		
		if(file != null)
			if(!file.exists()){
				try{
					file.mkdirs();
				}catch(Exception e){
					// If creating the folder throws, the cache directory is returned instead; a
					// mkdirs that just returns false keeps the original path.
					file = context.getCacheDir();
					Log.d("meltadexMeasure", e.toString());
				}
			}

		return file.getPath();
	}
	
	public static String getPhotoPath(Context context,String thumbId) {
		String imgpath="";
		
		try {
			// The local path is built whether or not the file exists; the remote URL built from
			// imgUrlBase is used only if building the local path throws.
			File photo = new File(PublicConfig.FILE_FOLDER,thumbId+".jpg");
			imgpath = photo.getPath();
		}catch(Exception e) {
			imgpath=PublicConfig.imgUrlBase+thumbId;
		}
		
		return imgpath;
	}
	/**
	 * 把图片先保存到缓存目录，按EXIF方向旋转后保存到文件目录
	 *
	 * @param b
	 *            要保存的图片
	 * @param thumbId
	 *            文件名（不含扩展名）
	 * @return 是否保存成功
	 */
	public static boolean movePictureToFileFolder(Bitmap b,String thumbId) {
		try {
			if (b != null) {
				try {
					// The first save uses quality 100 (iscompress false), so the cached copy is a
					// full-quality JPEG that is decoded again below.
					saveResourceFile(PublicConfig.CACHE_FOLDER, b,
							thumbId, false);
					if (b.isRecycled()) {
						b.recycle();
						
						System.gc();
					
					}

				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of the
			// re-decoded copy; purgeable/shareable flags and a 12 KiB temp buffer also reduce
			// decode memory.
			BitmapFactory.Options bfOptions=new BitmapFactory.Options();
			bfOptions.inDither=false;
			bfOptions.inPreferredConfig=Bitmap.Config.RGB_565;
			bfOptions.inPurgeable=true;
			bfOptions.inInputShareable=true;
			bfOptions.inTempStorage=new byte[12 * 1024];
			FileInputStream copyStream=null;
			File file = new File(PublicConfig.CACHE_FOLDER+"/"+thumbId+".jpg");
			Bitmap copybitmap=null;
			try {
				copyStream = new FileInputStream(file);
				copybitmap = BitmapFactory.decodeFileDescriptor(copyStream.getFD(), null, bfOptions);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					copyStream.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
				
			// The EXIF angle is read from the cached file on disk, not from the Bitmap in memory,
			// because only a file carries EXIF tags.
			int degree = getBitmapDegree(PublicConfig.CACHE_FOLDER+"/"+thumbId+".jpg");
			if (degree != 0) {
				copybitmap = rotateBitmapByDegree(copybitmap,
						degree);
			}
			System.out.println("degree "+degree);
			// The final save passes iscompress true, so a bitmap over 1 MiB in memory is written
			// at quality 30; the method's result is this save's result.
			boolean issucc = saveResourceFile(PublicConfig.FILE_FOLDER,
					copybitmap, thumbId, true);
			
			try {
				
				// The cache copy is removed whether or not the final save worked, so only the
				// file-folder copy remains.
				File delfile = new File(PublicConfig.CACHE_FOLDER,
						thumbId + ".jpg");
				if (delfile.exists()) {
					delFile(delfile);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return issucc;

		} finally {

		}

	}

	public static File getPhotoForUpload(String thumbId) {
		return new File(PublicConfig.FILE_FOLDER,thumbId+".jpg");
	}

	public static void delUploadFile(String thumbId) {
		delFile(getPhotoForUpload(thumbId));
	}

	/**
	 * Maps EXIF orientation 6, 3 and 8 (rotate 90, 180, 270) to degrees; normal, flipped or
	 * missing orientations and unreadable files all give 0.
	 */
	static int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * On success the input bitmap is recycled and must not be used by the caller afterwards; if
	 * createBitmap runs out of memory, the unrotated input is returned unchanged.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;
		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	/**
	 * Returns false only when an exception escapes the delete; a photo that is already missing
	 * still yields true.
	 */
	public static boolean removePhoto(String thumbId) {
		try {
			File photo = new File(PublicConfig.FILE_FOLDER,thumbId+".jpg");
			delFile(photo);
		}catch(Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 把位图以jpg格式保存到指定目录
	 * 
	 * @param folderPath
	 *            路径
	 * @param b
	 *            位图
	 * @param name
	 *            文件名（不含扩展名）
	 * @param iscompress
	 *            大于1MB时是否压缩
	 * @return 是否保存成功
	 */
	public static boolean saveResourceFile(String folderPath, Bitmap b,
			String name, boolean iscompress) {
		// A null bitmap returns false before any folder or file is created.
		try {
			if (b == null) {
				return false;
			}
			File file = new File(folderPath, name + ".jpg");
			File folder = new File(folderPath);
			if (!folder.exists())
				folder.mkdirs();

			FileOutputStream os = null;
			try {
				os = new FileOutputStream(file);
				// Quality 30 applies only when iscompress is set and getByteCount exceeds
				// 1,048,576 bytes; for example, a 1000x1000 RGB_565 bitmap (2,000,000 bytes) is
				// written at 30.
				int ret = 100;
				if(iscompress&&b.getByteCount()>1024*1024) {
					ret = 30;
				}
				
				// 把位图输出到指定的文件中
				if (b != null && b.compress(Bitmap.CompressFormat.JPEG, ret, os)) {
					os.flush();
				}
				if (b.isRecycled()) {
					b.recycle();
					System.gc();
				}
			} catch (Exception e) {
				// Any exception while writing removes the partly written file, so a false result
				// leaves no file behind; true means no exception occurred while writing.
				delFile(file);
				e.printStackTrace();
				return false;
			} finally {
				try {
					if(os!=null)
					{
						os.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
		} finally {

		}
	}

	private static void closeStream(FileOutputStream os) {
		try {
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing or null files are ignored; the boolean result of delete is not checked.
	 */
	private static void delFile(File f) {
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * 把图片绘制成位图，以jpg格式保存到文件目录（文件已存在时不保存）
	 * 
	 * @param resource
	 *            要保存的图片
	 * @param thumbId
	 *            文件名（不含扩展名）
	 */
	public static void saveResource(GlideDrawable resource, String thumbId) {
		try {

			File file = new File(PublicConfig.FILE_FOLDER, thumbId + ".jpg");
			File folder = new File(PublicConfig.FILE_FOLDER);
			
			if (!folder.exists())
				folder.mkdirs();
			Bitmap b = null;
			// The drawable is drawn onto a bitmap of its intrinsic size; ARGB_8888 keeps
			// transparency for non-opaque drawables, while opaque ones use the smaller RGB_565.
			int w = resource.getIntrinsicWidth();
			int h = resource.getIntrinsicHeight();
			Bitmap.Config config = null;
			int op = resource.getOpacity();
			if (op != PixelFormat.OPAQUE)
				config = Bitmap.Config.ARGB_8888;
			else
				config = Bitmap.Config.RGB_565;
			b = Bitmap.createBitmap(w, h, config);

			Canvas canvas = new Canvas(b);
			resource.setBounds(0, 0, w, h);
			resource.draw(canvas);
			// An existing file with this thumbId is never overwritten, although the bitmap has
			// already been drawn by this point.
			if (!file.exists()) {
				if (!folder.exists())
					folder.mkdirs();
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(file);
					int ret = 100;
					// For example, a 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and is saved at
					// quality 30, while a 700x700 RGB_565 one is 980,000 bytes and stays at 100.
					if(b.getByteCount()>1024*1024) {
						ret = 30;
					}

					// 把位图输出到指定的文件中
					if (b != null
							&& b.compress(Bitmap.CompressFormat.JPEG, ret, os)) {
						os.flush();
					}
					if (b.isRecycled()) {
						b.recycle();
						System.gc();
					}
				} catch (FileNotFoundException e) {
					delFile(file);
					e.printStackTrace();
					
				} catch (IOException e) {
					delFile(file);
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {

		}
	}
	
	public static void saveResourceBitmap(Bitmap b, String thumbId) {
		try {

			File file = new File(PublicConfig.FILE_FOLDER, thumbId + ".jpg");
			File folder = new File(PublicConfig.FILE_FOLDER);
			
			if (!folder.exists())
				folder.mkdirs();
			// As in saveResource, an existing file is left as it is and the bitmap is not written.
			if (!file.exists()) {
				if (!folder.exists())
					folder.mkdirs();
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(file);
					int ret = 100;
					// Integer division makes the threshold 2 MiB, not 1 MiB: a 1.5 MiB bitmap
					// gives 1, which is not greater than 1, so it is saved at quality 100.
					if(b.getByteCount()/1024/1024>1) {
						ret = 30;
					}

					// 把位图输出到指定的文件中
					if (b != null
							&& b.compress(Bitmap.CompressFormat.JPEG, ret, os)) {
						os.flush();
					}
					if (b.isRecycled()) {
						b.recycle();
						System.gc();
					}
				} catch (FileNotFoundException e) {
					delFile(file);
					e.printStackTrace();
					
				} catch (IOException e) {
					delFile(file);
					e.printStackTrace();
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} finally {

		}
	}

	/**
	 * Returns null when the file cannot be opened or decoded, because the exception is caught and
	 * bd is never set.
	 */
	public static Drawable getBitmapDrawable(String thumbId) {
		Bitmap b = null;
		Bitmap bn = null;
		BitmapFactory.Options bfOptions=new BitmapFactory.Options();
		bfOptions.inDither=false;
		bfOptions.inPreferredConfig=Bitmap.Config.RGB_565;
		bfOptions.inPurgeable=true;
		bfOptions.inInputShareable=true;
		bfOptions.inTempStorage=new byte[12 * 1024];
		bfOptions.inJustDecodeBounds = false;
		FileInputStream copyStream=null;
		File file = new File(PublicConfig.FILE_FOLDER+"/"+thumbId+".jpg");
		BitmapDrawable bd = null;
		
		try {
			try {
				copyStream = new FileInputStream(file);

				b = BitmapFactory.decodeFileDescriptor(copyStream.getFD(), null, bfOptions);
				int w = b.getWidth();
				int h = b.getHeight();
				// Landscape images (width greater than height) are turned 90 degrees about their
				// centre so the returned drawable is always portrait.
				if (w > h) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90, w / 2, h / 2);
					bn = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
					bd = new BitmapDrawable(bn);
				} else {
					bd = new BitmapDrawable(b);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			} finally {
				try {
					if (copyStream != null) {
						copyStream.close();
					}
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}
			}
		
			return bd;
		}finally{
			if(bn!=null&&bn.isRecycled()) {
				bn.recycle();
				System.gc();
			}
			if(b!=null&&b.isRecycled()) {
				b.recycle();
				System.gc();
			}
		}
	}

	public static Drawable getBitmapDrawable(String thumbId, int w, int h) {
		Bitmap b = null;
		Bitmap bn = null;
		BitmapFactory.Options bfOptions=new BitmapFactory.Options();
		bfOptions.inDither=false;
		bfOptions.inPurgeable=true;
		bfOptions.inInputShareable=true;
		bfOptions.inTempStorage=new byte[12 * 1024];
		// The first decode only fills outWidth and outHeight so calculateInSampleSize can choose a
		// power-of-two sample size before the real decode.
		bfOptions.inJustDecodeBounds = true;
		FileInputStream copyStream=null;
		File file = new File(PublicConfig.FILE_FOLDER+"/"+thumbId+".jpg");
		BitmapDrawable bd=null;
		
		try {
			try {
				
				copyStream = new FileInputStream(file);
                
				b=BitmapFactory.decodeFileDescriptor(copyStream.getFD(), null, bfOptions);
				bfOptions.inSampleSize = calculateInSampleSize(bfOptions,
						w, h);// 计算inSampleSize
				bfOptions.inJustDecodeBounds = false;
				b = BitmapFactory.decodeFileDescriptor(copyStream.getFD(),
						null, bfOptions);

				// Orientation is judged from the bounds of the stored image, and the rotated copy
				// is cut to the requested w by h.
				if (bfOptions.outWidth > bfOptions.outHeight) {
					Matrix matrix = new Matrix();
					matrix.postRotate(90, w / 2, h / 2);
					bn = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
					bd = new BitmapDrawable(bn);
				} else {
					bd = new BitmapDrawable(b);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			} finally {
				try {
					if (copyStream != null) {
						copyStream.close();
					}
				} catch (IOException e1) {
					
					e1.printStackTrace();
				}
			}
		
			return bd;
		}finally{
			if(bn!=null&&bn.isRecycled()) {
				bn.recycle();
				System.gc();
			}
			if(b!=null&&b.isRecycled()) {
				b.recycle();
				System.gc();
			}
		}
	}

	public static Drawable saveBitmapDrawable(GlideDrawable resource, String thumbId) {

		File file = new File(PublicConfig.FILE_FOLDER, thumbId + ".jpg");
		File folder = new File(PublicConfig.FILE_FOLDER);
		Bitmap b = null;

		FileOutputStream os = null;
		int w = resource.getIntrinsicWidth();
		int h = resource.getIntrinsicHeight();
		Bitmap.Config config = null;

		// Always RGB_565, so any transparency in the drawable is lost; unlike saveResource, an
		// existing file is overwritten.
		config = Bitmap.Config.RGB_565;

		b = Bitmap.createBitmap(w, h, config);

		Canvas canvas = new Canvas(b);
		resource.setBounds(0, 0, w, h);
		resource.draw(canvas);
		
		try {
			if (!folder.exists())
				folder.mkdirs();
			os = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			
			e1.printStackTrace();
			return null;
		}
		// The stream is open here; when it failed to open, null was returned above.
		if(b.getByteCount()/1024/1024>1) {
			if (!b.compress(Bitmap.CompressFormat.JPEG, PublicConfig.PHOTO_COMPRESS_RATE, os)) {
				closeStream(os);
				return null;
			}
		}else {
			if (!b.compress(Bitmap.CompressFormat.JPEG, PublicConfig.PHOTO_NO_COMPRESS_RATE, os)) {
				closeStream(os);
				return null;
			}
		}
		if (!file.exists()) {
			try {
				os.flush();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}
		closeStream(os);
		BitmapDrawable bd = null;
		// Large bitmaps are decoded again from the compressed file that was just saved.
		if(b.getByteCount()/1024/1024>1) {
			try {
				FileInputStream is = new FileInputStream(file);
				Bitmap nb = BitmapFactory.decodeStream(is);
				is.close();
				bd = new BitmapDrawable(nb);
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}else {
			bd = new BitmapDrawable(b);
		}
		return bd;
	}

	/**
	 * A zero requested width or height means no scaling (1).
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int width, int height) {
		if(width==0||height==0) {
			return 1;
		}
		final int reqWidth = width;
		final int reqHeight = height;
		// Raw height and width of image
		final int height1 = options.outHeight;
		final int width1 = options.outWidth;
		int inSampleSize = 1;
		// Doubles the sample size while both halved source dimensions, divided by it, still reach
		// the request, so the decoded image stays at least the requested size; for example,
		// 4000x3000 requested at 1000x750 gives 2, then 4, and stops there because 1500/4 = 375 is
		// below 750.
		if (height1 > height || width1 > width) {

			final int halfHeight = height1 / 2;
			final int halfWidth = width1 / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
