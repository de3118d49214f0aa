/*
 * Holds the app's server endpoint and web page addresses as string constants, plus two helpers
 * that turn a list of name/value pairs into request text. Two roots are formed first: apiBase ends
 * in /api and hostBase does not. Every other constant is one of these roots plus a path. buildUrl
 * appends pairs to a URL as a query string, and toJson renders the same kind of list as a flat
 * JSON object.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Endpoint addresses built from ServerConfig.mobileHost when this class initialises. They do not
 * follow later changes to that field.
 */
public class ApiUrls {

    /**
     * Static finals initialise in textual order, so this root and hostBase must stay above the
     * constants built from them.
     */
    public static final String apiBase = "https://" + ServerConfig.mobileHost + "/api";

    public static final String productListUrl = apiBase + "/front/product/list";

    public static final String cartCountUrl = apiBase + "/trade/cart/count";

    public static final String inviteDefaultUrl =apiBase + "/passport/app/getInviteDefault";

    public static final String bindMailUrl =apiBase +"/passport/user/bindMail";

    public static final String flashSessionUrl = apiBase + "/front/activity/xs/session"; // 闪购时段信息

    public static final String flashListUrl = apiBase + "/front/activity/xs/list"; // 闪购商品列表

    public static final String searchListUrl = apiBase + "/front/search/list"; // 搜索结果列表

    public static final String searchRecommendUrl = apiBase + "/front/search/recommend"; // 搜索推荐

    /**
     * Same scheme and host as apiBase but without /api. Constants built on it add /api themselves
     * where needed, as searchSuggestUrl does, which gives the same address as apiBase plus the
     * rest of the path.
     */
    public static final String hostBase = "https://" + ServerConfig.mobileHost;

    public static final String configUpdateUrl = hostBase + "/config/update";
    
    /**
     * Ends with an empty pwdStatus= parameter, so callers append the value straight onto this
     * string.
     */
    public static final String setPwdUrl = hostBase + "/#/setPwd?pwdStatus="; //开启/关闭密码地址
    
    public static final String isSetPwdUrl =  hostBase + "/pay/wallet/password/is_set"; //是否设置了钱包密码

    public static final String vipDetailUrl = apiBase + "/vip/vipdetail.json";

    //删除群消息
    public static final String deleteGroupUrl = hostBase + "/msgcenter/delgroup/v1";

    //删除单条群消息
    public static final String deleteGroupItemUrl = hostBase + "/msgcenter/group/del/v1";
    //群消息列表
    public static final String groupListUrl = hostBase + "/msgcenter/group/list/v1";
    //系统消息列表
    public static final String msgListUrl = hostBase + "/msgcenter/list/v1";
    //用户信息
    public static final String userInfoUrl = apiBase + "/vip/userinfo.json";

    //签到
    public static final String haveSignUrl = apiBase + "/vip/haveSign";

    //获取用户包
    public static final String userBagUrl = apiBase + "/trade/user/bag";

    public static final String searchSuggestUrl = hostBase + "/api/front/search/suggest";

    public static final String searchEveryoneUrl = hostBase + "/api/front/search/everyoneIsSearching";

    //合同页面
    public static final String contractUrl = hostBase +"/#/contract";

    //搜索页面
    public static final String searchPageUrl = hostBase+ "#/search";

    //法律协议页面
    public static final String legalAgreementUrl = hostBase + "#/legalagreement";

    //全部订单
    public static final String orderAllUrl = hostBase + "/#/orderlist?state=all";
    /**
     * The order list routes differ only in the state query value: all, waitPay, waitDeliver,
     * hasDeliver or waitComment.
     */
    public static final String orderWaitPayUrl = hostBase + "/#/orderlist?state=waitPay";
    public static final String orderWaitDeliverUrl = hostBase +"/#/orderlist?state=waitDeliver";
    public static final String orderHasDeliverUrl = hostBase +"/#/orderlist?state=hasDeliver";
    public static final String orderWaitCommentUrl = hostBase + "/#/orderlist?state=waitComment";
    //售后订单
    public static final String refundQueryUrl = hostBase + "/#/refund/query";
    //钱包
    public static final String walletUrl = hostBase + "/#/wallet";
    //优惠券
    public static final String couponListUrl = hostBase + "/#/coupon/couponLists";
    //收货地址
    public static final String addressUrl = hostBase + "/#/address";
    public static final String contractNoUrl = hostBase + "/#/contractno";
    //合规签署页面
    public static final String contractHasUrl = hostBase + "/#/contracthas";

    /**
     * Appends each pair as name=value after apiUrl, with ? before the first pair unless apiUrl
     * already contains a ?, and & before every other pair. Values are percent-encoded with
     * Uri.encode, but names are copied as they are. Example: apiUrl .../list?page=1 with the pair
     * (q, "red shoe") gives .../list?page=1&q=red%20shoe. A null or empty apiUrl yields just the
     * query, starting with ?.
     */
    public static String buildUrl(List<NameValuePair> params, String apiUrl) {
        StringBuilder buffer = new StringBuilder();
        if (!TextUtils.isEmpty(apiUrl)) {
            buffer.append(apiUrl);
        }
        // With no pairs the base URL comes back unchanged, or "" when it was empty too.
        if (params == null || params.isEmpty()) {
            return buffer.toString();
        }

        int sz = params.size();
        NameValuePair entry;
        for (int i = 0; i < sz; i++) {
            entry = params.get(i);

            if (i == 0 && (apiUrl == null || !apiUrl.contains("?")))
                buffer.append("?");
            else
                buffer.append("&");

            buffer.append(entry.getName()).append("=").append(Uri.encode(entry.getValue()));
        }

        return buffer.toString();
    }

    /**
     * Writes each pair as "name":"value" inside braces, so every value becomes a JSON string,
     * numbers included. For example, the pairs (id, 7) and (tag, x) give {"id":"7","tag":"x"}.
     * Null or empty input gives {}.
     */
    public static String toJson(List<NameValuePair> params) {
        StringBuffer buffer = new StringBuffer("{");
        if (params == null || params.isEmpty()) {
            return buffer.append("}").toString();
        }
        int sz = params.size();
        NameValuePair entry;
        for (int i = 0; i < sz; i++) {
            entry = params.get(i);
            buffer.append('"').append(entry.getName()).append('"').append(":").append('"').append(entry.getValue()).append('"');
            // The comma goes between entries only, never after the last one.
            if (i != sz - 1) {
                buffer.append(",");
            }
        }
        return buffer.append("}").toString();
    }
}
