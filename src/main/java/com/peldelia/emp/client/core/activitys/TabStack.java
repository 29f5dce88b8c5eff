/*
 * A stack of URLs backed by a LinkedList, with index 0 as the top. push and pop work on the head,
 * and pop and getFirst return null on an empty stack instead of throwing.
 */
package com.peldelia.emp.client.core.activitys;

import java.util.LinkedList;

/**
 * TAB内页面url栈，与ViewFlipper中的视图一一对应；栈顶(序号0)是最后加入的页面
 */
public class TabStack {

    private LinkedList<String> urls = new LinkedList<String>();

    public void push(String url) {
        urls.addFirst(url);
    }

    public String pop() {
        return urls.isEmpty() ? null : urls.removeFirst();
    }

    /**
     * 从栈顶弹出index+1个页面(与BaseGroupActivity.clearStack移除的视图数一致)
     */
    public void popSome(int index) {
        // Removes index+1 entries and stops early when the stack empties. On [c,b,a], popSome(1)
        // leaves [a], and popSome(5) leaves it empty.
        for (int i = 0; i <= index && !urls.isEmpty(); i++) {
            urls.removeFirst();
        }
    }

    public int size() {
        return urls.size();
    }

    public void clear() {
        urls.clear();
    }

    /**
     * 栈顶页面url
     */
    public String getFirst() {
        return urls.isEmpty() ? null : urls.getFirst();
    }

    /**
     * 页面距栈顶的位置，不存在返回-1
     */
    public int getIndexByViewsName(String url) {
        // indexOf finds the first match, so a URL pushed twice reports the position nearest the
        // top.
        return urls.indexOf(url);
    }
}
