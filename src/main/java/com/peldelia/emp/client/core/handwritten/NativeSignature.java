/*
 * Wraps a handwriting canvas as a panel widget. render builds a PaintView sized from the panel's
 * width and height properties and installs it as the native widget. clear and saveImg reach that
 * view by casting the native widget, so both rely on render having run first.
 */
package com.peldelia.emp.client.core.handwritten;

import android.graphics.Bitmap;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>
 * Title: 手写签名控件
 * </p>
 * 
 * 
 */
public class NativeSignature extends NativePanel {
	
	private static final long serialVersionUID = 1L;
	private Bitmap bitmap = null;

	public NativeSignature(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		super.creatUi();
	}

	@Override
	public void render() {
		super.render();
		// The sizes are read as strings and handed to Tools.dip2px to get pixels.
		String width = this.getProperty("width");
		String height = this.getProperty("height");
		PaintView paintView = new PaintView(context,
				Tools.dip2px(context, width), Tools.dip2px(context, height));
		this.setNativeWidget(paintView);
	}

	public void clear() {
		PaintView paintView = (PaintView) getNativeWidget();
		paintView.clear();
	}

	public void saveImg(String imgPath) {
		ByteArrayOutputStream baos = null;
		try {
			String path = ResourceManager.getResourcePathFormRes(imgPath);
			baos = new ByteArrayOutputStream();
			PaintView paintView = (PaintView) getNativeWidget();
			// The drawing is first encoded as JPEG at quality 100 into memory, then the bytes go
			// to the file at the resolved resource path; an IOException is only printed.
			paintView.getCachebBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			if (photoBytes != null) {
				new FileOutputStream(new File(path)).write(photoBytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
