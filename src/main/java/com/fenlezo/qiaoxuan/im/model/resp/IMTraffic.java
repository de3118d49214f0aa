package com.fenlezo.qiaoxuan.im.model.resp;

/**
 * 入口分流（im/entrance）：sourceType 3 且 imRobotIo 1 时打开 url（机器人）；否则 roleId 为分组。
 */
public class IMTraffic {
    public Integer sourceType;
    public Integer imRobotIo;
    public String url;
    public Integer roleId;
}
