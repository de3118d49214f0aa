/*
 * Groups what an XMPP session is set up from: login and host data, tip texts, a server list with
 * ports and an encryption flag, a separate list of plain IP strings, emotion resources,
 * per-subject message display rules, and a heartbeat interval. The outer class and its four static
 * nested beans only store values through getter and setter pairs. None of them validates a value
 * or chooses a server. Object and list fields stay null, and int or boolean fields stay 0 or
 * false, until their setter runs.
 */
package com.fenlezo.qiaoxuan.im.model;

import com.fenlezo.qiaoxuan.common.model.EmotionResource;

import java.util.List;

public class XmppInfo  {

    /**
     * Null until setLoginInfo runs, so a chain such as getLoginInfo().getXmppHost() must check it
     * first.
     */
    private LoginInfoBean loginInfo;

    private DynamicConfigInfoBean dynamicConfigInfo;
    /**
     * Only host strings; the servers list below carries host, port and encrypt per entry, and the
     * two lists are set independently.
     */
    private List<String> ipsInfo;
    private List<Server> servers;
    private List<EmotionResource> emoInfo;
    private List<MessageControlInfoBean> messageControlInfo;

    //长连接心跳
    private int pingInterval;

    /**
     * Returns 0 if setPingInterval never ran. The unit is not fixed in this class, so whoever
     * schedules the heartbeat must agree on it with whoever fills it.
     */
    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public LoginInfoBean getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfoBean loginInfo) {
        this.loginInfo = loginInfo;
    }

    public DynamicConfigInfoBean getDynamicConfigInfo() {
        return dynamicConfigInfo;
    }

    public void setDynamicConfigInfo(DynamicConfigInfoBean dynamicConfigInfo) {
        this.dynamicConfigInfo = dynamicConfigInfo;
    }

    public List<String> getIpsInfo() {
        return ipsInfo;
    }

    public void setIpsInfo(List<String> ipsInfo) {
        this.ipsInfo = ipsInfo;
    }

    public List<Server> getServers() {
        return servers;
    }

    public void setServers(List<Server> servers) {
        this.servers = servers;
    }

    public List<EmotionResource> getEmoInfo() {
        return emoInfo;
    }

    public void setEmoInfo(List<EmotionResource> emoInfo) {
        this.emoInfo = emoInfo;
    }

    public List<MessageControlInfoBean> getMessageControlInfo() {
        return messageControlInfo;
    }

    public void setMessageControlInfo(List<MessageControlInfoBean> messageControlInfo) {
        this.messageControlInfo = messageControlInfo;
    }

    /**
     * One display rule per message subject. receive_message keeps its codes 0, 1 and 2 as a
     * String, so code that tests it must compare against "2" rather than the int 2. receive_show
     * is a separate int with its own meaning.
     */
    public static class MessageControlInfoBean{
        //消息展现形式
        private int receive_show;
        //discount,coupons,product_recommend,group,order,delivery消息
        private String subject;
        //消息全量(0),展现全量(1),不展现(2)
        private String receive_message;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public int getReceive_show() {
            return receive_show;
        }

        public void setReceive_show(int receive_show) {
            this.receive_show = receive_show;
        }

        public String getReceive_message() {
            return receive_message;
        }

        public void setReceive_message(String receive_message) {
            this.receive_message = receive_message;
        }
    }

    /**
     * Four text settings: two tips and two time values, all stored as Strings, so any caller that
     * needs a number must parse the time values itself.
     */
    public static class DynamicConfigInfoBean {
        private String service_online_tip;
        private String seller_offline_tip;
        private String seller_unresponsive_time;

        public String getService_online_tip() {
            return service_online_tip;
        }

        public void setService_online_tip(String service_online_tip) {
            this.service_online_tip = service_online_tip;
        }

        public String getSeller_offline_tip() {
            return seller_offline_tip;
        }

        public void setSeller_offline_tip(String seller_offline_tip) {
            this.seller_offline_tip = seller_offline_tip;
        }

        public String getService_online_time() {
            return service_online_time;
        }

        public void setService_online_time(String service_online_time) {
            this.service_online_time = service_online_time;
        }

        /**
         * Declared below its accessors; field position in the class body does not affect them.
         */
        private String service_online_time;

        public String getSeller_unresponsive_time() {
            return seller_unresponsive_time;
        }

        public void setSeller_unresponsive_time(String seller_unresponsive_time) {
            this.seller_unresponsive_time = seller_unresponsive_time;
        }
    }

    /**
     * Login and connection values for one user: host names, a service name, a numeric idtype,
     * nickname, jid, two separate token strings and a password string. systemtime is kept as text,
     * not as a number.
     */
    public static class LoginInfoBean {
        private String xmppHost;
        private int idtype;
        private String systemtime;
        private String tigasehost;
        private String xmppServiceName;
        private String nickname;
        private String token;
        private String im_token;
        private String userpass;
        private String userjid;

        public String getUserjid() {
            return userjid;
        }

        public void setUserjid(String userjid) {
            this.userjid = userjid;
        }

        public int getIdtype() {
            return idtype;
        }

        public void setIdtype(int idtype) {
            this.idtype = idtype;
        }

        public String getTigasehost() {
            return tigasehost;
        }

        public void setTigasehost(String tigasehost) {
            this.tigasehost = tigasehost;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getSystemtime() {
            return systemtime;
        }

        public void setSystemtime(String systemtime) {
            this.systemtime = systemtime;
        }

        public String getUserpass() {
            return userpass;
        }

        public void setUserpass(String userpass) {
            this.userpass = userpass;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getXmppHost() {
            return xmppHost;
        }

        public void setXmppHost(String xmppHost) {
            this.xmppHost = xmppHost;
        }

        public String getXmppServiceName() {
            return xmppServiceName;
        }

        public void setXmppServiceName(String xmppServiceName) {
            this.xmppServiceName = xmppServiceName;
        }

        public String getIm_token() {
            return im_token;
        }

        public void setIm_token(String im_token) {
            this.im_token = im_token;
        }
    }

    /**
     * One connection endpoint: host name, port and whether to encrypt. port reads 0 until set,
     * which is not a port a client can connect to.
     */
    public static class Server {
        private String server;
        private int port;
        private boolean encrypt;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public boolean isEncrypt() {
            return encrypt;
        }

        public void setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
        }
    }
}
