/*
 * Base for IM responses: an internal error text, a text meant for the user, and a response code
 * string that isSuccess checks.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

public class BaseIM {

    public static final String SUS_CODE ="_200" ;

    /**内部错误信息*/
    private String errorinfo;
    /**客户端提示信息*/
    private String displayErrorInfo;
    /**“_200”为正常返回，其他为异常情况*/
    private String responsecode;


    public boolean isSuccess(){

        // Calling equals on the constant keeps a null responsecode from throwing. Null and a bare
        // "200" without the underscore both give false.
        return SUS_CODE.equals(responsecode);

    }

    public String getDisplayErrorInfo() {
        return displayErrorInfo;
    }

    public void setDisplayErrorInfo(String displayErrorInfo) {
        this.displayErrorInfo = displayErrorInfo;
    }

    public String getErrorinfo() {
        return errorinfo;
    }

    public void setErrorinfo(String errorinfo) {
        this.errorinfo = errorinfo;
    }

    public String getResponsecode() {
        return responsecode;
    }

    public void setResponsecode(String responsecode) {
        this.responsecode = responsecode;
    }
}
