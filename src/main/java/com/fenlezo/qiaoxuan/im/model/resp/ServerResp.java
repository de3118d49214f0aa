/*
 * Response carrying a user's chat service settings. BaseIM gives the success check, and data
 * bundles the user's profile and chat switches, auto-reply questions, seller statistics, a seller
 * status flag, a seller group id and a notice text. DataBean and all five nested bean types
 * implement Serializable, so Java serialization can walk from a DataBean into them; ServerResp
 * itself does not implement it. The nested classes are static and only hold values. They share no
 * state and require no call order beyond setting a value before reading it.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import java.io.Serializable;
import java.util.List;

public class ServerResp extends BaseIM {

    /**
     * Null until setData runs, so check it after isSuccess before reaching any nested bean.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Java serialization fails on any non-transient field whose object is not serializable, which
     * is why each nested bean type here implements Serializable as well. The List field also needs
     * a serializable list at run time.
     */
    public static class DataBean implements Serializable {

        private UserInfoBean userInfo;

        private AutoDeliveredInfoBean autoDeliveredInfo;

        private SellerDataInfoBean sellerDataInfo;
        /**
         * Primitive boolean, so a value never set reads as false rather than null.
         */
        private boolean sellerStatus;
        /**
         * Null until setSellerGroupId runs.
         */
        private String sellerGroupId;
        private String noticeContext;//通知的信息


        public UserInfoBean getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfoBean userInfo) {
            this.userInfo = userInfo;
        }

        public SellerDataInfoBean getSellerDataInfo() {
            return sellerDataInfo;
        }

        public void setSellerDataInfo(SellerDataInfoBean sellerDataInfo) {
            this.sellerDataInfo = sellerDataInfo;
        }

        public AutoDeliveredInfoBean getAutoDeliveredInfo() {
            return autoDeliveredInfo;
        }

        public void setAutoDeliveredInfo(AutoDeliveredInfoBean autoDeliveredInfo) {
            this.autoDeliveredInfo = autoDeliveredInfo;
        }

        public boolean isSellerStatus() {
            return sellerStatus;
        }

        public void setSellerStatus(boolean sellerStatus) {
            this.sellerStatus = sellerStatus;
        }

        public String getSellerGroupId() {
            return sellerGroupId;
        }

        public void setSellerGroupId(String sellerGroupId) {
            this.sellerGroupId = sellerGroupId;
        }

        public String getNoticeContext() {
            return noticeContext;
        }

        public void setNoticeContext(String noticeContext) {
            this.noticeContext = noticeContext;
        }

        /**
         * The user's profile and chat behaviour switches. Fields are declared below the accessors.
         * Most flags are int codes whose meaning sits in each field's comment, and several pair a
         * switch with a text, such as isWelmsg with welmsg.
         */
        public static class UserInfoBean implements Serializable {
            private String uid;
            private int idtype;

            /**
             * uid, userjid and passportUid are three separate strings; nothing here derives one
             * from another.
             */
            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public int getIdtype() {
                return idtype;
            }

            public void setIdtype(int idtype) {
                this.idtype = idtype;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            /**
             * Returns 0 when never set, since int fields default to zero.
             */
            public int getChangeBusyMinutes() {
                return changeBusyMinutes;
            }

            public void setChangeBusyMinutes(int changeBusyMinutes) {
                this.changeBusyMinutes = changeBusyMinutes;
            }

            /**
             * XmppInfo.LoginInfoBean has its own field of the same name; the two beans are filled
             * separately, so setting one does not update the other.
             */
            public String getTigasehost() {
                return tigasehost;
            }

            public void setTigasehost(String tigasehost) {
                this.tigasehost = tigasehost;
            }

            /**
             * Opposite sense to online: onlinestatus 0 means online while online 0 means not
             * online, so an online user reads onlinestatus 0 and online 1.
             */
            public int getOnlinestatus() {
                return onlinestatus;
            }

            public void setOnlinestatus(int onlinestatus) {
                this.onlinestatus = onlinestatus;
            }

            /**
             * Three-valued, not a boolean: testing online != 0 would count code 2, support
             * offline, as online.
             */
            public int getOnline() {
                return online;
            }

            public void setOnline(int online) {
                this.online = online;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            /**
             * Kept apart from onlinestatus and online; nothing in this class keeps the three
             * consistent.
             */
            public int getLogonStatus() {
                return logonStatus;
            }

            public void setLogonStatus(int logonStatus) {
                this.logonStatus = logonStatus;
            }

            /**
             * The modes are 1 and 2, so the default 0 left by an unset field matches neither.
             */
            public int getUserstatus() {
                return userstatus;
            }

            public void setUserstatus(int userstatus) {
                this.userstatus = userstatus;
            }

            public String getUserjid() {
                return userjid;
            }

            public void setUserjid(String userjid) {
                this.userjid = userjid;
            }

            /**
             * isBusySetting records the busy state, while isBusymsg and busymsg control the busy
             * reply; each is set on its own.
             */
            public int getIsBusySetting() {
                return isBusySetting;
            }

            public void setIsBusySetting(int isBusySetting) {
                this.isBusySetting = isBusySetting;
            }

            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }

            public String getComments() {
                return comments;
            }

            public void setComments(String comments) {
                this.comments = comments;
            }

            /**
             * An unset value is 0, so voice sending is off unless the field is set to 1.
             */
            public int getIsAudio() {
                return isAudio;
            }

            public void setIsAudio(int isAudio) {
                this.isAudio = isAudio;
            }

            /**
             * The switch and the text are stored apart, so welmsg may hold text while isWelmsg is
             * 0; read the switch first.
             */
            public int getIsWelmsg() {
                return isWelmsg;
            }

            public void setIsWelmsg(int isWelmsg) {
                this.isWelmsg = isWelmsg;
            }

            public String getWelmsg() {
                return welmsg;
            }

            public void setWelmsg(String welmsg) {
                this.welmsg = welmsg;
            }

            public int getServiceTotal() {
                return serviceTotal;
            }

            public void setServiceTotal(int serviceTotal) {
                this.serviceTotal = serviceTotal;
            }

            /**
             * Same switch-and-text pattern: isBusymsg gates busymsg, and 0 by default means off.
             */
            public int getIsBusymsg() {
                return isBusymsg;
            }

            public void setIsBusymsg(int isBusymsg) {
                this.isBusymsg = isBusymsg;
            }

            public String getBusymsg() {
                return busymsg;
            }

            public void setBusymsg(String busymsg) {
                this.busymsg = busymsg;
            }

            /**
             * isAwaymsg gates awaymsg in the same way; an unset switch reads 0, which is off.
             */
            public int getIsAwaymsg() {
                return isAwaymsg;
            }

            public void setIsAwaymsg(int isAwaymsg) {
                this.isAwaymsg = isAwaymsg;
            }

            public String getAwaymsg() {
                return awaymsg;
            }

            public void setAwaymsg(String awaymsg) {
                this.awaymsg = awaymsg;
            }

            /**
             * isAskAbout and isPopup are separate int switches; nothing here ties one to the
             * other.
             */
            public int getIsAskAbout() {
                return isAskAbout;
            }

            public void setIsAskAbout(int isAskAbout) {
                this.isAskAbout = isAskAbout;
            }

            public int getIsPopup() {
                return isPopup;
            }

            public void setIsPopup(int isPopup) {
                this.isPopup = isPopup;
            }

            /**
             * Uses its own 0 and 1 numbering, unrelated to the idtype field of this bean, so a
             * merchant reads 1 here whatever idtype holds.
             */
            public int getUserRoletype() {
                return userRoletype;
            }

            public void setUserRoletype(int userRoletype) {
                this.userRoletype = userRoletype;
            }

            /**
             * An unset value reads 0, so manual transfer is off by default.
             */
            public int getIsEsc() {
                return isEsc;
            }

            public void setIsEsc(int isEsc) {
                this.isEsc = isEsc;
            }

            public String getPassportUid() {
                return passportUid;
            }

            public void setPassportUid(String passportUid) {
                this.passportUid = passportUid;
            }

            //用户名
            private String nickname;
            //修改忙碌状态默认时间
            private int changeBusyMinutes;
            //xmpp链接
            private String tigasehost;
            //在线状态:0-在线,1-离线
            private int onlinestatus;
            //用户是否在线：0：不在线 1：在线 2:客服离线
            private int online;
            //用户名
            private String username;
            //登录状态:0待登陆 1已登陆
            private int logonStatus;
            //当前使用状态：1-自动模式 2-人工模式
            private int userstatus;
            //用户jid
            private String userjid;
            /**
             * 是否是忙碌状态
             * 0-非忙碌状态 1-忙碌状态
             */
            private int isBusySetting;
            //                     签名
            private String signature;
            /**
             * Free text with no stated format; this class only stores and returns it.
             */
            private String comments;
            /**
             * 是否允许发语音
             * 1.允许发送语音
             * 0-不允许发送语音
             */
            private int isAudio;
            /**
             * 迎宾语开关 1-开启 0-关闭
             */
            private int isWelmsg;
            /** 迎宾语内容 */
            private String welmsg;
            /** 礼物订单个数，个数==0按原来，提示到店员工小秘书,其他换按钮 */
            private int serviceTotal;
            /** 是否启用繁忙语 1-是 0否 */
            private int isBusymsg;

            /** 繁忙语内容 */
            private String busymsg;

            /** 是否启用离开语 1-是 0否 */
            private int isAwaymsg;

            /** 离开语内容 */
            private String awaymsg;

            /** 是否启用商家常见问题 1-是 0否 */
            private int isAskAbout;

            /** 是否启用常见问题弹动 1-是 0否 */
            private int isPopup;

            /** 登录用户类型 客服对象： userType=0; 商家对象： userType=1 */
            private int userRoletype;

            /** 是否启用人工转接 1-是 0否 */
            private int isEsc;

            private String passportUid;//通行证id
        }

        /**
         * Auto-reply settings: a delay, a lead-in text, and question and answer pairs like the
         * sample in the comment on questionList.
         */
        public static class AutoDeliveredInfoBean implements Serializable {
            /**
             * int with no unit stated in this class; 0 when unset.
             */
            private int delay;
            private String leadingWords;
            /**
             * question : 怎么发货？
             * answer : 请您耐心等待1-2个工作日内为您发货~
             */

            private List<QuestionListBean> questionList;

            public int getDelay() {
                return delay;
            }

            public void setDelay(int delay) {
                this.delay = delay;
            }

            public String getLeadingWords() {
                return leadingWords;
            }

            public void setLeadingWords(String leadingWords) {
                this.leadingWords = leadingWords;
            }

            /**
             * Null until setQuestionList runs; callers iterating it must check for null.
             */
            public List<QuestionListBean> getQuestionList() {
                return questionList;
            }

            public void setQuestionList(List<QuestionListBean> questionList) {
                this.questionList = questionList;
            }

            /**
             * One question with its prepared answer, both plain text.
             */
            public static class QuestionListBean implements Serializable {
                private String question;
                private String answer;

                public String getQuestion() {
                    return question;
                }

                public void setQuestion(String question) {
                    this.question = question;
                }

                public String getAnswer() {
                    return answer;
                }

                public void setAnswer(String answer) {
                    this.answer = answer;
                }
            }
        }

        /**
         * Seller statistics held as doubles, each with a companion boolean named set plus the
         * field name, and the same for result. Value and flag are stored independently: setting
         * onlineRate leaves setOnlineRate unchanged.
         */
        public static class SellerDataInfoBean implements Serializable {
            private double avgRespondTime;
            private double goodCommentRate;
            private double onlineRate;
            private double replyRate;

            /**
             * Nested code and failure text, paired with the setResult flag below in the same way
             * as the rates.
             */
            private ResultBean result;
            private boolean setAvgRespondTime;
            private boolean setGoodCommentRate;
            private boolean setOnlineRate;
            private boolean setReplyRate;
            private boolean setResult;

            /**
             * Returns 0.0 when never set, the double default.
             */
            public double getAvgRespondTime() {
                return avgRespondTime;
            }

            public void setAvgRespondTime(int avgRespondTime) {
                this.avgRespondTime = avgRespondTime;
            }

            public double getGoodCommentRate() {
                return goodCommentRate;
            }

            public void setGoodCommentRate(int goodCommentRate) {
                this.goodCommentRate = goodCommentRate;
            }

            public double getOnlineRate() {
                return onlineRate;
            }

            public void setOnlineRate(int onlineRate) {
                this.onlineRate = onlineRate;
            }

            public double getReplyRate() {
                return replyRate;
            }

            public void setReplyRate(int replyRate) {
                this.replyRate = replyRate;
            }

            public ResultBean getResult() {
                return result;
            }

            public void setResult(ResultBean result) {
                this.result = result;
            }

            public boolean isSetAvgRespondTime() {
                return setAvgRespondTime;
            }

            /**
             * setSetAvgRespondTime is the JavaBeans setter for the boolean property
             * setAvgRespondTime, while setAvgRespondTime writes the number itself; the similar
             * names are easy to swap.
             */
            public void setSetAvgRespondTime(boolean setAvgRespondTime) {
                this.setAvgRespondTime = setAvgRespondTime;
            }

            public boolean isSetGoodCommentRate() {
                return setGoodCommentRate;
            }

            public void setSetGoodCommentRate(boolean setGoodCommentRate) {
                this.setGoodCommentRate = setGoodCommentRate;
            }

            public boolean isSetOnlineRate() {
                return setOnlineRate;
            }

            public void setSetOnlineRate(boolean setOnlineRate) {
                this.setOnlineRate = setOnlineRate;
            }

            public boolean isSetReplyRate() {
                return setReplyRate;
            }

            public void setSetReplyRate(boolean setReplyRate) {
                this.setReplyRate = setReplyRate;
            }

            public boolean isSetResult() {
                return setResult;
            }

            public void setSetResult(boolean setResult) {
                this.setResult = setResult;
            }

            /**
             * A result code and failure description, each with its own companion flag as in the
             * enclosing bean; code reads 0 and failDesc null until set.
             */
            public static class ResultBean implements Serializable {
                private int code;
                private String failDesc;
                private boolean setCode;
                private boolean setFailDesc;

                public int getCode() {
                    return code;
                }

                public void setCode(int code) {
                    this.code = code;
                }

                public String getFailDesc() {
                    return failDesc;
                }

                public void setFailDesc(String failDesc) {
                    this.failDesc = failDesc;
                }

                public boolean isSetCode() {
                    return setCode;
                }

                /**
                 * Writes only the flag; the code itself changes only through setCode.
                 */
                public void setSetCode(boolean setCode) {
                    this.setCode = setCode;
                }

                public boolean isSetFailDesc() {
                    return setFailDesc;
                }

                /**
                 * Writes only the flag; failDesc changes only through setFailDesc.
                 */
                public void setSetFailDesc(boolean setFailDesc) {
                    this.setFailDesc = setFailDesc;
                }
            }
        }
    }
}
