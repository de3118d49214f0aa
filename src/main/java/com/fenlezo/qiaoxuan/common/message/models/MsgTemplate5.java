/*
 * Parses a t5 multi-item message whose content is a JSON array rather than an object, turning each
 * element into an Item. NewMessage reads the list through getObjects, which adds one empty
 * placeholder Item when the list is empty, so callers can always take get(0). The first item
 * supplies the group-row subtitle, the message id and the navigation URL. getIds joins every
 * item's id for deletion.
 */
package com.fenlezo.qiaoxuan.common.message.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.JsonObjectWrapper;

/**
 * 多图文
 */
public class MsgTemplate5 implements Serializable {

    private static final long serialVersionUID = -1612166665054729265L;
    /**
     * Filled in array order by the constructor. getObjects may append a placeholder, after which
     * the list holds exactly that one item.
     */
    private List<Item> objects = new ArrayList<Item>();

    public MsgTemplate5(String content) {
        unnamed.JsonArrayWrapper objArray = new unnamed.JsonArrayWrapper(content);
        if (objArray != null) {
            for (int i = 0; i < objArray.size(); i++) {
                JsonObjectWrapper objMain = objArray.getObject(i);
                // Null elements are skipped, so the list can be shorter than the array.
                if (objMain != null) {
                    objects.add(new MsgTemplate5.Item(objMain));
                }
            }
        }
    }

    public List<Item> getObjects() {
        // This changes the stored list, so the placeholder stays for later calls and is also what
        // getIds and NewMessage see.
        if (objects == null) {
            objects = new ArrayList<Item>();
        }
        if (objects.size() <= 0) {
            Item item = new Item("", "", "", "", "", 0, "", "", "");
            objects.add(item);
        }
        return objects;
    }

    /**
     * Joins item ids with commas, e.g. "7" and "9" give "7,9". The last comma is cut at its index;
     * an empty list gives the placeholder's empty id.
     */
    public String getIds() {
        String ids = "";
        for (Item t : getObjects()) {
            ids += t.getId() + ",";
        }
        return ids.substring(0, ids.lastIndexOf(","));
    }

    public static class Item implements Serializable {
        /**
         * id feeds getIds. messageId comes from a separate "messageid" key and is read by
         * NewMessage.getModelId.
         */
        private String id;
        private String messageId;
        private String mainTitle;
        private String subTitle;
        private String pic;
        private String coverText = "";
        private int expire = 0;
        private String schemeUrl;
        private String h5Url;

        public Item(String id, String messageId, String mainTitle, String subTitle, String pic, int expire, String cover_text, String scheme_url, String h5_url) {
            this.id = id;
            this.messageId = messageId;
            this.mainTitle = mainTitle;
            this.subTitle = subTitle;
            this.pic = pic;
            this.expire = expire;
            this.coverText = cover_text;
            this.schemeUrl = scheme_url;
            this.h5Url = h5_url;
        }

        /**
         * Fields assigned before a throwing read keep their values. If the throw comes before
         * them, coverText and expire keep their initial "" and 0, and the others stay null.
         */
        public Item(JsonObjectWrapper obj) {
            try {
                this.id = obj.getString("id");
                this.messageId = obj.getString("messageid");
                this.mainTitle = obj.getString("main_title");
                this.subTitle = obj.getString("sub_title");
                this.pic = obj.getString("pic");
                // A missing "expire" yields 0.
                this.expire = obj.getIntOrZero("expire");
                this.coverText = obj.getString("cover_text");
                this.schemeUrl = obj.getString("scheme_url");
                this.h5Url = obj.getString("h5_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getId() {
            return id;
        }

        public String getMessageId() {
            return messageId;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getPic() {
            return pic;
        }

        public String getSchemeUrl() {
            return schemeUrl;
        }

        public String getH5Url() {
            return h5Url;
        }

        public int getExpire() {
            return expire;
        }

        public String getCoverText() {
            return coverText;
        }
    }
}
