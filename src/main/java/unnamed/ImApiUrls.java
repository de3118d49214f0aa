/*
 * Builds the fixed HTTP endpoint addresses used by the chat, robot, feedback, file upload and
 * order features as static strings. The strings are joined at class initialization from host names
 * in ServerConfig. Most chat paths hang off baseUrl and the upload path off fileBaseUrl, while the
 * offline count and order endpoints spell out their own prefixes. Because every field is a static
 * string computed once, changing a host needs a change in ServerConfig, not here.
 */
package unnamed;

public class ImApiUrls {

    public static final String baseUrl = "https://" + ServerConfig.imAppHost + "/im_uniform_usercenter_web/qiaoxuan";

    public static final String fileBaseUrl = "https://" + ServerConfig.imAppHost + "/file-service/";

    /**
     * Unlike the other fields this one is not final and can be reassigned at runtime; none of the
     * URLs below are built from it.
     */
    public static String domain = "im.shop.example";

    public static final String queryGroupMessageUrl = baseUrl + "/im/chatMessage/queryGroupMessage";

    public static final String queryMessageUrl = baseUrl + "/im/chatMessage/queryMessage";

    public static final String findRecentContactsUrl = baseUrl + "/im/recentContacts/findRecentContacts";

    public static final String uploadImageUrl = fileBaseUrl + "/im/upload/uploadImage";

    public static final String loginUserAndGetInfoUrl = baseUrl + "/im/thrift/loginUserAndGetInfo";

    public static final String insertSellerCommentsUrl = baseUrl + "/im/statistics/insertSellerComments";

    public static final String insertUserCommentsUrl = baseUrl + "/im/statistics/insertUserComments";

    public static final String buyerAuthUrl = baseUrl + "/im/robot/xiaoi/getBuyerAuth";

    // 获取智能客服开关
    public static final String robotSwitchUrl = baseUrl + "/im/robot/getSwitch";

    public static final String artificialMarkUrl = baseUrl + "/im/robot/artificialMark";

    // 智能客服回答问题
    public static final String robotAskUrl = baseUrl + "/im/robot/xiaoi/ask";

    public static final String robotFaqUrl = baseUrl + "/im/faq/robotFaq";

    public static final String tableConfigUrl = baseUrl + "/im/wireless/getTableConfig";

    public static final String markSatisfactionUrl = baseUrl + "/im/robot/markSatisfaction";

    public static final String servedAllocationUrl = baseUrl + "/im/allocation/servedallocation";

    // 提交建议和意见
    public static final String insertSuggestionUrl = baseUrl + "/im/suggest/insertSuggestion";

    // 获取等待和在线值
    public static final String waitAndOnlineUrl = baseUrl + "/im/robot/getWaitAndOnline";

    // 获得留言开关
    public static final String leaveMessageSwitchUrl = baseUrl + "/im/thrift/getLeaveMessageSwitch";

    // 创建留言信息
    public static final String createLeaveMessageUrl = baseUrl + "/im/thrift/createLeaveMessage";

    public static final String clearUnreadMessageUrl = baseUrl + "/im/chatMessage/clearUnreadMessage";

    /**
     * Shares the host and web-app prefix of baseUrl but drops the "/qiaoxuan" segment, so it
     * cannot be written as baseUrl plus a path.
     */
    public static final String offlineMessageCountUrl = "https://" + ServerConfig.imAppHost + "/im_uniform_usercenter_web/im/chatMessage/v3/offlineMessageCount";

    /**
     * The order endpoints go to ServerConfig.mobileHost, a different host from the chat endpoints.
     */
    public static final String orderListUrl = "https://" + ServerConfig.mobileHost + "/api/trade/order/list";

    public static final String orderDetailUrl = "https://" + ServerConfig.mobileHost + "/api/trade/order/detail";

}
