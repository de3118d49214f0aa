/*
 * Loads chat history and related order, deal and transfer data for an ImChatView. sendMessages
 * fetches the latest group messages. mergeMessages then drops those already held locally, converts
 * the rest to XMPPMessage entries and splices them into the local list, adding time-marker entries
 * between messages that are more than three minutes apart. The other methods each make one
 * ImHttpManager request and turn its outcome into view callbacks or a log line. All requests run
 * on an io scheduler with callbacks on the Android main thread, and each subscription is added to
 * the inherited helper.
 */
package unnamed;

import retrofit2.Response;

import android.text.TextUtils;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.utils.LogUtil;
import com.fenlezo.qiaoxuan.im.config.IMConstant;
import com.fenlezo.qiaoxuan.im.domain.MessageContact;
import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.domain.XMPPMessage;
import com.fenlezo.qiaoxuan.im.model.resp.DealResp;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderInfoResp;
import com.fenlezo.qiaoxuan.im.model.resp.ShifServerResp;
import com.fenlezo.qiaoxuan.im.model.resp.UpdateUserSourceResp;
import com.fenlezo.qiaoxuan.im.model.resp.XmppMessageResp;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChatPresenter extends ImChatContract.ImChatPresenter {

    /**
     * Counts the received messages appended at the tail during the latest merge. It is reset at
     * the start of mergeMessages and reported through onUnreadCount after the merged list is
     * delivered.
     */
    private int receivedCount = 0;
    private ImChatContract.ImChatView view;

    public ChatPresenter(ImChatContract.ImChatView view) {
        this.view = view;
    }

    /**
     * Requests up to 10 group messages with isReverse set and no begin or end time. A usable
     * result goes to mergeMessages, which then becomes responsible for calling
     * callback.onFinished; every other outcome calls it here.
     */
    @Override
    public void sendMessages(String userJid, List<XMPPMessage> list, String groupId, LoadCallback callback, MessageContact contact) {
        // messages
        helper.add(ImHttpManager.getInstance().queryGroupMessagesDefault(false, null, userJid, null, null,10, true, "0", XmppManager.getInstance().getImToken(), groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((XmppMessageResp) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFinished();
                    }

                    public void handleResponse(XmppMessageResp response) {
                        // Each level down to the results list must be non-null. An empty list
                        // still goes to mergeMessages, which finds nothing to add and finishes.
                        if (response != null && response.isSuccess() && response.getData() != null
                                && response.getData().getResults() != null) {
                            //合并消息
                            mergeMessages(response.getData().getResults(), list, callback, contact);
                        } else {
                            callback.onFinished();
                        }
                    }
                }));
    }

    /**
     * Runs on an io thread and emits one merged list. The last element of messages supplies the
     * reference time, which is 0 when messages is empty.
     */
    public void mergeMessages(List<XmppMessageResp.DataBean.ResultsBean> results, List<XMPPMessage> messages,
                              LoadCallback callback, MessageContact contact) {
        // Reset before the merge, so the unread count covers only messages appended by this call.
        receivedCount = 0;
        // 拉取最新消息和本地消息去重合并
        helper.add(Observable.create(new ObservableOnSubscribe<List<XMPPMessage>>() {
            @Override
            public void subscribe(ObservableEmitter<List<XMPPMessage>> emitter) throws Exception {
                // 去除本地重复数据
                List<XmppMessageResp.DataBean.ResultsBean> temp = new ArrayList<>();
                // Keeps only server results whose msgId matches no stanza id already held locally;
                // see isDuplicate.
                for (XmppMessageResp.DataBean.ResultsBean info : results) {
                    if (!isDuplicate(info, messages)) temp.add(info);
                }

                if (temp.size() > 0) {
                    List<XMPPMessage> msgs = new ArrayList<>(temp.size());
                    // 转换成内部实体
                    List<XMPPMessage> result = new ArrayList<>();
                    // The merged list starts as a copy of the local messages, so the inserts and
                    // appends below never change the caller's list.
                    result.addAll(messages);

                    for (XmppMessageResp.DataBean.ResultsBean info : temp) {
                        XMPPMessage message = new XMPPMessage(0);
                        // Server times arrive as text in yyyy-MM-dd HH:mm:ss form and are parsed
                        // to a long so they can be compared with local message times below.
                        message.setTime(DateUtil.parseTime("yyyy-MM-dd HH:mm:ss", info.getCreatetime()));
                        // A message counts as sent when the sender jid contains the own jid. The
                        // accepter check that follows overrides this, so a message whose accepter
                        // also matches ends up as received, although isReceiveSendImage stays set.
                        if (info.getSender().getUserjid().contains(XmppManager.getInstance().getJid())) {
                            message.isSend = true;
                            message.isReceiveSendImage = true;
                        }
                        if (info.getAccepter().getUserjid().contains(XmppManager.getInstance().getJid())) {
                            message.isSend = false;
                        }

                        String body = info.getMessage();
                        String packetId = info.getMsgId();
                        // 17 is the default type; the body checks below may replace it with 18, 24
                        // or 55.
                        message.messageType = 17;
                        // Received messages carry a plain Message as their get message, and sent
                        // ones carry a DeviceInfoMessage as their send message. appendMessage
                        // counts received messages by the presence of the get message, and
                        // isDuplicate matches on the same pair.
                        if (!message.isSend) {
                            Message gp = new Message();
                            gp.setBody(body);
                            gp.setPacketID(packetId);
                            message.setGetMessage(gp);
                        } else {
                            Message sp = DeviceInfoMessage.create();
                            sp.setBody(body);
                            sp.setPacketID(packetId);
                            message.setSendMessage(sp);
                        }

                        // message content
                        if (body.trim().startsWith("[img:") && body.trim().endsWith("]") && !body.trim().contains("[emo:")
                                && !body.trim().substring(4, body.trim().length()).contains("[img:")) {
                            message.messageType = 18;
                        } else if (containsEmoticon(body.trim())) {
                            message.messageType = 24;
                        } else if (IMConstant.sPRODUCT_URL_PATTERN.matcher(body.trim()).find()) {
                            message.messageType = 55;
                        }
                        message.setMessageContact(contact);
                        msgs.add(message);
                    }

                    // The first converted server message decides the path. If it is not older than
                    // the last local message, every new message is appended in order; otherwise
                    // the new messages are interleaved by time.
                    long lastTime = msgs.get(0).getTime();
                    long reference = messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getTime();
                    // Marker spacing continues from the newest marker already in the local list,
                    // or from 0 when there is none. Starting from 0 gives the first appended
                    // message a marker unless its time is 180000 or less.
                    long separatorTime = lastSeparatorTime(messages);
                    if (lastTime >= reference) {
                        // appendMessage returns the updated marker time, which must be fed into
                        // the next iteration so that spacing is measured from the latest marker.
                        for (int j = 0; j < msgs.size(); j++) {
                            long time = msgs.get(j).getTime();
                            separatorTime = appendMessage(msgs, result, separatorTime, j, time);
                        }
                    } else {
                        // r counts the messages already spliced in. Indexes found in messages,
                        // which receives no inserts, are shifted by r so they point to the right
                        // place in result.
                        int r = 0;
                        for (int k = 0; k < msgs.size(); k++) {
                            // Scans the local messages from newest to oldest for the first one
                            // older than the server message; the server message goes right after
                            // it.
                            for (int l = messages.size() - 1; l >= 0 ; l--) {
                                long currenttime = msgs.get(k).getTime();
                                // Worked case: local times are 100, 200 and 300, and a server
                                // message at 150 is at or below the reference of 300. The scan
                                // passes 300 and 200, stops at 100 (l = 0), and inserts at 0 + 1 +
                                // 0 = 1, giving 100, 150, 200, 300 with r = 1.
                                if (currenttime <= reference) {
                                    if (currenttime > messages.get(l).getTime()) {
                                        result.add(l + 1 + r, msgs.get(k));
                                        r += 1;
                                        break;
                                    } else if (l == 0) {
                                        result.add(0 + r, msgs.get(k));
                                        r += 1;
                                        continue;
                                    }
                                } else {
                                    // A server message newer than the last local message is
                                    // appended with marker handling, as in the first branch.
                                    // Messages spliced into the middle get no markers and do not
                                    // add to receivedCount.
                                    separatorTime = appendMessage(msgs, result, separatorTime, k, currenttime);
                                    break;
                                }
                            }
                        }
                    }

                    // The merged list is emitted once and then completed, so the observer below
                    // delivers it and then calls callback.onFinished.
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    // Nothing is new, so the callback finishes directly on the io thread and
                    // nothing is emitted. The observer below therefore never calls onFinished a
                    // second time.
                    callback.onFinished();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((List<XMPPMessage>) value);
                    }

                    @Override
                    public void onComplete() {
                        callback.onFinished();
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFinished();
                    }

                    // The view receives the merged list before the unread count, and by then the
                    // count holds what appendMessage tallied during this merge.
                    public void handleResponse(List<XMPPMessage> response) {
                        view.onMessagesLoaded(response);
                        view.onUnreadCount(receivedCount);
                    }
                }));
    }

    /**
     * Appends msgs[k] to result, first adding a time-marker entry when currenttime is more than
     * 180 seconds past separatorTime, and returns the marker time to use next. Example: with
     * separatorTime at 1,000,000 and a message at 1,200,000, the gap of 200,000 exceeds 180,000,
     * so a marker is added and 1,200,000 is returned. A following message at 1,300,000 is only
     * 100,000 later and gets no marker.
     */
    private long appendMessage(List<XMPPMessage> msgs, List<XMPPMessage> result,
                               long separatorTime, int k, long currenttime) {
        if ((currenttime - separatorTime) > 180 * 1000) {
            // The marker type is 48 for a time on the current day and 49 otherwise;
            // lastSeparatorTime finds markers by these two types.
            XMPPMessage empty = new XMPPMessage(0);
            if (DateUtil.isToday(currenttime)) {
                empty.setSendMessage(null, 48);
            } else {
                empty.setSendMessage(null, 49);
            }
            empty.setTime(DateUtil.getTimeMarker(currenttime));
            result.add(empty);
            // The raw message time becomes the new reference, not the value stored on the marker.
            separatorTime = currenttime;
        }
        result.add(msgs.get(k));
        // Only messages built as received carry a get message, so only received messages are
        // counted here.
        if (msgs.get(k).getGetMessage() != null) receivedCount += 1;
        return separatorTime;
    }

    /**
     * Scans from the end and returns the stored time of the newest entry of type 48 or 49. It
     * returns 0 for a null or empty list, or for a list with no marker.
     */
    private long lastSeparatorTime(List<XMPPMessage> messages) {
        if (messages != null && messages.size() > 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).messageType == 48 || messages.get(i).messageType == 49) {
                    return messages.get(i).getTime();
                }
            }
        }
        return 0;
    }

    private boolean containsEmoticon(String text) {
        return text.contains("[emo:");
    }

    // 去掉本地重复的数据
    private boolean isDuplicate(XmppMessageResp.DataBean.ResultsBean info, List messages) {
        if (messages == null || messages.isEmpty()) return false;
        // 在内存中匹配
        for (Object msg : messages) {
            if (msg instanceof XMPPMessage) {
                XMPPMessage xmppMessage = (XMPPMessage) msg;
                if (info.getSender().getUserjid().contains(XmppManager.getInstance().getJid())) {
                    if (xmppMessage.getSendMessage() != null) {
                        String packetId = xmppMessage.getSendMessage().getStanzaId();

                        if (info.getMsgId().equals(packetId)) return true;
                    }
                } else {
                    if (xmppMessage.getGetMessage() != null) {
                        String packetId = xmppMessage.getGetMessage().getStanzaId();
                        if (info.getMsgId().equals(packetId)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fetches the order detail. A response with meta code 0 and a non-empty product list goes to
     * onOrderSent; any other response, or an error, sends the order-number label to
     * onContactLoaded instead.
     */
    @Override
    public void loadMessages(String orderId, String contactId) {
        helper.add(ImHttpManager.getInstance().fetchOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((NewOrderInfoResp) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("IMChatPresenter", "接口调取失败 " + e.toString());
                        view.onContactLoaded("订单号：" + orderId, contactId);
                    }

                    public void handleResponse(NewOrderInfoResp response) {
                        if (response != null && response.getMeta() != null && response.getMeta().getCode() == 0 && response.getResults().getProductList() != null && !response.getResults().getProductList().isEmpty()) {
                            view.onOrderSent(response.getResults(), contactId);
                        } else {
                            view.onContactLoaded("订单号：" + orderId, contactId);
                        }
                    }
                }));
    }

    /**
     * Transfers the service relation to newServerJid. Only a successful response whose data status
     * is exactly "success" reaches the view through onPinTuanSent; every other outcome, errors
     * included, gives the view no callback. dealId and zid are not sent in the request and are
     * only passed through to the view.
     */
    @Override
    public void sendSaleBeforeMessage(final String serverJid, final String servedJid,
                                      final String busUid, final String newServerJid, String idType,
                                      final String dealId, final String zid) {
        // 服务转接
        helper.add(ImHttpManager.getInstance().shiftServerRelation(serverJid, servedJid, busUid,
                newServerJid, idType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((ShifServerResp) value);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void handleResponse(ShifServerResp response) {
                        if (response == null || !response.isSuccess() ||
                                response.getData() == null) {
                            return;
                        }

                        if (!"success".equals(response.getData().getStatus())) {
                            return;
                        }

                        view.onPinTuanSent(newServerJid, busUid, dealId, zid);
                    }
                }));
    }

    /**
     * Reports the user's source for this chat. The outcome only reaches the log: a failure either
     * returns quietly or prints the stack trace, and the view gets no callback.
     */
    @Override
    public void sendOrderMessage(String userId, String link, String productId,
                                 String channel, String sellerJid, String orderId) {
        // 更新用户来源
        helper.add(ImHttpManager.getInstance().updateUserSource(userId, link, productId,
                channel, sellerJid, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((UpdateUserSourceResp) value);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    public void handleResponse(UpdateUserSourceResp response) {
                        if (response == null || !response.isSuccess() || !response.isData()) {
                            return;
                        }

                        LogUtil.e("IMChatPresenter",
                                "updateUserSource 更新成功 ");
                    }
                }));
    }

    /**
     * If neither ids nor zids is set, the message fails at once and no request is made. Otherwise
     * the view is told the message was sent before the deals are fetched, and the fetch then
     * resolves to onSaleBeforeMessage or onMessageFailed.
     */
    @Override
    public void sendChatMessage(final XMPPMessage.DealHolder holder, final XMPPMessage message, String ids, String zids) {
        if (TextUtils.isEmpty(ids) && TextUtils.isEmpty(zids)) {
            view.onMessageFailed(holder, message);
        } else {
            view.onMessageSent(holder, message);
            // deals
            helper.add(ImHttpManager.getInstance().fetchDeals(ids, Tao800Application.
                    getInstance().getVersionName(), zids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ApiObserver() {
                        @Override
                        public void onNext(Object value) {
                            handleResponse((Response<DealResp>) value);
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.onMessageFailed(holder, message);
                        }

                        public void handleResponse(Response<DealResp> response) {
                            DealResp dealResp = response.body();
                            if (dealResp instanceof DealResp) {
                                // Only the first deal of a non-empty successful result is used,
                                // cast to SaleBeforeDealInfo; an empty result counts as a failure.
                                if (dealResp != null && dealResp.isSuccess() && dealResp.getResult().size() > 0) {
                                    view.onSaleBeforeMessage(holder, message, (SaleBeforeDealInfo) dealResp.getResult().get(0));
                                } else {
                                    view.onMessageFailed(holder, message);
                                }
                            }
                        }
                    }));
        }
    }
}
