/*
 * Response holder with one boolean data field, read through isData.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 评价客服（im/statistics/insertUserComments）：data 为是否记下。
 */
public class AppraiseServiceResp extends BaseIM {
    private boolean data;

    public boolean isData() { return data; }
}
