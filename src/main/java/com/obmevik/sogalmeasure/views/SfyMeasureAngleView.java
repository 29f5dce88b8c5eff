/*
 * Draws an angle measurement: two arms meeting at midPoint, an arc at that vertex, and a degree
 * label. setPoints copies the three points and records them in measureDetailInfo. setLinePoint
 * derives the padded bounds, local drawing coordinates, the angle, and the arc's start and sweep.
 * onDraw only reads those fields, so setLinePoint must run after setPoints before a draw is
 * correct. getTouchedPart maps a touch to a vertex, the inside of the angle, or nothing.
 */
package com.obmevik.sogalmeasure.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.obmevik.sogalmeasure.utils.PublicConfig;
import com.obmevik.sogalmeasure.utils.Util;
import com.obmevik.sogalmeasure.utils.Util.SfyMeasureViewTouchPartEnum;

import java.util.HashMap;
import java.util.Map;

public class SfyMeasureAngleView extends SfyMeasureView {

    //角度文字前的留白
    private String space = "  ";
    //半径
    private int radius;

    //画弧范围的角度
    private float startAngle, sweepAngle;
    private int angleOrientation;

    /**
     * The (int) cast applies to dpiValue before the multiply, so a dpiValue of 2.75 gives a radius
     * of 2 * 60 = 120 pixels, not 165.
     */
    public SfyMeasureAngleView(Context mContext) {
        super(mContext);
        markSuffix = "°";
        markTitle = "";
        radius = (int) dpiValue * 60;
    }

    public SfyMeasureAngleView(Context mContext, int colorValue) {
        super(mContext, colorValue);
        markSuffix = "°";
        markTitle = "";
        radius = (int) dpiValue * 60;
    }

    /**
     * 获取中心点坐标x
     */
    @Override
    public int getCenterX() {
        // Midpoint of the bounding box of all three points rather than their average; for x values
        // 10, 30 and 55 this gives (55 + 10) / 2 = 32.
        return (Math.max(Math.max(startPoint.x, endPoint.x), midPoint.x) + Math.min(Math.min(startPoint.x, endPoint.x), midPoint.x)) / 2;
    }

    /**
     * 获取中心点坐标y
     */
    @Override
    public int getCenterY() {
        return (Math.max(Math.max(startPoint.y, endPoint.y), midPoint.y) + Math.min(Math.min(startPoint.y, endPoint.y), midPoint.y)) / 2;
    }

    /**
     * A touch counts only within 50 * dpiValue of one of the two arms, measured by the
     * six-argument getDistince; otherwise the result is NONE_PART at once. Near an arm, a touch
     * within the same tolerance of a vertex returns the closest vertex, and ties resolve as start,
     * then end, then mid. A touch near an arm but away from every vertex is LINE_PART only if it
     * also falls inside the start-mid-end triangle.
     */
    @Override
    public SfyMeasureViewTouchPartEnum getTouchedPart(int touchX, int touchY) {

        int lenStart = (int) getDistince(startPoint.x, startPoint.y, touchX, touchY);
        int lenMid = (int) getDistince(midPoint.x, midPoint.y, touchX, touchY);
        int lenEnd = (int) getDistince(endPoint.x, endPoint.y, touchX, touchY);

        int min = Math.min(lenStart, lenMid);
        min = Math.min(min, lenEnd);


        //是否在线1
        double disStart = getDistince(startPoint.x, startPoint.y, midPoint.x, midPoint.y, touchX, touchY);
        double disEnd = getDistince(endPoint.x, endPoint.y, midPoint.x, midPoint.y, touchX, touchY);
        if (Math.abs(disStart) <= 50 * dpiValue || Math.abs(disEnd) <= 50 * dpiValue) {//误差50
            if (min <= 50 * dpiValue) {//误差50
                if (min == lenStart) {
                    return SfyMeasureViewTouchPartEnum.START_PART;
                } else if (min == lenEnd) {
                    return SfyMeasureViewTouchPartEnum.END_PART;
                } else {
                    return SfyMeasureViewTouchPartEnum.MID_PART;
                }
            }
        } else {
            return SfyMeasureViewTouchPartEnum.NONE_PART;
        }


        if (isInTriangle(startPoint, midPoint, endPoint, new Point(touchX, touchY))) {
            return SfyMeasureViewTouchPartEnum.LINE_PART;
        } else {
            return SfyMeasureViewTouchPartEnum.NONE_PART;
        }
    }

    /**
     * The cross products of the vectors from P to each pair of corners share a sign when P is
     * inside, so either winding of A, B and C works. Zeros are grouped with the negative case.
     * Example: corners (0,0), (10,0), (0,10) and P (2,2) give a=20, b=60, c=20, so P is inside.
     */
    public boolean isInTriangle(Point A, Point B, Point C, Point P) {
        Point MA = new Point(P.x - A.x, P.y - A.y);
        Point MB = new Point(P.x - B.x, P.y - B.y);
        Point MC = new Point(P.x - C.x, P.y - C.y);
        int a = MA.x * MB.y - MA.y * MB.x;     //z-component of |AB x AM|
        int b = MB.x * MC.y - MB.y * MC.x;    //z-component of |BC x BM|
        int c = MC.x * MA.y - MC.y * MA.x;    //z-component of |CA x CM|
        return (a <= 0 && b <= 0 && c <= 0) || (a > 0 && b > 0 && c > 0);
    }

    /**
     * 设置XY的坐标
     */
    @Override
    public void setPoints(Point startPoint, Point endPoint, Point midPoint) {

        // Copies are stored, so later changes to the caller's Point objects do not move this view.
        // Unlike the arrow view, setLinePoint is not called here.
        this.startPoint = new Point(startPoint.x, startPoint.y);
        this.endPoint = new Point(endPoint.x, endPoint.y);
        this.midPoint = new Point(midPoint.x, midPoint.y);

        measureDetailInfo.setStartPointX(startPoint.x);
        measureDetailInfo.setStartPointY(startPoint.y);

        measureDetailInfo.setMidPointX(midPoint.x);
        measureDetailInfo.setMidPointY(midPoint.y);

        measureDetailInfo.setEndPointX(endPoint.x);
        measureDetailInfo.setEndPointY(endPoint.y);
    }

    @Override
    public java.util.Map<String, String> setLinePoint() {
        Map<String, String> resultMap = new HashMap<String, String>();

        int minX = Util.getMinInt(startPoint.x, midPoint.x, endPoint.x);
        int maxX = Util.getMaxInt(startPoint.x, midPoint.x, endPoint.x);
        int minY = Util.getMinInt(startPoint.y, midPoint.y, endPoint.y);
        int maxY = Util.getMaxInt(startPoint.y, midPoint.y, endPoint.y);
        int height = maxY - minY;
        int width = maxX - minX;

        // The length field receives the unpadded bounding-box width.
        length = width;

        // Points move into local coordinates with the bounding box's top-left corner as origin,
        // which is what onDraw draws with. The centre just below uses the unpadded box.
        startX = startPoint.x - minX;
        startY = startPoint.y - minY;

        endX = endPoint.x - minX;
        endY = endPoint.y - minY;

        midX = midPoint.x - minX;
        midY = midPoint.y - minY;

        centerX = (minX + maxX) / 2;
        centerY = (minY + maxY) / 2;

        // These steps give the vertex at least radius pixels of room on every side so the arc
        // fits. Room on the left is made by shifting all local x values right by diff and moving
        // minX left by diff. Example with radius 120, start (100,100), mid (100,300), end
        // (300,300): midX is 0, so it becomes 120, width becomes 320 and left becomes -20. In y,
        // midY 200 equals the height, so the height becomes 320.
        if (midX == width) {
            width += radius;
        }
        if (midX < radius || midX == 0) {
            int diff = radius - midX;
            startX += diff;
            endX += diff;
            midX += diff;
            width += diff;

            minX -= diff;

        }
        if (midX + radius > width) {
            width = radius + midX;
        }

        if (midY == height) {
            height += radius;
        }
        if (midY < radius || midY == 0) {

            int diff = radius - midY;
            startY += diff;
            endY += diff;
            midY += diff;
            height += diff;

            minY -= diff;

        }
        if (midY + radius > height) {
            height = radius + midY;
        }

        // degree becomes the arc's sweep and the label value. msAngle and meAngle, the directions
        // of each arm from the vertex, position the arc.
        degree = (float) Util.CalulateXYZAngle(startPoint.x, startPoint.y, midPoint.x, midPoint.y, endPoint.x, endPoint.y);

        float msAngle = (float) Util.CalulateXYAngleQuadrant(midPoint.x, midPoint.y, startPoint.x, startPoint.y);
        float meAngle = (float) Util.CalulateXYAngleQuadrant(midPoint.x, midPoint.y, endPoint.x, endPoint.y);

        // On the first layout the arc starts at the smaller arm direction, unless the larger one
        // exceeds it by more than 180, in which case it starts at the larger one. initPoint
        // records which arm that is. Example: msAngle 10 and meAngle 300 give 300 - 180 = 120 >
        // 10, so startAngle is 300 and initPoint is end.
        if (initPoint == null) {
            initPoint = msAngle < meAngle ? "start" : "end";
            sweepAngle = degree;
            startAngle = Math.min(msAngle, meAngle);
            if (Math.max(msAngle, meAngle) - 180f > Math.min(msAngle, meAngle)) {
                startAngle = Math.max(msAngle, meAngle);
                initPoint = msAngle < meAngle ? "end" : "start";
            }
        } else {
            // After the first layout the arc stays anchored to the recorded arm. That arm's
            // direction becomes startAngle, and the sweep is degree or 360 - degree depending on
            // where the other arm now lies. Dragging a point across the anchor arm's straight-line
            // extension therefore switches to the reflex sweep instead of moving the arc to the
            // other arm. The else branch mirrors this with the end arm as anchor.
            if (initPoint.equals("start")) {
                startAngle = msAngle;
                if (startAngle > 0) {
                    if (meAngle < msAngle - 180f) {
                        sweepAngle = degree;
                    } else if (meAngle > msAngle) {
                        sweepAngle = degree;
                    } else {
                        sweepAngle = 360f - degree;
                    }
                } else {
                    if (meAngle < msAngle) {
                        sweepAngle = 360f - degree;
                    } else if (meAngle < 180f + msAngle) {
                        sweepAngle = degree;
                    } else {
                        sweepAngle = 360f - degree;
                    }
                }
            } else {
                startAngle = meAngle;
                if (startAngle > 0) {
                    if (msAngle < meAngle - 180f) {
                        sweepAngle = degree;
                    } else if (msAngle > meAngle) {
                        sweepAngle = degree;
                    } else {
                        sweepAngle = 360f - degree;
                    }
                } else {
                    if (msAngle < meAngle) {
                        sweepAngle = 360f - degree;
                    } else if (msAngle < 180f + meAngle) {
                        sweepAngle = degree;
                    } else {
                        sweepAngle = 360f - degree;
                    }
                }
            }
        }

        // left and top are the padded origin in parent coordinates, and length and height are the
        // padded size. The point entries stay in parent coordinates.
        resultMap.put("centerX", Integer.toString(centerX));
        resultMap.put("centerY", Integer.toString(centerY));

        resultMap.put("left", Integer.toString(minX));
        resultMap.put("top", Integer.toString(minY));

        resultMap.put("length", Integer.toString(width));
        resultMap.put("height", Integer.toString(height));

        resultMap.put("startPoint.x", Integer.toString(startPoint.x));
        resultMap.put("startPoint.y", Integer.toString(startPoint.y));
        resultMap.put("endPoint.x", Integer.toString(endPoint.x));
        resultMap.put("endPoint.y", Integer.toString(endPoint.y));

        resultMap.put("degree", Float.toString(degree));

        return resultMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint's style and widths are changed in place, and the text settings are left on it
        // when drawing ends.
        myCanvas = canvas;

        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(dpiValue * 2);

        /** 边1 **/
        Path triangle = new Path();
        triangle.moveTo(midX, midY);
        triangle.lineTo(startX, startY);
        triangle.close();
        myCanvas.drawPath(triangle, myPaint);

        /** 边2 **/
        Path triangle1 = new Path();
        triangle1.moveTo(midX, midY);
        triangle1.lineTo(endX, endY);
        triangle1.close();
        myCanvas.drawPath(triangle1, myPaint);

        /** (起始点)弧 **/
        RectF rc = new RectF(midX - radius + 15 * dpiValue, midY - radius + 15 * dpiValue, midX + radius - 15 * dpiValue, midY + radius - 15 * dpiValue);
        // The arc's oval is the radius box around the vertex shrunk by 15 * dpiValue on each side,
        // so it stays inside the padding added by setLinePoint.
        myCanvas.drawArc(rc, startAngle, sweepAngle, false, myPaint);

        //重置
        myPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        myPaint.setTextSize(14 * dpiValue);
        myPaint.setStrokeWidth(1 * dpiValue);
        Path triangle2 = new Path();

        // Wide angles lay the label along a 30-degree piece of the arc centred on the bisector;
        // startAngle 40 with sweep 90 gives 70 to 100 degrees. Narrow angles use a straight path
        // from the vertex, with spaces padding the text past the arms.
        if (sweepAngle > 35) {
            space = "";
            triangle2.addArc(rc, startAngle + sweepAngle / 2 - 15, 30);
        } else {
            space = "       ";
            triangle2.moveTo(midX, midY);
            // A vertical start arm gives a path straight up from the vertex. Otherwise the path
            // extends the start arm's slope to a screen edge, using integer division.
            if (midX == startX) {
                triangle2.lineTo(midX, 0);
            } else {
                if (midX < endX) {
                    if (midX == endX) {
                        triangle2.lineTo(0, midY);
                    } else {
                        triangle2.lineTo(PublicConfig.screenWidth, ((PublicConfig.screenWidth - midX) * (midY - startY)) / (midX - startX) + midY);
                    }
                } else {
                    if (endY == startY || (endX == startX && midX != startX)) {
                        triangle2.lineTo(0, ((0 - midX) * (midY - startY)) / (midX - startX) + midY);
                    } else {
                        // This point lies 180 pixels from the vertex along the end arm. The second
                        // moveTo opens a new contour there, so the label runs from that point back
                        // toward the vertex.
                        int l = 180;
                        float d = (int) getDistince(endX, endY, midX, midY);
                        int x = (int) (midX - ((midX - endX) * l) / d);
                        int y = (int) (midY - ((midY - endY) * l) / d);

                        triangle2.moveTo(x, y);
                        triangle2.lineTo(midX, midY);
                    }
                }
            }
        }
        // The label is the degree truncated to a whole number, or markTitle when it is not empty,
        // followed by markSuffix. The negative offset lifts it 5 * dpiValue off the path.
        myCanvas.drawTextOnPath(space + (markTitle.equals("") ? Integer.toString((int) degree) : markTitle) + markSuffix, triangle2, 0, -5 * dpiValue, myPaint);
    }

    @Override
    public void viewClick() {
        measureClick.arrowAndAngleClick();
    }
}
