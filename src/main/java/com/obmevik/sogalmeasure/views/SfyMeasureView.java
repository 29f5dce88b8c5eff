/*
 * Base view for measurement marks. It holds start, mid and end points in view pixels plus title,
 * suffix and prefix text, and mirrors most of them into a MeasureDetailInfo record.
 * setMeasureDetailInfo loads points and unit from that record and keeps it, and the point, title,
 * suffix and color setters write back into it, so the record must be set before any of those run.
 * A shared Paint takes its color from colorValue and its stroke width from the screen density in
 * PublicConfig.dpiVal, switching between thin and thick strokes for selection. Subclasses supply
 * hit testing, click handling, result data and point placement.
 */
package com.obmevik.sogalmeasure.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.obmevik.sogalmeasure.MeasureClickInterface;
import com.obmevik.sogalmeasure.modals.MeasureDetailInfo;
import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.obmevik.sogalmeasure.utils.Util;

import java.util.Map;

public abstract class SfyMeasureView extends View {
    protected final int MAX_SPACE = 50; // 判断选择区域为起始点位置的拖动范围
    protected Point startPoint;
    protected Point endPoint;
    protected Point midPoint;
    protected float titleWidth;
    protected Map<String, String> resultMap;
    protected float dpiValue;
    protected int strokeWidth;
    protected MeasureClickInterface measureClick;
    protected int colorValue;
    /**
     * Shared by subclasses for drawing; its color and width change through initMyPaint,
     * ChangeColor and the stroke-width setters.
     */
    protected Paint myPaint = new Paint();
    protected int centerX; // X轴中心点像素
    protected int centerY; // Y轴中心点像素
    protected int length;
    protected int difLen;
    protected String markTitle = "?";
    protected String markSuffix = "mm";
    protected String markPrefix = "";
    protected String initPoint;
    protected MeasureDetailInfo measureDetailInfo;
    protected int startX;
    protected int startY;
    protected int midX;
    protected int midY;
    protected int endX;
    protected int endY;
    protected Canvas myCanvas; // 画布对象
    protected float degree; // 标记线选中时六边形的角度


    public SfyMeasureView(Context context) {
        super(context);
        dpiValue = PublicConfig.dpiVal;
        // The cast applies to dpiValue before multiplying, so a density of 2.75 gives 2 * 5 = 10,
        // not 13.
        difLen = (int) dpiValue * 5;
        // Truncated to whole pixels, e.g. density 2.75 gives 5.
        strokeWidth = (int) (2 * dpiValue);
        setClickable(true);
        /* *
         * 默认外部未给定标注颜色时使用此颜色
         * */
        int DEFAULT_COLOR_VALUE = Color.RED;
        // At this point colorValue still has its field default of 0, so this constructor always
        // ends up with red.
        if (colorValue == 0) {
            colorValue = DEFAULT_COLOR_VALUE;
        }

        // Runs after colorValue is settled, since it copies that value into myPaint.
        initMyPaint();
    }

    public SfyMeasureView(Context context, int colorValue) {
        super(context);
        dpiValue = PublicConfig.dpiVal;
        difLen = (int) dpiValue * 5;
        strokeWidth = (int) (2 * dpiValue);
        setClickable(true);

        // Passed through without the red fallback, so 0 gives a fully transparent paint.
        this.colorValue = colorValue;
        initMyPaint();
    }

    /**
     * 获取开始点
     *
     * @return
     */
    public Point getStartPoint() {
        return startPoint;
    }

    /**
     * 设定开始点
     *
     * @param startPoint
     */
    public void setStartPoint(Point startPoint) {
        // Stores a copy so later changes to the caller's Point don't move the mark;
        // measureDetailInfo must already be set.
        this.startPoint = new Point(startPoint.x, startPoint.y);
        measureDetailInfo.setStartPointX(startPoint.x);
        measureDetailInfo.setStartPointY(startPoint.y);
    }

    /**
     * 获取结束点
     *
     * @return
     */
    public Point getEndPoint() {
        return endPoint;
    }

    /**
     * 设定结束点
     *
     * @param endPoint
     */
    public void setEndPoint(Point endPoint) {
        this.endPoint = new Point(endPoint.x, endPoint.y);
        measureDetailInfo.setEndPointX(endPoint.x);

        measureDetailInfo.setEndPointY(endPoint.y);
    }

    /**
     * 获取中点
     *
     * @return
     */
    public Point getMidPoint() {
        return midPoint;
    }

    /**
     * 设置中点
     *
     * @param midPoint
     */
    public void setMidPoint(Point midPoint) {
        this.midPoint = new Point(midPoint.x, midPoint.y);
        measureDetailInfo.setMidPointX(midPoint.x);
        measureDetailInfo.setMidPointY(midPoint.y);
    }

    /**
     * 获取标记前缀
     *
     * @return
     */
    public String getMarkPrefix() {
        return markPrefix;
    }

    /**
     * 设置标记前缀
     *
     * @param markPrefix
     */
    public void setMarkPrefix(String markPrefix) {
        this.markPrefix = markPrefix;
    }

    /**
     * 获取标记头部信息
     *
     * @return
     */
    public String getMarkTitle() {
        return markTitle;
    }

    /**
     * 设置标记头部信息
     *
     * @param markTitle
     */
    public void setMarkTitle(String markTitle) {
        // Setting the title also records the current suffix as the text unit in the record.
        this.markTitle = markTitle;
        measureDetailInfo.setLineText(markTitle);
        measureDetailInfo.setTextUnit(markSuffix);
    }

    /**
     * 获取标记后缀
     *
     * @return
     */
    public String getMarkSuffix() {
        return markSuffix;
    }

    /**
     * 设置标记后缀单位
     *
     * @param markSuffix
     */
    public void setMarkSuffix(String markSuffix) {
        this.markSuffix = markSuffix;
        measureDetailInfo.setTextUnit(markSuffix);
    }

    /**
     * 获取标记相关信息对象
     *
     * @return measureDetailInfo
     */
    public MeasureDetailInfo getMeasureDetailInfo() {
        return measureDetailInfo;
    }

    /**
     * 设置标记相关信息对象
     *
     * @param measureDetailInfo
     */
    public void setMeasureDetailInfo(MeasureDetailInfo measureDetailInfo) {
        // Record coordinates are truncated to int pixels. The record's line text is not read here,
        // so markTitle keeps its previous value.
        this.startPoint =
                new Point((int) measureDetailInfo.getStartPointX(), (int) measureDetailInfo.getStartPointY());
        this.midPoint =
                new Point((int) measureDetailInfo.getMidPointX(), (int) measureDetailInfo.getMidPointY());
        this.endPoint =
                new Point((int) measureDetailInfo.getEndPointX(), (int) measureDetailInfo.getEndPointY());
        this.markSuffix = measureDetailInfo.getTextUnit();
        // From here on the setters write into this same object, not a copy.
        this.measureDetailInfo = measureDetailInfo;
    }

    /**
     * 获取标记线选中时六边形的角度
     *
     * @return degree
     */
    public float getDegree() {
        return degree;
    }

    /**
     * 获取标记View的中点X轴像素值
     *
     * @return
     */
    public int getCenterX() {
        // Integer midpoint that rounds toward zero, e.g. x 3 and 8 give 5; startPoint and endPoint
        // must both be set.
        return (this.startPoint.x + this.endPoint.x) / 2;
    }

    /**
     * 获取标记View的中点Y轴像素值
     *
     * @return
     */
    public int getCenterY() {
        return (this.startPoint.y + this.endPoint.y) / 2;
    }

    /**
     * 改变颜色 赋值新Color后调用setColor
     *
     * @param pColor
     */
    public void ChangeColor(int pColor) {
        // colorValue is left unchanged, so a later initMyPaint puts back the old color. The hex
        // string has no leading '#' and keeps alpha, e.g. Color.RED becomes "ffff0000".
        myPaint.setColor(pColor);
        String colorStr = Integer.toHexString(pColor);
        measureDetailInfo.setLineColor(colorStr);
        measureDetailInfo.setTextColor(colorStr);
    }

    /**
     * 初始化Paint对象
     */
    public void initMyPaint() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(colorValue);
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Also resets the stroke to the 2-per-density width, so calling this undoes
        // setSelectStrokeWidth.
        strokeWidth = (int) (2 * dpiValue);
        myPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 线选中时，设置加粗的划线宽度
     */
    public void setSelectStrokeWidth() {
        // Three times the default width, e.g. 6 px at density 1.
        strokeWidth = (int) (6 * dpiValue);
        myPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 线未选中时，设置默认的划线宽度
     */
    public void setDefaultStrokeWidth() {
        strokeWidth = (int) (2 * dpiValue);
        myPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 求点到线的距离
     *
     * @param x1 线的一点 x轴
     * @param y1 线的一点 y轴
     * @param x2 线的另外一点 x轴
     * @param y2 线的另外一点 y轴
     * @param x 线外的点 x轴
     * @param y 线外的点 y轴
     *
     * @return 点到线的距离
     */
    public double getDistince(int x1, int y1, int x2, int y2, int x, int y) {

        /*
            (y2 - y1) * x - (x2 - x1) * y + x2 * y1 - x1 * y2 = 0;
            直线的一般式方程；

            A = y2 - y1;
            B = - x2 + x1;
            C = x2 * y1 - x1 * y2;


                          | A * x + B * y + C |
            dist =        ---------------------
                               Math.sqrt(A * A + B * B)

         */
        int A = y2 - y1;
        // Coefficients of the line A*x + B*y + C = 0 through the two points, computed in int, so
        // the products can overflow for coordinates beyond about 46000.
        int B = -(x2 - x1);
        int C = x2 * y1 - x1 * y2;

        // Example: line (0,0)-(10,0) and point (5,3) give A 0, B -10, C 0, so |-30| / 10 = 3. When
        // both line points coincide, A, B and C are all 0 and the result is 0 / 0.0, which is NaN
        // rather than an exception.
        return Math.abs(A * x + B * y + C) / Math.sqrt(A * A + B * B);
    }

    /**
     * 求两点间距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     *
     * @return
     */
    public float getDistince(int x1, int y1, int x2, int y2) {
        // Plain Euclidean distance, e.g. (0,0) and (3,4) give 5; subclasses compare it with
        // MAX_SPACE for corner grabs.
        return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public MeasureClickInterface getMeasureClick() {
        return measureClick;
    }

    public void setMeasureClick(MeasureClickInterface measureClick) {
        // Must be set before viewClick runs in subclasses that forward clicks to it.
        this.measureClick = measureClick;
    }

    /**
     * 获取当前触摸位置所在的标注部位
     *
     * @return
     */
    public abstract Util.SfyMeasureViewTouchPartEnum getTouchedPart(int x, int y);

    /**
     * 标注被点击时执行
     */
    public abstract void viewClick();

    /**
     * 返回标注数据信息Map
     *
     * @return 标注数据格式Map
     */
    public abstract Map<String, String> setLinePoint();

    /**
     * 设置标注的起始点 结束点 中间点
     *
     * @param pointToStart
     * @param point
     * @param pointCenter
     */
    public abstract void setPoints(Point pointToStart, Point point, Point pointCenter);
}
