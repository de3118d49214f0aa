/*
 * User-center tab. It shows the profile header, VIP level and invite code, wallet and coupon
 * totals, per-state order badges, a contract entry and an unread-message badge on the title bar.
 * loadUserInfo fires three independent GET requests to fill these areas, and only the user-info
 * reply moves the page's load state. The root layout is kept across view recreation and detached
 * from its old parent before reuse, while the ButterKnife bindings are redone in each onCreateView
 * and released in onDestroyView. Taps on bound views go through onClick to app routes, and
 * onResume plus two EventBus subscribers refresh the unread count.
 */
package com.fenlezo.qiaoxuan.usercenter.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseContainerFragment;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;
import com.fenlezo.qiaoxuan.common.views.CircleImageView;
import com.fenlezo.qiaoxuan.im.model.event.ImMsgChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiUrls;
import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.CountHolder;
import unnamed.ImageLoader;
import unnamed.JsonObjectWrapper;
import unnamed.NetworkWorker;
import unnamed.UnreadMessageManager;

public class UserCenterFragment extends BaseContainerFragment implements BaseLayout.OnLoadErrorListener {
    @BindView(R.id.user_setting_portrait)
    CircleImageView userSettingPortrait;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_vip_level)
    TextView tvVipLevel;
    @BindView(R.id.tv_invitecode)
    TextView tvInvitecode;
    @BindView(R.id.tv_wallet_value)
    TextView tvWalletValue;
    @BindView(R.id.tv_my_wallet)
    TextView tvMyWallet;
    @BindView(R.id.tv_my_coupon_value)
    TextView tvMyCouponValue;
    @BindView(R.id.tv_my_coupon)
    TextView tvMyCoupon;
    @BindView(R.id.tv_my_order)
    TextView tvMyOrder;
    @BindView(R.id.order_unpay)
    TextView orderUnpay;
    @BindView(R.id.order_unpay_num)
    TextView orderUnpayNum;
    @BindView(R.id.order_undelivery)
    TextView orderUndelivery;
    @BindView(R.id.order_undelivery_num)
    TextView orderUndeliveryNum;
    @BindView(R.id.order_untake)
    TextView orderUntake;
    @BindView(R.id.order_untake_num)
    TextView orderUntakeNum;
    @BindView(R.id.order_revaluate)
    TextView orderRevaluate;
    @BindView(R.id.order_revaluate_num)
    TextView orderRevaluateNum;
    @BindView(R.id.order_refund)
    TextView orderRefund;
    @BindView(R.id.order_refund_num)
    TextView orderRefundNum;
    @BindView(R.id.tv_contact_customer_service)
    TextView tvContactCustomerService;
    @BindView(R.id.tv_receiving_address)
    TextView tvReceivingAddress;
    @BindView(R.id.tv_my_contract)
    TextView tvMyContract;
    @BindView(R.id.group_contract)
    Group groupContract;
    /**
     * Result of the last successful contract query. It decides whether the contract row is visible
     * and which contract page opens, and stays false until a reply sets it.
     */
    private boolean hasContract=false;//是否有有效合同
    /**
     * Invite code from the last user-info reply. It is empty until that reply arrives, so copying
     * earlier puts an empty string on the clipboard.
     */
    private String inviteCode="";

    /**
     * Handle from the latest ButterKnife bind. onDestroyView uses it to release the view bindings.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are checked, but nothing is taken from them.
        checkArguments();
        setPvEnabled(true);
        // Asks for EventBus delivery, which the @Subscribe methods below rely on.
        setEventBusEnabled(true);
    }

    private void checkArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            // nothing is read from the arguments
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A layout kept from an earlier view creation is reused. It must first leave its old
        // parent, because Android refuses to add a view that still has a parent.
        if (null != layout) {
            ViewGroup v = (ViewGroup) layout.getParent();
            if (null != v) {
                v.removeView(layout);
            }
            // Bindings are redone on every reuse because onDestroyView releases them.
            unbinder = ButterKnife.bind(this, layout);
        } else {
            // Runs on first creation only. The title, the hidden back button, the retry listener
            // and the title-bar buttons stay on the reused layout afterwards.
            initLayout(getActivity(), R.layout.fragment_user_center, true);
            unbinder = ButterKnife.bind(this, layout);

            layout.setTitle("个人中心");

            layout.setBackButtonVisible(false, null);
            layout.setOnLoadErrorListener(this);

            initTitleBar();
        }

        return layout;
    }


    //当宿主Activity中的onCreate方法执行完成调用
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets load state 1002 before the requests start. loadUserInfo later sets 1001 or 1004.
        layout.setLoadStats(1002);
        loadUserInfo();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the badge current after the user returns from other
        // screens.
        refreshMessageCount();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Pull-to-refresh, reloadData and onRetry all rerun the three requests through
        // loadUserInfo.
        loadUserInfo();
    }

    public void reloadData() {
        loadUserInfo();
    }

    @Override
    public void onRetry() {
        loadUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings while the layout itself stays cached for the next onCreateView.
        unbinder.unbind();
    }

    private void initTitleBar() {
        // Guards against a call made before the layout exists.
        if (null == layout) {
            return;
        }
        // Adds two title-bar buttons, the message center and then settings, each opening an in-app
        // route.
        layout.setTitleBarImageBtn(R.drawable.ic_msg_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRouter.openUrl(context, "qiaoxuan://m.qiaoxuan.com/mid/msgcenter");
            }
        });
        layout.setTitleBarImageBtn(R.drawable.ic_setting, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRouter.openUrl(context, "qiaoxuan://m.qiaoxuan.com/mid/setting");
            }
        });
        layout.setTitleBarColor(R.color.user_dark, R.color.white);
        layout.setTitleBarBottomLineVisible(View.GONE);
    }

    private void loadUserInfo() {
        // The page counts as loaded only when the reply has results containing vipInfo;
        // passportInfo is optional. Every other path, including a non-200 code, an empty body or a
        // parse exception, falls through to load state 1004.
        NetworkWorker.getInstance().getAsync(ApiUrls.userInfoUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString) {
                try {
                    if (responseCode == 200 && !AppUtils.isEmptyOrNull(responseString)) {
                        JsonObjectWrapper json = new JsonObjectWrapper(responseString);
                        if (json != null) {
                            JsonObjectWrapper results = json.optObject("results");
                            if (results != null) {
                                JsonObjectWrapper passport = results.optObject("passportInfo");
                                if (passport != null) {
                                    tvNickname.setText(passport.getString("userName"));
                                    loadPortrait(passport.getString("imageIcon"));
                                }
                                JsonObjectWrapper vipInfo = results.optObject("vipInfo");
                                if (vipInfo != null) {
                                    tvVipLevel.setText(getVipLevelName(vipInfo.getIntOrZero("isVipNow"), vipInfo.getIntOrZero("vipLevel")));
                                    inviteCode=vipInfo.getString("inviteCode");
                                    tvInvitecode.setText("邀请码：" + inviteCode + "(点击复制)");
                                    // Returning here skips the failure state that is set after the
                                    // try block.
                                    layout.setLoadStats(1001);
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                layout.setLoadStats(1004);
            }
        }, new Object[0]);
        // These two requests start right after the user-info request without waiting for it. Their
        // replies can arrive in any order and never change the load state.
        loadOrderCounts();
        loadContractState();
    }


    private void loadOrderCounts() {

        NetworkWorker.getInstance().getAsync(ApiUrls.userBagUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString) {
                try {
                    if (responseCode == 200 && !AppUtils.isEmptyOrNull(responseString)) {
                        JsonObjectWrapper json = new JsonObjectWrapper(responseString);
                        if (json != null) {
                            JsonObjectWrapper results = json.optObject("results");
                            if (results != null) {
                                setWalletValue(results.getString("wallet"));
                                // A missing or empty coupon field shows "0张" instead of hiding the
                                // value.
                                if (results.hasKey("coupon") && !AppUtils.isEmptyOrNull(results.getString("coupon"))) {
                                    tvMyCouponValue.setText(results.getString("coupon") + "张");
                                } else {
                                    tvMyCouponValue.setText("0张");
                                }
                                // Each order badge is shown only when its key exists and its value
                                // is non-empty and not the string "0". For example, waitPayCount
                                // "3" shows 3, while "0" or a missing key hides the badge. The
                                // same rule repeats for the other four counts.
                                if (results.hasKey("waitPayCount") && !AppUtils.isEmptyOrNull(results.getString("waitPayCount")) && !"0".equals(results.getString("waitPayCount"))) {
                                    orderUnpayNum.setText(results.getString("waitPayCount"));
                                    orderUnpayNum.setVisibility(View.VISIBLE);
                                } else {
                                    orderUnpayNum.setVisibility(View.GONE);
                                }
                                if (results.hasKey("waitDeliverCount") && !AppUtils.isEmptyOrNull(results.getString("waitDeliverCount")) && !"0".equals(results.getString("waitDeliverCount"))) {
                                    orderUndeliveryNum.setText(results.getString("waitDeliverCount"));
                                    orderUndeliveryNum.setVisibility(View.VISIBLE);
                                } else {
                                    orderUndeliveryNum.setVisibility(View.GONE);
                                }
                                if (results.hasKey("finishDeliverCount") && !AppUtils.isEmptyOrNull(results.getString("finishDeliverCount")) && !"0".equals(results.getString("finishDeliverCount"))) {
                                    orderUntakeNum.setText(results.getString("finishDeliverCount"));
                                    orderUntakeNum.setVisibility(View.VISIBLE);
                                } else {
                                    orderUntakeNum.setVisibility(View.GONE);
                                }
                                if (results.hasKey("waitCommentCount") && !AppUtils.isEmptyOrNull(results.getString("waitCommentCount")) && !"0".equals(results.getString("waitCommentCount"))) {
                                    orderRevaluateNum.setText(results.getString("waitCommentCount"));
                                    orderRevaluateNum.setVisibility(View.VISIBLE);
                                } else {
                                    orderRevaluateNum.setVisibility(View.GONE);
                                }
                                if (results.hasKey("refundCount") && !AppUtils.isEmptyOrNull(results.getString("refundCount")) && !"0".equals(results.getString("refundCount"))) {
                                    orderRefundNum.setText(results.getString("refundCount"));
                                    orderRefundNum.setVisibility(View.VISIBLE);
                                } else {
                                    orderRefundNum.setVisibility(View.GONE);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    // An exception partway through leaves the fields set before it updated and the
                    // rest unchanged. The load state is not touched here.
                    e.printStackTrace();
                }
            }
        }, new Object[0]);
    }

    private void setWalletValue(String value) {
        // Trims trailing zero decimals and appends 元. "12.00" and "12.0" both become "12元",
        // "12.50" stays "12.50元", and null or empty shows "0元".
        if (AppUtils.isEmptyOrNull(value)) {
            tvWalletValue.setText("0元");
        } else if (value.endsWith(".00")) {
            tvWalletValue.setText(value.substring(0, value.length() - 3) + "元");
        } else if (value.endsWith(".0")) {
            tvWalletValue.setText(value.substring(0, value.length() - 2) + "元");
        } else {
            tvWalletValue.setText(value + "元");
        }
    }

    private void loadContractState() {
        NetworkWorker.getInstance().getAsync(ApiUrls.haveSignUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int responseCode, String responseString) {
                // On a non-200 code, an empty body, a missing results key or a parse error,
                // hasContract keeps its previous value. The visibility below is still applied from
                // that value.
                if (responseCode == 200) {
                    try {
                        if (!AppUtils.isEmptyOrNull(responseString)) {
                            JsonObjectWrapper json = new JsonObjectWrapper(responseString);
                            if (null != json&&json.hasKey("results")) {
                                hasContract=json.getBooleanOrDefault("results",false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The null check covers a reply that arrives while the group's binding is not set.
                if (null != groupContract) {
                    groupContract.setVisibility(hasContract?View.VISIBLE:View.GONE);
                }
            }
        }, new Object[0]);
    }
    /**
     * Maps the two VIP fields to a label. Any isvip other than 1 gives "非VIP". With isvip 1,
     * levels 1 to 5 map to the five names, so (1, 4) gives "付费VIP", and any other level gives an
     * empty label.
     */
    private String getVipLevelName(int isvip, int level) {
        String temp = "非VIP";
        if (isvip == 1) {
            if (level == 1) {
                temp = "普通会员";
            } else if (level == 2) {
                temp = "APP会员";
            } else if (level == 3) {
                temp = "试用VIP";
            } else if (level == 4) {
                temp = "付费VIP";
            } else if (level == 5) {
                temp = "超级VIP";
            } else {
                temp = "";
            }
        }
        return temp;
    }

    private void loadPortrait(String portraitUrl) {
        // Loads with the fragment's context. A failed load falls back to the default header
        // drawable.
        ImageLoader.loadBitmap(context, portraitUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                userSettingPortrait.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                userSettingPortrait.setImageResource(R.drawable.default_user_header);
            }
        });
    }

    /**
     * ButterKnife wires every listed id to this method, so a new id added here also needs a case
     * in the switch.
     */
    @OnClick({R.id.tv_invitecode, R.id.tv_my_order, R.id.order_unpay, R.id.order_undelivery, R.id.order_untake, R.id.order_revaluate, R.id.order_refund, R.id.tv_my_wallet, R.id.tv_my_coupon, R.id.tv_receiving_address, R.id.tv_contact_customer_service, R.id.tv_my_contract})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_invitecode:
                // Copies the cached inviteCode as plain text and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", inviteCode);
                cmb.setPrimaryClip(clipData);
                AppUtils.showToast(context,"复制成功");
                break;
            case R.id.tv_my_order:
                openUrl(ApiUrls.orderAllUrl);
                break;
            case R.id.order_unpay:
                openUrl(ApiUrls.orderWaitPayUrl);
                break;
            case R.id.order_undelivery:
                openUrl(ApiUrls.orderWaitDeliverUrl);
                break;
            case R.id.order_untake:
                openUrl(ApiUrls.orderHasDeliverUrl);
                break;
            case R.id.order_revaluate:
                openUrl(ApiUrls.orderWaitCommentUrl);
                break;
            case R.id.order_refund:
                openUrl(ApiUrls.refundQueryUrl);
                break;
            case R.id.tv_my_wallet:
                openUrl(ApiUrls.walletUrl);
                break;
            case R.id.tv_my_coupon:
                openUrl(ApiUrls.couponListUrl);
                break;
            case R.id.tv_receiving_address:
                openUrl(ApiUrls.addressUrl);
                break;
            case R.id.tv_contact_customer_service:
                // Customer service opens the IM route with a fixed channel and entrance, and with
                // empty group and server values.
                openUrl("qiaoxuan://m.qiaoxuan.com/mid/im/open/service?opennative=0&groupid=&channel=fx_center&entrance=fxcen&serverJid=");
                break;
            case R.id.tv_my_contract:
                // Uses hasContract from the latest contract query, so a tap before that query
                // returns opens the no-contract page.
                if (hasContract) {//有合同
                    openUrl(ApiUrls.contractHasUrl);
                } else {
                    openUrl(ApiUrls.contractNoUrl);
                }
                break;
            default:
                break;
        }
    }

    private void openUrl(String url) {
        AppRouter.openUrl(context, url);
    }

    /**
     * Both subscribers run on the main thread and only refresh the unread count; neither reads the
     * event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(CountHolder event) {
        refreshMessageCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImMsgChange(ImMsgChangeEvent event) {
        refreshMessageCount();
    }

    private void refreshMessageCount() {
        // The callback writes the count to the title-bar badge through layout.
        UnreadMessageManager.getInstance().requestUnreadCount(new UnreadMessageManager.UnreadCallback() {
            @Override
            public void onUnreadCount(int unreadCount) {
                layout.setMessageCount(unreadCount);
            }
        });
    }
}
