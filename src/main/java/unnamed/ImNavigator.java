/*
 * Static helpers that launch IM screens through implicit intents. Each one builds an Intent from a
 * fixed action string, writes extras and starts it, so whichever activity declares that action
 * must read the same extra keys written here. The helpers differ in the starting context, the
 * launch flags and whether a result is expected. None keeps state or checks its arguments, so null
 * values go into the intent unchanged.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;

import java.io.Serializable;

public class ImNavigator {
    public static void startInitForResult(Activity activity, int requestCode, String userId, NewOrderResp.OrderInfo orderInfo) {
        // requestCode is sent twice: once as an extra the target can read, and once to
        // startActivityForResult, which returns the reply to this activity's onActivityResult
        // under the same code. userId is stored under the "groupId" key.
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.init");
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("groupId", userId);
        intent.putExtra("orderInfo", orderInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts without expecting a result; recordType is sent under the "source" key.
     */
    public static void startRecordsActivity(Activity activity, String recordType, boolean isJumpSmart) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.records");
        intent.putExtra("source", recordType);
        intent.putExtra("isJumpSmart", isJumpSmart);
        activity.startActivity(intent);
    }

    /**
     * openPhotoScan leaves "photo_path_from_net" unset, while openPhotoScanWithNet adds it; both
     * put their extras in a Bundle and copy it in with putExtras.
     */
    public static void openPhotoScan(Context context, String phothPath, int loadByNet) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.image.scan");
        Bundle bundle = new Bundle();
        bundle.putString("photo_path", phothPath);
        bundle.putInt("load_type", loadByNet);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void openPhotoScanWithNet(Context context, String phothPath, String photoPathFromNet, int loadByNet) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.image.scan");
        Bundle bundle = new Bundle();
        bundle.putString("photo_path", phothPath);
        bundle.putString("photo_path_from_net", photoPathFromNet);
        bundle.putInt("load_type", loadByNet);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task to the front and finishes the
     * activities above it, instead of stacking a second one. lostLineMessageContact goes under
     * "groupId", and "extra_chatfor" is always 1 here.
     */
    public static void startWaitActivity(Activity activity, String lostLineMessageContact, Serializable dealInfo, String imChannel, boolean isFromPush) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", lostLineMessageContact);
        intent.putExtra("extra_deal_salebefore", dealInfo);
        intent.putExtra("extra_chatfor", 1);
        intent.putExtra("im_channel", imChannel);
        intent.putExtra("push", isFromPush);
        activity.startActivity(intent);
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context, so
     * this variant sets it in place of CLEAR_TOP. Unlike startWaitActivity, lostLineMessageContact
     * gets its own key and contact fills "groupId".
     */
    public static void startWaitFromApplication(Application application, String lostLineMessageContact, boolean isFromPush, String contact, Serializable dealInfo, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.putExtra("lostLineMessageContact", lostLineMessageContact);
        intent.putExtra("push", isFromPush);
        intent.putExtra("groupId", contact);
        intent.putExtra("extra_deal_salebefore", dealInfo);
        intent.putExtra("extra_chatfor", 1);
        intent.putExtra("im_channel", imChannel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * Writes no "extra_chatfor", so the target sees that key as absent. The Push variant below
     * differs only by writing pushFlag under "push".
     */
    public static void startWaitForOrderResult(Activity activity, int requestCode, String contact, NewOrderResp.OrderInfo info, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", info);
        intent.putExtra("im_channel", imChannel);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWaitForOrderResultPush(Activity activity, int requestCode, String contact, NewOrderResp.OrderInfo info, String imChannel, boolean pushFlag) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", info);
        intent.putExtra("im_channel", imChannel);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("push", pushFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the other Activity-based order variants, this one writes no "im_channel" and expects
     * no result.
     */
    public static void startWaitWithOrder(Activity activity, String lostLineMessageContact, boolean is_from_push, String contact, NewOrderResp.OrderInfo info) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.putExtra("lostLineMessageContact", lostLineMessageContact);
        intent.putExtra("push", is_from_push);
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * The Application-started counterpart of startWaitWithOrder; it adds "im_channel" and uses
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startWaitFromAppWithOrder(Application application, String lostLineMessageContact, boolean is_from_push, String contact, NewOrderResp.OrderInfo info, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.wait");
        intent.putExtra("lostLineMessageContact", lostLineMessageContact);
        intent.putExtra("push", is_from_push);
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", info);
        intent.putExtra("im_channel", imChannel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * launch_by becomes "extra_chatfor", a value the caller chooses rather than the fixed 1 the
     * wait helpers write. chatWith goes under "jid" and contact under "groupId". startChatWithPush
     * builds the same intent and adds "push".
     */
    public static void startChatActivity(Context context, String chatWith, String contact,
                                         int launch_by, Serializable dealListInfo, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("im_channel", imChannel);
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("extra_deal_salebefore", dealListInfo);
        intent.putExtra("extra_chatfor", launch_by);
        context.startActivity(intent);
    }

    public static void startChatWithPush(Context context, String chatWith, String contact,
                                         int launch_by, Serializable dealListInfo, String imChannel, boolean isFromPush) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("im_channel", imChannel);
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("extra_deal_salebefore", dealListInfo);
        intent.putExtra("extra_chatfor", launch_by);
        intent.putExtra("push", isFromPush);
        context.startActivity(intent);
    }

    /**
     * Has the same extras as startChatActivity but uses FLAG_ACTIVITY_NEW_TASK, which the
     * non-Activity context needs.
     */
    public static void startChatFromApplication(Application application, String chatWith, String contact, int launch_by, Serializable dealListInfo, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("im_channel", imChannel);
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("extra_deal_salebefore", dealListInfo);
        intent.putExtra("extra_chatfor", launch_by);
        application.startActivity(intent);
    }

    /**
     * Carries "orderInfo" in place of deal info and writes no "extra_chatfor". The reply returns
     * to the caller under requestCode.
     */
    public static void startChatForOrderResult(Activity activity, int requestCode, String chatWith, String contact, NewOrderResp.OrderInfo orderInfo, String imChannel, boolean isFromPush) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("im_channel", imChannel);
        intent.putExtra("push", isFromPush);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Writes no push extra and expects no result, because an Application has no
     * startActivityForResult.
     */
    public static void startChatWithOrderFromApp(Application application, String chatWith, String contact, NewOrderResp.OrderInfo orderInfo, String imChannel) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("im_channel", imChannel);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * "extra_chatfor" (fixed at 1) and the deal info are added only when isFromDeal is true. For
     * example, if isFromDeal is false and dealListInfo is non-null, the intent still carries only
     * "jid", "groupId" and "isFromThroughConnection". No "im_channel" is written.
     */
    public static void startChatFromConnection(Context context, String chatWith, String contact, boolean isFromThroughConnction, boolean isFromDeal, Serializable dealListInfo) {
        Intent intent = new Intent("com.fenlezo.qiaoxuan.im.service.chat");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("jid", chatWith);
        intent.putExtra("groupId", contact);
        intent.putExtra("isFromThroughConnection", isFromThroughConnction);
        if (isFromDeal) {
            intent.putExtra("extra_chatfor", 1);
            intent.putExtra("extra_deal_salebefore", dealListInfo);
        }
        context.startActivity(intent);
    }


}
