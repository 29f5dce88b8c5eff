/*
 * Wraps an image view whose source can be a plain path or a small JSON object holding a path and a
 * scale type. render reads the caching flag first and then applies circle clipping, the
 * placeholder and error images, the source and the scalable flag, in that order. Loading goes
 * through the shared image cache, which receives the view, the path and the cache flag. The
 * current source is kept in the "src" property, and getValue and getSrc read it back from there.
 * toRoundBitmap separately crops a bitmap to a centred square and masks it to a circle.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.toolbox.NetworkImageView;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.uitl.ImageUtil;

import java.io.Serializable;

public class NativeImage extends BaseWidgetModel implements Serializable{
    private static final long serialVersionUID = 1L;
    private EmpImageView imageView;
    //设置缓存默认为开启
	private boolean  isCache=true;
	private boolean circleClip = false;

    public NativeImage(BaseActivity context) {
        super(context);
        setType("emp-image");
    }

    @Override
    public void creatUi() {
        // The view is created here and not in the constructor, so imageView stays null until
        // creatUi has run.
        setNativeWidget(new EmpImageView(context,this));
        imageView = (EmpImageView)getNativeWidget();
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void render() {
        super.render();
		//设置是否缓存，默认开启
		if (this.getProperty("cachable") != null) {
			// Any value other than "true" (case ignored) turns caching off; when the property is
			// absent, caching stays on.
			isCache=Boolean.parseBoolean(getProperty("cachable"));
		}
        // The placeholder and error images are set before setSrc starts the load.
        setCircleClip(getProperty("circleClip"));
        setPreLoadImg(getProperty("preLoadImg"));
        setLoadErrorImg(getProperty("loadErrorImg"));
        setSrc(getProperty("src"));
        setScalable(getProperty("scalable"));
    }

    public void setScalable(String property) {
        // The touch listener is installed only for "true"; other values just set the flag on the
        // view.
        boolean isScalable = true;
        if ("true".equals(property)) {
            isScalable = true;
            imageView.setOnTouchListener(imageView);
        }else {
            isScalable =false;
        }
        imageView.setScalable(isScalable);
    }

    @Override
    public void setValue(String value){
        setSrc(value);
        super.setValue(value);
    }

    @Override
    public String getValue(){
        // Returns the stored "src" property, which setSrc updates only for a non-empty source.
        return getSrc();
    }

	public String getSrc() {
		return getProperty("src");
	}


    /**
     * Example: "{src:'a.png',scaleType:'fitCenter'}" loads a.png with FIT_CENTER and then resizes
     * the view; a plain "a.png" takes its scale type from the "scaleType" property. Any other
     * scale type, or none, gives FIT_XY.
     */
    public void setSrc(String newSrc) {
        boolean isRender = true;
        String scaleType = null;
        if (newSrc != null && !"".equals(newSrc)) {
            // Any '{' in the string selects the JSON form, and fastjson's parser then extracts src
            // and scaleType.
            if (newSrc.indexOf("{") >= 0) {  // {src:'image1.png',scaleType='fitCenter'}
                JSONObject json = JSONObject.parseObject(newSrc);
                scaleType = json.getString("scaleType");
                newSrc = json.getString("src");
                isRender = false;
            } else {
                scaleType = getProperty("scaleType");
            }
            if ("fitCenter".equals(scaleType)) {
                 imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {  //默认是拉伸图片充满ImageView
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            ImageUtil.getIImageCache().loadImage((NetworkImageView)getNativeWidget(), newSrc, 1, isCache);
            // Only the JSON form resizes the view after loading.
            if(!isRender){
                imageView.setWidthAndHeight();
            }
            this.setProperty("src", newSrc);
        } else {
            // A null or empty source still calls the loader with an empty path, and "src" is not
            // changed.
            ImageUtil.getIImageCache().loadImage((NetworkImageView)getNativeWidget(), "",1,isCache);
        }
    }

    public void setPreLoadImg(String preLoadImg){
		// Null or empty leaves any earlier placeholder bitmap in place.
		if (preLoadImg != null && !"".equals(preLoadImg)) {
			imageView.setmDefautlImageBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(preLoadImg, context, true));
		}
	}
    
    public void setCircleClip(String circleClip){
		if("true".equals(circleClip)){
			imageView.setCircleClip(true);
		}else{
			imageView.setCircleClip(false);
		}
    }
    public void setLoadErrorImg(String loadErrorImg){
		// Null or empty leaves any earlier error bitmap in place.
		if (loadErrorImg != null && !"".equals(loadErrorImg)) {
			imageView.setmErrorlImageBitmap(ImageUtil.getIImageCache().getBitmapFromLocal(loadErrorImg, context, true));
		}
	}




	@Override
	public void setOpacity(String alpha){
		if(alpha!=null){
			// Example: "0.5" gives (int)127.5 = 127; a non-numeric string throws
			// NumberFormatException.
			int inAlpha=(int) (Float.parseFloat(alpha)*255);
			if(getNativeWidget() instanceof ImageView){
				((ImageView)getNativeWidget()).setAlpha(inAlpha);				
			}
		}
	}

	/**
	 * Example: a 100x60 bitmap gives clip 20, source rectangle (20,0)-(80,60), a 60x60 output and
	 * corner radius 30, so the rounded rectangle is a full circle.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			// Integer division comes before the float widening, so an odd side loses half a pixel,
			// e.g. width 61 gives radius 30.
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
 
		Bitmap output = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
 
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
 
		paint.setAntiAlias(true);
 
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
 
		// SRC_IN keeps bitmap pixels only where the circle was drawn; the rest of the output stays
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
