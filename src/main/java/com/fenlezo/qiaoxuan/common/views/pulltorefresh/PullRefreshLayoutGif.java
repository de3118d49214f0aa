/*
 * Shows an animated GIF as the pull-to-refresh loading indicator. initViews inflates the layout
 * and puts a PullGifDrawable into its GifImageView. It then stops the drawable at once, so the
 * image stays still until a pull. pull starts playback and sets pulling; reset stops playback and
 * clears pulling. The other state callbacks only log or do nothing.
 */
package com.fenlezo.qiaoxuan.common.views.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;

import pl.droidsonroids.gif.GifImageView;

import unnamed.PullGifDrawable;
import com.fenlezo.qiaoxuan.R;

public class PullRefreshLayoutGif extends PullLoadingBaseLayout {

    private final int maxPullHeight = 55;
    private final int initialOffset = 0;
    private final boolean animated = true;

    private GifImageView gifView;
    private PullGifDrawable gifDrawable;
    // Reset to 0 once the superclass constructor has finished
    private int frameCount = 0;

    int pullCount = 0;
    boolean pulling = false;

    public PullRefreshLayoutGif(Context context, boolean addBg) {
        super(context, addBg);
    }

    @Override
    protected void initViews(Context context) {
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.ptr_gif, this);
            gifView = (GifImageView) contentView.findViewById(R.id.gif);
            gifDrawable = new PullGifDrawable(getResources(), R.drawable.pull_refresh_gif);
            gifView.setImageDrawable(gifDrawable);
            frameCount = gifDrawable.getFrameCount();
            gifDrawable.stop();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reset() {
        android.util.Log.d("gif-test", "reset");
        // With no content view, reset leaves pulling unchanged as well as the drawable.
        if (contentView != null) {
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
            pulling = false;
        }
    }

    @Override
    public void releaseToRefresh() {
        android.util.Log.d("gif-test", "releaseToRefresh");
    }

    @Override
    public void pullToRefresh() {

    }

    @Override
    public void refreshing() {
        android.util.Log.d("gif-test", "refreshing");
    }

    @Override
    public void refreshEnd() {
    }

    @Override
    public void pull(float curPos) {
        pulling = true;
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    @Override
    public void onPullCancel() {

    }

    @Override
    public void setCurrentView(int currentMode, int mode) {
    }
}
