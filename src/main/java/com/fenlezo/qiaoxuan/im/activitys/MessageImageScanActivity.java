/*
 * Shows one photo on screen and closes when the photo is tapped. A bitmap passed in the intent is
 * shown directly. Otherwise loadPhoto reads the image by path, through ImageLoader or
 * BitmapFactory, with a fallback to the network URL. Bitmaps that are passed in or decoded locally
 * are sized by adjustViewSize, and those delivered by ImageLoader are fitted by showBitmapFitted.
 */
package com.fenlezo.qiaoxuan.im.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceEcxeption.ChangeToOtherActivityException;
import com.fenlezo.qiaoxuan.im.dataFaceLoadView.faceUI.androidWrap.FaceHitBaseActivity_2;

import com.fenlezo.qiaoxuan.R;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;

/**
 * 照片浏览器
 */
public class MessageImageScanActivity extends FaceHitBaseActivity_2 implements View.OnClickListener {

    private ImageView photoView;
    private Bitmap bitmap = null;
    private int loadType;
    private String localPath;
    private String netPhotoUrl;

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) throws ChangeToOtherActivityException {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When present, the bitmap extra takes precedence over every path extra.
        if (intent.hasExtra("bitmap")) {
            bitmap = (Bitmap) intent.getParcelableExtra("bitmap");
        }

        Bundle args = intent.getExtras();
        // Absent keys give load_type 0. Type 0 decodes the local file first and falls back to the
        // network URL; any other value loads localPath through ImageLoader.
        loadType = args.getInt("load_type");
        localPath = args.getString("photo_path");
        netPhotoUrl = args.getString("photo_path_from_net");

        setContentView(R.layout.im_message_image_scan);
        photoView = (ImageView) findViewById(R.id.img_message_photo_scan);
        photoView.setOnClickListener(this);

        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
            adjustViewSize(bitmap);
        } else {
            loadPhoto();
        }
    }

    private void loadPhoto() {
        if (loadType != 0) {
            ImageLoader.loadBitmap(this, localPath, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    showBitmapFitted(photoView, bitmap);
                }

                @Override
                public void onLoadFailed(Throwable e) {
                }
            });
        } else {
            loadLocalPhoto();
        }
    }

    /**
     * Fits the image inside the screen while keeping its aspect ratio. On a 1080x1920 screen
     * (ratio 0.5625), a 2000x1000 image (ratio 2.0) gets width 1080 and height 540, and a 500x2000
     * image (ratio 0.25) gets height 1920 and width 480. Without layout params, only the bitmap is
     * set.
     */
    private void showBitmapFitted(ImageView iv, Bitmap bitmap) {
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        if (null != lp) {
            int screenWidth = DisplayUtils.screenWidth;
            int screenHeight = DisplayUtils.screenHeight;
            // 图片宽高比例
            float curRatio = (bitmap.getWidth() * 1.0f) / (bitmap.getHeight());
            // 屏幕宽高比例
            float layoutRatio = (screenWidth * 1.0f) / (screenHeight);
            if (layoutRatio > curRatio) {
                lp.height = screenHeight;
                lp.width = (int) (lp.height * curRatio);
                iv.setLayoutParams(lp);
            } else {
                lp.width = screenWidth;
                lp.height = (int) (lp.width / curRatio);
                iv.setLayoutParams(lp);
            }
        }
        iv.setImageBitmap(bitmap);
    }

    /**
     * Decodes the local file on the calling thread. If that yields nothing and a network URL is
     * present, ImageLoader fetches the image instead; a failure there leaves the view empty.
     */
    private void loadLocalPhoto() {
        Bitmap map = BitmapFactory.decodeFile(localPath);
        if (null != map) {
            adjustViewSize(map);
            photoView.setImageBitmap(map);
        } else if (netPhotoUrl != null) {
            ImageLoader.loadBitmap(this, netPhotoUrl, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    showBitmapFitted(photoView, bitmap);
                }

                @Override
                public void onLoadFailed(Throwable e) {
                }
            });
        }
    }

    /**
     * Sizes the view by the image's own orientation, not by the screen ratio. A wide or square
     * image fills the screen width: 800x600 on a 1080-wide screen gets height 1080*600/800 = 810.
     * A tall image fills the screen height: 600x1200 on a 1920-high screen gets width 960.
     * Multiplying before dividing means integer division drops only the final fraction.
     */
    private void adjustViewSize(Bitmap map) {
        int mapWidth = map.getWidth();
        int mapHeight = map.getHeight();
        int phoneWidth = DisplayUtils.screenWidth;
        int phoneHeight = DisplayUtils.screenHeight;

        if (mapWidth >= mapHeight) {
            int newHeight = phoneWidth * mapHeight / mapWidth;
            photoView.getLayoutParams().width = phoneWidth;
            photoView.getLayoutParams().height = newHeight;
        } else {
            int newWidth = phoneHeight * mapWidth / mapHeight;
            photoView.getLayoutParams().width = newWidth;
            photoView.getLayoutParams().height = phoneHeight;
        }
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            // Only the bitmap supplied by the intent is recycled here, once the viewer is gone.
            bitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_message_photo_scan) {
            finish();
        }
    }
}
