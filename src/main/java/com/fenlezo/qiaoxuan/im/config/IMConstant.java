/*
 * Groups regex patterns and enums shared by the chat code. The patterns are compiled once as
 * static constants, and the objects are reused rather than rebuilt. sPRODUCT_URL_PATTERN is
 * anchored at both ends, so it only matches a whole string with no whitespace.
 */
package com.fenlezo.qiaoxuan.im.config;

import java.util.regex.Pattern;

/**
 * 聊天常量：消息状态（按序号存库，顺序不可改）、评价入口、消息体的匹配规则。
 */
public class IMConstant {

    /** 表情 [emo:code] */
    public static final Pattern sEMO_PATTERN = Pattern.compile("\\[emo:[^\\]]*\\]");
    /** 数字串 */
    public static final Pattern sNUM_PATTERN = Pattern.compile("\\d+");
    /** 商品链接：http(s) 地址中带 deal / product 的一段 */
    public static final Pattern sPRODUCT_URL_PATTERN = Pattern.compile("^https?://\\S*(deal|product)\\S*$");
    /** 商品链接中的商品 id（ze 开头为 zid） */
    public static final Pattern sPRODUCT_ID_PATTERN = Pattern.compile("(ze)?\\d+");

    public enum MsgStatus {
        /**
         * SENDING has ordinal 0 and ACK_SUCCESS 3; adding new values at the end keeps the stored
         * numbers meaning the same.
         */
        SENDING, SUCCESS, ERROR, ACK_SUCCESS
    }

    public enum ServiceEvaluateType {
        PANEL, END_SERVICE, ASK_COMMENT_CLICK, EVALUATE_CLICK
    }
}
