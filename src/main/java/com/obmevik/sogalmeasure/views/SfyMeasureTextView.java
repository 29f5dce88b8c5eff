/*
 * Draws a rectangular text label as a translucent black rounded box with the mark title centered
 * in white, and lets the user resize it by its corners. The four corner points are the shared
 * state. setPoints builds them from two opposite points given in any order, and setStartPoint
 * moves whichever corner is nearest a drag point and then renormalizes them. onDraw copies leftTop
 * and rightBottom into rect, and getTouchedPart tests against that rect, so hit testing follows
 * the last drawn frame. Top-left and bottom-right are mirrored as start and end into the shared
 * MeasureDetailInfo, which must be set before setStartPoint or setPoints is called.
 */
package com.obmevik.sogalmeasure.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.obmevik.sogalmeasure.modals.MeasureDetailInfo;
import com.obmevik.sogalmeasure.utils.Util;

import java.util.Map;

public class SfyMeasureTextView extends SfyMeasureView {
    private Paint rectPaint;
    private TextPaint textPaint;
    Point leftTop = new Point();
    Point leftBottom = new Point();
    Point rightTop = new Point();
    Point rightBottom = new Point();
    int textWidth = 0;
    int textHigh = 0;
    /**
     * Distances from the last probed point to each corner, filled by initSpaces and read right
     * after it by getTouchedPart and setStartPoint.
     */
    float leftTopSpace;
    float leftBottomSpace;
    float rightTopSpace;
    float rightBottomSpace;
    /**
     * Box in view pixels, rebuilt from leftTop and rightBottom in each onDraw and used by
     * getTouchedPart for the inside test.
     */
    RectF rect = new RectF();
    private int baseLineY;

    public SfyMeasureTextView(Context context) {
        super(context);
        initPaints();
    }

    public SfyMeasureTextView(Context context, int colorValue) {
        super(context, colorValue);
        initPaints();
    }

    /**
     * Corner grabs win over the body: a touch within MAX_SPACE (50 px) of any corner returns
     * START_PART even when it is also inside the box. With corners at (0,0) and (200,100), a touch
     * at (30,20) is about 36 px from leftTop and gives START_PART, while (100,50) gives LINE_PART.
     * The inside test is strict, so a touch exactly on an edge and away from corners gives
     * NONE_PART.
     */
    @Override
    public Util.SfyMeasureViewTouchPartEnum getTouchedPart(int x, int y) {
        Util.SfyMeasureViewTouchPartEnum partEnum;
        initSpaces(x, y);
        if (leftTopSpace < MAX_SPACE || leftBottomSpace < MAX_SPACE ||
                rightTopSpace < MAX_SPACE || rightBottomSpace < MAX_SPACE) {
            partEnum = Util.SfyMeasureViewTouchPartEnum.START_PART;
        } else if(rect.left < x && x < rect.right && rect.top < y && y < rect.bottom) {
            partEnum = Util.SfyMeasureViewTouchPartEnum.LINE_PART;
        }  else {
            partEnum = Util.SfyMeasureViewTouchPartEnum.NONE_PART;
        }

        return partEnum;
    }

    private void initSpaces(int x, int y) {
        this.leftTopSpace = getDistince(leftTop.x, leftTop.y, x, y);
        this.leftBottomSpace = getDistince(leftBottom.x, leftBottom.y, x, y);
        this.rightTopSpace = getDistince(rightTop.x, rightTop.y, x, y);
        this.rightBottomSpace = getDistince(rightBottom.x, rightBottom.y, x, y);
    }

    @Override
    public void viewClick() {
        // measureClick comes from setMeasureClick in the base class and must be set before a click
        // is dispatched.
        measureClick.textClick();
    }

    /**
     * Moves the corner nearest the point onto it and drags the two neighbours that share its x or
     * y, so the box stays axis-aligned. Each test uses strict less-than, so when corners tie for
     * nearest none of the first three branches match and rightBottom is moved. Example: corners
     * (0,0),(0,100),(200,0),(200,100) and point (190,110) move rightBottom to (190,110),
     * rightTop.x to 190 and leftBottom.y to 110.
     */
    @Override
    public void setStartPoint(Point startPoint) {
        initSpaces(startPoint.x, startPoint.y);
        if (leftTopSpace < leftBottomSpace && leftTopSpace < rightTopSpace && leftTopSpace < rightBottomSpace) {
            leftTop.x = startPoint.x;
            leftTop.y = startPoint.y;
            leftBottom.x = startPoint.x;
            rightTop.y = startPoint.y;
        } else if (leftBottomSpace < leftTopSpace && leftBottomSpace < rightTopSpace && leftBottomSpace < rightBottomSpace){
            leftBottom.x = startPoint.x;
            leftBottom.y = startPoint.y;
            leftTop.x = startPoint.x;
            rightBottom.y = startPoint.y;
        } else if (rightTopSpace < leftTopSpace && rightTopSpace < leftBottomSpace && rightTopSpace < rightBottomSpace) {
            rightTop.x = startPoint.x;
            rightTop.y = startPoint.y;
            rightBottom.x = startPoint.x;
            leftTop.y = startPoint.y;
        } else {
            rightBottom.x = startPoint.x;
            rightBottom.y = startPoint.y;
            rightTop.x = startPoint.x;
            leftBottom.y = startPoint.y;
        }

        // After any branch, leftTop and rightBottom hold the updated diagonal, so min/max over
        // them rebuilds all four corners. This swaps sides if a corner passed its opposite, e.g.
        // leftTop at x 250 with rightBottom at x 200 gives left 200, right 250.
        int left = Math.min(leftTop.x, rightBottom.x);
        int right = Math.max(leftTop.x, rightBottom.x);
        int top = Math.min(leftTop.y, rightBottom.y);
        int bottom = Math.max(leftTop.y, rightBottom.y);
        leftTop.set(left, top);
        leftBottom.set(left, bottom);
        rightTop.set(right, top);
        rightBottom.set(right, bottom);

        this.startPoint = new Point(leftTop.x, leftTop.y);
        this.endPoint = new Point(rightBottom.x, rightBottom.y);
        measureDetailInfo.setStartPointX(leftTop.x);
        measureDetailInfo.setStartPointY(leftTop.y);
        measureDetailInfo.setEndPointX(rightBottom.x);
        measureDetailInfo.setEndPointY(rightBottom.y);
    }

    /**
     * The corners are set straight from the two points, and midPoint is stored but not written to
     * measureDetailInfo. Example: (200,50) and (20,150) give leftTop (20,50) and rightBottom
     * (200,150).
     */
    @Override
    public void setPoints(Point pointToStart, Point point, Point pointCenter) {
        this.startPoint = new Point(pointToStart.x, pointToStart.y);
        this.endPoint = new Point(point.x, point.y);
        this.midPoint = new Point(pointCenter.x, pointCenter.y);
        measureDetailInfo.setStartPointX(pointToStart.x);
        measureDetailInfo.setStartPointY(pointToStart.y);
        measureDetailInfo.setEndPointX(point.x);
        measureDetailInfo.setEndPointY(point.y);

        if (pointToStart.x < point.x) {
            leftTop.x = pointToStart.x;
            leftBottom.x = pointToStart.x;
            rightTop.x = point.x;
            rightBottom.x = point.x;
        } else {
            leftTop.x = point.x;
            leftBottom.x = point.x;
            rightTop.x = pointToStart.x;
            rightBottom.x = pointToStart.x;
        }

        if (pointToStart.y < point.y) {
            leftTop.y = pointToStart.y;
            rightTop.y = pointToStart.y;
            leftBottom.y = point.y;
            rightBottom.y = point.y;
        } else {
            leftBottom.y = pointToStart.y;
            rightBottom.y = pointToStart.y;
            leftTop.y = point.y;
            rightTop.y = point.y;
        }
    }

    @Override
    public Map<String, String> setLinePoint() {
        // Returns the base-class resultMap as it stands; nothing in this class fills it.
        return resultMap;
    }

    @Override
    public void setMeasureDetailInfo(MeasureDetailInfo measureDetailInfo) {
        // The fixed text width is written into the caller's object before the base class copies
        // its points and unit, so the caller sees the change too.
        measureDetailInfo.setTextWidth(30.0);
        super.setMeasureDetailInfo(measureDetailInfo);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // rect is refreshed here rather than in the setters, so getTouchedPart sees corner changes
        // only after the next draw.
        rect.left = leftTop.x;
        rect.top = leftTop.y;
        rect.right = rightBottom.x;
        rect.bottom = rightBottom.y;

        // Font metrics top is negative and bottom positive, so this moves down by a fifth of the
        // ascent and up by a third of the descent from the box center. textCenter then centers the
        // layout's height on this y.
        baseLineY = (int) (rect.centerY() - textPaint.getFontMetrics().top/5
                - textPaint.getFontMetrics().bottom/3);

        canvas.drawRoundRect(rect, 20f, 20f, rectPaint);
        textCenter(this.markTitle, textPaint, canvas, new Point((int)rect.centerX(), baseLineY),
                rect, Layout.Alignment.ALIGN_CENTER, 1.5f, 0f, false);
    }

    private void textCenter(String text, TextPaint textPaint, Canvas c, Point basePoint,  RectF rectF, Layout.Alignment alignment, float spacingmult, float spacingadd, boolean includepad) {

        // Layout width equals the box width, so the title wraps inside the box.
        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, (int) (rectF.right - rectF.left), alignment, spacingmult, spacingadd, includepad);

        // save/restore keeps the translate from affecting later drawing on the same canvas.
        c.save();

        // Shifts the canvas so the layout's center lands on basePoint. Because the width equals
        // the box width, the x shift comes to about rect.left, give or take a pixel from integer
        // halving.
        c.translate(-(myStaticLayout.getWidth()/2) + basePoint.x, - (myStaticLayout.getHeight()/2) + basePoint.y);
        myStaticLayout.draw(c);
        c.restore();
    }

    /**
     * Alpha 70 of 255 gives a mostly transparent black fill. Text size 30 is in raw pixels and is
     * not scaled by dpiValue.
     */
    private void initPaints() {
        rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setAlpha(70);
        rectPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30);
        textPaint.setStyle(Paint.Style.FILL);
    }
}
