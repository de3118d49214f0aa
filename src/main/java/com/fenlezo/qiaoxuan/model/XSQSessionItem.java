/*
 * Session entry filled from JSON by createXSQSessionItem, which copies five keys into public
 * fields.
 */
package com.fenlezo.qiaoxuan.model;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 首页限时抢的一个场次。
 */
public class XSQSessionItem implements Serializable {
    /**
     * A fixed serial version keeps serialized items readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String title = "";
    /**
     * 1 已开抢，2 开抢中，3 即将开抢。
     */
    public int type;
    /**
     * 场次时间，请求场次商品时作为time参数。
     */
    public String time = "";
    /**
     * 1 表示默认选中的场次。
     */
    public int selected;
    /**
     * 1、3 只显示一行标题，其它显示标题和状态两行。
     */
    public int dateType;

    /**
     * Reads only title, type, time, selected and dateType from the one object; other keys are
     * ignored.
     */
    public static XSQSessionItem createXSQSessionItem(JsonObjectWrapper json) {
        XSQSessionItem item = new XSQSessionItem();
        item.title = json.getString("title");
        // The three integer keys are read with getIntOrZero, while the two string keys use
        // getString.
        item.type = json.getIntOrZero("type");
        item.time = json.getString("time");
        item.selected = json.getIntOrZero("selected");
        item.dateType = json.getIntOrZero("dateType");
        return item;
    }
}
