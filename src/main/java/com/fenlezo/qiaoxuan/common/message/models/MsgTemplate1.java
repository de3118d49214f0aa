/*
 * Parses the content of a t1 message into titles, picture URLs, a scheme URL, an H5 fallback URL
 * and a message id. NewMessage builds it, reads sub_title for group rows and uses the two URLs for
 * navigation.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class MsgTemplate1 implements Serializable {

    private static final long serialVersionUID = -637400354036956434L;

    private String id;
    private String main_title;
    private String sub_title;
    private String pic;//封面图
    private String android_head_pic;
    private String scheme_url;
    private String h5_url;

    public MsgTemplate1(String content) {
        // Content without a leading brace is taken as bare key/value pairs and wrapped, so
        // "main_title":"Hi" becomes {"main_title":"Hi"}.
        if (!content.startsWith("{")) {
            StringBuilder builder = new StringBuilder();
            builder.append("{").append(content).append("}");
            content = builder.toString();
        }
        JsonObjectWrapper obj = new JsonObjectWrapper(content);
        try {
            main_title = obj.getString("main_title");
            sub_title = obj.getString("sub_title");
            pic = obj.getString("pic");
            android_head_pic = obj.getString("android_head_pic");
            scheme_url = obj.getString("scheme_url");
            h5_url = obj.getString("h5_url");
            id = obj.getString("messageid");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getPic() {
        return pic;
    }

    public String getAndroid_head_pic() {
        return android_head_pic;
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
