/*
 * Plays both the H5 page's script and WeChat around the app's payment and sharing flows. openPage
 * logs in, routes to an H5 page served by the stub server, follows to its activity and takes the
 * JSHandler registered as "WebViewJavascriptBridge". call invokes a handler on a JavaBridge
 * thread, and reply waits for the app to load "javascript: callback(...)", then decodes the
 * argument. weChatInstalled registers a package the open SDK accepts, and sentToWeChat takes the
 * extras of the intent that starts WeChat. weChatAnswers sends a response through the SDK's
 * channel to the app's wxapi entry activity, so any test that expects WeChat to act calls
 * weChatInstalled first.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.webview.JSHandler;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StubServer;
import unnamed.AppRouter;
import unnamed.ShareDialog;
import unnamed.ShareImageDialog;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PayAndShareTest {

    private static final String WECHAT = "com.tencent.mm";
    private Activity page;
    private WebView web;

    /** WeChat as the SDK knows it: its package, signed by its maker, with the SDK version it serves. */
    static void weChatInstalled() throws Exception {
        // Reads the signature constant from the SDK's WXApiImplComm by reflection. The installed
        // package then carries the signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        // Claims the same open-SDK version the SDK itself reports, so its version checks pass.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the app sent to WeChat (the SDK starts WeChat with the request in the extras). */
    static Bundle sentToWeChat() throws Exception {
        Intent[] sent = new Intent[1];
        // Each poll consumes one started intent. Intents aimed at other packages are skipped, and
        // the wait ends at the first one whose component is in WeChat's package.
        Harness.idleUntil(() -> (sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && WECHAT.equals(sent[0].getComponent().getPackageName()));
        return sent[0].getExtras();
    }

    /** Plays WeChat answering: its response reaches the app's entry activity through the SDK's channel. */
    static void weChatAnswers(Activity waiting, BaseResp resp, String entry) throws Exception {
        Bundle bundle = new Bundle();
        // Serialises the response into the bundle the SDK delivers. The entry class is built from
        // the app package, for example "<package>.wxapi.WXPayEntryActivity".
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = waiting.getPackageName();
        args.targetClassName = waiting.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(waiting, args);
        // follow builds whatever activity the send started, and its class must be the named entry.
        assertEquals(entry, Harness.follow(waiting).getClass().getSimpleName());
    }

    /** A VIP's H5 page opened by its route, and the bridge its script calls. */
    private JSHandler openPage() throws Exception {
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        AppRouter.openUrl(home, "qiaoxuan://m.qiaoxuan.com/h5/web?url="
                + URLEncoder.encode(Harness.server().baseUrl() + "/h5/order", "UTF-8"));
        page = Harness.follow(home);
        web = page.findViewById(R.id.common_webview);
        // The object the page's script sees under the name WebViewJavascriptBridge.
        return (JSHandler) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
    }

    /** Calls the bridge as the page's script does: on the WebView's JavaBridge thread. */
    static void call(JSHandler bridge, String name, String params, String callback) throws Exception {
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        CountDownLatch done = new CountDownLatch(1);
        // A script's call arrives off the main thread, so the handler is posted to a new looper
        // thread rather than called here.
        new Handler(thread.getLooper()).post(() -> {
            bridge.callHandler(name, params, callback);
            done.countDown();
        });
        // Waits for callHandler to return, then idles the main looper so work the handler posted
        // there runs.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Harness.idle();
    }

    /** Waits for the app to answer the page's callback; returns what it passed. */
    private String reply(String callback) throws Exception {
        String call = "javascript: " + callback + "(";
        // String.valueOf turns a null URL (nothing loaded yet) into "null", so polling does not
        // throw.
        Harness.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(call));
        String url = shadowOf(web).getLastLoadedUrl();
        // Strips the prefix and the closing parenthesis, then decodes what is left as a JSON
        // string. For example, javascript: onShared("1") gives 1.
        return new Gson().fromJson(url.substring(call.length(), url.length() - 1), String.class);
    }

    /**
     * Builds an order in the shape the bridge expects; only the successful flag varies between
     * tests.
     */
    private static String weChatOrder(String successful) {
        return "{\"successful\":\"" + successful + "\",\"error_msg\":\"订单已关闭\",\"payment_info\":{\"partnerid\":\"1900000109\","
                + "\"prepayid\":\"wx-prepay-42\",\"noncestr\":\"n0nce\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"S1GN\"}}";
    }

    @Test
    public void aWeChatPaymentReachesThePageAsSuccess() throws Exception {
        weChatInstalled();
        JSHandler bridge = openPage();
        call(bridge, "weixin_pay", weChatOrder("1"), "onPaid");
        Bundle req = sentToWeChat();
        // The request extras must carry the stub's prepay id and the app's extdata tag.
        assertEquals("wx-prepay-42", req.getString("_wxapi_payreq_prepayid"));
        assertEquals("qiaoxuan", req.getString("_wxapi_payreq_extdata"));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.prepayId = "wx-prepay-42";
        // An ERR_OK payment response for the same prepay id should reach the page as success.
        weChatAnswers(page, resp, "WXPayEntryActivity");
        assertEquals("{\"status\":\"success\"}", reply("onPaid"));
    }

    @Test
    public void aRefusedOrCancelledWeChatPaymentOrNoWeChatIsFail() throws Exception {
        JSHandler bridge = openPage();
        // WeChat is not installed yet, so the first payment must fail at once.
        call(bridge, "weixin_pay", weChatOrder("1"), "noWeChat");
        assertEquals("{\"status\":\"fail\"}", reply("noWeChat"));

        weChatInstalled();
        // With WeChat present, an order whose successful flag is "0" must still report fail.
        call(bridge, "weixin_pay", weChatOrder("0"), "refused");
        assertEquals("{\"status\":\"fail\"}", reply("refused"));

        // A user cancel (ERR_USER_CANCEL) coming back through WXPayEntryActivity is also reported
        // as fail.
        call(bridge, "weixin_pay", weChatOrder("1"), "cancelled");
        sentToWeChat();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(page, resp, "WXPayEntryActivity");
        assertEquals("{\"status\":\"fail\"}", reply("cancelled"));
    }

    @Test
    public void anAlipayPaymentThatIsNotPaidIsFail() throws Exception {
        JSHandler bridge = openPage();
        String order = "{\"successful\":\"1\",\"pub_key\":\"a2V5\",\"payment_info\":{\"orderStr\":\"out_trade_no=42&total_amount=9.90\"}}";
        // The app is given a successful flag of "1", a pub_key and an orderStr for the Alipay
        // flow.
        call(bridge, "ali_pay", order, "onAlipay");
        // The billing stand-in answers as a user who left the cashier: unpaid.
        assertEquals("{\"status\":\"fail\"}", reply("onAlipay"));
    }

    /** The dialog showing now, once it is of the given class. */
    private static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        // Waits until the last dialog Robolectric saw is of the wanted class and is still showing.
        Harness.idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static View shareButton(View view) {
        // Depth-first search for the first deal-row share button that is actually shown; returns
        // null if none is shown yet.
        if (view.getId() == R.id.share_btn_in_deal_list && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shareButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVipSharesAHomeDealToAWeChatFriend() throws Exception {
        weChatInstalled();
        Activity home = PhoneLoginTest.loginByPhone("13800000001");
        StubServer server = Harness.server();
        RecyclerView list = home.findViewById(R.id.deal_recycler_view);
        Harness.idleUntil(() -> shareButton(list) != null);
        shareButton(list).performClick();
        ShareDialog sheet = dialog(ShareDialog.class);
        // The product being shared is read from the last share request the app sent, so the test
        // does not depend on which deal row was tapped.
        List<StubServer.Request> asked = server.requests("/api/front/share/product");
        String productId = asked.get(asked.size() - 1).param("productId");
        assertTrue(((TextView) sheet.findViewById(R.id.tv_share_title)).getText().toString().startsWith("分享后预计可赚 ¥"));
        sheet.findViewById(R.id.type_img_wx).performClick();
        String link = sentToWeChat().getString("_wxwebpageobject_webpageUrl");
        // The link sent to WeChat must end with the product page for that product, carrying
        // share_Type=1, the platform and the user's mId.
        assertTrue(link, link.endsWith("/h5/product?productId=" + productId + "&share_source=1&share_key=" + productId
                + "&share_Type=1&share_platform=androidzheclient&mId=100001"));
    }

    @Test
    public void thePagesPosterIsSavedAndThePageHearsSuccess() throws Exception {
        JSHandler bridge = openPage();
        // The page's script asks for the share sheet with shareMethod 3; from there the user picks
        // the QR-code poster and saves it.
        call(bridge, "openShareDialog", "{\"productId\":\"3000\",\"shareTitle\":\"分享赚钱\",\"shareUrl\":\"https://h5.example/p\","
                + "\"shareMethod\":\"3\",\"sourcetype\":\"2\",\"sourceid\":\"3000\"}", "onShared");
        dialog(ShareDialog.class).findViewById(R.id.type_img_qrcode).performClick();
        dialog(ShareImageDialog.class).findViewById(R.id.save_btn).performClick();
        // A saved poster is reported to the page as "1", and a toast confirms it.
        assertEquals("1", reply("onShared"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<StubServer.Request> asked = Harness.server().requests("/api/front/share/product");
        StubServer.Request poster = asked.get(asked.size() - 1);
        // The poster request asks for shareImage 2, with share_Type=10 in its URL suffix.
        assertEquals("2", poster.param("shareImage"));
        assertTrue(poster.param("urlSuffix").contains("&share_Type=10&share_platform=androidzheclient&mId=100001"));
    }

    @Test
    public void aPageThatOpensWeChatHearsSuccess() throws Exception {
        weChatInstalled();
        ComponentName launcher = new ComponentName(WECHAT, WECHAT + ".ui.LauncherUI");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers WeChat's launcher activity with a MAIN/LAUNCHER filter, so the app can resolve
        // WeChat's launch intent.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
        call(openPage(), "openThirdPartyApp", "{\"platform\":1}", "onOpened");
        assertEquals("{\"status\":\"success\"}", reply("onOpened"));
        // The started intent targets that launcher component.
        assertEquals(launcher, shadowOf(page).getNextStartedActivity().getComponent());
    }

    @Test
    public void aShareWeChatDidNotSendTellsThePageZero() throws Exception {
        weChatInstalled();
        JSHandler bridge = openPage();
        call(bridge, "open_share", "{\"productId\":\"3001\",\"shareTitle\":\"分享\",\"shareUrl\":\"https://h5.example/p\","
                + "\"shareMethod\":\"1\"}", "onShared");
        // Unlike openShareDialog, open_share only prepares the share; the user opens the sheet
        // from the title bar.
        page.findViewById(R.id.right_first_image_in_base_title_bar).performClick();
        dialog(ShareDialog.class).findViewById(R.id.type_img_wx).performClick();
        sentToWeChat();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_SENT_FAILED coming back through WXEntryActivity must reach the page as "0".
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        weChatAnswers(page, resp, "WXEntryActivity");
        assertEquals("0", reply("onShared"));
    }
}
