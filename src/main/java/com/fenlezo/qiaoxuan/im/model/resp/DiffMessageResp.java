/*
 * Response for one page of chat messages. BaseIM supplies the success check, data holds a
 * last-page flag and the page's message records, and each record nests its sender and accepter as
 * separate beans. Every field stays at its default (null, 0 or false) until its setter runs, so
 * read data only after isSuccess and a null check.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import java.util.List;

public class DiffMessageResp extends BaseIM{

    /**
     * Null until setData runs, so getData().getResults() needs a check at each step.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Its getter is isIsLastPage, so JavaBeans introspection derives a property named
         * isLastPage; renaming the field or accessors changes that name.
         */
        private boolean isLastPage;// 是否是最后一页
        /**
         * Null until setResults runs; callers iterating it must check for null first.
         */
        private List<ResultsBean> results;

        public boolean isIsLastPage() {
            return isLastPage;
        }

        public void setIsLastPage(boolean isLastPage) {
            this.isLastPage = isLastPage;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        /**
         * One message record. device and sender idtype number the same parties differently, so
         * they must not be compared directly: a merchant is device 0 but idtype 3.
         */
        public static class ResultsBean {

            private String message;// 消息内容
            /**
             * Held as a long; a value read into an int would be cut to its low 32 bits.
             */
            private long createtime;// 消息创建时间，时间戳格式
            private int device;// 消息来源 0商家 1用户 2系统 3机器人
            private String msgSubject;// 消息主题
            private SenderBean sender;//消息发送方
            private AccepterBean accepter;//消息接收方
            private String msgId;//消息ID
            /**
             * seq is kept as text next to msgId; nothing in this class orders or parses it.
             */
            private String seq;

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public int getDevice() {
                return device;
            }

            public void setDevice(int device) {
                this.device = device;
            }

            public String getMsgSubject() {
                return msgSubject;
            }

            public void setMsgSubject(String msgSubject) {
                this.msgSubject = msgSubject;
            }

            public SenderBean getSender() {
                return sender;
            }

            public void setSender(SenderBean sender) {
                this.sender = sender;
            }

            public AccepterBean getAccepter() {
                return accepter;
            }

            public void setAccepter(AccepterBean accepter) {
                this.accepter = accepter;
            }

            public String getMsgId() {
                return msgId;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public String getSeq() {
                return seq;
            }

            public void setSeq(String seq) {
                this.seq = seq;
            }

            /**
             * Sender identity: jid, nickname and an idtype role code.
             */
            public static class SenderBean {

                private String userjid;
                private String nickname; //昵称
                private int idtype; //商家-3 客服-2 平台-1 当前用户-4

                public String getUserjid() {
                    return userjid;
                }

                public void setUserjid(String userjid) {
                    this.userjid = userjid;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public int getIdtype() {
                    return idtype;
                }

                public void setIdtype(int idtype) {
                    this.idtype = idtype;
                }
            }

            /**
             * Same three fields as SenderBean but a distinct type, so code that handles both sides
             * cannot take one shared parameter type.
             */
            public static class AccepterBean {

                private String userjid;
                private String nickname;
                private int idtype;

                public String getUserjid() {
                    return userjid;
                }

                public void setUserjid(String userjid) {
                    this.userjid = userjid;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public int getIdtype() {
                    return idtype;
                }

                public void setIdtype(int idtype) {
                    this.idtype = idtype;
                }
            }
        }
    }
}
