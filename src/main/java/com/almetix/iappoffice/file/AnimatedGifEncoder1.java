/*
 * Encodes Bitmaps into a GIF89a file as a fixed sequence of blocks. start writes the header, and
 * the first frame adds the screen descriptor and a 256-entry global palette. Each frame then
 * writes a graphic control extension, an image descriptor and LZW data, and finish writes the
 * trailer. Pixels map to indices in a color cube with 6 levels per channel, and index 216 is
 * reserved for transparency. writeImageData resets the shared LZW fields and output() advances
 * them, packing variable-width codes into a byte buffer that is then cut into sub-blocks.
 * setTransparent must come before the first addFrame, because the palette is written then.
 */
package com.almetix.iappoffice.file;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 把位图写成GIF（GIF89a）文件，用于保存签批图片。用法：start(路径) → addFrame(位图)… → finish()。
 * <p>
 * 颜色按固定的6×6×6色表（216色）取最近色，签批的单色笔迹不会失真。setTransparent设置后，
 * 位图中透明的像素（alpha小于128）写为透明色，其余像素保持原色（包括与透明色相同的颜色，
 * 所以黑色笔迹在透明背景上仍是黑色）。所有帧使用第一帧的画布大小，不循环、无延时。
 */
public class AnimatedGifEncoder1 {

	private static final String TAG = "AnimatedGifEncoder1";
	/** 色表中透明色的下标（紧接216个立方体颜色） */
	private static final int TRANSPARENT_INDEX = 216;
	private static final int PALETTE_SIZE = 256;
	private static final int MIN_CODE_SIZE = 8;
	/**
	 * With 8-bit indices the clear code is 256, the end code is 257 and the first free table code
	 * is 258.
	 */
	private static final int CLEAR_CODE = 1 << MIN_CODE_SIZE;
	private static final int EOI_CODE = CLEAR_CODE + 1;
	private static final int MAX_CODES = 4096;
	private static final int MAX_BITS = 12;

	private OutputStream out;
	private boolean started = false;
	private boolean firstFrame = true;
	private boolean hasTransparent = false;
	private int transparentColor = Color.TRANSPARENT;
	private int width;
	private int height;

	// LZW编码状态
	private ByteArrayOutputStream lzwData;
	private int curAccum;
	private int curBits;
	private int nBits;
	/**
	 * Once freeEnt passes this value, output() widens codes by one bit.
	 */
	private int maxCode;
	private int freeEnt;
	/**
	 * Set when the table is reset, so output() returns to 9-bit codes right after writing the
	 * clear code.
	 */
	private boolean clearFlag;

	/**
	 * 设置透明色，须在addFrame之前调用
	 *
	 * @param color 透明像素写入色表的颜色
	 */
	public void setTransparent(int color) {
		transparentColor = color;
		hasTransparent = true;
	}

	/**
	 * 开始写入文件（已存在则覆盖）
	 *
	 * @return 文件能否打开
	 */
	public boolean start(String file) {
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write("GIF89a".getBytes("US-ASCII"));
			started = true;
			firstFrame = true;
		} catch (IOException e) {
			Log.e(TAG, "打开文件失败：" + file, e);
			closeQuietly();
			started = false;
		}
		return started;
	}

	/**
	 * 写入一帧
	 *
	 * @return 是否写入成功；未start、位图为null或写入出错时为false
	 */
	public boolean addFrame(Bitmap bitmap) {
		if (!started || bitmap == null) {
			return false;
		}
		try {
			// The first frame fixes the canvas, and later frames are cropped or padded to its
			// size.
			if (firstFrame) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				writeScreenDescriptor();
				writePalette();
				firstFrame = false;
			}
			byte[] indexed = toIndexedPixels(bitmap);
			writeGraphicControlExt();
			writeImageDescriptor();
			writeImageData(indexed);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "写入GIF失败", e);
			return false;
		}
	}

	/**
	 * 写入文件结尾并关闭文件
	 *
	 * @return 是否成功
	 */
	public boolean finish() {
		if (!started) {
			return false;
		}
		// Cleared before the write, so a repeated finish() returns false even when this write
		// fails.
		started = false;
		boolean ok = true;
		try {
			out.write(0x3b);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "写入GIF失败", e);
			ok = false;
		}
		closeQuietly();
		return ok;
	}

	private void closeQuietly() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// ignore
			}
			out = null;
		}
	}

	private void writeScreenDescriptor() throws IOException {
		writeShort(width);
		writeShort(height);
		// 全局色表：有；颜色深度8位；未排序；色表大小2^(7+1)=256
		out.write(0x80 | 0x70 | 0x07);
		out.write(0); // 背景色下标
		out.write(0); // 像素宽高比
	}

	private void writePalette() throws IOException {
		for (int i = 0; i < PALETTE_SIZE; i++) {
			int r = 0, g = 0, b = 0;
			if (i < TRANSPARENT_INDEX) {
				// Example: i=100 gives r=2*51=102, g=(16%6)*51=204 and b=4*51=204; entries 217 to
				// 255 stay black.
				r = (i / 36) * 51;
				g = ((i / 6) % 6) * 51;
				b = (i % 6) * 51;
			} else if (i == TRANSPARENT_INDEX) {
				r = Color.red(transparentColor);
				g = Color.green(transparentColor);
				b = Color.blue(transparentColor);
			}
			out.write(r);
			out.write(g);
			out.write(b);
		}
	}

	private void writeGraphicControlExt() throws IOException {
		out.write(0x21); // 扩展块
		out.write(0xf9); // 图形控制扩展
		out.write(4);
		// In this packed byte, bit 0 is the transparency flag, and the disposal method and
		// user-input flag stay 0.
		out.write(hasTransparent ? 1 : 0); // 不处置，无用户输入，透明标志
		writeShort(0); // 延时
		out.write(hasTransparent ? TRANSPARENT_INDEX : 0);
		out.write(0);
	}

	private void writeImageDescriptor() throws IOException {
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		out.write(0); // 无局部色表，不交错
	}

	/**
	 * 把位图（超出画布的部分裁掉，不足的部分为透明/黑色）转成色表下标
	 */
	private byte[] toIndexedPixels(Bitmap bitmap) {
		int w = Math.min(width, bitmap.getWidth());
		int h = Math.min(height, bitmap.getHeight());
		int[] argb = new int[w * h];
		// Stride w keeps argb a dense w×h array even when the bitmap is wider than the canvas.
		bitmap.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] indexed = new byte[width * height];
		// Padding uses the transparent index when transparency is enabled, else index 0, which is
		// black.
		byte fill = (byte) (hasTransparent ? TRANSPARENT_INDEX : 0);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				byte index;
				if (x < w && y < h) {
					int c = argb[y * w + x];
					if (hasTransparent && Color.alpha(c) < 128) {
						index = (byte) TRANSPARENT_INDEX;
					} else {
						index = (byte) nearestCubeIndex(c);
					}
				} else {
					index = fill;
				}
				indexed[y * width + x] = index;
			}
		}
		return indexed;
	}

	private static int nearestCubeIndex(int color) {
		// Rounds each channel to the nearest of 6 levels, e.g. 200 → 225/51 = 4 (value 204). The
		// largest result is 215, so a color never maps to 216.
		int r = (Color.red(color) + 25) / 51;
		int g = (Color.green(color) + 25) / 51;
		int b = (Color.blue(color) + 25) / 51;
		return r * 36 + g * 6 + b;
	}

	/**
	 * LZW压缩后按不超过255字节的子块写出
	 */
	private void writeImageData(byte[] indexed) throws IOException {
		lzwData = new ByteArrayOutputStream();
		curAccum = 0;
		curBits = 0;
		nBits = MIN_CODE_SIZE + 1;
		maxCode = (1 << nBits) - 1;
		freeEnt = EOI_CODE + 1;
		clearFlag = false;
		// Maps (prefix code << 8 | next index) to a code; prefixes stay below 4096, so keys never
		// collide.
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();

		output(CLEAR_CODE);
		// Needs at least one pixel, since the first index is read before the loop.
		int ent = indexed[0] & 0xff;
		for (int i = 1; i < indexed.length; i++) {
			int c = indexed[i] & 0xff;
			int key = (ent << 8) | c;
			Integer code = table.get(key);
			if (code != null) {
				ent = code;
				continue;
			}
			output(ent);
			ent = c;
			// When the table is full, the unmatched pair is not added, and a clear code restarts
			// the dictionary.
			if (freeEnt < MAX_CODES) {
				table.put(key, freeEnt++);
			} else {
				// 码表满了：清空后重新开始
				table.clear();
				freeEnt = EOI_CODE + 1;
				clearFlag = true;
				output(CLEAR_CODE);
			}
		}
		output(ent);
		output(EOI_CODE);

		out.write(MIN_CODE_SIZE);
		byte[] data = lzwData.toByteArray();
		int pos = 0;
		while (pos < data.length) {
			// Sub-blocks hold at most 255 bytes, e.g. 600 bytes of data are written as 255, 255
			// and 90.
			int len = Math.min(255, data.length - pos);
			out.write(len);
			out.write(data, pos, len);
			pos += len;
		}
		out.write(0); // 数据块结束
	}

	/**
	 * 按当前码长输出一个码，低位在前；码表增长到当前码长容纳不下时码长加1
	 */
	private void output(int code) {
		curAccum |= code << curBits;
		curBits += nBits;
		while (curBits >= 8) {
			lzwData.write(curAccum & 0xff);
			curAccum >>>= 8;
			curBits -= 8;
		}

		// Width grows only after the current code is written. Once code 511 is assigned, the next
		// call writes at 9 bits and then switches to 10 bits with maxCode 1023. At 12 bits maxCode
		// is 4096, which freeEnt never exceeds.
		if (freeEnt > maxCode || clearFlag) {
			if (clearFlag) {
				nBits = MIN_CODE_SIZE + 1;
				maxCode = (1 << nBits) - 1;
				clearFlag = false;
			} else {
				nBits++;
				maxCode = nBits == MAX_BITS ? MAX_CODES : (1 << nBits) - 1;
			}
		}

		if (code == EOI_CODE) {
			// The end code flushes the last partial byte, padded with zero bits.
			while (curBits > 0) {
				lzwData.write(curAccum & 0xff);
				curAccum >>>= 8;
				curBits -= 8;
			}
			curBits = 0;
			curAccum = 0;
		}
	}

	private void writeShort(int value) throws IOException {
		// Little-endian, e.g. 794 is written as 0x1A then 0x03.
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}
}
