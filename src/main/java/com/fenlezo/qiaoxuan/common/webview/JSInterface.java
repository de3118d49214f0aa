/*
 * Lists the handler names that the web page may invoke through JSHandler.callHandler, each with
 * the same parameters: a JSON parameter string and a JavaScript callback name. get_allmethod
 * reports exactly these declarations to the page as the set of supported handlers.
 */
package com.fenlezo.qiaoxuan.common.webview;

/**
 * Adding a method here adds its name to the get_allmethod reply. The implementing class must give
 * it a public two-String method, since callHandler finds handlers by name and that signature.
 */
public interface JSInterface {

    /**
     * Returns a JSON object that maps every declared handler name to "true".
     */
    void get_allmethod(String params, String callBackMethod);

    void get_nativeinfo(String params, String callBackMethod);

    void goto_home(String params, String callBackMethod);

    void loadpage(String params, String callBackMethod);

    void open_cameraWidget(String params, String callBackMethod);

    void open_imagewidget(String params, String callBackMethod);

    void start_upload(String params, String callBackMethod);

    void refresh_userRole(String params, String callBackMethod);

    void issupport_scheme(String params, String callBackMethod);

    void set_title(String params, String callBackMethod);

    void goback(String params, String callBackMethod);

    void savePic(String params, String callBackMethod);

    void copy(String params, String callBackMethod);

    void share_material(String params, String callBackMethod);

    void get_pay_message(String params, String callBackMethod);

    void openShareDialog(String params, String callBackMethod);

    public void open_share(String params, String callBackMethod);

    void login(String params, String callBackMethod);

    void weixin_pay(String params, String callBackMethod);

    void ali_pay(String params, String callBackMethod);

    public void view_didappear(String params, String callBackMethod);

    public void registerBackPressed(String params, String callBackMethod);

    public void updateCartNum(String params, String callBackMethod);

    public void destroy_history(String params, String callBackMethod);

    public void tracklogs(String params, String callBackMethod);

    public void titiebar_config_button(String params, String callBackMethod);

    public void titlebar_config_imgbtn(String params, String callBackMethod);

    public void searchInfo(String params, String callBackMethod);

    public void openThirdPartyApp(String params, String callBackMethod);

}
