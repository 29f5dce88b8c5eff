/*
 * A mutable record for one slot in an activity pool: whether it is occupied, which Activity class
 * serves it, its type, and the current and previous page URLs. The constructor sets only
 * occupancy, class name and type, so the page URLs start as null. type has no setter and is fixed
 * after construction, and preUrl can be written but not read here.
 */
package com.peldelia.emp.client.core.activitys;

/**
 * 页面池中一个Activity槽位的描述
 */
public class ActivityModel {

    // 是否已被页面占用
    private boolean used;
    // Activity类名
    private String className;
    // 槽位类型，如"utile"
    private String type;
    // 当前加载的页面
    private String pageUrl;
    // 来源页面
    private String preUrl;

    public ActivityModel(boolean used, String className, String type) {
        this.used = used;
        this.className = className;
        this.type = type;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getType() {
        return type;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }
}
