/*
 * A read-only pair of a label and a value, both set once in the constructor.
 */
package com.obmevik.icbc;

/**
 * 交易结果中的一项：中文说明与值
 */
public class TransResult {
    private String key;
    private String vaule;

    public TransResult(String key, String vaule) {
        this.key = key;
        this.vaule = vaule;
    }

    public String getKey() {
        return key;
    }

    public String getVaule() {
        return vaule;
    }
}
