/*
 * Parses a login reply JSON string into a session token, invite code, activity URL, message and
 * next-operation code, plus an optional status object and user. The top-level "message" is read
 * first, and every other value comes from the nested "data" object. Without "data", the
 * empty-string and zero defaults set at the start of the constructor stay in place. A user is
 * built only when nextOperation is 4 and "data" carries "userResponse".
 */
package com.fenlezo.qiaoxuan.common.login.modle;

import com.fenlezo.qiaoxuan.common.login.user.QiaoUser;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class LoginModel implements Serializable {

    private static final long serialVersionUID = -1936423370790422479L;
    public String sessionToken;
    public String defaultInviteCode;
    private String message;
    private int nextOperation;
    private QiaoUser userData;
    private unnamed.ApiStatus checkResponse;
    public String activityUrl;

    public LoginModel(String content) {
        sessionToken = "";
        defaultInviteCode = "";
        activityUrl = "";
        message = "";
        nextOperation = 0;
        userData = null;
        JsonObjectWrapper obj = new JsonObjectWrapper(content);
        if (obj != null) {
            message = obj.getString("message");
            JsonObjectWrapper datautil = obj.optObject("data");
            if (datautil != null) {
                // getIntOrZero leaves 0 when the key is absent, which matches the default set
                // above.
                nextOperation = datautil.getIntOrZero("nextOperation");
                sessionToken = datautil.getString("sessionToken");
                activityUrl = datautil.getString("activityUrl");
                defaultInviteCode = datautil.getString("defaultInviteCode");
                JsonObjectWrapper checkResponse_jo = datautil.optObject("checkResponse");
                if (checkResponse_jo != null) {
                    checkResponse = new unnamed.ApiStatus(checkResponse_jo);
                }

                // "userResponse" is looked up twice, once for the null check and once to build the
                // QiaoUser. For any other operation code userData stays null, and getUserData
                // returns null.
                if (nextOperation == 4 && datautil.optObject("userResponse") != null)
                    userData = new QiaoUser(datautil.optObject("userResponse"));
            }
        }
    }

    public String getMessage() {
        return message;
    }

    public int getNextOperation() {
        return nextOperation;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public QiaoUser getUserData() {
        return userData;
    }

}
