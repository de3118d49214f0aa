/*
 * Holds one suggested search word with its font and rim colours, hit type and jump URL, each read
 * by key from a JSON object wrapper.
 */
package com.fenlezo.qiaoxuan.search.model;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class EveryoneIsSearchingModel implements Serializable {
    private static final long serialVersionUID = 4056445032236377759L;
    public String recommendWord;
    public String fontColor, rimColor;
    public int hitType;
    public String jumpUrl;

    /**
     * Any exception from the wrapper propagates, so a caller gets no half-built model.
     */
    public EveryoneIsSearchingModel(JsonObjectWrapper json) throws Exception {
        recommendWord = json.getString("recommendWord");
        fontColor = json.getString("fontColor");
        rimColor = json.getString("rimColor");
        hitType = json.getIntOrZero("hitType");
        jumpUrl = json.getString("jumpUrl");
    }
}
