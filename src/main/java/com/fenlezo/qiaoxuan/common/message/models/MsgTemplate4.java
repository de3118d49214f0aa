/*
 * Parses a t4 text-only message into a title, description, scheme and H5 URLs and a message id. It
 * uses the same brace wrapping and per-field exception handling as the other single-object
 * templates. NewMessage shows the description in group rows.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 单文字
 */
public class MsgTemplate4 implements Serializable {

    private static final long serialVersionUID = 1028229742979859705L;

    private String id;
    private String title;
    private String description;
    private String scheme_url;
    private String h5_url;

    public MsgTemplate4(String content) {
        // Content lacking a leading "{" gets braces added around it, so the wrapper parses it as
        // an object.
        if (!content.startsWith("{")) {
            StringBuilder builder = new StringBuilder();
            builder.append("{").append(content).append("}");
            content = builder.toString();
        }
        JsonObjectWrapper obj = new JsonObjectWrapper(content);
        try {
            title = obj.getString("title");
            description = obj.getString("description");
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
