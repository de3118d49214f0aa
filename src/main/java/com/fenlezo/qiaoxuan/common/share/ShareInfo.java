/*
 * Serializable holder for the data a share needs: product id, name, title, images, and share title
 * and URL. It is built empty or from a JSON wrapper. Fields keep their defaults unless the JSON
 * supplies them, and showMoneyIcon turns the integer moneySymbol into a flag.
 */
package com.fenlezo.qiaoxuan.common.share;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 分享信息。
 */
public class ShareInfo implements Serializable {

    private static final long serialVersionUID = -7080163649729652464L;

    public String productId;
    public String name;
    public String title;
    public String mainImage;
    public String shareTitle;
    public String shareUrl;
    public String shareImage;
    private int moneySymbol;
    /**
     * Default used when the JSON has no shareMethod key.
     */
    public String shareMethod = "1,2,3";
    public int timeLineType = 0;
    public String share_source = "";
    public String share_key = "";

    public boolean showMoneyIcon() {
        // Only the value 1 shows the icon; 0, the default, and any other value hide it.
        return moneySymbol == 1;
    }

    public ShareInfo() {

    }

    /**
     * A null wrapper leaves every field at its default. The seven base strings are read without a
     * key check. The optional keys are read only when present, so a missing key keeps "1,2,3", 0
     * or "". The JSON keys sourcetype and sourceid fill share_source and share_key.
     */
    public ShareInfo(JsonObjectWrapper json) {
        if (null != json) {
            productId = json.getString("productId");
            name = json.getString("name");
            title = json.getString("title");
            mainImage = json.getString("mainImage");
            shareTitle = json.getString("shareTitle");
            shareUrl = json.getString("shareUrl");
            shareImage = json.getString("shareImage");
            if (json.hasKey("shareMethod")) {
                shareMethod = json.getString("shareMethod");

            }
            if (json.hasKey("moneySymbol")) {
                moneySymbol = json.getIntOrZero("moneySymbol");
            }
            if (json.hasKey("timeLineType")) {
                timeLineType = json.getIntOrZero("timeLineType");
            }
            if (json.hasKey("sourcetype")) {
                share_source = json.getString("sourcetype");
            }
            if (json.hasKey("sourceid")) {
                share_key = json.getString("sourceid");
            }
        }
    }

}
