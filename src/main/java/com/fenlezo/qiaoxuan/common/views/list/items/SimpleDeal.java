/*
 * Deal list item parsed from JSON by its wrapper constructor, which fills the strings by key,
 * reads stateView with 1 as the fallback and builds ActivityInfo only when an activityInfo object
 * is present. view_type is never read from JSON, so it stays 1 unless the caller sets it. It also
 * acts as a StatisticItem that reports model "deallist", source "deal" and productId as its id;
 * setNeedStatistic(false) opts an item out.
 */
package com.fenlezo.qiaoxuan.common.views.list.items;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;
import unnamed.StatisticItem;

/**
 * 列表里的一个商品。ModelParser 通过 JsonObjectWrapper 构造函数逐个解析，view_type 决定列表里的样式：
 * 1 网格商品，2 首页单品分隔条，3 限时抢商品，4 搜索推荐头。
 */
public class SimpleDeal implements Serializable, StatisticItem {

    private static final long serialVersionUID = 1L;

    /**
     * Not set by the JSON constructor; ModelParser or the list has to set it for the non-grid
     * styles.
     */
    public int view_type = 1;

    public String productId = "";
    public String appUrl = "";
    public String mainImage = "";
    public String displayName = "";
    public String lightSpotDesc = "";
    public String saleCountDesc = "";

    public String price = ""; //售价
    public String orgPrice = ""; //原价
    public String commission = ""; //返佣
    public String activityPrice = ""; //活动价
    public String activityCommission = ""; //活动返佣

    /**
     * 1 正常，2 卖光，3 下架。
     */
    public int stateView;

    /**
     * Null when the JSON has no activityInfo object. The isXianShiQiangDeal and isGaoYongDeal
     * checks test for this.
     */
    public ActivityInfo activityInfo;

    /**
     * True by default, so every item counts for statistics unless it is switched off.
     */
    private boolean needStatistic = true;

    /**
     * 商品参加的活动，没有活动时为 null。
     */
    public static class ActivityInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 1 限时抢，2 限时高佣。
         */
        public int activityType;
        /**
         * 0 即将开抢，1 抢购中。
         */
        public int status;
        /**
         * 1 爆款（vip 显示必推）。
         */
        public int activityLab;
        public int activityTotalStock;

        public ActivityInfo(JsonObjectWrapper json) {
            activityType = json.getIntOrZero("activityType");
            // Falls back to -1 rather than 0, so a missing status is not read as 0.
            status = json.getIntOrDefault("status", -1);
            activityLab = json.getIntOrZero("activityLab");
            activityTotalStock = json.getIntOrZero("activityTotalStock");
        }
    }

    public SimpleDeal() {
    }

    public SimpleDeal(JsonObjectWrapper json) {
        productId = json.getString("productId");
        appUrl = json.getString("appUrl");
        mainImage = json.getString("mainImage");
        displayName = json.getString("displayName");
        lightSpotDesc = json.getString("lightSpotDesc");
        saleCountDesc = json.getString("saleCountDesc");
        price = json.getString("price");
        orgPrice = json.getString("orgPrice");
        commission = json.getString("commission");
        activityPrice = json.getString("activityPrice");
        activityCommission = json.getString("activityCommission");
        // Falls back to 1; an item built with the empty constructor keeps the field default of 0
        // instead.
        stateView = json.getIntOrDefault("stateView", 1);
        JsonObjectWrapper activity = json.optObject("activityInfo");
        if (activity != null) {
            activityInfo = new ActivityInfo(activity);
        }
    }

    /**
     * Returns the same value as getId.
     */
    public String getDealId() {
        return productId;
    }

    public boolean isXianShiQiangDeal() {
        // Both type checks are false without activityInfo, and at most one can be true.
        return activityInfo != null && activityInfo.activityType == 1;
    }

    public boolean isGaoYongDeal() {
        return activityInfo != null && activityInfo.activityType == 2;
    }

    public void setNeedStatistic(boolean needStatistic) {
        this.needStatistic = needStatistic;
    }

    @Override
    public boolean isNeedStatistic() {
        return needStatistic;
    }

    @Override
    public String getModelName() {
        return "deallist";
    }

    @Override
    public String getSourceType() {
        return "deal";
    }

    @Override
    public String getId() {
        return productId;
    }
}
