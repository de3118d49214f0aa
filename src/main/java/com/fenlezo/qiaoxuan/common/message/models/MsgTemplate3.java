/*
 * Parses a t3 picture-and-text message into a title, description, cover image with its corner
 * label, scheme and H5 URLs and a message id. NewMessage shows the description in group rows and
 * prefers scheme_url over h5_url when navigating.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class MsgTemplate3 implements Serializable {

    private static final long serialVersionUID = -8908869787317608046L;
    private String id;
    private String title;
    private String description;
    private String image;//封面图
    private String image_bottom_text;//尾标
    private String scheme_url;
    private String h5_url;
    public MsgTemplate3(String content) {
        // Bare key/value content is wrapped in braces before parsing, e.g. "title":"A" becomes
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
