/*
 * Fetches an image URL from a remote endpoint, shows the image scaled to the screen width, and
 * lets the user save it to the gallery from a dialog. onCreate starts the request, and the
 * response's data.defaultInviteNew URL is handed to ImageLoader. The loaded bitmap fills the
 * ImageView and is also kept in tutorBitmap. A tap on the image opens the save dialog only once
 * tutorBitmap is set. Failures while fetching or loading show a toast.
 */
package com.fenlezo.qiaoxuan.common.login.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.login.act.base.BaseUserAct;

import java.io.IOException;

import unnamed.ApiUrls;
import com.fenlezo.qiaoxuan.R;
import unnamed.AppUtils;
import unnamed.BitmapSaver;
import unnamed.CommonDialog;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.JsonObjectWrapper;
import unnamed.NetworkWorker;
import unnamed.StringUtils;

public class ContactTutorActivity extends BaseUserAct {

    /**
     * 导师图片
     */
    private ImageView tutorImage;
    /**
     * Null until the image loads; onViewClicked checks it before offering to save.
     */
    private Bitmap tutorBitmap;

    @Override
    protected String getTitleText() {
        return "获取邀请码";
    }


    @Override
    protected int getLayoutId() {
        return R.layout.contact_tutor_layout;
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadTutorInfo();
    }

    @Override
    protected void initViews() {
        tutorImage = (ImageView) contentView.findViewById(R.id.iv_for_tutor);
        tutorImage.setOnClickListener(this);
    }

    /**
     * 获取导师信息
     */
    private void loadTutorInfo() {
        NetworkWorker.getInstance().getAsync(ApiUrls.inviteDefaultUrl, new NetworkWorker.ResultCallback() {
            @Override
            public void onResult(int code, String content) {
                if (code == 200 && !StringUtils.isEmpty(content)) {
                    try {
                        JsonObjectWrapper jsonObjectWrapper = new JsonObjectWrapper(content);
                        if (jsonObjectWrapper != null && jsonObjectWrapper.optObject("data") != null) {
                            String url = jsonObjectWrapper.optObject("data").getString("defaultInviteNew");
                            if (!StringUtils.isEmpty(url)) {
                                loadTutorImage(url);
                                // Returning here skips the failure toast. Every other outcome
                                // reaches it, including a non-200 code, empty content, an
                                // exception while parsing, or an empty URL.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppUtils.showToast(context, "导师信息获取失败");
            }
        });
    }

    /**
     * 调整图片大小
     */
    private void resizeTutorImage(int width, int height) {
        if (tutorImage != null) {
            // When screenWidth is still 0, DisplayUtils.updateStatusBarHeight is called with this
            // activity before the width is read.
            if (DisplayUtils.screenWidth == 0) {
                DisplayUtils.updateStatusBarHeight((Activity) context);
            }
            int realWidth = DisplayUtils.screenWidth;
            // Keeps the bitmap's aspect ratio. A 600x900 bitmap on a 1080-pixel-wide screen gives
            // 1080 * 900 / 600 = 1620 pixels high; integer math multiplies first, so the fraction
            // is dropped only once.
            int realHeight = realWidth * height / width;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realWidth, realHeight);
            tutorImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onViewClicked(int id) {
        if (id == R.id.iv_for_tutor && tutorBitmap != null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("保存图片");
            builder.setMessage("保存到相册联系导师");
            builder.setNeutralButton("立即保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // If tutorBitmap is null here, the ImageView's drawing cache is used instead;
                    // if that is also null, a failure toast is shown.
                    if (tutorBitmap == null) {
                        tutorBitmap = tutorImage.getDrawingCache(true);
                    }
                    if (tutorBitmap == null) Toast.makeText(context, "保存失败,", Toast.LENGTH_SHORT).show();
                    else {
                        try {
                            // An IOException from saving is only printed, so no message reaches
                            // the user.
                            BitmapSaver.saveToGallery(tutorBitmap, context);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * 加载图片
     */
    private void loadTutorImage(String url) {
        ImageLoader.loadBitmap(context, url, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                // Sizes the view from the bitmap's own width and height before the bitmap is set
                // on it.
                resizeTutorImage(bitmap.getWidth(), bitmap.getHeight());
                tutorImage.setImageBitmap(bitmap);
                tutorBitmap = bitmap;
            }

            @Override
            public void onLoadFailed(Throwable throwable) {
                AppUtils.showToast(context, "图片获取失败");
            }
        });
    }
}
