/*
 * Shows a bottom sheet with three share actions and a cancel button. A click on an action sets
 * shareType to 1, 2 or 10, reports it, and appends tracking parameters to shareInfo.shareUrl, then
 * runs the action and dismisses. The first action loads mainImage and sends a web page to the
 * WeChatShare session scene. The second depends on timeLineType and either does the same for the
 * timeline scene or posts an image taken from shareImage or built through ShareHelper; the third
 * opens ShareImageDialog. Image failures either fall back to a bundled icon or show a toast.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.share.ShareInfo;

/**
 * 分享窗口;
 * 用于展示一个带分享图标的一个窗口
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private ShareInfo shareInfo;
    private ImageView wxImage;
    private ImageView friendImage;
    private ImageView qrImage;
    private TextView titleView;
    private TextView cancelView;
    /**
     * Created on first use by showLoading and reused after that.
     */
    private LoadingDialog loadingDialog;
    private Context context;
    private LinearLayout qrLayer;
    private LinearLayout friendLayer;
    private LinearLayout wxLayer;

    /**
     * Set in onClick before trackShareClick, appendShareParams and buildShareQuery read it; it
     * stays 0 until the first click.
     */
    private int shareType;

    public ShareDialog(Context context, @NonNull ShareInfo info) {
        super(context, R.style.share_dialog_style);
        this.shareInfo = info;
        this.context = context;
        setupViews();
    }

    private void setupViews() {
        final Window window = getWindow();
        // Zero decor padding plus MATCH_PARENT width makes the sheet span the full screen width,
        // anchored at the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.share_dialog_style);
        window.setDimAmount(0.6f);

        setContentView(R.layout.layer_share_dialog);
        setCanceledOnTouchOutside(true);

        wxImage = (ImageView) findViewById(R.id.type_img_wx);
        friendImage = (ImageView) findViewById(R.id.type_img_friend);
        qrImage = (ImageView) findViewById(R.id.type_img_qrcode);
        wxLayer = (LinearLayout) findViewById(R.id.layer_wx);
        friendLayer = (LinearLayout) findViewById(R.id.layer_wx_friends);
        qrLayer = (LinearLayout) findViewById(R.id.layer_img_qr);
        titleView = (TextView) findViewById(R.id.tv_share_title);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        wxImage.setOnClickListener(this);
        friendImage.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Visibility is applied before the title, right after all views are found; with an empty
        // shareMethod the layout's own visibility stays.
        updateShareOptions();

        // shareTitle is rendered as HTML, so markup in it formats the title.
        titleView.setText(Html.fromHtml(shareInfo.shareTitle));
    }

    /**
     * 控制三种分享方式的显示
     * shareMethod 含 1 显示微信, 含 2 显示朋友圈, 含 3 显示分享海报;
     * shareMethod 为空时不做改动
     */
    private void updateShareOptions() {
        // For example, "13" shows the session and poster options and hides the timeline one;
        // digits match anywhere in the string, so "31" gives the same result.
        String shareMethod = shareInfo.shareMethod;
        if (!StringUtils.isEmpty(shareMethod)) {
            if (shareMethod.contains("1")) {
                wxLayer.setVisibility(View.VISIBLE);
            } else {
                wxLayer.setVisibility(View.GONE);
            }

            if (shareMethod.contains("2")) {
                friendLayer.setVisibility(View.VISIBLE);
            } else {
                friendLayer.setVisibility(View.GONE);
            }

            if (shareMethod.contains("3")) {
                qrLayer.setVisibility(View.VISIBLE);
            } else {
                qrLayer.setVisibility(View.GONE);
            }
        }
    }

    private void shareToWeChat() {
        shareWithImage(WeChatShare.sceneSession);
    }

    private void shareWithImage(final int scene) {

        // runOnUiThread runs the Runnable at once when already on the UI thread; otherwise it
        // posts it there.
        final Activity activity = ImageLoader.findActivity(context);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() { // 回到主线程
                // 加载图片 & 分享
                ImageLoader.loadBitmap(context, shareInfo.mainImage, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        shareBitmap(bitmap, scene);
                    }

                    @Override
                    public void onLoadFailed(Throwable e) {
                        // 分享
                        shareBitmap(null, scene);
                    }
                });
            }
        });
    }

    private void shareBitmap(Bitmap bitmap, int scene) {
        if (null == bitmap) {
            // A missing or failed image still shares, with the bundled icon_big drawable as the
            // thumbnail.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_big); // default
        }
        // By now shareUrl already carries the parameters that appendShareParams added during
        // onClick.
        WeChatShare.shareWebpage(shareInfo.shareUrl, shareInfo.name, shareInfo.title, bitmap, scene);
    }

    /**
     * 通用的分享接口; 根据类型 走不同的路线;
     * 可以是 图片, 商品链接等;
     */
    private void shareTimeline() {
        // Any timeLineType other than 0 or 1 shares nothing, but the click is still reported and
        // the dialog still dismissed.
        switch (shareInfo.timeLineType) {
            case 0:
                prepareTimelineImage();
                break;

            case 1:
                shareWithImage(WeChatShare.sceneTimeline);
                break;

            default:
                break;
        }
    }

    private void prepareTimelineImage() {
        // A ready-made shareImage URL is preferred; without it, the image is generated from
        // productId through ShareHelper while a loading dialog shows.
        if (!StringUtils.isEmpty(shareInfo.shareImage)) { // 使用 shareImage
            Activity activity = ImageLoader.findActivity(context);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAndShareImage(shareInfo.shareImage);
                }
            });

        } else {

            // The loading dialog is shown before the request starts; the callback hides it on the
            // UI thread.
            showLoading(true);
            fetchAndShareProduct(new ShareHelper.BitmapCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) { // 给这里加载图片的任务挪到主线程
                    Activity activity = ImageLoader.findActivity(context);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 隐藏进度框
                            showLoading(false);

                            // A null bitmap is how this ShareHelper callback signals failure.
                            if (bitmap == null) {
                                AppUtils.showToast(context, "图片获取失败");
                            } else {
                                shareImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
    }

    private void loadAndShareImage(String shareImage) {
        ImageLoader.loadBitmap(context, shareImage, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                shareImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable e) {
                AppUtils.showToast(context, "图片获取失败");
            }
        });
    }

    private void shareImageBitmap(Bitmap bitmap) {
        WeChatShare.shareImage(bitmap, WeChatShare.sceneTimeline);
    }

    private void fetchAndShareProduct(ShareHelper.BitmapCallback callback) {
        // buildShareQuery is evaluated now, so it carries the shareType set by the current click.
        ShareHelper.loadShareImage(context, shareInfo.productId, buildShareQuery(), callback);
    }

    private void showQrDialog() {
        // Same rule as prepareTimelineImage: shareImage wins; otherwise the product id and the
        // query string are passed.
        if (!StringUtils.isEmpty(shareInfo.shareImage)) {
            new ShareImageDialog(context, shareInfo.shareImage).show();
        } else {
            new ShareImageDialog(context, shareInfo.productId, buildShareQuery()).show();
        }
    }

    /**
     * Showing reuses one LoadingDialog; hiding does nothing when none exists or it is not showing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setTip("生成中~请稍后");
            }
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch sets shareType before trackShareClick, so the report and the URL parameters
        // carry it, and dismisses last; cancel only dismisses and reports nothing.
        if (v == wxImage) {
            shareType = 1;
            trackShareClick();
            shareToWeChat();
            dismissIfShowing();

        } else if (v == friendImage) {
            shareType = 2;
            trackShareClick();
            shareTimeline();
            dismissIfShowing();

        } else if (v == qrImage) {
            // 10 marks the poster option in reports and query parameters.
            shareType = 10;
            trackShareClick();
            showQrDialog();
            dismissIfShowing();
        } else if (v == cancelView) {
            dismissIfShowing();
        }
    }

    private void trackShareClick() {
        // For example, shareType 2, source "home" and key "abc" give the payload
        // "t:2,s:home,d:abc"; flush is called right after.
        ReportManager.report(context, "s", "t:" + shareType + ",s:" + shareInfo.share_source + ",d:" + shareInfo.share_key);
        ReportManager.flush();
        // shareUrl is rewritten in place on the ShareInfo object, so the parameters pile up if
        // this runs more than once for the same object.
        appendShareParams();
    }

    private void appendShareParams() {
        // Uri.Builder URL-encodes each value and appends after any existing query: ?id=5 becomes
        // ?id=5&share_source=...&share_key=...&share_Type=1&share_platform=androidzheclient&mId=....
        Uri uri = Uri.parse(shareInfo.shareUrl);
        Uri.Builder sb = uri.buildUpon();
        sb.appendQueryParameter("share_source", shareInfo.share_source);
        sb.appendQueryParameter("share_key", shareInfo.share_key);
        sb.appendQueryParameter("share_Type", shareType + "");
        sb.appendQueryParameter("share_platform", "androidzheclient");
        sb.appendQueryParameter("mId", Tao800Application.getLoginUserId());
        shareInfo.shareUrl = sb.build().toString();
    }

    private String buildShareQuery() {
        // Unlike appendShareParams, values are joined without URL encoding and the string starts
        // with '&', so it can follow an existing query; shareType 10 gives
        // "...&share_Type=10&share_platform=androidzheclient&mId=...".
        StringBuilder sb = new StringBuilder();
        sb.append("&share_source=").append(shareInfo.share_source);
        sb.append("&share_key=").append(shareInfo.share_key);
        sb.append("&share_Type=").append(shareType);
        sb.append("&share_platform=").append("androidzheclient");
        sb.append("&mId=").append(Tao800Application.getLoginUserId());
        return sb.toString();
    }

    private void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
}
