/*
 * Base for deal responses holding an int status; isSuccess holds only at 200, so a status left
 * unset at 0 fails.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

public class BasePinDeal {

    public static final int SUS_CODE = 200;
    // 响应码，200表示正常返回
    private int status;

    public boolean isSuccess(){

        return  SUS_CODE == status;

    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
