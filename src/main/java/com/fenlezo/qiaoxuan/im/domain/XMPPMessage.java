/*
 * Models one row of an XMPP customer-service chat and turns it into list item views. A row is
 * either received (getMessage) or sent (sendMessage, with isSend true). Its messageType, set by
 * checkMessageType, getSelfValue or one of the setters, picks both getItemViewType and the getView
 * builder. History rows come from loadTrueByHttp and parse, and each history item fills a row
 * through getSelfValue. Outgoing text goes through send, which sets ids, writes a status row to
 * the shared DBInterface, sends on a Smack chat and resends once if the row read five seconds
 * later is not ACK_SUCCESS. Images first pass through setFileMessage and sendFile, which upload
 * the file and then hand the row to its contact, while sendingStatus and notifiView drive the fail
 * icons and view refreshes.
 */
package com.fenlezo.qiaoxuan.im.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.activitys.IMChatActivity;
import com.fenlezo.qiaoxuan.im.activitys.IMServiceChatActivity;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceDomain.abstractDomain.BaseAutoLoadCache_2;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceBaseActivity_1;
import com.fenlezo.qiaoxuan.im.db.dao.DBInterface;
import com.fenlezo.qiaoxuan.im.db.entity.MessageEntity;
import com.fenlezo.qiaoxuan.im.db.entity.MsgStatus;
import com.fenlezo.qiaoxuan.im.model.IMCouponInfo;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerResp;
import com.fenlezo.qiaoxuan.im.share.models.Deal;
import com.fenlezo.qiaoxuan.im.view.AssociationItemView;
import com.fenlezo.qiaoxuan.im.view.MyProgressBar;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.stringprep.XmppStringprepException;

import unnamed.DeviceInfoMessage;
import unnamed.Counter;
import unnamed.FileUploader;
import unnamed.EmojiParser;
import unnamed.EmojiManager;
import unnamed.ImageLoader;
import unnamed.AppUtils;
import unnamed.MsgStatusTasks;
import unnamed.UrlJumper;
import unnamed.CopyPopupWindow;
import unnamed.ApiObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import unnamed.JidUtil;
import unnamed.JsonObjectWrapper;
import unnamed.DateUtil;
import unnamed.DisplayUtils;
import unnamed.StringUtils;
import com.fenlezo.qiaoxuan.R;
import unnamed.SearchParams;
import unnamed.Logger;
import unnamed.NetworkMonitor;
import unnamed.ImApiUrls;
import unnamed.ImNavigator;
import unnamed.XmppManager;
import unnamed.LoadSession;
import unnamed.VarargPredicate;
import unnamed.Identifiable;
import unnamed.ResponseParser;
import unnamed.LoadTask;
import unnamed.HttpLoader;
import unnamed.JsonResultParser;

/**
 * Serializable, with several callback, direction and contact fields marked transient so they are
 * left out of serialized state. Comparable orders rows by time. Identifiable exposes the
 * delivery-receipt key.
 */
public class XMPPMessage extends BaseAutoLoadCache_2 implements Serializable, Comparable<XMPPMessage>, Identifiable {

    //消息本人
    private final static int TYPE_TEXT_SEND = 0;
    /**
     * View-type ids returned by getItemViewType. Each receive id is its send counterpart plus one:
     * 0/1 text, 2/3 image, 4/5 end notice, 11/12 emoticon.
     */
    private final static int TYPE_IMAGE_SEND = 2;
    private final static int TYPE_TEXT_END_SEND = 4;
    private final static int TYPE_EMOTION_SEND = 11;
    //消息服务
    private final static int TYPE_TEXT_RECEIVE = 1;
    private final static int TYPE_IMAGE_RECEIVE = 3;
    private final static int TYPE_TEXT_END_RECEIVE = 5;
    private final static int TYPE_EMOTION_RECEIVE = 12;
    //评价完成
    public final static int TYPE_Evaluate_OK = 6;

    /**
     * These, with TYPE_Evaluate_OK, are written straight into messageType by setters such as
     * setChatForObj and setReminderWhenNoRespond. So messageType holds values from this small
     * range as well as the 17-and-up message types below, and getView dispatches on both.
     */
    public final static int TYPE_ChatFor = 7;
    public final static int TYPE_Evaluate = 8;
    public final static int TYPE_REMINDER_NO_RESPOND = 13;

    /**
     * Deal-card states stored in mDealStatus by showDealStatus: 0 shows the loading animation, 1
     * the deal card and any other value the plain text.
     */
    public static final int STATUS_DEAL_LOADING = 0;
    public static final int STATUS_DEAL_SUCCEED = 1;
    public static final int STATUS_DEAL_FAILURE = 2;

    public static String imgurl = "";

    private long seq;

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public String getmShopNotice() {
        return mShopNotice;
    }

    public void setmShopNotice(String mShopNotice) {
        this.mShopNotice = mShopNotice;
    }

    private String mShopNotice;

    public List<IMCouponInfo> getmCouponData() {
        return mCouponData;
    }

    public void setmCouponData(List<IMCouponInfo> mCouponData) {
        this.mCouponData = mCouponData;
    }

    private List<IMCouponInfo> mCouponData = new ArrayList<IMCouponInfo>();

    /**
     * Static, so one handler serves every row: ItemClickListener calls it with the row when the
     * fail icon of a failed sent message is tapped.
     */
    public static transient VarargPredicate mItemfaceCommCallBack;

    public static void setmItemfaceCommCallBack(VarargPredicate mItemfaceCommCallBack) {
        XMPPMessage.mItemfaceCommCallBack = mItemfaceCommCallBack;
    }

    /**
     * Static even though it is set through an instance setter, so the last call on any row
     * replaces it for all rows.
     */
    private static transient VarargPredicate mImageLoadFinishCallBack;


    public void setImageLoadFinishCallBack(
            VarargPredicate mImageLoadFinishCallBack) {
        this.mImageLoadFinishCallBack = mImageLoadFinishCallBack;
    }

    private final static int typeCount = 17;
    public static final String TAG = "XMPPMessage";

    /**
     * Shared DAO singleton. processMsgStatus also synchronizes on this object.
     */
    public DBInterface mDao = DBInterface.instance();

    /**
     * 收到消息文本
     */
    private Message getMessage;
    /**
     * 发送消息文本
     */
    private Message sendMessage;
    /**
     * Defaults to true. getSelfValue sets it to false for history rows whose accepter is the local
     * jid, and every view builder picks the send or receive layout from it.
     */
    public transient boolean isSend = true;
    /**
     * Derived from the sign of sendingStatus in setSendingStatus, where negative statuses mean
     * failure. The fail icons in the views are shown from this flag.
     */
    private boolean isSendErr;

    /**
     * Refresh hook called by notifiView, either with this row or with no arguments.
     */
    private transient VarargPredicate mViewStatusFaceCommCallBack;

    private long time;

    public Message getGetMessage() {
        return getMessage;
    }

    /**
     * Also stamps time with the current clock. The return value is always false.
     */
    public boolean setGetMessage(Message getMessage) {
        this.getMessage = getMessage;
        time = new Date().getTime();
        return false;
    }

    public Message getSendMessage() {
        return sendMessage;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Used for outgoing messages: it sets the type, marks the row as sent and stamps time with
     * now. The one-argument overload below replaces only the stanza.
     */
    public void setSendMessage(Message sendMessage, int messageType) {
        this.messageType = messageType;
        time = new Date().getTime();
        isSend = true;
        this.sendMessage = sendMessage;
    }

    public void setSendMessage(Message sendMessage) {
        this.sendMessage = sendMessage;
    }

    @Override
    public int getViewTypeCount() {
        return 18;
    }

    @Override
    public int getItemViewType(int position) {
        int max = -1;
        // The direction only splits the four content types. For example, an ImageType row with
        // isSend false gives TYPE_IMAGE_RECEIVE (3), and any other messageType, including the
        // small setter-driven ones, gives -1.
        if (messageType == ImageType && isSend) {
            max = TYPE_IMAGE_SEND;
        } else if (messageType == ImageType && !isSend) {
            max = TYPE_IMAGE_RECEIVE;
        } else if (messageType == TextType && isSend) {
            max = TYPE_TEXT_SEND;
        } else if (messageType == TextType && !isSend) {
            max = TYPE_TEXT_RECEIVE;
        } else if (messageType == EndType && isSend) {
            max = TYPE_TEXT_END_SEND;
        } else if (messageType == EndType && !isSend) {
            max = TYPE_TEXT_END_RECEIVE;
        } else if (messageType == EmotionType && isSend) {
            max = TYPE_EMOTION_SEND;
        } else if (messageType == EmotionType && !isSend) {
            max = TYPE_EMOTION_RECEIVE;
        }
        return max;
    }

    public int getSendingStatus() {
        return sendingStatus;
    }

    /**
     * Logs a name from SendingStatusNames. The index is length/2 + status for negative statuses
     * and length/2 + status - 1 for positive ones, so with six names -3, -2 and -1 map to 0, 1 and
     * 2, and 1, 2 and 3 map to 3, 4 and 5.
     */
    public void setSendingStatus(int sendingStatus, boolean notify) {
        Logger.log(sendingStatus < 0 ? SendingStatusNames[SendingStatusNames.length / 2 + sendingStatus] : SendingStatusNames[SendingStatusNames.length / 2 + sendingStatus - 1]);
        this.sendingStatus = sendingStatus;
        isSendErr = sendingStatus < 0 ? true : false;
        // A failure refreshes the view even when notify is false.
        if (notify || isSendErr)
            notifiView(true);
    }

    private int sendingStatus;

    /**
     * Positive values are progress states and negative values are failures. setSendingStatus and
     * ItemClickListener depend on that sign.
     */
    public final static int SendingStatus_Sending = 1;
    public final static int SendingStatus_SendingOK = 2;
    public final static int SendingStatus_Sending_NetErr = -2;
    public final static int SendingStatus_Sending_ChatErr = -1;
    public final static int SendingStatus_Sending_FileErr = -3;
    public final static int SendingStatus_SendingFile = 3;


    /**
     * The order must follow the mapping in setSendingStatus: the three failures from -3 upward,
     * then statuses 1, 2 and 3.
     */
    public final static String[] SendingStatusNames = {"文件发送错误", "发送错误1", "发送错误nochat", "正在发送", "发送完成", "文件发送中"};

    /**
     * Delivery-receipt key, set by send through setID and returned by getID.
     */
    private String mDeliveryReceiptManagerKey;

    @Override
    public String getID() {
        return mDeliveryReceiptManagerKey;
    }

    /**
     * Besides storing the key, this registers the row with XmppManager under it, so a receipt
     * carrying that key can be routed back to this object.
     */
    public void setID(String mDeliveryReceiptManagerKey) {
        this.mDeliveryReceiptManagerKey = mDeliveryReceiptManagerKey;
        XmppManager.getInstance().putReceiptMessage(mDeliveryReceiptManagerKey, this);
    }

    /**
     * 文本消息
     */
    public final static int TextType = 17;

    /**
     * 请求联系客服消息
     */
    public final static int ThroughConnectionType = 20;
    /**
     * 图片消息
     */
    public final static int ImageType = 18;

    /**
     * 消息结束
     */
    public final static int EndType = 19;
    /**
     * 用户转接
     */
    public final static int ForwardKfType = 22;
    /**
     * 转接请稍后
     */
    public final static int ThroughConnectionOKType = 23;

    /**
     * 请问客户有任何意见吗
     */
    public final static int AskComment = 32;

    /**
     * 客服忙碌提示
     */
    public final static int BusyTipType = 34;
    /**
     * 客服离开提示
     */
    public final static int AwayTipType = 35;


    public final static int AskCelcomeType = 21;

    /**
     * 表情类型
     */
    public final static int EmotionType = 24;


    /**
     * 未知类型
     */
    public final static int UnknownType = 37;

    /**
     * 商品链接
     */
    public final static int DealInfoType = 55;

    /**
     * 订单
     */
    public final static int OrderInfoType = 50;

    /**
     * 消息起始时间
     */
    public final static int MessageTimeType = 48;

    /**
     * 消息时间
     */
    public final static int MessageDateType = 49;

    /**
     * 设置头像提示
     */
    public final static int SetPortraitType = 51;

    /**
     * 修改头像提示
     */
    public final static int ModifyPortraitType = 52;

    /**
     * 店铺公告
     */
    public final static int ShopNoticeType = 53;

    /**
     * 联系客服
     */
    public final static int ZheServerType = 54;

    int pendingIndex = -1;
    int errTiems = 0;
    /**
     * 消息类型
     */
    public int messageType;

    /**
     * Kind of chatForObj, passed to setChatForObj together with the object.
     */
    private int charFor;

    public Object chatForObj;

    private NewOrderResp.OrderInfo orderInfo;

    /**
     * Deal details for a product-link row. getDealInfoType replaces it with the entry
     * IMChatActivity holds for the body text.
     */
    private SaleBeforeDealInfo mDealInfo;

    /**
     * True from sendFile until the upload reports 100 or fails. It blocks a second sendFile and
     * keeps the progress bar visible in displayChatSendImage.
     */
    private boolean isFileSending = false;

    private View typeChatFor;
    private boolean commonProblemFold;

    VarargPredicate mFaceCommCallBackForEvaluat, faceCommCallBackForSend_deal_order_service,
            mFaceCommCallBackForWapURL;

    private File sendFile;

    /**
     * Progress bar of the last bound sent-image view, captured in getImageView. sendFile and the
     * upload listener post their updates to it.
     */
    public MyProgressBar mGlobalSendProgress;

    /**
     * Set for sent images loaded from history, whose body already holds a remote URL. getImageView
     * then loads that URL instead of the local sendFile.
     */
    public transient boolean isReceiveSendImage = false;

    /**
     * Display time of a local image send. It is formatted once at first display and cleared on
     * failure so that it is formatted again later.
     */
    private String sendTime;

    /**
     * Largest image side in dp. Inline images, thumbnails and setImageViewParams fit images into a
     * square of this size.
     */
    private static final float bitmapSendMax = 138;

    private VarargPredicate mCallBackForChangeSeller, mCallBackForSetPortrait;

    private VarargPredicate<String> mReminderWhenNoResCallBack;

    /**
     * Upload progress: count is the last percentage reported and offset is how far
     * displayChatSendImage has already drawn.
     */
    private Counter sendingPro;

    private int last = 0;

    transient MessageContact mMessageContact;

    private int bitmapWidth, bitmapHeigh;

    private int mDealStatus = -1;//代表消息未开始发送


    /**
     * Classifies the received stanza, and the order of the tests matters. The image test needs the
     * trimmed body to be a single "[img:...]" token: substring(4) starts inside the first marker,
     * so any second "[img:" fails it. For example, "[img:a.jpg]" is ImageType while
     * "[img:a][img:b]" falls through. The subjects endService and shiftKf win over emoticons, but
     * a body with "[emo:" beats the later subjects. Any other non-empty subject gives UnknownType,
     * and only subject-less bodies are checked for product links.
     */
    public int checkMessageType() {
        // The trim calls need a non-null body whenever getMessage is set.
        if (getMessage != null && getMessage.getBody().trim().startsWith("[img:") && getMessage.getBody().trim().endsWith("]") && !getMessage.getBody().trim().contains("[emo:") && !getMessage.getBody().trim().substring(4, getMessage.getBody().trim().length()).contains("[img:")) {
            messageType = ImageType;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("endService")) {
            messageType = EndType;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("shiftKf")) {
            messageType = ThroughConnectionType;
        } else if (getMessage != null && containEmotion(getMessage.getBody().trim())) {
            messageType = EmotionType;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("askcomment")) {
            messageType = AskComment;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("busyTip")) {
            messageType = BusyTipType;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("awayTip")) {
            messageType = AwayTipType;
        } else if (getMessage != null && getMessage.getSubject() != null && getMessage.getSubject().equals("OrderInfo")) {
            messageType = OrderInfoType;
        } else if (getMessage != null && getMessage.getSubject() != null && !getMessage.getSubject().equals("")) {
            messageType = UnknownType;
        } else if (getMessage != null && getMessage.getBody() != null && IMConstant.sPRODUCT_URL_PATTERN.matcher(getMessage.getBody().trim()).find()) {
            messageType = DealInfoType;
        } else {
            messageType = TextType;
        }
        return messageType;
    }


    /**
     * Raw body of the stanza for this direction. A sent row without a stanza gives the empty
     * string, and a received row needs getMessage to be set.
     */
    public String getStringInfo() {
        String body = "";
        if (isSend) {
            if (sendMessage != null)
                body = sendMessage.getBody();
        } else {
            // Received rows read getMessage without a null check, so a received row must already
            // hold its stanza.
            body = getMessage.getBody();
        }
        return body;
    }

    private String getFilterText() {
        String body = "";
        if (isSend) {
            // Newlines become HTML breaks, and the three entities are unescaped so that
            // Html.fromHtml renders the body. "&amp;" is replaced last, so "&amp;lt;" ends as
            // "&lt;" and is not unescaped twice.
            if (sendMessage != null)
                body = sendMessage.getBody().
                        replaceAll("\\n", "<br />")
                        .replaceAll("&lt;", "<")
                        .replaceAll("&gt;", ">")
                        .replaceAll("&amp;", "&");

        } else {
            // Same unescaping as the sent branch, so both directions can go through Html.fromHtml
            // or EmojiManager.
            body = getMessage.getBody().
                    replaceAll("\\n", "<br/>")
                    .replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">").replaceAll("&amp;", "&");
        }
        return body;
    }

    /**
     * Same as getStringInfo and with the same null rules. The body is not unescaped, which keeps
     * the "[img:" markers intact for the mixed-layout checks.
     */
    private String getOutFilterText() {
        String body = "";
        if (isSend) {
            if (sendMessage != null)
                body = sendMessage.getBody();

        } else {
            body = getMessage.getBody();
        }
        return body;
    }

    @Override
    protected void loadSettingByJson(LoadTask loadTask, Object object, LoadSession loadSession, JsonObjectWrapper jSONobjectHandle) {
        super.loadSettingByJson(loadTask, object, loadSession, jSONobjectHandle);
    }

    /**
     * A tap on the row is handled by startUrl.
     */
    @Override
    public void OnItemClickListener(FaceBaseActivity_1 activity, View v,
                                    int position, List itemList, LoadTask loadTask) {
        startUrl(activity);
    }

    /**
     * A WapURL callback that returns true consumes the tap before anything else happens.
     */
    private void startUrl(Context con) {
        if (mFaceCommCallBackForWapURL != null && mFaceCommCallBackForWapURL.test()) {
            return;
        }
        String string = getStringInfo();
        if (!StringUtils.isEmpty(string) && (string.startsWith("http://") || string.startsWith("https://"))) {
            UrlJumper.openWebUrl(((Activity) con), Html.fromHtml(getFilterText()).toString());
        }
        // Afterwards the soft keyboard is hidden when the activity has a focused view.
        if (con != null && ((Activity) con).getCurrentFocus() != null)
            ((InputMethodManager) con.getSystemService(con.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    ((Activity) con).getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Adds the XMPP token and XmppManager's common parameters to the task's search params before
     * the HTTP load, so every history request carries them.
     */
    @Override
    public boolean loadTrueByHttp(LoadTask loadTask, LoadSession loadSession, long sessionFlag) {
        SearchParams searchParams = loadTask.getParams();
        String token = XmppManager.getInstance().getToken();
        searchParams.addParam(SearchParams.tokenParam, token);
        XmppManager.getInstance().appendCommonParams(searchParams);
        return HttpLoader.getInstance().load(loadTask, loadSession, true, sessionFlag);
    }

    /**
     * Hands the reply to JsonResultParser, which reads the list under the "results" key.
     */
    @Override
    public void parse(LoadTask loadTask, LoadSession loadSession, String jSONObject, long startTime) {
        JsonResultParser.parseList(jSONObject, getViewKey(), loadTask, loadSession, "results", startTime);
    }

    @Override
    public void loadAllImage() {

    }

    public XMPPMessage(int dataType) {
        super(dataType);
    }

    /**
     * Fills this row from one history item.
     */
    @Override
    public ResponseParser getSelfValue(LoadTask loadTask, JsonObjectWrapper jSONobjectHandle) throws Exception {
        // createtime is parsed with the pattern yyyy-MM-dd HH:mm:ss.
        time = DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", jSONobjectHandle.getString("createtime"));
        JsonObjectWrapper sender = jSONobjectHandle.optObject("sender");
        // Direction starts from the current isSend, which is true by default. A sender jid
        // containing the local jid keeps it true and marks the row as a history image send.
        if (sender != null && sender.getString("userjid").contains(XmppManager.getInstance().getJid())) {
            isSend = true;
            isReceiveSendImage = true;
        }
        JsonObjectWrapper accepter = jSONobjectHandle.optObject("accepter");
        // Checked after the sender, so when both jids contain the local jid the accepter test wins
        // and the row becomes received, while isReceiveSendImage stays set.
        if (accepter != null && accepter.getString("userjid").contains(XmppManager.getInstance().getJid())) {
            isSend = false;
        }
        String message = jSONobjectHandle.getString("message");
        String id = jSONobjectHandle.getString("msgId");
        messageType = TextType;
        // The body and msgId go into a plain Message for received rows or a DeviceInfoMessage for
        // sent rows, and the other stanza is left as it was.
        if (!isSend) {
            getMessage = new Message();
            getMessage.setBody(message);
            getMessage.setPacketID(id);
        } else {
            sendMessage = DeviceInfoMessage.create();
            sendMessage.setBody(message);
            sendMessage.setPacketID(id);
        }
        // Only the body decides the type here, because no subject is stored: image token first,
        // then emoticon, then product link, otherwise the TextType set above.
        if (message.trim().startsWith("[img:") && message.trim().endsWith("]") && !message.trim().contains("[emo:") && !message.trim().substring(4, message.trim().length()).contains("[img:")) {
            messageType = ImageType;
        } else if (containEmotion(message.trim())) {
            messageType = EmotionType;
        } else if (IMConstant.sPRODUCT_URL_PATTERN.matcher(message.trim()).find()) {
            messageType = DealInfoType;
        }
        return this;
    }

    /**
     * Builds a database entity for one history item and, as a side effect, replaces getMessage and
     * messageType on this row.
     */
    private MessageEntity processMsg(JsonObjectWrapper jsonObj) {
        MessageEntity message = new MessageEntity();
        message.setPacketId(jsonObj.getString("msgId"));
        message.setBody(jsonObj.getString("message"));
        message.setDate(DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", jsonObj.getString("createtime")));
        message.setMsgType(messageType);
        JsonObjectWrapper sender = jsonObj.optObject("sender");
        if (sender != null) {
            String fromJid = sender.getString("userjid");
            // userJid is set only when the sender or accepter jid equals the local jid exactly,
            // unlike the contains test in getSelfValue. With neither equal it stays unset.
            if (TextUtils.equals(XmppManager.getInstance().getJid(), fromJid)) {
                message.setUserJid(fromJid);
            }
        }
        JsonObjectWrapper accepter = jsonObj.optObject("accepter");
        if (accepter != null) {
            String toJid = accepter.getString("userjid");
            if (TextUtils.equals(XmppManager.getInstance().getJid(), toJid)) {
                message.setUserJid(toJid);
            }
        }
        // checkMessageType runs on a fresh subject-less Message. So the first msgType written
        // above is replaced by image, emoticon, product-link or text, and never a subject-based
        // type.
        getMessage = new Message();
        getMessage.setBody(jsonObj.getString("message"));
        message.setMsgType(checkMessageType());
        return message;
    }


    @Override
    public View getView(Activity activity, int position, View convertView, ViewGroup parent,
                        LayoutInflater inflater, int vp, Object[] arg6) {
        // Values with no branch, such as BusyTipType, AwayTipType, UnknownType or
        // ThroughConnectionType, fall through to getTextView. SetPortraitType and
        // ModifyPortraitType share one builder that picks the wording.
        return messageType == ImageType ? getImageView(convertView, activity) :
                messageType == TextType ? getTextView(convertView, activity) :
                        messageType == EmotionType ? getEmotionView(convertView, activity) :
                                messageType == EndType ? getEndTypeView(convertView, activity) :
                                        messageType == ThroughConnectionOKType ? getThroughConnectionOKType(convertView, activity) :
                                                messageType == TYPE_Evaluate_OK ? getTypeEvaluationOk(convertView, activity) :
                                                        messageType == TYPE_ChatFor ? getTypeChatFor(convertView, activity) :
                                                                messageType == TYPE_REMINDER_NO_RESPOND ? getTypeReminderWhenNoRespond(convertView, activity) :
                                                                        messageType == TYPE_Evaluate ? getTypeToEvaluation(convertView, activity) :
                                                                                messageType == AskComment ? getAskCommentView(convertView, activity) :
                                                                                        messageType == MessageTimeType ? getMessageTimeType(convertView, activity) :
                                                                                                messageType == MessageDateType ? getMessageDateType(convertView, activity) :
                                                                                                        messageType == OrderInfoType ? getOrderInfoType(convertView, activity) :
                                                                                                                messageType == DealInfoType ? getDealInfoType(convertView, activity) :
                                                                                                                        messageType == SetPortraitType ? getModifyPortraitType(convertView, activity) :
                                                                                                                                messageType == ModifyPortraitType ? getModifyPortraitType(convertView, activity) :
                                                                                                                                        messageType == ShopNoticeType ? getShopNoticeType(convertView, activity) :
                                                                                                                                                messageType == ZheServerType ? getContactServerType(convertView, activity) : getTextView(convertView, activity);
    }

    /**
     * Holder pattern: a null convertView is inflated and tagged with a new holder, and a recycled
     * one gives its holder back through getTag. The recycled view must therefore come from the
     * same layout.
     */
    private View getShopNoticeType(View convertView, Activity activity) {
        ShopNoticeHolder shopNoticeHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_shop_notice, null);
            shopNoticeHolder = new ShopNoticeHolder();
            shopNoticeHolder.shopNoticeText = ((TextView) convertView.findViewById(R.id.tv_notice));
            convertView.setTag(shopNoticeHolder);
        } else {
            shopNoticeHolder = (ShopNoticeHolder) convertView.getTag();
        }
        // An empty notice leaves the TextView with whatever text it already had.
        if (!TextUtils.isEmpty(mShopNotice)) {
            shopNoticeHolder.shopNoticeText.setText(mShopNotice);
        }
        return convertView;
    }

    private View getMessageTimeType(View convertView, Activity activity) {
        TimeHolder timeHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_time, null);
            timeHolder = new TimeHolder();
            timeHolder.timeText = ((TextView) convertView.findViewById(R.id.id_message_time));
            convertView.setTag(timeHolder);
        } else {
            timeHolder = (TimeHolder) convertView.getTag();
        }
        // Formats time with DateUtil.formatTime. getMessageDateType below uses formatDate on the
        // same layout.
        timeHolder.timeText.setText(DateUtil.formatTime(time));
        // ItemClickListener decides by view id, not by clickType 100. For ids other than the image
        // frames and fail icons it only hides the keyboard.
        convertView.setOnClickListener(new ItemClickListener(activity, 100));

        return convertView;
    }

    private View getMessageDateType(View convertView, Activity activity) {
        TimeHolder timeHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_time, null);
            timeHolder = new TimeHolder();
            timeHolder.timeText = ((TextView) convertView.findViewById(R.id.id_message_time));
            convertView.setTag(timeHolder);
        } else {
            timeHolder = (TimeHolder) convertView.getTag();
        }
        timeHolder.timeText.setText(DateUtil.formatDate(time));
        convertView.setOnClickListener(new ItemClickListener(activity, 100));

        return convertView;
    }

    private View getTypeToEvaluation(View convertView, Activity activity) {
        EvaluateHolder evaluateHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_goevaluation, null);
            evaluateHolder = new EvaluateHolder();
            evaluateHolder.goEvaluationText = ((TextView) convertView.findViewById(R.id.tv_goevaluation));
            convertView.setTag(evaluateHolder);
        } else {
            evaluateHolder = (EvaluateHolder) convertView.getTag();
        }
        // The link runs mFaceCommCallBackForEvaluat when one is set, and its return value is
        // ignored.
        evaluateHolder.goEvaluationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mFaceCommCallBackForEvaluat != null) {
                    mFaceCommCallBackForEvaluat.test();
                }
            }
        });
        convertView.setOnClickListener(new ItemClickListener(activity, 100));

        return convertView;
    }

    private View getThroughConnectionOKType(View convertView, Activity activity) {
        ConnectionOkHolder connectionOkHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_throughconnection, null);
            connectionOkHolder = new ConnectionOkHolder();
            connectionOkHolder.connectionOkText = ((TextView) convertView.findViewById(R.id.coonectionok));
            convertView.setTag(connectionOkHolder);
        } else {
            connectionOkHolder = (ConnectionOkHolder) convertView.getTag();
        }
        // Shows the sent stanza's body, so this type needs sendMessage to be set.
        connectionOkHolder.connectionOkText.setText(getSendMessage().getBody());
        convertView.setOnClickListener(new ItemClickListener(activity, 100));

        return convertView;
    }


    /**
     * Builds the end-of-service notice for either direction, with a clickable label that leads
     * back to the service queue.
     */
    public View getEndTypeView(View convertView, final Activity activity) {
        EndSendHolder endSendHolder = null;
        EndReceiveHolder endReceiveHolder = null;
        if (convertView == null) {
            if (isSend) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_end_chat_item_send, null);
                endSendHolder = new EndSendHolder();
                endSendHolder.messageView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_message);
                endSendHolder.timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_time);
                endSendHolder.failIcon = ((ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail));
                convertView.setTag(endSendHolder);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_end_chat_item_receive, null);
                endReceiveHolder = new EndReceiveHolder();
                endReceiveHolder.messageView = (TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_message);
                endReceiveHolder.timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_time);
                endReceiveHolder.portraitView = (ImageView) convertView.findViewById(R.id.id_image_portrait);
                convertView.setTag(endReceiveHolder);
            }
        } else {
            // The holder cast for a recycled view is wrapped because a view tagged with the other
            // direction's holder throws ClassCastException. The exception is only logged.
            try {
                if (isSend) {
                    endSendHolder = (EndSendHolder) convertView.getTag();
                } else {
                    endReceiveHolder = (EndReceiveHolder) convertView.getTag();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        try {
            ClickableSpan sp = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (activity != null && activity instanceof IMServiceChatActivity) {
                        ((IMServiceChatActivity) activity).showServiceEvaluate(false, IMConstant.ServiceEvaluateType.END_SERVICE);
                    }
                }
            };
            // Reads mMessageContact for the jid, group and chat object, so setMessageContact must
            // have been called before the label is tapped.
            ClickableSpan goServiceSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
                    intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                    intent.putExtra("JID", mMessageContact.getJid());
                    intent.putExtra("groupId", mMessageContact.groupid);
                    // When chatFor is 1 and the chat object is a Deal, its id, zid, image, title,
                    // price and link are copied into a SaleBeforeDealInfo extra for the next
                    // screen.
                    if (mMessageContact.chatFor == 1) {
                        intent.putExtra("extra_chatfor", 1);
                        if (mMessageContact.getChatForObj() instanceof Deal) {
                            Deal deal = (Deal) mMessageContact.getChatForObj();
                            SaleBeforeDealInfo mDealInfo = new SaleBeforeDealInfo();
                            mDealInfo.setId(deal.id);
                            mDealInfo.setZid(deal.zid);
                            SaleBeforeDealInfo.image_url image_url = mDealInfo.new image_url();
                            image_url.setSi1(deal.image_url_si1);
                            mDealInfo.setImage_url(image_url);
                            mDealInfo.setShort_title(deal.shortTitle);
                            mDealInfo.setPrice(deal.fprice);
                            mDealInfo.setWap_url(deal.wap_url);
                            intent.putExtra("extra_deal_salebefore", mDealInfo);
                        }
                    }
                    // The current activity finishes right after starting the next one.
                    activity.startActivity(intent);
                    activity.finish();
                }
            };
            // The label text appears twice, here and in the span range below, so both copies must
            // change together.
            String last = "亲，客服小妹已经结束本次服务，还有问题没有解决，" + " 联系客服 ";
            SpannableString msp = new SpannableString(last);
            // The span covers the label at the end: start is the total length minus the label
            // length and end is the total length.
            msp.setSpan(goServiceSpan, last.length() - " 联系客服 ".length(), last.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (isSend) {
                endSendHolder.messageView.setText(msp);
                endSendHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                endSendHolder.timeView.setText(DateUtil.formatChatTime(time));
            } else {
                endReceiveHolder.messageView.setText(msp);
                endReceiveHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                endReceiveHolder.timeView.setText(DateUtil.formatChatTime(time));
                handleAvatarServer(endReceiveHolder.portraitView, null);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        convertView.setOnClickListener(new ItemClickListener(activity, 100));
        return convertView;
    }


    public class EndReceiveHolder {

        private TextView messageView;
        private TextView timeView;
        private ImageView portraitView;

    }

    public class EndSendHolder {
        private TextView messageView;
        private TextView timeView;
        private ImageView failIcon;


    }

    /**
     * Always uses the receive layout, whatever the direction.
     */
    private View getAskCommentView(View convertView, Activity activity) {
        ChatReceiveHolder chatReceiveHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_receive, null);
            chatReceiveHolder = new ChatReceiveHolder();
            chatReceiveHolder.messageView = ((TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_message));
            chatReceiveHolder.timeView = ((TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_time));
            chatReceiveHolder.portraitView = (ImageView) convertView.findViewById(R.id.id_image_portrait);
            chatReceiveHolder.nameView = (TextView) convertView.findViewById(R.id.id_txt_portrait);
            convertView.setTag(chatReceiveHolder);
        } else {
            chatReceiveHolder = (ChatReceiveHolder) convertView.getTag();
        }
        // The clickable part is the second literal. It starts at the first literal's length (10
        // characters) and ends 5 characters later, so the span is [10, 15).
        String getString = "邀请您对我的服务进行" + "满意度评价" + "，帮助我们更好的提高服务质量。祝您在本平台购物愉快！如果还有其他问题，也可以继续咨询哦~";
        SpannableString msp = new SpannableString(getString);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The evaluation dialog opens only for pre-sale or service contacts shown inside
                // IMServiceChatActivity.
                if ((mMessageContact.isSaleBeforeServicer() || mMessageContact.isServicer()) && activity != null && activity instanceof IMServiceChatActivity) {
                    ((IMServiceChatActivity) activity).showServiceEvaluate(false, IMConstant.ServiceEvaluateType.ASK_COMMENT_CLICK);
                }
            }
        }, "邀请您对我的服务进行".length(), "邀请您对我的服务进行".length() + "满意度评价".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        chatReceiveHolder.messageView.setText(msp);
        chatReceiveHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
        chatReceiveHolder.timeView.setText(DateUtil.formatChatTime(time));
        convertView.setOnClickListener(new ItemClickListener(activity, 100));
        //设置头像
        handleAvatarServer(chatReceiveHolder.portraitView, chatReceiveHolder.nameView);
        return convertView;
    }


    public void setCallBackForChangeSeller(VarargPredicate mCallBackForChangeSeller) {
        this.mCallBackForChangeSeller = mCallBackForChangeSeller;
    }


    public void setCallBackForSetPortrait(VarargPredicate mCallBackForSetPortrait) {
        this.mCallBackForSetPortrait = mCallBackForSetPortrait;
    }

    /**
     * 判断是否含有表情
     *
     * @param str
     * @return 是否有表情
     */
    private boolean containEmotion(String str) {
        // Any "[emo:" marker anywhere counts, so text mixed with emoticons is EmotionType.
        if (str.contains("[emo:"))
            return true;
        return false;
    }

    /**
     * Inflates a fresh layout on every call and ignores convertView, so the holder read back from
     * the tag always matches the direction. Sent bodies go through getFilterText and EmojiManager.
     * Received bodies that also hold an "[img:" marker switch to the mixed layout laid out by
     * showImgText. A NullPointerException from a missing view is caught and logged.
     */
    private View getEmotionView(View convertView, Activity activity) {
        ChatSendHolder chatitem = null;
        ChatReceiveHolder receiveHolder = null;
        if (isSend) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_send, null);
            chatitem = new ChatSendHolder();
            chatitem.portraitView = (ImageView) convertView.findViewById(R.id.img_portrait);
            chatitem.messageView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_message);
            chatitem.timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_time);
            chatitem.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);
            convertView.setTag(chatitem);
        } else {
            convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_receive, null);
            receiveHolder = new ChatReceiveHolder();
            receiveHolder.portraitView = (ImageView) convertView.findViewById(R.id.id_image_portrait);
            receiveHolder.nameView = (TextView) convertView.findViewById(R.id.id_txt_portrait);
            receiveHolder.textLayout = (LinearLayout) convertView.findViewById(R.id.ly_chat_item_left_receive);
            receiveHolder.mixLayout = (LinearLayout) convertView.findViewById(R.id.ll_mix);
            receiveHolder.messageView = (TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_message);
            receiveHolder.timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_time);
            convertView.setTag(receiveHolder);
        }
        try {
            if (isSend) {
                chatitem = (ChatSendHolder) convertView.getTag();
            } else {
                receiveHolder = (ChatReceiveHolder) convertView.getTag();
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            if (isSend) {
                SpannableString spannableString = EmojiManager.getInstance().
                        toSpannable(activity, getFilterText());
                chatitem.messageView.setText(spannableString);
                interceptHyperLink(activity, chatitem.messageView);
                chatitem.timeView.setText(DateUtil.formatChatTime(time));
                // On failure the fail icon replaces the time. Its id routes the click to the
                // resend callback in ItemClickListener, which does not read clickType 0.
                if (isSendErr) {
                    chatitem.failIcon.setVisibility(View.VISIBLE);
                    chatitem.timeView.setVisibility(View.GONE);
                    chatitem.failIcon.setOnClickListener(new ItemClickListener(activity, 0));
                } else {
                    if (chatitem.failIcon.getVisibility() == View.VISIBLE)
                        chatitem.failIcon.setVisibility(View.GONE);
                }
                //如果是自己，设置头像
                handleAvatarUser(chatitem.portraitView);
                chatitem.portraitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBackForSetPortrait != null)
                            mCallBackForSetPortrait.test();

                    }
                });
            } else {
                String body = getOutFilterText();
                // Text and images together: the plain text layout is hidden and the mix layout
                // filled instead.
                if (body.contains("[img:")) {
                    receiveHolder.textLayout.setVisibility(View.GONE);
                    receiveHolder.mixLayout.setVisibility(View.VISIBLE);
                    showImgText(activity, receiveHolder.mixLayout, receiveHolder.portraitView, receiveHolder.nameView, receiveHolder.timeView);
                } else {
                    receiveHolder.mixLayout.setVisibility(View.GONE);
                    receiveHolder.textLayout.setVisibility(View.VISIBLE);
                    SpannableString spannableString = EmojiManager.getInstance().
                            toSpannable(activity, body);
                    receiveHolder.messageView.setText(spannableString);
                    interceptHyperLink(activity, receiveHolder.messageView);
                    receiveHolder.timeView.setText(DateUtil.formatChatTime(time));
                    handleAvatarServer(receiveHolder.portraitView, receiveHolder.nameView);
                }

            }
        } catch (NullPointerException e)

        {
            e.printStackTrace();
        }


        convertView.setOnClickListener(new ItemClickListener(activity, 100));
        return convertView;
    }

    /**
     * Takes one of two paths and inflates a new view on each call. A body containing "[img:"
     * builds an untagged mixed view: sent rows show the HTML-rendered text with the failure state,
     * and received rows are laid out by showImgText. Any other body becomes a tagged text row with
     * link handling, a long-press copy popup, time and avatar.
     */
    private View getTextView(View convertView, Activity activity) {
        ChatSendHolder chatitem = null;
        ChatReceiveHolder receiveHolder = null;
        //判断是否是图文混排
        if (getOutFilterText().contains("[img:")) {
            ImageView portraitView = null;
            TextView nameView = null, messageView = null, timeView = null;
            ImageView failIcon = null;
            LinearLayout textLayout = null;
            // The sent mixed row takes no holder, and the portrait is not bound on this path.
            if (isSend) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_send, null);
                messageView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_message);
                timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_right_send_time);
                failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);

            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_receive_im_tv, null);
                textLayout = (LinearLayout) convertView.findViewById(R.id.ly_chat_item_left_receive);
                timeView = (TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_time);
                portraitView = ((ImageView) convertView.findViewById(R.id.id_image_portrait));
                nameView = ((TextView) convertView.findViewById(R.id.id_txt_portrait));

            }
            try {
                if (isSend) {
                    if (timeView.getVisibility() == View.GONE) {
                        timeView.setVisibility(View.VISIBLE);
                    }
                    // The HTML-rendered text shows the "[img:...]" markers as text, since only
                    // received rows are split into images.
                    messageView.setText(Html.fromHtml(getFilterText()));
                    timeView.setText(DateUtil.formatChatTime(time));
                    if (isSendErr) {
                        failIcon.setVisibility(View.VISIBLE);
                        timeView.setVisibility(View.GONE);
                        failIcon.setOnClickListener(new ItemClickListener(activity, 3));
                    } else {
                        if (failIcon.getVisibility() == View.VISIBLE)
                            failIcon.setVisibility(View.GONE);
                    }
                } else {
                    showImgText(activity, textLayout, portraitView, nameView, timeView);

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Plain text: the holder is stored as the tag and read back below, which fails only if
            // the tag belongs to another holder class.
            if (isSend) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_send, null);
                chatitem = new ChatSendHolder();
                chatitem.portraitView = ((ImageView) convertView.findViewById(R.id.img_portrait));
                chatitem.messageView = ((TextView) convertView.findViewById(R.id.tv_chat_item_right_send_message));
                chatitem.timeView = ((TextView) convertView.findViewById(R.id.tv_chat_item_right_send_time));
                chatitem.failIcon = ((ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail));
                convertView.setTag(chatitem);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_receive, null);
                receiveHolder = new ChatReceiveHolder();
                receiveHolder.portraitView = ((ImageView) convertView.findViewById(R.id.id_image_portrait));
                receiveHolder.nameView = ((TextView) convertView.findViewById(R.id.id_txt_portrait));
                receiveHolder.messageView = ((TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_message));
                receiveHolder.timeView = ((TextView) convertView.findViewById(R.id.tv_chat_item_left_receive_time));
                convertView.setTag(receiveHolder);
            }

            try {
                if (isSend) {
                    chatitem = (ChatSendHolder) convertView.getTag();
                } else {
                    receiveHolder = (ChatReceiveHolder) convertView.getTag();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            try {

                if (isSend) {
                    chatitem.messageView.setText(Html.fromHtml(getFilterText()));

                    //处理长按复制文本
                    interceptHyperLink(activity, chatitem.messageView);
                    // Read after interceptHyperLink has replaced the text, so the copy popup
                    // receives the final text.
                    CharSequence text = chatitem.messageView.getText();
                    // The touch listener stores the raw touch point here and returns false so the
                    // long click still fires. The long click then anchors the copy popup at that
                    // point.
                    final float[] point = new float[2];
                    chatitem.messageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            point[0] = event.getRawX();
                            point[1] = event.getRawY();
                            return false;
                        }
                    });
                    chatitem.messageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            CopyPopupWindow copyPopupWindow = new CopyPopupWindow(activity);
                            copyPopupWindow.showAtAnchor(v, point, text);
                            return false;
                        }
                    });
                    // Success shows the time and hides a leftover fail icon. Failure shows the
                    // fail icon, hides the time and sends a click to the resend callback.
                    chatitem.timeView.setText(DateUtil.formatChatTime(time));
                    if (isSendErr) {
                        chatitem.failIcon.setVisibility(View.VISIBLE);
                        chatitem.timeView.setVisibility(View.GONE);
                        chatitem.failIcon.setOnClickListener(new ItemClickListener(activity, 0));
                    } else {
                        if (chatitem.failIcon.getVisibility() == View.VISIBLE)
                            chatitem.failIcon.setVisibility(View.GONE);
                    }
                    handleAvatarUser(chatitem.portraitView);
                    chatitem.portraitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallBackForSetPortrait != null)
                                mCallBackForSetPortrait.test();
                        }
                    });
                } else {

                    // These two lists are not filled in the shown code.
                    List<int[]> mLinksIndex = new ArrayList<>();
                    List<int[]> haveNeedLinksIndex = new ArrayList<>();


                    String body = getOutFilterText();
                    SpannableString spannableString = new SpannableString(body);

                    // Only for two fixed resource strings, a clickable span over characters 13 to
                    // 16 calls the seller-exchange callback. These offsets are tied to the wording
                    // of those strings, so either changes only together with the other.
                    if (activity.getString(R.string.im_exchange_stop).equals(body) || activity.getString(R.string.im_exchange_offline).equals(body)) {
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (mIExcangeSeller != null) {
                                    mIExcangeSeller.onSellerAction();
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                            }
                        }, 13, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The movement method is what makes the span respond to taps.
                        receiveHolder.messageView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    receiveHolder.messageView.setText(spannableString);
                    interceptHyperLink(activity, receiveHolder.messageView);
                    CharSequence text = receiveHolder.messageView.getText();
                    final float[] point = new float[2];
                    receiveHolder.messageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            point[0] = event.getRawX();
                            point[1] = event.getRawY();
                            return false;
                        }
                    });
                    receiveHolder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            CopyPopupWindow copyPopupWindow = new CopyPopupWindow(activity);
                            copyPopupWindow.showAtAnchor(v, point, text);
                            return false;
                        }
                    });
                    receiveHolder.timeView.setText(DateUtil.formatChatTime(time));
                    // Received rows get the service icon only for pre-sale or service contacts.
                    handleAvatarServer(receiveHolder.portraitView, receiveHolder.nameView);

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        convertView.setOnClickListener(new ItemClickListener(activity, 100));

        return convertView;
    }


    /**
     * Splits a mixed body into text runs and inline images. Example: "hi[img:u1]ok[img:u2]" gives
     * the ranges [2,10) and [12,20). That renders as text "hi", image "u1", text "ok", image "u2".
     * An "[img:" without a closing "]" after it ends the scan, and the rest is shown as text.
     */
    private void showImgText(Activity con, LinearLayout layoutView, ImageView portraitView, TextView nameTextView, TextView timeView) {
        String body = getOutFilterText().trim();
        if (body.contains("[img:")) {
            // i is the search position and moves to each closing "]" in turn.
            int i = 0;
            ArrayList<HashMap<String, Integer>> mImgList = new ArrayList<HashMap<String, Integer>>();
            // The next search starts at the last "]". The loop stops when no "[img:" is left after
            // i.
            while (body.substring(i, body.length()).contains("[img:")) {
                int firstNum = body.indexOf("[img:", i);

                i = body.indexOf("]", firstNum);
                if (i == -1) {
                    break;
                }
                HashMap<String, Integer> itemImgMap = new HashMap<>();
                itemImgMap.put("firstindex", firstNum);
                itemImgMap.put("lastindex", i + 1);
                mImgList.add(itemImgMap);
            }
            // Cleared first so that calling this again on the same layout does not duplicate
            // children.
            layoutView.removeAllViews();
            // With no complete token, for example only an unclosed "[img:", the whole body is
            // shown as one emoji text view.
            if (mImgList.isEmpty()) {
                TextView tv = new TextView(con);
                tv.setTextColor(con.getResources().getColor(R.color.im_black));
                tv.setText(EmojiManager.getInstance().toSpannable(con, body));
                interceptHyperLink(con, tv);
                layoutView.addView(tv);
            }
            int last = 0;
            for (int j = 0; j < mImgList.size(); j++) {
                // When an image starts exactly where the previous token ended, or at 0 for the
                // first, no text view is added before it.
                if (last == mImgList.get(j).get("firstindex")) {

                    final SimpleDraweeView im = new SimpleDraweeView(con);
                    im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // The view is added before its params are read because a new view has none
                    // until addView gives it the layout's default LinearLayout params. Both sides
                    // are then set to bitmapSendMax dp.
                    layoutView.addView(im);
                    im.setLayoutParams((LinearLayout.LayoutParams) im.getLayoutParams());
                    im.getLayoutParams().height = DisplayUtils.dpToPx(con, bitmapSendMax);
                    im.getLayoutParams().width = DisplayUtils.dpToPx(con, bitmapSendMax);
                    // Skips the five characters of "[img:" and the closing "]". For "[img:u1]" at
                    // 0 to 8 the URL is substring(5, 7), which is "u1".
                    final String url = body.substring(mImgList.get(j).get("firstindex") + 5, mImgList.get(j).get("lastindex") - 1);

                    ImageLoader.loadImage(im, url,
                            new ImageLoadCallback(con, im, 4, url));

                } else {
                    TextView tv = new TextView(con);
                    tv.setTextColor(con.getResources().getColor(R.color.im_black));
                    String text = body.substring(last, mImgList.get(j).get("firstindex"));
                    SpannableString spannableString = EmojiManager.getInstance().toSpannable(con, text);
                    tv.setText(spannableString);
                    interceptHyperLink(con, tv);
                    layoutView.addView(tv);
                    final SimpleDraweeView im = new SimpleDraweeView(con);
                    im.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    layoutView.addView(im);
                    im.setLayoutParams((LinearLayout.LayoutParams) im.getLayoutParams());
                    im.getLayoutParams().height = DisplayUtils.dpToPx(con, bitmapSendMax);
                    im.getLayoutParams().width = DisplayUtils.dpToPx(con, bitmapSendMax);
                    final String url = body.substring(mImgList.get(j).get("firstindex") + 5, mImgList.get(j).get("lastindex") - 1);
                    ImageLoader.loadImage(im, url,
                            new ImageLoadCallback(con, im, 4, url));
                }
                // After the last image, any text past its "]" is added as a final text view.
                if (j == mImgList.size() - 1 && !(mImgList.get(j).get("lastindex") >= body.length())) {
                    TextView tv = new TextView(con);
                    tv.setTextColor(con.getResources().getColor(R.color.im_black));
                    String text = body.substring(mImgList.get(j).get("lastindex"), body.length());
                    SpannableString spannableString = EmojiManager.getInstance().toSpannable(con, text);
                    tv.setText(spannableString);
                    interceptHyperLink(con, tv);
                    layoutView.addView(tv);
                }

                // The next text run starts right after this token's "]".
                last = mImgList.get(j).get("lastindex");
            }
            timeView.setText(DateUtil.formatChatTime(time));
            //设置头像
            handleAvatarServer(portraitView, nameTextView);
        }
    }

    /**
     * Only pre-sale and service contacts get the fixed service icon. Other contacts, and rows
     * without a contact, keep the portrait as inflated.
     */
    private void handleAvatarServer(ImageView portraitView, TextView nameView) {
        if (mMessageContact != null && portraitView != null) {
            if (mMessageContact.isSaleBeforeServicer()) {
                portraitView.setImageResource(R.drawable.im_chat_service_icon);
            } else if (mMessageContact.isServicer()) {
                portraitView.setImageResource(R.drawable.im_chat_service_icon);
            }
        }
    }

    /**
     * True only for a known contact that is neither pre-sale nor service. getDealInfoType uses it
     * for the recommend strip and the click report.
     */
    private boolean isSeller() {
        return mMessageContact != null
                && !mMessageContact.isSaleBeforeServicer()
                && !mMessageContact.isServicer();
    }

    private SellerCallback mIExcangeSeller;

    public void setIExcangeSellerCallback(SellerCallback pIExcangeSeller) {
        this.mIExcangeSeller = pIExcangeSeller;
    }

    /**
     * Orders rows by time, oldest first. Long.compare gives the order without subtracting the two
     * longs.
     */
    @Override
    public int compareTo(@NonNull XMPPMessage another) {
        return Long.compare(getTime(), another.getTime());
    }

    /**
     * Binds image rows in a fresh or recycled view. Any exception during binding is logged, and
     * the row click listener is still set afterwards.
     */
    private View getImageView(View convertView, final Activity activity) {
        SendFileHolder sendFileHolder = null;
        FileViewHolder fileViewHolder = null;
        try {
            if (convertView == null) {
                if (isSend) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_send_file, null);
                    sendFileHolder = new SendFileHolder();
                    sendFileHolder.portraitView = (ImageView) convertView.findViewById(R.id.img_portrait);
                    sendFileHolder.fileImage = (ImageView) convertView.findViewById(R.id.img_chat_item_send_file);
                    sendFileHolder.progressBar = (MyProgressBar) convertView.findViewById(R.id.pb_chat_item_send_file);
                    sendFileHolder.fileMask = (ImageView) convertView.findViewById(R.id.img_chat_item_send_mask);
                    sendFileHolder.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_file_fail);
                    sendFileHolder.frameLayout = (View) convertView.findViewById(R.id.fry_chat_item_send_file);
                    sendFileHolder.timeView = ((TextView) convertView.findViewById(R.id.tv_chat_item_right_send_file_time));
                    // Each bind of a sent image republishes its progress bar here, so upload
                    // progress is drawn on the view currently showing a sent image.
                    mGlobalSendProgress = sendFileHolder.progressBar;
                    LogUtil.d("spf", "init 1 mGlobalSendProgress:" + (mGlobalSendProgress == null));
                    convertView.setTag(sendFileHolder);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.im_layer_chat_item_receive_file, null);
                    fileViewHolder = new FileViewHolder();
                    fileViewHolder.portraitView = (ImageView) convertView.findViewById(R.id.id_image_portrait);
                    fileViewHolder.nameView = ((TextView) convertView.findViewById(R.id.id_txt_portrait));
                    fileViewHolder.fileImage = (ImageView) convertView.findViewById(R.id.img_chat_item_receive_file);
                    fileViewHolder.fileMask = (ImageView) convertView.findViewById(R.id.img_chat_item_receive_mask);
                    fileViewHolder.fileFrame = (View) convertView.findViewById(R.id.fry_chat_item_receive_file);
                    fileViewHolder.timeView = ((TextView) convertView.findViewById(R.id.tv_chat_item_right_receive_file_time));
                    convertView.setTag(fileViewHolder);
                }

            } else {
                if (isSend) {
                    sendFileHolder = (SendFileHolder) convertView.getTag();
                    mGlobalSendProgress = sendFileHolder.progressBar;
                    LogUtil.d("spf", "init 2 mGlobalSendProgress:" + (mGlobalSendProgress == null));
                } else {
                    fileViewHolder = (FileViewHolder) convertView.getTag();
                }
            }
            // History sends load the remote URL from the body. Local sends disable clicks and hand
            // over to displayChatSendImage.
            if (isSend) {
                if (isReceiveSendImage) {//从服务端获取的已发送图片
                    String imgUrl = getSendImagePath();
                    // GIFs are not displayed: a placeholder, padding and a fixed notice replace
                    // the image and the time.
                    if (imgUrl.endsWith(".gif")) {
                        sendFileHolder.fileMask.setBackgroundResource(R.drawable.bg_send_img_mask_finish);
                        sendFileHolder.fileImage.setBackgroundColor(activity.getResources().getColor(R.color.im_white));
                        sendFileHolder.fileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.gifdefault));
                        sendFileHolder.fileImage.setPadding(40, 40, 40, 40);
                        sendFileHolder.timeView.setText("暂不支持此图片格式");
                    } else {
                        sendFileHolder.timeView.setText(DateUtil.formatChatTime(time));
                        sendFileHolder.fileImage.setPadding(0, 0, 0, 0);
                        final SendFileHolder sizeHolder = sendFileHolder;
                        // The size callback receives the fitted width and height from
                        // ImageLoadCallback and sizes the frame and mask to match.
                        ImageLoader.loadImage(sendFileHolder.fileImage, imgUrl,
                                new ImageLoadCallback(activity, sendFileHolder.frameLayout, 0, imgUrl
                                        , new VarargPredicate() {
                                    @Override
                                    public boolean test(Object... args) {
                                        int imgWidth = (int) args[0];
                                        int imgHeigh = (int) args[1];
                                        sizeHolder.frameLayout.getLayoutParams().width = imgWidth;
                                        sizeHolder.frameLayout.getLayoutParams().height = imgHeigh;
                                        sizeHolder.fileMask.getLayoutParams().width = imgWidth;
                                        sizeHolder.fileMask.getLayoutParams().height = imgHeigh;
                                        return false;
                                    }
                                }));

                    }
                    // History sends are finished uploads, so the mask is the finished one and the
                    // bar and fail icon are hidden.
                    sendFileHolder.fileMask.setBackgroundResource(R.drawable.bg_send_img_mask_finish);
                    sendFileHolder.progressBar.setVisibility(View.GONE);
                    sendFileHolder.failIcon.setVisibility(View.GONE);
                } else {
                    initSendImageParams(sendFileHolder);
                    displayChatSendImage(activity, sendFileHolder);

                }
                handleAvatarUser(sendFileHolder.portraitView);
                sendFileHolder.portraitView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallBackForSetPortrait != null)
                            mCallBackForSetPortrait.test();
                    }
                });

            } else {

                // Received rows need getMessage, and its body must be a single image token for
                // getImagePath.
                String url = getImagePath();
                if (url.endsWith(".gif")) {
                    fileViewHolder.fileImage.setBackgroundColor(activity.getResources().getColor(R.color.im_white));
                    fileViewHolder.fileMask.setBackgroundResource(R.drawable.bg_receive_img);
                    fileViewHolder.fileImage.setPadding(40, 40, 40, 40);
                    fileViewHolder.fileImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.gitdefaulthui));
                    fileViewHolder.timeView.setText("暂不支持此图片格式");
                } else {
                    // The holder remembers the last path it loaded, so a rebound view showing the
                    // same image does not fetch it again.
                    if (!getImagePath().equals(fileViewHolder.imagePath)) {
                        fileViewHolder.fileImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.app_grid_default_img));
                        fileViewHolder.fileImage.setPadding(0, 0, 0, 0);
                        final FileViewHolder sizeHolder = fileViewHolder;
                        ImageLoader.loadImage(fileViewHolder.fileImage, getImagePath(),
                                new ImageLoadCallback(activity, fileViewHolder.fileFrame, 1, getImagePath()
                                        , new VarargPredicate() {
                                    @Override
                                    public boolean test(Object... args) {
                                        int imgWidth = (int) args[0];
                                        int imgHeigh = (int) args[1];
                                        sizeHolder.fileFrame.getLayoutParams().width = imgWidth;
                                        sizeHolder.fileFrame.getLayoutParams().height = imgHeigh;
                                        sizeHolder.fileMask.getLayoutParams().width = imgWidth;
                                        sizeHolder.fileMask.getLayoutParams().height = imgHeigh;
                                        return false;
                                    }
                                }));
                        // The path is stored after the load starts.
                        fileViewHolder.imagePath = url;
                    } else {
                        fileViewHolder.fileImage.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.app_grid_default_img));
                        fileViewHolder.fileImage.setPadding(0, 0, 0, 0);
                    }
                    fileViewHolder.timeView.setText(DateUtil.formatChatTime(time));
                }
                handleAvatarServer(fileViewHolder.portraitView, fileViewHolder.nameView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        convertView.setOnClickListener(new ItemClickListener(activity, 100));


        return convertView;
    }

    /**
     * 显示发送图片的数据
     *
     * @param con
     * @param sendFileHolder
     */
    private void displayChatSendImage(Context con, SendFileHolder sendFileHolder) {
        // Needs setFileMessage to have set sendFile and sendingPro. sendTime is formatted only
        // when it is empty.
        if (StringUtils.isEmpty(sendTime))
            sendTime = DateUtil.formatChatTime(new Date().getTime());
        LogUtil.w("--show local file path:" + sendFile.getAbsolutePath());
        if (sendFile.getAbsolutePath().endsWith(".gif")) {
            sendFileHolder.fileMask.setBackgroundResource(R.drawable.bg_send_img_mask_finish);
            sendFileHolder.fileImage.setImageDrawable(con.getResources().getDrawable(R.drawable.gifdefault));
            sendFileHolder.fileImage.setBackgroundColor(con.getResources().getColor(R.color.im_white));
            sendFileHolder.timeView.setText("暂不支持此图片格式");
            sendFileHolder.fileImage.setPadding(40, 40, 40, 40);
            sendFileHolder.fileImage.setImageDrawable(con.getResources().getDrawable(R.drawable.gifdefault));
        } else {
            sendFileHolder.timeView.setText(sendTime);
            sendFileHolder.fileImage.setPadding(0, 0, 0, 0);
            // The local file is loaded through its file URI.
            final String fileUri = Uri.fromFile(sendFile).toString();
            // The image's tag holds this URI after a successful load (it is set in the size
            // callback), so rebinding the same file skips the reload.
            if (!fileUri.equals(sendFileHolder.fileImage.getTag())) {
                ImageLoadCallback listener = new ImageLoadCallback(con, sendFileHolder.frameLayout, 2, fileUri
                        , new VarargPredicate() {
                    @Override
                    public boolean test(Object... args) {
                        int imgWidth = (int) args[0];
                        int imgHeigh = (int) args[1];
                        sendFileHolder.frameLayout.getLayoutParams().width = imgWidth;
                        sendFileHolder.frameLayout.getLayoutParams().height = imgHeigh;
                        sendFileHolder.fileMask.getLayoutParams().width = imgWidth;
                        sendFileHolder.fileMask.getLayoutParams().height = imgHeigh;

                        sendFileHolder.fileImage.setTag(fileUri);
                        sendFileHolder.progressBar.getLayoutParams().width = imgWidth;
                        sendFileHolder.progressBar.getLayoutParams().height = imgHeigh;
                        // Shows the bar again if the upload is still running when the image
                        // finishes loading.
                        if (isFileSending&&sendFileHolder.progressBar.getVisibility() ==View.GONE)
                            sendFileHolder.progressBar.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                ImageLoader.loadImage(sendFileHolder.fileImage, fileUri, listener);
            }

            LogUtil.w("--isFileSending:" + isFileSending + "--progress:" + sendingPro.getCount());
            int progress = sendingPro.getOffset();
            int cur = sendingPro.getCount();
            // Steps the bar through each value from offset to count - 1 and then records count as
            // the new offset, so the next bind starts there. For offset 20 and count 35 it sets 20
            // through 34. When the two are equal the bar is set to count.
            if (sendingPro.getOffset() != sendingPro.getCount()) {
                if (sendingPro.getOffset() < sendingPro.getCount()) {
                    for (int i = sendingPro.getOffset(); i < sendingPro.getCount(); i++) {
                        sendFileHolder.progressBar.setProgress(i);
                    }
                    sendingPro.setOffset(sendingPro.getCount());
                }
            } else {
                sendFileHolder.progressBar.setProgress(sendingPro.getCount());
            }
            // A tap on the frame opens the local file in the photo viewer through
            // ItemClickListener's non-zero clickType branch.
            sendFileHolder.frameLayout.setOnClickListener(new ItemClickListener(con, 2));
            //进度条显示优先处理

            if (!isFileSending && !isSendErr) {
                // Neither sending nor failed: the bar hides and the frame can open the image.
                if(sendFileHolder.progressBar.getVisibility() == View.VISIBLE)
                sendFileHolder.progressBar.setVisibility(View.GONE);
                sendFileHolder.frameLayout.setClickable(true);
            }
            // On failure the bar and the time hide, and the fail icon shows and routes its click
            // to the resend callback. sendTime is cleared so that the next successful display
            // formats a new time.
            if (isSendErr) {
                sendTime = "";
                sendFileHolder.failIcon.setVisibility(View.VISIBLE);
                sendFileHolder.progressBar.setVisibility(View.GONE);
                sendFileHolder.timeView.setVisibility(View.GONE);
                sendFileHolder.failIcon.setOnClickListener(new ItemClickListener(con, 3));
                sendFileHolder.frameLayout.setClickable(true);
                sendFileHolder.frameLayout.setOnClickListener(new ItemClickListener(con, 2));
            } else {
                if (sendFileHolder.failIcon.getVisibility() == View.VISIBLE)
                    sendFileHolder.failIcon.setVisibility(View.GONE);
                sendFileHolder.frameLayout.setClickable(true);
            }
        }
    }

    /**
     * 在发送消息的时候进行一些处理
     */
    private void initSendImageParams(SendFileHolder sendFileHolder) {
        // Clicks stay off until displayChatSendImage enables them.
        sendFileHolder.frameLayout.setClickable(false);

    }

    /**
     * Removes the first "[img:" and the last character of the trimmed received body, so
     * "[img:p.jpg]" gives "p.jpg". The body must end with the closing bracket for the result to be
     * the path.
     */
    private String getImagePath() {
        String str = getMessage.getBody().trim();
        str = str.replaceFirst("\\[img:", "");
        str = str.substring(0, str.length() - 1);
        return str;
    }

    /**
     * Same extraction for the sent stanza's body, used for history sends and the viewer.
     */
    private String getSendImagePath() {
        String str = sendMessage.getBody().trim();
        str = str.replaceFirst("\\[img:", "");
        str = str.substring(0, str.length() - 1);
        return str;
    }


    /**
     * Decodes the local file directly into the image view without scaling.
     */
    private void initScaleDrawable(Context con, final SendFileHolder sendFileHolder) {
        Drawable drawable = Drawable.createFromPath(sendFile.getAbsolutePath());
        sendFileHolder.fileImage.setImageDrawable(drawable);
    }

    /**
     * Fits the view into a square of bitmapSendMax dp while keeping the aspect: the longer side
     * gets the maximum and the other side is scaled. With a maximum of 276 px, a 300x600 bitmap
     * gives 138x276.
     */
    public void setImageViewParams(Context con, View view, int bitmapWith, int bitmapHeigh) {
        int maxImgWidth = DisplayUtils.dpToPx(con, bitmapSendMax);
        if (bitmapHeigh > bitmapWith) {
            view.getLayoutParams().width = maxImgWidth * bitmapWith / bitmapHeigh;
            view.getLayoutParams().height = maxImgWidth;
        } else {
            view.getLayoutParams().width = maxImgWidth;
            view.getLayoutParams().height = maxImgWidth * bitmapHeigh / bitmapWith;
        }
    }

    public void setViewCallBack(VarargPredicate mViewStatusFaceCommCallBack) {
        this.mViewStatusFaceCommCallBack = mViewStatusFaceCommCallBack;
    }

    public void setMessageContact(MessageContact mContact) {
        mMessageContact = mContact;
    }

    /**
     * Starts an image upload on the executor. The task reports SendingStatus_SendingFile and
     * uploads the file. On success it replaces sendMessage with a new stanza whose body is "[img:"
     * + URL + "]" and hands this row to the contact's sendMessage. A null URL or any exception
     * goes to sendFileError.
     */
    public void sendFile(final boolean notify, ExecutorService executor) {
        // A call made while an upload is running is ignored.
        if (isFileSending) {
            return;
        }

        // With notify, mGlobalSendProgress must already be bound. It is reset and shown through
        // post because the rest runs off the UI thread.
        if (notify && !mGlobalSendProgress.isShown()) {

            mGlobalSendProgress.post(new Runnable() {
                @Override
                public void run() {
                    mGlobalSendProgress.setProgress(0);
                    mGlobalSendProgress.setVisibility(View.VISIBLE);
                }
            });
        }

        // Set before the task is queued, so a call that arrives while the task starts is already
        // refused.
        isFileSending = true;
        time = new Date().getTime();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                setSendingStatus(SendingStatus_SendingFile, notify);
                String imageUrl = null;
                try {
                    imageUrl = sendImageFile(sendFile);
                    // A null URL counts as a failed upload and goes to the catch block.
                    if (imageUrl == null) {
                        throw new Exception("没有上传成功");
                    }
                    // The old stanza's status row is removed because a new stanza with its own id
                    // replaces it.
                    if (sendMessage != null && notify) {//只处理刷新时候老状态
                        mDao.deleteMsgStatusByMsgId(sendMessage.getStanzaId());
                    }
                    sendMessage = DeviceInfoMessage.create();
                    sendMessage.setBody("[img:" + imageUrl + "]");
                    mMessageContact.sendMessage(XMPPMessage.this, notify);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFileError(notify, imageUrl);
                }
            }
        };
        if (executor != null) {
            executor.execute(task);
        }
    }

    /**
     * Marks the file failure, which also refreshes the view, and clears isFileSending so the
     * upload can be started again.
     */
    private void sendFileError(boolean notify, String imageUrl) {
        setSendingStatus(SendingStatus_Sending_FileErr, notify);
        isFileSending = false;
        if (sendMessage == null) {
            sendMessage = DeviceInfoMessage.create();
            // A stanza made here gets a random UUID id, the chat partner as recipient when a chat
            // exists, and the local jid with the token and "_android" as resource.
            String stanzaId = UUID.randomUUID().toString();
            Chat chat = XmppManager.getInstance().getChat();
            sendMessage.setStanzaId(stanzaId);
            if (chat != null)
                sendMessage.setTo(chat.getXmppAddressOfChatPartner());
            sendMessage.setFrom(XmppManager.getInstance().getJid() + "/" + XmppManager.getInstance().getToken() + "_android");
        }
        // With no uploaded URL and no body yet, the body becomes "[img:" plus the local path, so
        // the row still refers to its image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (sendMessage.getBodies() == null || sendMessage.getBodies().size() == 0)
                sendMessage.setBody("[img:" + sendFile.getAbsolutePath() + "]");
        }
    }

    /**
     * Prepares an outgoing image row. It must run before sendFile or any display, since it creates
     * sendingPro and sets sendFile.
     */
    public void setFileMessage(File file) {
        isSend = true;
        messageType = ImageType;
        sendFile = file;
        sendingPro = new Counter();
    }

    /**
     * Refreshes only when a callback is set and the contact's chat is on top, so mMessageContact
     * must be set whenever the callback is. With isLoad true this row is passed to the callback.
     */
    private void notifiView(boolean isLoad) {
        if (mViewStatusFaceCommCallBack != null && mMessageContact.isOnTop()) {
            if (isLoad)
                mViewStatusFaceCommCallBack.test(this);
            else
                mViewStatusFaceCommCallBack.test();
        }
    }

    long lastProTime;
    long updateProDelay;
    /**
     * 发送图片
     *
     * @param imageFile
     * @return
     */
    private String sendImageFile(File imageFile) throws Exception {
        // Resets the progress and the timing fields at the start of each upload.
        sendingPro.setCount(0);
        lastProTime = System.currentTimeMillis();
        updateProDelay = 0;
        VarargPredicate listener = new VarargPredicate() {
            @Override
            public synchronized boolean test(Object... args) {
                final int progress = (int) args[0];
                sendingPro.setCount(progress);
                // At 100 the bar is hidden, isFileSending is cleared and the view is refreshed
                // without an argument.
                if (sendingPro.getCount() == 100) {
                    if (mGlobalSendProgress != null) {
                        mGlobalSendProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                mGlobalSendProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                    isFileSending = false;
                    notifiView(false);
                } else {
                    // updateProDelay grows by at least 100 ms per update. A callback less than 100
                    // ms after lastProTime adds 100, and a later one adds the real gap and moves
                    // lastProTime. Callbacks 30 and 280 ms after the start add 100 and then 280.
                    if (System.currentTimeMillis() - lastProTime < 100) {
                        updateProDelay += 100;
                    } else {
                        updateProDelay += (System.currentTimeMillis() - lastProTime);
                        lastProTime = System.currentTimeMillis();
                    }
                    // Progress is posted so that the bar changes on the UI thread.
                    if (mGlobalSendProgress != null)
                        mGlobalSendProgress.post(new Runnable() {
                            @Override
                            public void run() {
                                mGlobalSendProgress.setProgress(progress);
                            }
                        });
                }
                return false;
            }
        };
        // Request headers come from XmppManager.
        HashMap<String, String> headers = new HashMap<>();
        XmppManager.getInstance().putHeaders(headers);

        // The URL is read from the "url" field inside the "data" object of the reply.
        String oriResult = FileUploader.upload(ImApiUrls.uploadImageUrl, headers, imageFile, listener);
        JsonObjectWrapper jb = new JsonObjectWrapper(oriResult);
        if (jb != null) {
            jb = new JsonObjectWrapper(jb.getString("data"));
            String string = jb.getString("url");
            return string;
        } else {
            return null;
        }
    }


    /** The session's chat; after a transfer it is still the previous agent's, so this contact's is made. */
    private Chat contactChat() {
        Chat chat = XmppManager.getInstance().getChat();
        if (chat != null && mMessageContact != null && !chat.getXmppAddressOfChatPartner().toString().equals(mMessageContact.getJid())) {
            try {
                chat = XmppManager.getInstance().createChat(mMessageContact.getJid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chat;
    }

    /**
     * Sends sendMessage on the contact's chat and returns the stanza, or null when there is no
     * chat. The send flag is passed as notify to every status change, and sendMessage must be set.
     */
    public Message send(boolean send) {
        Message message = sendMessage;
        Chat chat = contactChat();
        time = new Date().getTime();
        setSendingStatus(SendingStatus_Sending, send);
        // With no chat the status stays at Sending, and a chat is created for the contact for a
        // later attempt. ChatErr is set only if that creation throws.
        if (chat == null) {
            // 没有会话时重新建立会话，等待下次发送
            if (mMessageContact != null) {
                try {
                    XmppManager.getInstance().createChat(mMessageContact.getJid());
                } catch (Exception e) {
                    setSendingStatus(SendingStatus_Sending_ChatErr, send);
                    e.printStackTrace();
                }
            }
            message = null;
            return null;
        }

        String msgId = UUID.randomUUID().toString();
        // When send is true, the existing id and addressing are kept if the stanza id is empty or
        // already has the 36-character length of a UUID string. Otherwise a new UUID id and bare
        // to and from jids are set, with from built as the local jid, "/", the token and
        // "_android".
        if (send && (TextUtils.isEmpty(sendMessage.getStanzaId()) || sendMessage.getStanzaId().length() == msgId.length())) {

        } else {
            try {
                sendMessage.setStanzaId(msgId);
                sendMessage.setTo(chat.getXmppAddressOfChatPartner().asBareJid());
                sendMessage.setFrom(JidUtil.toJid(XmppManager.getInstance().getJid() + "/" + XmppManager.getInstance().getToken() + "_android").asBareJid());
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }

        }
        // Adds a delivery-receipt request and registers this row under the stanza's final id. This
        // lets the receipt for the stanza be matched back to this object.
        setID(DeliveryReceiptRequest.addTo(message));
        boolean isSuccess = false;
        // Only subject-less stanzas and OrderInfo stanzas get a status row, and that row's ack id
        // is attached to the stanza through DeviceInfoMessage.setAckId.
        if (message.getSubject() == null || TextUtils.equals(message.getSubject(), "OrderInfo")) {
            MsgStatus status = processMsgStatus(sendMessage, IMConstant.MsgStatus.SENDING.ordinal());
            DeviceInfoMessage.setAckId(sendMessage, status.getAckId());
        }
        try {
            Logger.log(chat + "  " + message);

            chat.send(message);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("发送报错" + e);
            setSendingStatus(SendingStatus_Sending_NetErr, send);
            try {
                if (!XmppManager.getInstance().isConnected() && NetworkMonitor.isNetworkAvailable()) {
                    Intent linkerr = new Intent(XmppManager.changeLinkErrAction);
                    Tao800Application.getInstance().sendBroadcast(linkerr);
                }
                if (XmppManager.getInstance().getConnection() == null || !XmppManager.getInstance().getConnection().isConnected()) {
                    if (NetworkMonitor.isNetworkAvailable()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                XmppManager.getInstance().connectAndLogin();
                            }
                        }).start();
                    }
                }
                XmppManager.getInstance().createChat(mMessageContact.getJid());
            } catch (Exception e1) {
                setSendingStatus(SendingStatus_Sending_NetErr, send);
                e1.printStackTrace();
            }
        } finally {
            // Runs after the catch block. For tracked stanzas a failure therefore ends as ChatErr
            // (-1), replacing the NetErr (-2) set above, while untracked stanzas keep NetErr.
            if (message.getSubject() == null || TextUtils.equals(message.getSubject(), "OrderInfo")) {
                if (isSuccess) {
                    if (sendMessage != null && !TextUtils.isEmpty(sendMessage.getBody())) {
                        // splitEmojiCodes gives the symbol at index 0 and the code at index 1.
                        // Both must be non-empty before the emoticon is passed to
                        // EmojiParser.MessageBuilder.
                        List<String> emojis = EmojiParser.splitEmojiCodes(sendMessage.getBody());
                        String symbol = emojis.get(0);
                        String code = emojis.get(1);
                        if (!TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(code)) {
                            new EmojiParser.MessageBuilder()
                                    .setText("emo")
                                    .setType(2)
                                    .setExtra(code)
                                    .setContent(symbol)
                                    .onConfirm();
                        }
                    }
                    processMsgStatus(sendMessage, IMConstant.MsgStatus.SUCCESS.ordinal());
                    // Five seconds after a success, the status row is read through
                    // queryAndDeleteStatus on the io scheduler. If the row is not ACK_SUCCESS, the
                    // stanza is sent once more from the main thread.
                    MsgStatusTasks
                            .queryAndDeleteStatus(mDao, sendMessage.getStanzaId())
                            .delaySubscription(5L, TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new ApiObserver() {
                                @Override
                                public void onNext(Object o) {
                                    resendIfNotAcked((MsgStatus) o);
                                }

                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                /**
                                 * 如果此消息未ack，则发送重发消息
                                 * @param o
                                 */
                                public void resendIfNotAcked(MsgStatus o) {
                                    if (o != null && o.getStatus() != IMConstant.MsgStatus.ACK_SUCCESS.ordinal()) {
                                        try {
                                            chat.send(sendMessage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                } else {
                    // A failed tracked send drops its status row and ends as ChatErr.
                    mDao.deleteMsgStatusByMsgId(sendMessage.getStanzaId());
                    setSendingStatus(SendingStatus_Sending_ChatErr, send);
                }
            }
        }
        return message;

    }

    /**
     * Builds a status row for a sent image, keyed by the stanza id. It holds the bare sender jid
     * (the text before "/"), SUCCESS or ERROR, and the remote path taken from the body.
     */
    private void processImgMsgStatus(Message message, boolean isSuccess) {
        MsgStatus status = new MsgStatus();
        status.setAckId(message.getStanzaId());
        status.setUserJid(StringUtils.substringBefore(message.getFrom().toString(), "/"));
        status.setPacketId(message.getStanzaId());
        if (isSuccess) {
            status.setStatus(IMConstant.MsgStatus.SUCCESS.ordinal());
        } else {
            status.setStatus(IMConstant.MsgStatus.ERROR.ordinal());
        }
        String imagePath = getSendImagePath();
        status.setPath(imagePath);
        mDao.insertOrUpdateMsgStatus(status);
    }

    private MsgStatus processMsgStatus(Message message, int msgStatus) {
        // under the lock the ack listener takes, so an ack coming in between can't be overwritten
        synchronized (mDao) {
            MsgStatus status = mDao.queryStatusByMsgId(sendMessage.getStanzaId());
            if (status == null) {
                status = new MsgStatus();
                // A new row's ack id is the current time in milliseconds, as text.
                status.setAckId(String.valueOf(System.currentTimeMillis()));
                status.setUserJid(XmppManager.getInstance().getJid());
                status.setPacketId(message.getStanzaId());
                status.setStatus(msgStatus);
            } else if (status.getStatus() != IMConstant.MsgStatus.ACK_SUCCESS.ordinal()) {
                // a server ack that came back before the send returned stays
                status.setStatus(msgStatus);
            }
            mDao.insertOrUpdateMsgStatus(status);
            return status;
        }
    }

    public Object getChatForObj() {
        return chatForObj;
    }

    /**
     * Turns this row into the pending-deal card by setting messageType to TYPE_ChatFor.
     */
    public void setChatForObj(Object chatForObj, int type) {
        this.chatForObj = chatForObj;
        charFor = type;
        messageType = TYPE_ChatFor;
    }

    public void setFaceCommCallBackForSend_deal_order_service(VarargPredicate mFaceCommCallBackForSend_deal_order_service) {
        this.faceCommCallBackForSend_deal_order_service = mFaceCommCallBackForSend_deal_order_service;
    }

    /**
     * Sets time to now so the row sorts after earlier rows in compareTo order.
     */
    public void setOrderInfo(NewOrderResp.OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        this.time = System.currentTimeMillis();
        messageType = OrderInfoType;
    }

    /**
     * 设置商品信息
     *
     * @param dealInfo
     */
    public void setmDealInfo(SaleBeforeDealInfo dealInfo) {
        this.mDealInfo = dealInfo;
    }

    public List<ServerResp.DataBean.AutoDeliveredInfoBean.QuestionListBean> CommonProblemJson;

    /**
     * Switches the row to the hot-question reminder. The list is read only when the reminder view
     * is first inflated.
     */
    public void setReminderWhenNoRespond(List<ServerResp.DataBean.AutoDeliveredInfoBean.QuestionListBean> json) {
        messageType = TYPE_REMINDER_NO_RESPOND;
        CommonProblemJson = json;
    }

    public void setReminderWhenNoResFoldStatus(boolean commonProblemFold) {
        this.commonProblemFold = commonProblemFold;
    }

    /**
     * Inflates or reuses the finished-evaluation view. Nothing is bound into its text.
     */
    public View getTypeEvaluationOk(View convertView, Activity activity) {
        EvaluationHolder evaluationHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_evaluation_finish, null);
            evaluationHolder = new EvaluationHolder();
            evaluationHolder.evaluationText = ((TextView) convertView.findViewById(R.id.tv_evaluation));
            convertView.setTag(evaluationHolder);
        } else {
            evaluationHolder = (EvaluationHolder) convertView.getTag();
        }
        convertView.setOnClickListener(new ItemClickListener(activity, 100));
        return convertView;
    }

    /**
     * Binds only a Deal. For any other chatForObj, the convertView passed in is returned
     * unchanged.
     */
    public View getTypeChatFor(View convertView, Activity activity) {
        ChatForDealHolder chatForDealHolder;
        if (chatForObj instanceof Deal) {

            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.im_chatfordeal, null);
                chatForDealHolder = new ChatForDealHolder();
                chatForDealHolder.dealImage = ((ImageView) convertView.findViewById(R.id.im_deal));
                chatForDealHolder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
                chatForDealHolder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                chatForDealHolder.sendLinkView = (TextView) convertView.findViewById(R.id.tv_sendlink);
                convertView.setTag(chatForDealHolder);
            } else {
                chatForDealHolder = (ChatForDealHolder) convertView.getTag();
            }
            chatForDealHolder.sendLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (faceCommCallBackForSend_deal_order_service != null) {
                        faceCommCallBackForSend_deal_order_service.test();
                    }
                }
            });
            //加载商品
            String url = ((Deal) chatForObj).getImageUrl();
            // The deal image falls back to the grid placeholder drawable.
            ImageLoader.displayImageWithPlaceholder(
                    chatForDealHolder.dealImage,
                    url,
                    ImageView.ScaleType.FIT_XY,
                    R.drawable.default_img_deal_grid_s,
                    R.drawable.default_img_deal_grid_s);
            chatForDealHolder.detailView.setText(((Deal) chatForObj).shortTitle);
            // The price is shown after the yen sign and a space.
            chatForDealHolder.moneyView.setText("\u00a5 " + ((Deal) chatForObj).fprice);

        }
        return convertView;
    }

    /**
     * The AssociationItemView is built with the list, callback and fold state current at inflation
     * time. A recycled view keeps what it was built with.
     */
    public View getTypeReminderWhenNoRespond(View convertView, Activity activity) {
        ReminderHolder reminderHolder;

        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_hot_question, null);
            reminderHolder = new ReminderHolder();
            reminderHolder.associationLayout = (LinearLayout) convertView.
                    findViewById(R.id.layer_im_association);
            reminderHolder.associationLayout.addView(new AssociationItemView(activity, CommonProblemJson,
                    mReminderWhenNoResCallBack, TYPE_REMINDER_NO_RESPOND, commonProblemFold));
            convertView.setTag(reminderHolder);
        }
        return convertView;
    }

    public void setmReminderWhenNoResCallBack(VarargPredicate mReminderWhenNoResCallBack) {
        this.mReminderWhenNoResCallBack = mReminderWhenNoResCallBack;
    }

    class EvaluateHolder {
        TextView goEvaluationText;

    }

    public class ReminderHolder {
        LinearLayout associationLayout;
    }

    public class ChatForDealHolder {
        private ImageView dealImage;
        private TextView detailView;
        private TextView moneyView;
        private TextView sendLinkView;
    }

    public class SendFileHolder {
        private ImageView portraitView;
        private ImageView fileImage;
        private MyProgressBar progressBar;
        private ImageView fileMask;
        private ImageView failIcon;
        private View frameLayout;
        private TextView timeView;

    }

    public class FileViewHolder {
        private ImageView portraitView;
        private TextView nameView;
        private ImageView fileImage;
        private ImageView fileMask;
        private View fileFrame;
        private TextView timeView;
        private String imagePath;


    }

    public class ChatSendHolder {
        private ImageView portraitView;
        private TextView messageView;
        private TextView timeView;
        private ImageView failIcon;


    }

    public class ChatReceiveHolder {

        private ImageView portraitView;
        private TextView nameView;
        private TextView messageView;
        private TextView timeView;
        private LinearLayout mixLayout, textLayout;

    }

    public class EvaluationHolder {
        private TextView evaluationText;
    }

    class ConnectionOkHolder {
        TextView connectionOkText;
    }

    class TimeHolder {
        TextView timeText;
    }

    class ShopNoticeHolder {
        TextView shopNoticeText;
    }

    class ContactServerHolder {
        TextView contactServerText;
    }

    class ModifyPortraitHolder {
        TextView portraitTipText;
    }

    /**
     * 监听图片加载，并按比例缩放显示
     */
    public class ImageLoadCallback implements ImageLoader.ImageLoadListener {
        private View targetView;
        private Context con;
        /**
         * Selects the click wiring: 0 for a sent history image, 1 for a received image, 4 for an
         * inline image. Other values, such as 2 for a local send, get none here.
         */
        private int type = -1;
        private String url;
        private VarargPredicate sizeCallback;

        public ImageLoadCallback(Context con, View targetView, int sendType, String url) {
            this.targetView = targetView;
            this.con = con;
            type = sendType;
            this.url = url;
        }

        public ImageLoadCallback(Context con, View targetView, int sendType, String url, VarargPredicate sizeCallback) {
            this(con, targetView, sendType, url);
            this.sizeCallback = sizeCallback;
        }

        @Override
        public void onLoadStart(final String imageUri, View view) {
            // Wires the click before the image arrives. For 0 and 1 the inner image gets the URI
            // as its tag and the frame an ItemClickListener. For 4 a click opens the photo viewer
            // on the URI.
            targetView.setClickable(false);
            targetView.setClickable(true);
            if (type == 1) {
                if (targetView != null) {
                    targetView.findViewById(R.id.img_chat_item_receive_file).setTag(imageUri);
                    targetView.setClickable(true);
                    targetView.setOnClickListener(new ItemClickListener(con, type));
                }
            } else if (type == 0) {
                targetView.findViewById(R.id.img_chat_item_send_file).setTag(imageUri);
                targetView.setClickable(true);
                targetView.setOnClickListener(new ItemClickListener(con, type));
            } else if (type == 4) {
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImNavigator.openPhotoScan(con, imageUri, 1);
                    }
                });
            }
        }

        @Override
        public void onLoadFailed(String s, View view, String s1) {

        }

        @Override
        public void onLoadSuccess(final String imageUri, View view, Bitmap bitmap) {
            // Fits the bitmap into a square of bitmapSendMax dp while keeping its aspect,
            // multiplying before dividing to keep integer precision. With a maximum of 276 px, a
            // 400x200 bitmap gives 276x138 and a 200x400 one gives 138x276. The loaded view must
            // be an ImageView with layout params.
            int imgWidth = 0;
            int imgHeigh = 0;
            if (bitmap != null) {
                imgWidth = bitmap.getWidth();
                imgHeigh = bitmap.getHeight();
            }
            int viewHeight = 0, viewWidth = 0;
            if (imgWidth >= imgHeigh) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) view).getLayoutParams().height = DisplayUtils.dpToPx(con, bitmapSendMax) * imgHeigh / imgWidth;
                ((ImageView) view).getLayoutParams().width = DisplayUtils.dpToPx(con, bitmapSendMax);
                viewWidth = DisplayUtils.dpToPx(con, bitmapSendMax);
                viewHeight = (DisplayUtils.dpToPx(con, bitmapSendMax)) * imgHeigh / imgWidth;
            } else if (imgWidth < imgHeigh) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) view).getLayoutParams().width = DisplayUtils.dpToPx(con, bitmapSendMax) * imgWidth / imgHeigh;
                ((ImageView) view).getLayoutParams().height = DisplayUtils.dpToPx(con, bitmapSendMax);
                viewWidth = DisplayUtils.dpToPx(con, bitmapSendMax) * imgWidth / imgHeigh;
                viewHeight = DisplayUtils.dpToPx(con, bitmapSendMax);
            }
            // The fitted size goes to sizeCallback so that callers can size frames and masks. The
            // click is then wired as in onLoadStart.
            if (sizeCallback != null)
                sizeCallback.test(viewWidth, viewHeight);
            targetView.setClickable(true);
            if (type == 1) {
                if (targetView != null) {
                    targetView.findViewById(R.id.img_chat_item_receive_file).setTag(imageUri);
                    targetView.setClickable(true);
                    targetView.setOnClickListener(new ItemClickListener(con, type));
                }
            } else if (type == 0) {
                targetView.findViewById(R.id.img_chat_item_send_file).setTag(imageUri);
                targetView.setClickable(true);
                targetView.setOnClickListener(new ItemClickListener(con, type));
            } else if (type == 4) {
                targetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImNavigator.openPhotoScan(con, imageUri, 1);
                    }
                });
            }
        }
    }


    /**
     * 更换商家的回调
     */
    public static interface SellerCallback {
        void onSellerAction();
    }


    /**
     * Renders a product-link row and inflates a new view on every call. The raw body is shown, and
     * the deal card replaces it once details are known.
     */
    private View getDealInfoType(View convertView, Activity activity) {
        DealHolder holder;
        String url;

        if (isSend) {
            convertView = View.inflate(activity, R.layout.im_msg_deal_send, null);
            holder = new DealHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.dealImage = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.loadingImage = (ImageView) convertView.findViewById(R.id.iv_loading);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dealLayout = (RelativeLayout) convertView.findViewById(R.id.rl_deal);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);
            // The holder is stored under a keyed tag, so the plain tag stays free.
            convertView.setTag(R.string.im_view_type_key0,holder);
            handleAvatarUser(holder.avatarView);
            //加载动画
            url = "asset:///data/msg_deal_send.gif";
        } else {
            convertView = View.inflate(activity, R.layout.im_msg_deal_receive, null);
            holder = new DealHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.shopNameView = (TextView) convertView.findViewById(R.id.tv_shopname);
            holder.dealImage = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.loadingImage = (ImageView) convertView.findViewById(R.id.iv_loading);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.dealLayout = (RelativeLayout) convertView.findViewById(R.id.rl_deal);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);
            holder.recommendLayout = (LinearLayout) convertView.findViewById(R.id.ll_recommend);
            convertView.setTag(R.string.im_view_type_key1,holder);
            handleAvatarServer(holder.avatarView, holder.shopNameView);
            // Only sellers' incoming links show the recommend strip. The loading animation is the
            // same in both branches.
            if (isSeller()) {
                holder.recommendLayout.setVisibility(View.VISIBLE);
                url = "asset:///data/msg_deal_receive.gif";
            } else {
                holder.recommendLayout.setVisibility(View.GONE);
                url = "asset:///data/msg_deal_receive.gif";
            }
        }
        //加载动画
        ImageLoader.displayNetworkImage(holder.loadingImage,
                url,
                ImageView.ScaleType.FIT_XY);

        // The text is set before the link handling and before showDealStatus decides whether the
        // text or the card is visible.
        holder.contentView.setText(getStringInfo());
        //跳转到商品处理
        holder.dealLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //商品跳转
                doClickDeal(activity, getStringInfo());
                // For a seller's incoming link, the extracted product id is also passed to
                // EmojiParser.MessageBuilder with "recomm", ending with onCancel.
                if (isSeller() && !isSend) {
                    String productId = AppUtils.extractProductId(getStringInfo());
                    new EmojiParser.MessageBuilder()
                            .setText("recomm")
                            .setType(1)
                            .setExtra(productId)
                            .setContent("1")
                            .onCancel();
                }
            }
        });

        // Same link and long-press copy handling as plain text rows.
        interceptHyperLink(activity, holder.contentView);
        CharSequence text = holder.contentView.getText();
        final float[] point = new float[2];
        holder.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                point[0] = event.getRawX();
                point[1] = event.getRawY();
                return false;
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CopyPopupWindow copyPopupWindow = new CopyPopupWindow(activity);
                copyPopupWindow.showAtAnchor(v, point, text);
                return false;
            }
        });

        // Inside IMChatActivity, mDealInfo is replaced by the activity's dealInfoMap entry for the
        // body text, which may be null.
        IMChatActivity chatActivity = null;
        if (activity != null && activity instanceof IMChatActivity){
            chatActivity= (IMChatActivity) activity;
            mDealInfo = chatActivity.dealInfoMap.get(getStringInfo());
        }
        if (mDealInfo != null) {
            showDealStatus(activity, holder, 1);
        } else {
            // No new request is made while the status is 0 (loading). The initial -1 and a failed
            // 2 both allow one.
            if (mDealStatus != 0) {
                if (chatActivity!=null) {
                    String productId = AppUtils.extractProductId(getStringInfo());
                    String id="",zid="";
                    if (!TextUtils.isEmpty(productId)){
                        // A product id starting with "ze" is sent as zid and any other as id.
                        // IMChatActivity.sendDealMessage receives the holder and this row.
                        if (productId.startsWith("ze")){
                            zid=productId;
                        }else {
                            id=productId;
                        }
                    }
                    chatActivity.sendDealMessage(holder, this,id,zid);
                } else {
                    // Outside IMChatActivity there is no way to fetch details, so the plain text
                    // is shown.
                    showDealStatus(activity, holder, 2);
                }
            }
        }
        return convertView;
    }


    /**
     * Fills the deal card from mDealInfo, which must be set.
     */
    private void handleDealInfo(Activity activity, DealHolder holder) {
        ImageLoader.displayImageWithPlaceholder(holder.dealImage, mDealInfo.getImage_url().getSi1(),
                ImageView.ScaleType.FIT_XY, R.drawable.default_img_deal_grid_s, R.drawable.default_img_deal_grid_s);
        //加载文字信息
        holder.titleView.setText(mDealInfo.getShort_title());
        if (!TextUtils.isEmpty(mDealInfo.getPrice())) {
            String content = activity.getString(R.string.im_unit_rmb, mDealInfo.getPrice());
            int index = content.indexOf(".");
            //.50字体控制
            SpannableString ss = new SpannableString(content);
            // The first character and the digits after the decimal point are set to 8dp. For the
            // content "¥12.50" the spans cover [0, 1) and [4, 6).
            ss.setSpan(new AbsoluteSizeSpan(8, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (index != -1) {
                ss.setSpan(new AbsoluteSizeSpan(8, true), index + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.priceView.setText(ss);
        }
        //发送失败图标展现
        if (isSendErr) {
            holder.failIcon.setVisibility(View.VISIBLE);
            holder.failIcon.setOnClickListener(new ItemClickListener(activity, 0));
        } else {
            if (holder.failIcon.getVisibility() == View.VISIBLE)
                holder.failIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the loading image, the text and the card, then shows exactly one of them: 1 the card
     * filled by handleDealInfo, 0 the loading image, and anything else the text. The status is
     * kept in mDealStatus for the next bind.
     */
    public void showDealStatus(Activity activity, DealHolder holder, int status) {
        mDealStatus = status;
        holder.loadingImage.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        holder.dealLayout.setVisibility(View.GONE);
        switch (status) {
            case 1:
                //加载商品数据
                handleDealInfo(activity, holder);
                holder.dealLayout.setVisibility(View.VISIBLE);
                break;
            case 0:
                holder.loadingImage.setVisibility(View.VISIBLE);
                break;
            default:
                holder.contentView.setVisibility(View.VISIBLE);
                break;
        }

    }

    public class DealHolder{
        private ImageView avatarView;
        private ImageView failIcon;
        private TextView shopNameView;
        private ImageView loadingImage;
        private TextView contentView;
        private RelativeLayout dealLayout;
        private ImageView dealImage;
        private TextView titleView;
        private TextView priceView;
        private LinearLayout recommendLayout;
    }

    private View getOrderInfoType(View convertView, Activity activity) {
        OrderHolder holder;
        if (isSend) {
            // Reuses convertView only when it carries the holder under this direction's key (key0
            // for sent, key1 for received), so a view from the other direction is inflated again.
            if (convertView==null||convertView.getTag(R.string.im_view_type_key0)==null){
                convertView = View.inflate(activity, R.layout.im_msg_order_send, null);
                holder = new OrderHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.orderNoView = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.orderImage = (ImageView) convertView.findViewById(R.id.iv_order_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_order_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_order_price);
                holder.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);
                convertView.setTag(R.string.im_view_type_key0,holder);
            }else {
                holder= (OrderHolder)convertView.getTag(R.string.im_view_type_key0);
            }
            handleAvatarUser(holder.avatarView);
        } else {
            if (convertView==null||convertView.getTag(R.string.im_view_type_key1)==null){
                convertView = View.inflate(activity, R.layout.im_msg_order_receive, null);
                holder = new OrderHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.shopNameView = (TextView) convertView.findViewById(R.id.tv_shopname);
                holder.orderNoView = (TextView) convertView.findViewById(R.id.tv_order_no);
                holder.orderImage = (ImageView) convertView.findViewById(R.id.iv_order_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_order_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_order_price);
                holder.failIcon = (ImageView) convertView.findViewById(R.id.tv_chat_item_send_fail);
                convertView.setTag(R.string.im_view_type_key1,holder);
            }else {
                holder= (OrderHolder)convertView.getTag(R.string.im_view_type_key1);
            }
            handleAvatarServer(holder.avatarView, holder.shopNameView);
        }

        // When orderInfo is null, the fields keep whatever a recycled view showed.
        if (orderInfo != null) {
            holder.orderNoView.setText(activity.getString(R.string.im_order_id, orderInfo.getOrderId()));
            // Only the first product is shown.
            if (orderInfo.getProductList() != null && orderInfo.getProductList().size() > 0) {
                ImageLoader.displayImageWithPlaceholder(holder.orderImage,
                        orderInfo.getProductList().get(0).getImagesUrl(),
                        ImageView.ScaleType.FIT_XY,
                        R.drawable.default_img_deal_grid_s,
                        R.drawable.default_img_deal_grid_s);
                holder.titleView.setText(orderInfo.getProductList().get(0).getProductName());
                String content = activity.getString(R.string.im_unit_rmb, orderInfo.getProductList().get(0).getCurPrice());
                final SpannableString ss = new SpannableString(content);
                // Only the first character of the price string is set to 12dp.
                ss.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceView.setText(ss);
            }
            //发送失败图标展现
            if (isSendErr) {
                holder.failIcon.setVisibility(View.VISIBLE);
                holder.failIcon.setOnClickListener(new ItemClickListener(activity, 0));
            } else {
                if (holder.failIcon.getVisibility() == View.VISIBLE)
                    holder.failIcon.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class OrderHolder {
        private ImageView avatarView;
        private TextView shopNameView;
        private TextView orderNoView;
        private ImageView orderImage;
        private TextView titleView;
        private TextView priceView;
        private ImageView failIcon;
    }

    /**
     * Both portrait tip types share this layout, and the text is chosen from messageType.
     */
    private View getModifyPortraitType(View convertView, Activity activity) {
        ModifyPortraitHolder modifyPortraitHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_modify_portrait, null);
            modifyPortraitHolder = new ModifyPortraitHolder();
            modifyPortraitHolder.portraitTipText = ((TextView) convertView.findViewById(R.id.id_modify_portrait));
            convertView.setTag(modifyPortraitHolder);
        } else {
            modifyPortraitHolder = (ModifyPortraitHolder) convertView.getTag();
        }
        if (messageType == SetPortraitType) {
            modifyPortraitHolder.portraitTipText.setText("点击头像可设置帅帅的聊天头像哦");
        } else if (messageType == ModifyPortraitType) {
            modifyPortraitHolder.portraitTipText.setText("点击头像可修改聊天头像哦");
        }
        convertView.setOnClickListener(new ItemClickListener(activity, 100));
        return convertView;
    }

    /**
     * The whole text is underlined and a tap calls the seller-exchange callback.
     */
    private View getContactServerType(View convertView, Activity activity) {
        ContactServerHolder contactServerHolder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.im_message_contact_server, null);
            contactServerHolder = new ContactServerHolder();
            contactServerHolder.contactServerText = ((TextView) convertView.findViewById(R.id.id_contact_server));
            convertView.setTag(contactServerHolder);
        } else {
            contactServerHolder = (ContactServerHolder) convertView.getTag();
        }
        //下划线
        contactServerHolder.contactServerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags above replaces all paint flags, including anti-aliasing, so anti-aliasing is
        // switched back on here.
        contactServerHolder.contactServerText.getPaint().setAntiAlias(true);
        contactServerHolder.contactServerText.setMovementMethod(LinkMovementMethod.getInstance());
        contactServerHolder.contactServerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIExcangeSeller != null) {
                    mIExcangeSeller.onSellerAction();
                }
            }
        });
        return convertView;
    }

    public void setFaceCommCallBackForEvaluat(VarargPredicate mFaceCommCallBackForEvaluat) {
        this.mFaceCommCallBackForEvaluat = mFaceCommCallBackForEvaluat;
    }

    public void setFaceCommCallBackForWapURL(VarargPredicate mFaceCommCallBackForWapURL) {
        this.mFaceCommCallBackForWapURL = mFaceCommCallBackForWapURL;
    }

    /**
     * Loads the current user's avatar URL, with the default user icon as placeholder.
     */
    private void handleAvatarUser(ImageView portraitView) {
        ImageLoader.displayImageWithPlaceholder(portraitView, Tao800Application.getCurrentUser().getImgUrl(),
                ImageView.ScaleType.FIT_XY, R.drawable.im_chat_user_icon, R.drawable.im_chat_user_icon);
    }


    private void handleImComment() {

    }

    private void handleImReConnect() {

    }

    /**
     * Routes a link click through doClickDeal, so the WapURL callback can take it before the web
     * page opens.
     */
    class UrlClickSpan extends ClickableSpan {

        private Activity activity;
        private String url;

        private UrlClickSpan(Activity activity, String url) {
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            doClickDeal(activity, url);
        }
    }


    /**
     * Turns on web auto-linking and link clicks for the view.
     */
    private void interceptHyperLink(Activity activity, TextView textView) {
        if (textView != null) {
            textView.setAutoLinkMask(Linkify.WEB_URLS);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence charSequence = textView.getText();
            if (charSequence instanceof Spannable) {
                int end = charSequence.length();
                Spannable spannable = (Spannable) textView.getText();
                URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
                // Text without URLSpans is left as it is.
                if (urlSpans.length == 0) {
                    return;
                }
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
                //循环遍历并拦截 所有http://开头的链接
                for (URLSpan urlSpan : urlSpans) {
                    String url = urlSpan.getURL();
                    // Each http or https link gets a UrlClickSpan over the same range in a copy of
                    // the text. The copy is then set back on the view.
                    if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                        UrlClickSpan clickSpan = new UrlClickSpan(activity, url);
                        spannableStringBuilder.setSpan(clickSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                textView.setText(spannableStringBuilder);
            }
        }
    }

    /**
     * Same unescaping as getFilterText, with "&amp;" last, so an entity is decoded only once.
     */
    private String getFilterUrl(String url) {
        return url.replaceAll("\\n", "<br />")
                .replaceAll("&lt;", "<")
                .replaceAll("&gt;", ">")
                .replaceAll("&amp;", "&");
    }

    /**
     * Returns early when the WapURL callback handles the link. Otherwise it opens the unescaped,
     * trimmed URL and hides the keyboard when a view has focus.
     */
    private void doClickDeal(Activity activity, String url) {
        if (mFaceCommCallBackForWapURL != null && mFaceCommCallBackForWapURL.test()) {
            return;
        }
        if (!TextUtils.isEmpty(url)) {
            UrlJumper.openWebUrl(activity, getFilterUrl(url.trim()));
        }
        if (activity != null && activity.getCurrentFocus() != null)
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * item单击
     */
    public class ItemClickListener implements View.OnClickListener {
        private Context context;
        private int clickType = -1;

        public ItemClickListener(Context context, int clickType) {
            this.context = context;
            this.clickType = clickType;
        }

        @Override
        public void onClick(View v) {
            // Acts on the clicked view's id. clickType matters only for the sent-image frame,
            // where 0 opens the remote path from the body and any other value opens the local
            // file.
            int id = v.getId();
            if (id == R.id.fry_chat_item_send_file) {
                hideKeyboard();
                IMChatActivity.pendingActionCode = 8;
                // Both image frames set IMChatActivity.pendingActionCode to 8 before opening the
                // viewer.
                if (clickType == 0) {
                    ImNavigator.openPhotoScan(context, getSendImagePath(), 1);
                } else if (clickType == 5) {
                    ImNavigator.openPhotoScanWithNet(context, sendFile.getAbsolutePath(), "", 0);
                } else {
                    ImNavigator.openPhotoScanWithNet(context, sendFile.getAbsolutePath(), "", 0);
                }
            } else if (id == R.id.fry_chat_item_receive_file) {
                IMChatActivity.pendingActionCode = 8;

                ImNavigator.openPhotoScan(context, getImagePath(), 1);
            } else if (id == R.id.tv_chat_item_send_file_fail || id == R.id.tv_chat_item_send_fail) {
                // Resend is offered only for a sent row with a negative status, through the static
                // mItemfaceCommCallBack.
                if (isSend && getSendingStatus() < 0 && mItemfaceCommCallBack != null)
                    mItemfaceCommCallBack.test(XMPPMessage.this);
            } else {
                hideKeyboard();
            }
        }

        /**
         * Hides the soft keyboard only when the context is an Activity with a focused view.
         */
        private void hideKeyboard() {
            if (context != null &&
                    context instanceof Activity &&
                    ((Activity) context).getCurrentFocus() != null)
                ((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(
                                ((Activity) context).getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
