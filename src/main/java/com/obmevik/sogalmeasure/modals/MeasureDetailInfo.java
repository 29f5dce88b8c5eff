/*
 * Data holder for one drawn measurement line or label: start, end and middle coordinates, line and
 * text colours, the text with its unit and width, a content type, and the ids that link it to its
 * parent records. Only fields marked @Expose are written or read by a Gson instance set to use
 * exposed fields only. The deleted flag has no @Expose, so it stays in memory. Cloning gives a
 * shallow copy, which is a full copy here because every field is a primitive or a String.
 */
package com.obmevik.sogalmeasure.modals;

import com.google.gson.annotations.Expose;

/**
 * Implementing Cloneable is what lets Object.clone succeed instead of throwing
 * CloneNotSupportedException.
 */
public class MeasureDetailInfo implements Cloneable {
    //中间点X坐标
    @Expose
    private float midPointX;
    //中间点Y坐标
    @Expose
    private float midPointY;
    //文本颜色
    @Expose
    private String textColor;
    //开始点Y坐标
    @Expose
    private float startPointY;
    //开始点X坐标
    @Expose
    private float startPointX;
    //结束点X坐标
    @Expose
    private float endPointX;
    //尺寸单位
    @Expose
    private String textUnit;
    //类型
    @Expose
    private String contentType;
    //文本宽度
    @Expose
    private double textWidth;
    //结束点Y坐标
    @Expose
    private float endPointY;
    //主来源ID
    @Expose
    private String mymeasureId;
    //线颜色
    @Expose
    private String lineColor;
    //线文字
    @Expose
    private String lineText;
    //首来源ID
    @Expose
    private String mdId;
    //删除标识
    private boolean isDeleted;
    /**
     * Exposed like the drawing fields, so the creator id travels with each line when it is
     * serialised.
     */
    @Expose
    private String createdBy;

    public float getMidPointX() {
        return midPointX;
    }

    public void setMidPointX(float midPointX) {
        this.midPointX = midPointX;
    }

    public float getMidPointY() {
        return midPointY;
    }

    public void setMidPointY(float midPointY) {
        this.midPointY = midPointY;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public float getStartPointY() {
        return startPointY;
    }

    public void setStartPointY(float startPointY) {
        this.startPointY = startPointY;
    }

    public float getStartPointX() {
        return startPointX;
    }

    public void setStartPointX(float startPointX) {
        this.startPointX = startPointX;
    }

    public float getEndPointX() {
        return endPointX;
    }

    public void setEndPointX(float endPointX) {
        this.endPointX = endPointX;
    }

    public String getTextUnit() {
        return textUnit;
    }

    public void setTextUnit(String textUnit) {
        this.textUnit = textUnit;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The text width is a double while every coordinate is a float, so arithmetic that mixes the
     * two is done in double.
     */
    public double getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(double textWidth) {
        this.textWidth = textWidth;
    }

    public float getEndPointY() {
        return endPointY;
    }

    public void setEndPointY(float endPointY) {
        this.endPointY = endPointY;
    }

    public String getMymeasureId() {
        return mymeasureId;
    }

    public void setMymeasureId(String mymeasureId) {
        this.mymeasureId = mymeasureId;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineText() {
        return lineText;
    }

    public void setLineText(String lineText) {
        this.lineText = lineText;
    }

    public String getMdId() {
        return mdId;
    }

    public void setMdId(String mdId) {
        this.mdId = mdId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * True means the line is marked as removed in memory only; the flag is lost when the object is
     * serialised and read back.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String toString() {
        // Prints every field, including the unexposed deleted flag, so the output differs from the
        // serialised form.
        return "MeasureDetailInfo{" +
                "midPointX=" + midPointX +
                ", midPointY=" + midPointY +
                ", textColor='" + textColor + '\'' +
                ", startPointY=" + startPointY +
                ", startPointX=" + startPointX +
                ", endPointX=" + endPointX +
                ", textUnit='" + textUnit + '\'' +
                ", contentType='" + contentType + '\'' +
                ", textWidth=" + textWidth +
                ", endPointY=" + endPointY +
                ", mymeasureId='" + mymeasureId + '\'' +
                ", lineColor='" + lineColor + '\'' +
                ", lineText='" + lineText + '\'' +
                ", mdId='" + mdId + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", isDeleted=" + isDeleted +
                '}';
    }
}
