/*
 * Draws a double-headed length measurement between startPoint and endPoint, labelled with
 * markPrefix, markTitle and the mm suffix. Both setPoints and onDraw call setLinePoint, so length,
 * the centre and degree are fresh on every draw. onDraw draws an arrowhead at each end. It then
 * draws either a full line with the label offset, or two segments leaving a gap for the label, and
 * rotates the canvas by degree about the midpoint for the text. getTouchedPart uses pointToLine to
 * tell the ends from the body.
 */
package com.obmevik.sogalmeasure.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import com.obmevik.sogalmeasure.utils.Util;
import com.obmevik.sogalmeasure.utils.Util.SfyMeasureViewTouchPartEnum;

import java.util.HashMap;
import java.util.Map;

public class SfyMeasureArrowView extends  SfyMeasureView {


    public SfyMeasureArrowView(Context mContext) {
        super(mContext);
        markSuffix = " mm";
    }

    public SfyMeasureArrowView(Context mContext, int colorValue) {
        super(mContext, colorValue);
        markSuffix = " mm";
    }

    /**
     * The 50-pixel tolerance is not scaled by dpiValue. The ends take priority over the line, and
     * the start takes priority over the end.
     */
    @Override
    public SfyMeasureViewTouchPartEnum getTouchedPart(int touchX, int touchY) {
        int leftSpace = (int) this.getDistince(startPoint.x, startPoint.y, touchX, touchY);
        int rightSpace = (int) this.getDistince(endPoint.x, endPoint.y, touchX, touchY);
        int i = (int) this.getDistince(midPoint.x, midPoint.y, touchX, touchY);

        int moveSpace = (int) this.pointToLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, touchX, touchY);

        if (leftSpace < 50) {//误差50
            return SfyMeasureViewTouchPartEnum.START_PART;
        } else if (rightSpace < 50) {//误差50
            return SfyMeasureViewTouchPartEnum.END_PART;
        } else if (moveSpace < 50) {//误差50
            return SfyMeasureViewTouchPartEnum.LINE_PART;
        } else {
            return SfyMeasureViewTouchPartEnum.NONE_PART;
        }
    }

    /*
     * 点到直线的距离
     */
    private double pointToLine(int x1, int y1, int x2, int y2, int x0, int y0) {
        // Returns the distance from (x0,y0) to the segment: a is the segment length, and b and c
        // are the distances from its ends to the point. A point on an end gives 0, and a
        // zero-length segment gives b. When the angle at either end is right or obtuse, the nearer
        // end's distance is returned. Otherwise the height 2s / a comes from Heron's area s.
        // Example: segment (0,0)-(4,0) and point (2,3) give s about 6 and distance 3. Point (6,0)
        // gives 36 >= 16 + 4, so the result is c = 2.
        double space = 0;
        double a, b, c;
        a = getDistince(x1, y1, x2, y2);
        b = getDistince(x1, y1, x0, y0);
        c = getDistince(x2, y2, x0, y0);
        if ((c <= 0.000001) || (b <= 0.000001)) {
            space = 0;
            return space;
        }
        if (a <= 0.000001) {
            space = b;
            return space;
        }
        if (c * c >= a * a + b * b) {
            space = b;
            return space;
        }
        if (b * b >= a * a + c * c) {
            space = c;
            return space;
        }
        double p = (a + b + c) / 2;
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        space = 2 * s / a;
        return space;
    }


    @Override
    public void setPoints(Point startPoint, Point endPoint, Point midPoint) {

        // Copies are stored, and only the start and end are recorded in measureDetailInfo.
        this.startPoint = new Point(startPoint.x, startPoint.y);
        this.endPoint = new Point(endPoint.x, endPoint.y);
        this.midPoint = new Point(midPoint.x,midPoint.y);

        measureDetailInfo.setStartPointX(startPoint.x);
        measureDetailInfo.setStartPointY(startPoint.y);
        measureDetailInfo.setEndPointX(endPoint.x);
        measureDetailInfo.setEndPointY(endPoint.y);

        setLinePoint();
    }

    @Override
    public java.util.Map<String, String> setLinePoint() {
        Map<String, String> resultMap = new HashMap<String, String>();

        // The length field is the hypotenuse of the vertical extent and a fixed 50, raised to at
        // least 16 * (int) dpiValue + 50. A horizontal arrow with dpiValue 3 gets sqrt(2500) = 50,
        // which is raised to 98.
        int height = Math.abs(endPoint.y - startPoint.y);

        length = (int) Math.sqrt(height * height + 50 * 50);

        if (length < (int) dpiValue * 16 + 50) {
            length = (int) dpiValue * 16 + 50;
        }

        centerX = (startPoint.x + endPoint.x) / 2;
        centerY = (startPoint.y + endPoint.y) / 2;

        // degree is later the canvas rotation for the label. endX holds the horizontal extent.
        degree = (float) Util.CalulateXYAngle(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        endX = Math.abs(startPoint.x - endPoint.x);

        resultMap.put("centerX", Integer.toString(centerX));
        resultMap.put("centerY", Integer.toString(centerY));

        resultMap.put("left", Integer.toString(Math.min(startPoint.x, endPoint.x)));
        resultMap.put("top", Integer.toString(Math.min(startPoint.y, endPoint.y)));

        // Unlike the length field, the map's length and height are the plain horizontal and
        // vertical extents of the two points.
        resultMap.put("length", Integer.toString(Math.abs(endPoint.x - startPoint.x)));
        resultMap.put("height", Integer.toString(Math.abs(endPoint.y - startPoint.y)));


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

        myCanvas = canvas;

        setLinePoint();

        //画三角--

        double H = 8 * dpiValue; // 箭头高度
        double L = 4 * dpiValue; // 底边的一半

        // The head has height H of 8 dp and half-base L of 4 dp. awrad is atan(0.5), about 26.6
        // degrees, and arraow_len is sqrt(80) dp, about 8.9 dp.
        double awrad = Math.atan(L / H); // 箭头角度
        double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度
        // Both barb vectors come from Util.rotateVec on the start-to-end direction, with +awrad
        // and -awrad. Subtracting them from endPoint gives the head's corners there. Adding them
        // to startPoint, further down, gives the head at the start, facing the other way. The
        // corners are truncated to whole pixels.
        double[] arrXY_1 = Util.rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, awrad, true, arraow_len);
        double[] arrXY_2 = Util.rotateVec(endPoint.x - startPoint.x, endPoint.y - startPoint.y, -awrad, true, arraow_len);
        double x_3 = endPoint.x - arrXY_1[0]; // (x3,y3)是第一端点
        double y_3 = endPoint.y - arrXY_1[1];
        double x_4 = endPoint.x - arrXY_2[0]; // (x4,y4)是第二端点
        double y_4 = endPoint.y - arrXY_2[1];
        int x3 = new Double(x_3).intValue();
        int y3 = new Double(y_3).intValue();
        int x4 = new Double(x_4).intValue();
        int y4 = new Double(y_4).intValue();

        /** 三角形1 **/
        Path triangle = new Path();
        triangle.moveTo(endPoint.x, endPoint.y);
        triangle.lineTo(x3, y3);
        triangle.lineTo(x4, y4);
        triangle.close();
        myCanvas.drawPath(triangle, myPaint);


        x_3 = startPoint.x + arrXY_1[0];
        y_3 = startPoint.y + arrXY_1[1];
        x_4 = startPoint.x + arrXY_2[0];
        y_4 = startPoint.y + arrXY_2[1];
        x3 = new Double(x_3).intValue();
        y3 = new Double(y_3).intValue();
        x4 = new Double(x_4).intValue();
        y4 = new Double(y_4).intValue();

        /** 三角形2 **/
        Path triangle1 = new Path();
        triangle1.moveTo(startPoint.x, startPoint.y);
        triangle1.lineTo(x3, y3);
        triangle1.lineTo(x4, y4);
        triangle1.close();
        myCanvas.drawPath(triangle1, myPaint);

        // A title of exactly "?" is shown without prefix or suffix; any other title gets both.
        String txtTitle = (markTitle.equals("?") ? "" : markPrefix) + markTitle + (markTitle.equals("?") ? "" : markSuffix);

        myPaint.getFontMetrics();
        // titleWidth is measured at the 14 dp text size with a leading space and sets the gap left
        // in the line. The stroke width is then restored from strokeWidth for the line segments.
        myPaint.setTextSize(14 * dpiValue);
        myPaint.setStrokeWidth(1 * dpiValue);
        txtTitle = " " + txtTitle;
        titleWidth = myPaint.measureText(txtTitle);
        myPaint.setStrokeWidth(strokeWidth);

        float leftTitle;
        int _endX;
        int _endY;
        int _startX;
        int _startY;
        // Arrows shorter than 30 pixels per label character (180 for six characters) get an
        // unbroken line. Their label is moved down by TEXT_SIZE and LINE_SPACE, so the averaged y
        // sits 30 pixels below the midpoint.
        if (getDistince(startPoint.x, startPoint.y, endPoint.x, endPoint.y) < txtTitle.length() * 30) {
            //画线
            Path triangle2 = new Path();
            triangle2.moveTo(startPoint.x, startPoint.y);
            triangle2.lineTo(endPoint.x, endPoint.y);
            triangle2.close();
            myCanvas.drawPath(triangle2, myPaint);
            myPaint.setStrokeWidth(1 * dpiValue);

            _endX = endPoint.x;
            _endY = endPoint.y + TEXT_SIZE;
            _startX = startPoint.x;
            _startY = startPoint.y + LINE_SPACE;
            // The integer midpoint of the x values, as a float, less half the label width, is the
            // label's left edge.
            leftTitle = Float.valueOf(Integer.toString((_endX + _startX) / 2)) - titleWidth / 2;
            // The rotation is about the midpoint in parent coordinates, so the horizontal label
            // box built below lines up with the arrow.
            myCanvas.rotate(degree, (endPoint.x + startPoint.x) / 2, (endPoint.y + startPoint.y) / 2);
        } else {
            //画线
            double _difX ;
            double _difY ;
            // Half the gap, titleWidth / 2 + 5 dp, is projected onto x and y for the arrow's
            // angle, and 0 and ±90 skip the trigonometry. Example: titleWidth 60, dpiValue 2 and
            // degree 60 give a half-gap of 40, split into 20 in x and about 34.6 in y.
            if (degree == 0) {
                _difX = titleWidth/2 + 5 * dpiValue;//offset
                _difY = 0;
            } else if (degree == 90 || degree == -90) {
                _difX = 0;
                _difY = titleWidth/2 + 5 * dpiValue;
            } else {
                _difX = (titleWidth/2 + 5 * dpiValue) * Math.cos(Math.toRadians(Math.abs(degree)));
                _difY = (titleWidth/2 + 5 * dpiValue) * Math.sin(Math.toRadians(Math.abs(degree)));
            }

            // Each branch draws one segment from startPoint to the near edge of the gap and one
            // from the far edge to endPoint. The sign of degree and which point is further right
            // decide whether each offset is added or subtracted.
            if (degree >= 0) {
                if (startPoint.x > endPoint.x) {
                    Path triangle2 = new Path();
                    triangle2.moveTo(startPoint.x, startPoint.y);
                    triangle2.lineTo((int) ((endPoint.x + startPoint.x) / 2 + _difX), (int) ((endPoint.y + startPoint.y) / 2 + _difY));
                    triangle2.close();
                    myCanvas.drawPath(triangle2, myPaint);

                    Path triangle3 = new Path();
                    triangle3.moveTo((int) ((endPoint.x + startPoint.x) / 2 - _difX), (int) ((endPoint.y + startPoint.y) / 2 - _difY));
                    triangle3.lineTo(endPoint.x, endPoint.y);
                    triangle3.close();
                    myCanvas.drawPath(triangle3, myPaint);
                } else {
                    Path triangle2 = new Path();
                    triangle2.moveTo(startPoint.x, startPoint.y);
                    triangle2.lineTo((int) ((endPoint.x + startPoint.x) / 2 - _difX), (int) ((endPoint.y + startPoint.y) / 2 - _difY));
                    triangle2.close();
                    myCanvas.drawPath(triangle2, myPaint);

                    Path triangle3 = new Path();
                    triangle3.moveTo((int) ((endPoint.x + startPoint.x) / 2 + _difX), (int) ((endPoint.y + startPoint.y) / 2 + _difY));
                    triangle3.lineTo(endPoint.x, endPoint.y);
                    triangle3.close();
                    myCanvas.drawPath(triangle3, myPaint);
                }
            } else {
                if (startPoint.x > endPoint.x) {
                    Path triangle2 = new Path();
                    triangle2.moveTo(startPoint.x, startPoint.y);
                    triangle2.lineTo((int) ((endPoint.x + startPoint.x) / 2 + _difX), (int) ((endPoint.y + startPoint.y) / 2 - _difY));
                    triangle2.close();
                    myCanvas.drawPath(triangle2, myPaint);

                    Path triangle3 = new Path();
                    triangle3.moveTo((int) ((endPoint.x + startPoint.x) / 2 - _difX), (int) ((endPoint.y + startPoint.y) / 2 + _difY));
                    triangle3.lineTo(endPoint.x, endPoint.y);
                    triangle3.close();
                    myCanvas.drawPath(triangle3, myPaint);
                } else {
                    Path triangle2 = new Path();
                    triangle2.moveTo(startPoint.x, startPoint.y);
                    triangle2.lineTo((int) ((endPoint.x + startPoint.x) / 2 - _difX), (int) ((endPoint.y + startPoint.y) / 2 + _difY));
                    triangle2.close();
                    myCanvas.drawPath(triangle2, myPaint);

                    Path triangle3 = new Path();
                    triangle3.moveTo((int) ((endPoint.x + startPoint.x) / 2 + _difX), (int) ((endPoint.y + startPoint.y) / 2 - _difY));
                    triangle3.lineTo(endPoint.x, endPoint.y);
                    triangle3.close();
                    myCanvas.drawPath(triangle3, myPaint);
                }
            }

            myPaint.setStrokeWidth(1 * dpiValue);

            _endX = endPoint.x;
            _startX = startPoint.x;
            _endY = endPoint.y;
            _startY = startPoint.y;
            leftTitle = Float.valueOf(Integer.toString((_endX + _startX) / 2)) - titleWidth / 2;
            myCanvas.rotate(degree, (endPoint.x + startPoint.x) / 2, (endPoint.y + startPoint.y) / 2);
        }

        // The text follows the top edge of a clockwise rectangle 30 dp tall around the midpoint
        // line, starting 5 dp left of leftTitle. The 20 dp offset puts the baseline 5 dp below the
        // midpoint line, and one more leading space is added.
        Path triangle2 = new Path();
        triangle2.addRect(leftTitle - 5 * dpiValue, (_endY + _startY) / 2f - 15 * dpiValue, (_endX + _startX) / 2f + titleWidth / 2 + 5 * dpiValue, (_endY + _startY) / 2f + 15 * dpiValue, Path.Direction.CW);
        myCanvas.drawTextOnPath(" " + txtTitle, triangle2, 0, 20 * dpiValue, myPaint);
    }

    @Override
    public void viewClick() {
        measureClick.arrowAndAngleClick();
    }


    /**
     * These are pixel offsets, not scaled by dpiValue, used only by the short-arrow layout to
     * shift the label off the line.
     */
    final int TEXT_SIZE = 30;
    final int LINE_SPACE = 30;
}
