/*
 * Response holder whose only content is the status string, reached as getData().getStatus().
 */
package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 转接（im/shift/shiftserverelation）：data.status 为 "success" 时转接成功。
 */
public class ShifServerResp extends BaseIM {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private String status;

        public String getStatus() { return status; }
    }
}
