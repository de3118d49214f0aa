package com.fenlezo.qiaoxuan.im.config;

import unnamed.ApiUrls2;

/**
 * 聊天接口的根地址（imAppHost 上，见 ApiUrls2）。
 */
public class UrlConstant {
    public static final String IM_BASE_URL = ApiUrls2.baseUrl + "/";
}
