/*
 * Builds the chat API root by appending a slash to ImApiUrls.baseUrl.
 */
package com.fenlezo.qiaoxuan.im.config;

import unnamed.ImApiUrls;

/**
 * 聊天接口的根地址（imAppHost 上，见 ImApiUrls）。
 */
public class UrlConstant {
    public static final String IM_BASE_URL = ImApiUrls.baseUrl + "/";
}
