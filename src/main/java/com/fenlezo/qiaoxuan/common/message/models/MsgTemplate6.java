/*
 * Parses a t6 message into a title, image with its tag, product title, price and count texts,
 * buyer, commission, navigation URLs and a message id. Unlike the other single-object templates it
 * has no description. NewMessage shows its title in group rows, takes getMessageid for the model
 * id and prefers scheme_url over h5_url for navigation.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 单图文
 */
public class MsgTemplate6 implements Serializable {
    private static final long serialVersionUID = 4752206517478932487L;


    private String title;//标题
    private String image;//封面图
    private String image_bottom_text;//标签
    private String deal_title;//商品标题
    private String price_text;//价格
    private String count_text;
    private String buyer;
    private String commission;
    private String scheme_url;
    private String h5_url;

    /**
     * Read from "messageid", like the id field of the other templates, and exposed through
     * getMessageid.
     */
    private String messageid;

    public MsgTemplate6(String content) {
        // Bare key/value content is wrapped in braces, e.g. "title":"A" becomes {"title":"A"}.
        if (!content.startsWith("{")) {
            StringBuilder builder = new StringBuilder();
            builder.append("{").append(content).append("}");
            content = builder.toString();
        }
        JsonObjectWrapper obj = new JsonObjectWrapper(content);
        try {
            title = obj.getString("title");
            image = obj.getString("image");
            image_bottom_text = obj.getString("image_bottom_text");
            deal_title = obj.getString("deal_title");
            price_text = obj.getString("price_text");
            count_text = obj.getString("count_text");
            buyer = obj.getString("buyer");
            commission = obj.getString("commission");
            scheme_url = obj.getString("scheme_url");
            h5_url = obj.getString("h5_url");

            messageid = obj.getString("messageid");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getImage_bottom_text() {
        return image_bottom_text;
    }

    public String getDeal_title() {
        return deal_title;
    }

    public String getPrice_text() {
        return price_text;
    }

    public String getCount_text() {
        return count_text;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getCommission() {
        return commission;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getMessageid() {
        return messageid;
    }

}
