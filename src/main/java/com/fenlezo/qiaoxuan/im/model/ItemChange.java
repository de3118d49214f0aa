/*
 * Plain holder pairing a user jid string with a status string.
 */
package com.fenlezo.qiaoxuan.im.model;

public class ItemChange  {
    public String userJid;
    public String status;
}
