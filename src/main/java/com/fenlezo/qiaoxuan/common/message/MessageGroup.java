/*
 * Summarizes one message group for a list row. The id, name, icon and unread count come straight
 * from the group JSON. The time and bottom text are taken from its "messages" array through
 * NewMessage. Both start as empty strings, so a group whose array does not hold exactly one
 * message keeps "" for them.
 */
package com.fenlezo.qiaoxuan.common.message;

import com.fenlezo.qiaoxuan.common.message.models.NewMessage;

import java.io.Serializable;

import unnamed.JsonArrayWrapper;
import unnamed.JsonObjectWrapper;

public class MessageGroup implements Serializable {

    private static final long serialVersionUID = 1617693667430890593L;


    public String group_id ="";
    public String group_name ="";
    public String group_icon ="";
    public int unread_counts;//未读数量
    public String message_time ="";
    public String bottomText ="";
    public MessageGroup(){

    }

    public MessageGroup(JsonObjectWrapper group) throws Exception {
        group_id = group.getString("group_id");
        group_name = group.getString("group_name");
        group_icon = group.getString("group_icon");
        unread_counts = group.getIntOrZero("unreadcounts");

        JsonArrayWrapper messageArray = group.getArrayOrEmpty("messages");

        if (messageArray != null && messageArray.size() == 1) {
            JsonObjectWrapper message = messageArray.getObject(0);
            NewMessage nMessgage = new NewMessage(message);
            // getTimeForGroup returns the raw timestamp string, not NewMessage's formatted
            // msgTimeText.
            message_time = nMessgage.getTimeForGroup();
            bottomText = nMessgage.getBottomForGroup();
        }
    }
}
