/*
 * Shows a full-screen dialog with a share image and lets the user save it to the gallery. One
 * constructor takes an image URL loaded through ImageLoader; the other takes two strings passed on
 * to ShareHelper.loadShareImage. show() starts a loading dialog and the chosen load, and the
 * dialog itself appears only once a bitmap arrives, sized to the screen width minus a margin.
 * Saving sends a share-success broadcast and dismisses, and dismiss recycles the held bitmap.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带有图片的对话框
 */
public class ShareImageDialog extends Dialog {

    private ImageView imageView;
    private ImageView closeButton;
    private TextView saveButton;
    private String imageUrl;
    private String cacheKey;
    private String fallbackUrl;
    /**
     * Set by whichever load succeeds. It belongs to this dialog and is recycled in dismiss, so it
     * must not be used after dismissal.
     */
    private Bitmap bitmap;
    private Context context;
    private LoadingDialog loadingDialog;

    /**
     * 通过图片url加载图片再显示
     */
    public ShareImageDialog(Context context, String imageUrl) {
        super(context, R.style.share_dialog_style);
        this.context = context;
        this.imageUrl = imageUrl;
        initViews();
    }

    /**
     * 根据cacheKey和fallbackUrl获取bitmap再显示
     */
    public ShareImageDialog(Context context, String cacheKey, String fallbackUrl) {
        super(context, R.style.share_dialog_style);
        this.context = context;
        this.cacheKey = cacheKey;
        this.fallbackUrl = fallbackUrl;
        initViews();
    }

    private void initViews() {
        Window win = this.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both dimensions match the parent, so the dialog window covers the whole screen.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(layoutParams);
        win.setWindowAnimations(R.style.share_dialog_style);
        win.setDimAmount(0.6f); //灰度
        this.setContentView(R.layout.layer_image_share_dialog);
        this.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
        imageView = (ImageView) findViewById(R.id.bitmap);
        closeButton = (ImageView) findViewById(R.id.image_share_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        saveButton = (TextView) findViewById(R.id.save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The null check keeps saveToGallery from getting a null bitmap. The broadcast
                    // and dismiss follow only when the save succeeds and the dialog is showing,
                    // and dismiss comes after the save because it recycles the bitmap.
                    if (bitmap != null && BitmapSaver.saveToGallery(bitmap, context)) {
                        if (isShowing()) {
                            AppUtils.sendShareSuccessBroadcast();
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show() {
        // Callers see the loading dialog first. imageUrl takes priority over cacheKey, and with
        // neither set only the loading dialog appears.
        setLoading(true);
        if (!AppUtils.isEmptyOrNull(imageUrl)) {
            loadFromUrl();
        } else if (!AppUtils.isEmptyOrNull(cacheKey)) {
            loadBitmap();
        }
    }

    private void loadBitmap() {
        ShareHelper.loadShareImage(context, cacheKey, fallbackUrl, new ShareHelper.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // View updates are posted to the UI thread of the Activity found for context.
                ImageLoader.findActivity(context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                        // A null bitmap from ShareHelper means failure; the loading dialog is
                        // already hidden and the main dialog never shows.
                        if (bitmap == null) {
                            AppUtils.showToast(context, "图片获取失败");
                        } else {
                            ShareImageDialog.this.bitmap = bitmap;
                            adjustImageSize(ShareImageDialog.this.bitmap.getWidth(),
                                    ShareImageDialog.this.bitmap.getHeight());
                            imageView.setImageBitmap(ShareImageDialog.this.bitmap);
                            showDialog();
                        }
                    }
                });
            }
        });
    }

    private void loadFromUrl() {
        // The image load itself is started from the UI thread.
        ImageLoader.findActivity(context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmap(context, imageUrl, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(Bitmap bit) {
                        setLoading(false);
                        bitmap = bit;
                        // Sizing happens before the bitmap is set and before super.show, so the
                        // first layout already uses the computed size.
                        adjustImageSize(bitmap.getWidth(), bitmap.getHeight());
                        imageView.setImageBitmap(bitmap);
                        showDialog();
                    }

                    @Override
                    public void onLoadFailed(Throwable throwable) {
                        // On failure the dialog is never shown; only the toast appears and loading
                        // ends.
                        AppUtils.showToast(context, "图片获取失败");
                        setLoading(false);
                    }
                });
            }
        });
    }

    /**
     * One LoadingDialog is reused; hiding does nothing when none exists or it is not showing.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setTip("加载中~请稍后");
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void showDialog() {
        // Calls Dialog.show directly and skips the overridden show, which would restart loading.
        super.show();
    }

    private void adjustImageSize(int width, int height) {
        // A screenWidth of 0 means DisplayUtils has not been filled in yet; in that case context
        // must be an Activity or the cast throws.
        if (DisplayUtils.screenWidth == 0) {
            DisplayUtils.updateStatusBarHeight((Activity) context);
        }
        // 宽度为屏幕宽度减去80dp，高度按原图比例
        int size = DisplayUtils.screenWidth - DisplayUtils.dpToPx(context, 80.f);
        // Height keeps the image's aspect ratio, multiplying before dividing to keep integer
        // precision. With screenWidth 1080 and the 80 dp margin coming to 240 px, size is 840, and
        // a 750x1334 image gets height 840*1334/750 = 1494.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size,
                size * height / width);
        imageView.setLayoutParams(params);
    }

    @Override
    public void dismiss() {
        // The window closes first; the bitmap is then recycled and cleared, so a later save click
        // finds null.
        super.dismiss();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
