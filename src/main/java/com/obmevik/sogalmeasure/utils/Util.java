/*
 * Lazily builds two shared Gson instances and offers plain-double geometry helpers for drawing
 * measurement lines in screen coordinates. The Gson getters are synchronized, so concurrent first
 * calls still create one instance each. The angle helpers use different ranges: the vertex angle
 * is 0 to 180, the direction angle is 0 to 360 to match drawArc, and the line tilt is folded into
 * -90 to 90 so text drawn along the line stays upright.
 */
package com.obmevik.sogalmeasure.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 测量模块的通用工具：Gson实例与标注线的几何计算。坐标都是屏幕坐标（y轴向下）。
 */
public class Util {

	/** 提交给服务器的日期格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Built on the first getGson call and shared afterwards, so its Expose-only filter and date
	 * format apply to every caller.
	 */
	private static Gson gson;
	private static Gson baseGson;

	/**
	 * 标注控件被触摸到的部位
	 */
	public enum SfyMeasureViewTouchPartEnum {
		START_PART, END_PART, MID_PART, LINE_PART, NONE_PART
	}

	/**
	 * 只序列化带@Expose注解的字段，日期按 yyyy-MM-dd HH:mm:ss
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.setDateFormat(DATE_FORMAT)
					.create();
		}
		return gson;
	}

	/**
	 * 普通Gson，序列化所有字段（用于Map等不带注解的对象）
	 */
	public static synchronized Gson getBaseGson() {
		if (baseGson == null) {
			baseGson = new Gson();
		}
		return baseGson;
	}

	public static int getMinInt(int a, int b, int c) {
		return Math.min(a, Math.min(b, c));
	}

	public static int getMaxInt(int a, int b, int c) {
		return Math.max(a, Math.max(b, c));
	}

	/**
	 * 以(x2,y2)为顶点，计算两条边(x2,y2)-(x1,y1)与(x2,y2)-(x3,y3)的夹角
	 *
	 * @return 0~180度；有一条边长度为0时为0
	 */
	public static double CalulateXYZAngle(double x1, double y1, double x2, double y2, double x3, double y3) {
		// Vectors from the vertex to each outer point; their dot product over the product of
		// lengths gives the cosine. Example: vertex (0,0) with points (1,0) and (0,1) gives cos 0,
		// so 90 degrees.
		double ax = x1 - x2;
		double ay = y1 - y2;
		double bx = x3 - x2;
		double by = y3 - y2;
		double lenA = Math.sqrt(ax * ax + ay * ay);
		double lenB = Math.sqrt(bx * bx + by * by);
		if (lenA == 0 || lenB == 0) {
			return 0;
		}
		double cos = (ax * bx + ay * by) / (lenA * lenB);
		// 浮点误差可能略超出[-1,1]
		cos = Math.max(-1, Math.min(1, cos));
		return Math.toDegrees(Math.acos(cos));
	}

	/**
	 * 从中心点(cx,cy)指向(px,py)的方向角，与Canvas.drawArc的角度一致：
	 * 0度指向右方，顺时针增大（屏幕y轴向下），如正下方为90度
	 *
	 * @return 0~360度（不含360）
	 */
	public static double CalulateXYAngleQuadrant(double cx, double cy, double px, double py) {
		// Because screen y grows downward, a point below the centre gives a positive dy and +90. A
		// point above, such as (0,-1) from (0,0), gives -90, which the shift turns into 270.
		double angle = Math.toDegrees(Math.atan2(py - cy, px - cx));
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}

	/**
	 * 直线(x1,y1)-(x2,y2)的倾斜角，用于旋转画布使文字沿线且不倒置
	 *
	 * @return -90~90度（不含-90）；竖直线为90，水平线为0
	 */
	public static double CalulateXYAngle(double x1, double y1, double x2, double y2) {
		// Folding makes a line and its reverse give the same tilt: (0,0) to (-1,0) is 180, which
		// becomes 0. (0,0) to (0,-1) is -90, which becomes 90.
		double angle = Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
		if (angle > 90) {
			angle -= 180;
		} else if (angle <= -90) {
			angle += 180;
		}
		return angle;
	}

	/**
	 * 把向量(px,py)旋转ang弧度，可同时把长度改为newLen
	 *
	 * @param isChLen 是否改变长度
	 * @return {x, y}
	 */
	public static double[] rotateVec(double px, double py, double ang, boolean isChLen, double newLen) {
		// Standard 2D rotation matrix. With y pointing down, a positive ang turns clockwise on
		// screen: (1,0) rotated by pi/2 becomes about (0,1), pointing straight down.
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			// A zero-length vector stays zero and newLen is ignored, which avoids dividing by
			// zero.
			if (d != 0) {
				vx = vx / d * newLen;
				vy = vy / d * newLen;
			}
		}
		return new double[]{vx, vy};
	}
}
