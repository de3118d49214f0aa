/*
 * Plain holder for one server emotion-pack entry: name, code, md5 and download URL, plus a status
 * flag and a sort position. The fields have no initializers, so the strings are null and the ints
 * are 0 until set. A status of 0 matches none of the listed values.
 */
package com.fenlezo.qiaoxuan.common.model;

/**
 * 服务端表情包（XmppInfo.emoInfo），本地存于 emotion 表：status -2 删除，-1 更新，1 新增。
 */
public class EmotionResource {
    private String name;
    private String code;
    private String md5;
    private String downloadUrl;
    private int status;
    private int sort;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
}
