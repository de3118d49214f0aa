/*
 * Carries the outcome of a verification-code send; the constructor sets sendSuccess to true
 * whatever the reply holds, and isSendSuccess returns it.
 */
package com.fenlezo.qiaoxuan.common.login.modle;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

public class VerifyCode implements Serializable {

    private boolean sendSuccess;

    public VerifyCode(String content) {
        sendSuccess = true;
        JsonObjectWrapper jo = new JsonObjectWrapper(content);

        sendSuccess = true;
    }


    public boolean isSendSuccess() {
        return sendSuccess;
    }
}
