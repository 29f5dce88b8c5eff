/*
 * Data holder for one saved measure header: its ids, thumbnail id, name, last update time and
 * owner. It also has two local-only fields without @Expose: a selection flag and a Glide image
 * signature. The signature is built from the current time in milliseconds, first at creation and
 * again on each initMySign call. A new signature makes Glide treat the thumbnail as a new image
 * instead of using its cached copy.
 */
package com.obmevik.sogalmeasure.modals;

import com.bumptech.glide.signature.StringSignature;
import com.google.gson.annotations.Expose;

import java.util.Date;

public class MeasureMainInfo implements Cloneable {
    //独立图片更新时间戳
    private StringSignature mySign = new StringSignature(System.currentTimeMillis() +
            "");

    public StringSignature getMySign() {
        return mySign;
    }

    /**
     * Call this after the thumbnail changes. Two calls within the same millisecond produce equal
     * signatures, so the second one does not invalidate the cache.
     */
    public void initMySign() {
        mySign = new StringSignature(System.currentTimeMillis() + "");
    }

    //opportunityID
    @Expose
    private String opportunityId;
    //mymeasureID
    @Expose
    private String mymeasureId;
    //缩略图
    @Expose
    private String thumbId;
    //my measure表头
    @Expose
    private String mymeasureName;
    //最后更新时间
    @Expose
    private Date lastUpdateDate;
    //是否被选中
    private boolean isChecked;
    //所属用户ID
    @Expose
    private String createdBy;

    public String getOpportunityId() {
        return opportunityId;
    }

    public void setOpportunityId(String opportunityId) {
        this.opportunityId = opportunityId;
    }

    public String getMymeasureId() {
        return mymeasureId;
    }

    public void setMymeasureId(String mymeasureId) {
        this.mymeasureId = mymeasureId;
    }

    public String getThumbId() {
        return thumbId;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public String getMymeasureName() {
        return mymeasureName;
    }

    public void setMymeasureName(String mymeasureName) {
        this.mymeasureName = mymeasureName;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Selection state for list use; it is not exposed and so is never serialised.
     */
    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
