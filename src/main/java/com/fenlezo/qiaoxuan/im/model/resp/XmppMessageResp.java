/*
 * Response holder for a page of messages: data holds a results list, and each entry keeps its id,
 * body, time string, and sender and accepter beans that carry only a jid. Everything is read
 * through getters and nothing is set here.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import java.util.List;

/**
 * 历史消息（im/chatMessage/queryGroupMessage）：每条的 msgId、正文、发送方、接收方和时间（yyyy-MM-dd HH:mm:ss）。
 */
public class XmppMessageResp extends BaseIM {
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() { return results; }

        public static class ResultsBean {
            private String msgId;
            private String message;
            /**
             * Kept as a string, so parsing it into a date is left to whoever reads it.
             */
            private String createtime;
            private UserBean sender;
            private UserBean accepter;

            public String getMsgId() { return msgId; }
            public String getMessage() { return message; }
            public String getCreatetime() { return createtime; }
            public UserBean getSender() { return sender; }
            public UserBean getAccepter() { return accepter; }
        }

        /**
         * Shared by sender and accepter, so both sides of a message expose only a jid.
         */
        public static class UserBean {
            private String userjid;

            public String getUserjid() { return userjid; }
        }
    }
}
