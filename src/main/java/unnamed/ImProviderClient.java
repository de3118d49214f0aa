/*
 * Asks another component for chat session data through ContentResolver.call on one content URI,
 * choosing the operation by an action string. getUserInfo and getUnreadInfo unpack the returned
 * Bundle into model objects and fall back to an empty object when the provider returns nothing.
 * removeServerUnread sends an action and ignores the reply. notifyUserLogin uses
 * UserLoginReceiver's broadcast instead of the provider. Every provider call goes through the
 * application context from Tao800Application.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.im.core.UserLoginReceiver;
import com.fenlezo.qiaoxuan.im.model.ImUnreadInfo;
import com.fenlezo.qiaoxuan.im.model.JidInfo;

import java.util.List;

public class ImProviderClient {

    public static JidInfo getUserInfo(){
        ContentResolver cr = Tao800Application.getInstance().getContentResolver();
        Uri uri = Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call");
        String action = "action_user_info";
        Bundle bundle = cr.call(uri, action, null, null);
        JidInfo info = new JidInfo();
        // A null Bundle leaves the new JidInfo untouched, so callers get an object rather than
        // null and must check its fields.
        if (bundle != null) {
            info.jid = bundle.getString("result_user_jid");
            info.imToken = bundle.getString("result_user_imtoken");
            info.jtoken = bundle.getString("result_user_jtoken");
        }
        return info;
    }

    public static ImUnreadInfo getUnreadInfo(){
        ContentResolver cr = Tao800Application.getInstance().getContentResolver();
        Uri uri = Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call");
        String action = "action_server_message";
        Bundle bundle = cr.call(uri, action, null ,null);
        List<String> unreadInfo = null;
        if (bundle != null) {
            unreadInfo = bundle.getStringArrayList("result_server_message");
        }
        ImUnreadInfo info = new ImUnreadInfo();
        if (unreadInfo != null) {
            // The list is positional: index 0 is the unread count as a decimal string, index 1 the
            // last message text and index 2 its time. Missing entries become 0 or "", so
            // ["3","hi"] gives 3, "hi" and "". A non-numeric first entry makes parseInt throw
            // NumberFormatException.
            info.unreadNum = unreadInfo.size() > 0 ? Integer.parseInt(unreadInfo.get(0)) : 0;
            info.lastMsgStr = unreadInfo.size() > 1 ? unreadInfo.get(1) : "";
            info.lastMsgTime = unreadInfo.size() > 2 ? unreadInfo.get(2) : "";
        }
        return info;
    }

    public static void removeServerUnread() {
        ContentResolver cr = Tao800Application.getInstance().getContentResolver();
        Uri uri = Uri.parse("content://com.fenlezo.qiaoxuan.im.info/call");
        String action = "action_remove_server_unread";
        // The result Bundle is discarded, so the caller cannot tell whether the provider acted.
        cr.call(uri, action, null ,null);
    }

    public static void notifyUserLogin() {
        UserLoginReceiver.sendLoginBroadcast();
    }
}
