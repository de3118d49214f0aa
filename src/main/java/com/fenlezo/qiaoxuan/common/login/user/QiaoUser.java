/*
 * Plain record of the logged-in user. It holds ten string fields that start as "" and two int
 * fields, roleId and userLevel, that start at 0. The JSON constructor copies every field from the
 * wrapper by key. Three accessors are named differently from their fields: getPhoneNumber reads
 * phoneNum, getWxUnionId reads unionId, and setPhoneNum and setUnionId write them.
 */
package com.fenlezo.qiaoxuan.common.login.user;

import java.io.Serializable;

import unnamed.JsonObjectWrapper;

/**
 * 登录用户。Built from the login reply's "userResponse" object (LoginModel) or from a row of the
 * user table (UserDao). Serializable, because LoginModel travels in an Intent extra.
 */
public class QiaoUser implements Serializable {

    /**
     * Fixed, so a QiaoUser written into an Intent or Bundle still deserializes after compatible
     * changes to the class. Changing the value makes previously serialized users unreadable.
     */
    private static final long serialVersionUID = 4208513377946108514L;

    /**
     * The "" initializers give non-null getters after the empty constructor. The setters store
     * whatever they are given, including null.
     */
    private String id = "";
    private String nickName = "";
    private String phoneNum = "";
    private String inviteCode = "";
    private String imgUrl = "";
    private String unionId = "";
    private String ticket = "";
    private String openId = "";
    /**
     * Read with getIntOrZero in the JSON constructor.
     */
    private int roleId;
    private String parentId = "";
    private int userLevel;
    private String email = "";

    public QiaoUser() {
    }

    /**
     * Absent keys leave "" and 0, the same defaults as the empty constructor.
     */
    public QiaoUser(JsonObjectWrapper json) {
        // Every field is assigned from the wrapper, so its results replace the initializer
        // defaults.
        id = json.getString("id");
        nickName = json.getString("nickName");
        phoneNum = json.getString("phoneNum");
        inviteCode = json.getString("inviteCode");
        imgUrl = json.getString("imgUrl");
        unionId = json.getString("unionId");
        ticket = json.getString("ticket");
        openId = json.getString("openId");
        roleId = json.getIntOrZero("roleId");
        parentId = json.getString("parentId");
        userLevel = json.getIntOrZero("userLevel");
        email = json.getString("email");
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Reads phoneNum; the matching setter is setPhoneNum.
     */
    public String getPhoneNumber() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Reads unionId; the matching setter is setUnionId.
     */
    public String getWxUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * 2 means a VIP user (Tao800Application.isVipUser).
     */
    public int getUserLevel() {
        // The value is stored as given, with no range check; only 2 is given a meaning here.
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
