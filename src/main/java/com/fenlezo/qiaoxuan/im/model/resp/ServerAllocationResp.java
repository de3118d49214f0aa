/*
 * Response holder reached through three getters in turn (getData, getServedallocationInfo, then
 * the field getters). Nothing is set here; the fields are only read.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 服务分配（im/allocation/servedallocationAndGetInfo）：status "success" 时 server 为客服 jid，
 * 否则 station 为排队位置（-1 离线，-2 连接中，0 下一个）。
 */
public class ServerAllocationResp extends BaseIM {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private ServedallocationInfoBean servedallocationInfo;

        public ServedallocationInfoBean getServedallocationInfo() { return servedallocationInfo; }

        public static class ServedallocationInfoBean {
            private String status;
            private String server;
            /**
             * Being an int, station reads as 0 when nothing sets it, and 0 is the same value the
             * class note gives for next in line.
             */
            private int station;
            private boolean isInnerScope;

            public String getStatus() { return status; }
            public String getServer() { return server; }
            public int getStation() { return station; }
            /**
             * The getter name repeats the is prefix because the field itself starts with is.
             */
            public boolean isIsInnerScope() { return isInnerScope; }
        }
    }
}
