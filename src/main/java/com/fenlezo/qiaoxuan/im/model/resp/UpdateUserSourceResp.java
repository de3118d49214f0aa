/*
 * Response holder with one boolean data field, read through isData.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 用户来源更新（im/user/updateUserSource）：data 为是否记下。
 */
public class UpdateUserSourceResp extends BaseIM {
    private boolean data;

    public boolean isData() { return data; }
}
