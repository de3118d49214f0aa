/*
 * Serves the chat account to other components through ContentProvider.call alone and keeps no
 * state of its own. Every branch reads from or writes to the XmppManager singleton and its static
 * XmppInfo. The set branch is the only one here that stores the jid and tokens on the manager, so
 * it has to run before they are asked for. A failed set answers null, and a method name that
 * matches no branch answers an empty Bundle.
 */
package com.fenlezo.qiaoxuan.im.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenlezo.qiaoxuan.im.model.XmppInfo;
import com.fenlezo.qiaoxuan.im.model.resp.XmppResp;
import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.XmppManager;

/**
 * 聊天账号（content://com.fenlezo.qiaoxuan.im.info/call）：action_set_user_info 用账号答复（arg 为其
 * JSON，空时用已存的 XmppInfo）开会话并在后台登录；action_user_info 答 jid/imtoken/jtoken；
 * action_server_message 答未读数；action_remove_server_unread 清未读。
 */
public class ImInfoProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        final XmppManager manager = XmppManager.getInstance();
        Bundle result = new Bundle();
        if ("action_set_user_info".equals(method)) {
            // An empty arg reuses the XmppInfo already held by XmppManager, so the session can be
            // reopened without sending the JSON again.
            if (!TextUtils.isEmpty(arg)) {
                XmppManager.setXmppInfo(new Gson().fromJson(arg, XmppResp.class).getData());
            }
            XmppInfo info = XmppManager.getXmppInfo();
            if (info == null || info.getLoginInfo() == null) {
                // Returns null rather than a Bundle, so callers can tell a failed set from a
                // successful one.
                return null;
            }
            XmppInfo.LoginInfoBean login = info.getLoginInfo();
            String userJid = login.getUserjid();
            // The session user is the part of the jid before '@': "u1@chat" gives "u1", and a jid
            // without '@' is used whole.
            manager.initSession(userJid.contains("@") ? userJid.substring(0, userJid.indexOf('@')) : userJid,
                    login.getUserpass(), login.getToken(), login.getXmppServiceName(), login.getXmppHost(), login.getXmppServiceName());
            manager.setJid(userJid);
            manager.setImToken(login.getIm_token());
            // connectAndLogin runs on a new thread, so call returns without waiting for the
            // connection.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    manager.connectAndLogin();
                }
            }).start();
        } else if ("action_user_info".equals(method)) {
            // Answers whatever the manager holds at the moment, as filled by the set branch.
            result.putString("result_user_jid", manager.getJid());
            result.putString("result_user_imtoken", manager.getImToken());
            result.putString("result_user_jtoken", manager.getToken());
        } else if ("action_server_message".equals(method)) {
            ArrayList<String> unread = new ArrayList<>();
            // The unread total goes back as a one-item string list; 5 unread gives ["5"].
            unread.add(String.valueOf(manager.getTotalUnread()));
            result.putStringArrayList("result_server_message", unread);
        } else if ("action_remove_server_unread".equals(method)) {
            // After clearing, the empty result Bundle is returned.
            manager.clearUnread();
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports the provider as loaded.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call serves requests; the table operations here answer null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
