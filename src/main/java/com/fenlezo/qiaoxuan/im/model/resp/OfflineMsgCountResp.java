/*
 * Response holder whose data bean declares no fields, so only whether data is present can be
 * checked.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 离线消息数（im/chatMessage/v3/offlineMessageCount）。
 */
public class OfflineMsgCountResp extends BaseIM {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
    }
}
