/*
 * Event carrying a login status code; isSuccess holds only when it equals STATUS_SUCESS, so any
 * other value counts as failure.
 */
package com.fenlezo.qiaoxuan.im.model.event;

public class LoginTigaseEvent {
    public static int STATUS_SUCESS =1;
    public static int STATUS_FAIL =2 ;

    private int status;

    public LoginTigaseEvent(int status) {
        this.status = status;
    }

    public boolean isSuccess(){

        return status==STATUS_SUCESS;
    }

}
