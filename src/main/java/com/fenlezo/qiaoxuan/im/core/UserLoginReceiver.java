package com.fenlezo.qiaoxuan.im.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.XmppManager;

/**
 * 登录状态广播：the shop side announces login and logout (LoginStateListener, ImProviderClient),
 * and the chat side keeps its view of the user, Tao800Application.appConfig, in step; a logout also
 * ends the chat's session. The
 * broadcasts name this receiver, so they reach only this app.
 */
public class UserLoginReceiver extends BroadcastReceiver {

    public static final String ACTION_LOGIN = "com.fenlezo.qiaoxuan.im.action.USER_LOGIN";
    public static final String ACTION_LOGOUT = "com.fenlezo.qiaoxuan.im.action.USER_LOGOUT";

    public static void sendLoginBroadcast() {
        send(ACTION_LOGIN);
    }

    public static void sendLogoutBroadcast() {
        send(ACTION_LOGOUT);
    }

    private static void send(String action) {
        Context context = Tao800Application.getAppContext();
        Intent intent = new Intent(context, UserLoginReceiver.class);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_LOGIN.equals(intent.getAction())) {
            Tao800Application.appConfig.loggedIn = Tao800Application.isLoggedIn();
            Tao800Application.appConfig.userId = Tao800Application.getLoginUserId();
        } else if (ACTION_LOGOUT.equals(intent.getAction())) {
            Tao800Application.appConfig.loggedIn = false;
            Tao800Application.appConfig.userId = "";
            // the chat's session (if one was opened) logs out with the app
            if (XmppManager.getXmppInfo() != null) {
                XmppManager.setXmppInfo(null);
                XmppManager.getInstance().setLoggedIn(false, true);
            }
        }
    }
}
