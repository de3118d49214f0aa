package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which is not served
 * here. registerPush does what the push service does for a registration: it gives this app one
 * registration id (made on the first registration and kept, so the next start gets the same one)
 * and answers with a MiPushCommandMessage (COMMAND_REGISTER, the id as the only argument, result
 * code 0) sent as an ACTION_RECEIVE_MESSAGE broadcast to the app's own PushMessageReceiver (see
 * there). Only the members the app calls.
 */
public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS_NAME = "mipush_stand_in";

    public static void registerPush(Context context, String appID, String appToken) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = "regid_" + appID;
        String regId = prefs.getString(key, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, regId).apply();
        }

        MiPushCommandMessage answer = new MiPushCommandMessage();
        answer.setCommand(COMMAND_REGISTER);
        answer.setCommandArguments(Collections.singletonList(regId));
        answer.setResultCode(0);

        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_COMMAND, answer);
        appContext.sendBroadcast(intent);
    }
}
