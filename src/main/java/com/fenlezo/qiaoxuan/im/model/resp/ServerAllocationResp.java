package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 服务分配（im/allocation/servedallocationAndGetInfo）：status "success" 时 server 为客服 jid，
 * 否则 station 为排队位置（-1 离线，-2 连接中，0 下一个）。
 */
public class ServerAllocationResp extends BaseIM {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        public ServedAllocationInfo servedallocationInfo;
    }

    public static class ServedAllocationInfo {
        public String status;
        public String server;
        public String station;
    }
}
