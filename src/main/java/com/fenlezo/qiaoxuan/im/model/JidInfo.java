/*
 * Plain holder for a jid plus two token strings, jtoken and imToken.
 */
package com.fenlezo.qiaoxuan.im.model;

public class JidInfo {
    public String jid;
    public String jtoken;
    public String imToken;
}
