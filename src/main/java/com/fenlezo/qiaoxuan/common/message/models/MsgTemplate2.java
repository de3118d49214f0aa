/*
 * Parses a t2 single picture-and-text message into a title, description, cover image with its tag,
 * product title, SKU, price and count texts, navigation URLs and a message id. NewMessage uses the
 * description as the group-row bottom text and picks scheme_url or h5_url for navigation.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 单图文
 */
public class MsgTemplate2 implements Serializable {
    private static final long serialVersionUID = 369748902226643768L;

    private String id;
    private String title;//标题
    private String description;//描述
    private String image;//封面图
    private String image_bottom_text;//标签
    private String deal_title;//商品标题
    private String sku_text;
    private String price_text;//价格
    private String count_text;
    private String scheme_url;
    private String h5_url;

    public MsgTemplate2(String content) {
        // Uses the same brace wrapping as the other templates: "title":"A" is parsed as
        // {"title":"A"}.
        if (!content.startsWith("{")) {
            StringBuilder builder = new StringBuilder();
            builder.append("{").append(content).append("}");
            content = builder.toString();
        }
        JsonObjectWrapper obj = new JsonObjectWrapper(content);
        try {
            title = obj.getString("title");
            description = obj.getString("description");
            image = obj.getString("image");
            image_bottom_text = obj.getString("image_bottom_text");
            deal_title = obj.getString("deal_title");
            sku_text = obj.getString("sku_text");
            price_text = obj.getString("price_text");
            count_text = obj.getString("count_text");
            scheme_url = obj.getString("scheme_url");
            h5_url = obj.getString("h5_url");
            id = obj.getString("messageid");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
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

    public String getSku_text() {
        // Each colon becomes a line break, so "Color:Red" reads as Color and Red on two lines. If
        // sku_text is null, replaceAll throws, and the catch returns sku_text unchanged, which is
        // null.
        String strSku = "";
        try {
            strSku = sku_text.replaceAll(":", "\n");
        } catch (Exception e) {
            strSku = sku_text;
        }
        return strSku;
    }

    public String getPrice_text() {
        return price_text;
    }

    public String getCount_text() {
        return count_text;
    }

    public String getScheme_url() {
        return scheme_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getId() {
        return id;
    }
}
