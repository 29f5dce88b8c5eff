/*
 * Turns a loaded image into a NinePatchDrawable by building a nine-patch chunk in memory. The
 * chunk has one horizontal and one vertical stretch band, derived from the four edge margins, so
 * the corners and edges outside the bands keep their size.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 由普通图片按指定的四边边距生成九宫格(可拉伸)图片
 */
public class NinePatchTool {
	// 九宫格区域颜色：未指定
	private static final int NO_COLOR = 0x00000001;

	/**
	 * @param path
	 *            图片路径(本地文件或 assets://)
	 * @param top
	 *            上边不拉伸的高度(px)
	 * @param bottom
	 *            下边不拉伸的高度(px)
	 * @param left
	 *            左边不拉伸的宽度(px)
	 * @param right
	 *            右边不拉伸的宽度(px)
	 * @return 图片不存在时返回 null
	 */
	public static Drawable decodeDrawableFromSrc(Context context, String path, int top, int bottom, int left,
			int right) throws IOException {
		Bitmap bitmap = ImageUtil.getImageBitmap(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Margins become band boundaries clamped to the image. For example, width 100 with left 10
		// and right 20 gives x from 10 to 80, while right 150 gives clamp(-50, 100) = 0.
		byte[] chunk = buildChunk(clamp(left, width), clamp(width - right, width), clamp(top, height),
				clamp(height - bottom, height));
		// The empty Rect gives the drawable zero padding.
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
	}

	private static int clamp(int v, int max) {
		return Math.max(0, Math.min(v, max));
	}

	// 按 Res_png_9patch 结构生成只有一段横向、一段纵向拉伸区的 chunk
	private static byte[] buildChunk(int xStart, int xEnd, int yStart, int yEnd) {
		// The header is 4 bytes plus seven ints, which is 32 bytes; then come four div ints and
		// nine color ints. Two x divs and two y divs cut the image into a 3 by 3 grid, hence nine
		// color entries.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
		buffer.put((byte) 0x01); // wasDeserialized
		buffer.put((byte) 0x02); // numXDivs
		buffer.put((byte) 0x02); // numYDivs
		buffer.put((byte) 0x09); // numColors
		buffer.putInt(0); // xDivsOffset
		buffer.putInt(0); // yDivsOffset
		buffer.putInt(0); // paddingLeft
		buffer.putInt(0); // paddingRight
		buffer.putInt(0); // paddingTop
		buffer.putInt(0); // paddingBottom
		buffer.putInt(0); // colorsOffset
		// The x band boundaries come first, then the y band boundaries, matching the div counts
		// written in the header.
		buffer.putInt(xStart);
		buffer.putInt(xEnd);
		buffer.putInt(yStart);
		buffer.putInt(yEnd);
		for (int i = 0; i < 9; i++) {
			buffer.putInt(NO_COLOR);
		}
		return buffer.array();
	}
}
