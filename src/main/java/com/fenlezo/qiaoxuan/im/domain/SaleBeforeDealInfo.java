/*
 * Serializable bean with getters and setters for the deal discussed in a pre-sale chat. The nested
 * image_url holds its picture as a single si1 string, and category tells single-item deals from
 * group-buy ones.
 */
package com.fenlezo.qiaoxuan.im.domain;

import java.io.Serializable;

/**
 * 售前咨询的商品：id、zid、图片、短标题、价格和 wap 地址。
 */
public class SaleBeforeDealInfo implements Serializable {
    private String id;
    private String zid;
    /**
     * The field and its type share the name image_url; Java keeps them apart because one is a
     * field and the other a type.
     */
    private image_url image_url;
    private String short_title;
    private String price;
    private String wap_url;
    /** 0 单品，1 拼团 */
    private int category;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getZid() { return zid; }
    public void setZid(String zid) { this.zid = zid; }
    public image_url getImage_url() { return image_url; }
    public void setImage_url(image_url image_url) { this.image_url = image_url; }
    public String getShort_title() { return short_title; }
    public void setShort_title(String short_title) { this.short_title = short_title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getWap_url() { return wap_url; }
    public void setWap_url(String wap_url) { this.wap_url = wap_url; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }

    /**
     * A non-static inner class, so each picture is tied to an enclosing SaleBeforeDealInfo. It is
     * Serializable so that serializing the deal also writes its picture.
     */
    public class image_url implements Serializable {
        private String si1;

        public String getSi1() { return si1; }
        public void setSi1(String si1) { this.si1 = si1; }
    }
}
