/*
 * Pull-to-refresh loading hint made of a progress wheel and a tip text. initView inflates the
 * layout and creates the views and the rotation animator that every other method uses, so they
 * must run after it. While the user pulls, setCurrentView fills the wheel step by step.
 * startLoading then spins it until stopRotation cancels the animator, and the hint methods swap
 * the tip text between pull, release, loading and done.
 */
package com.fenlezo.qiaoxuan.common.views.pulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;

/**
 * 用于刷新列表的加载提示
 */
public class PullLoadingScrolling extends PullLoadingBaseLayout {

    private ProgressWheel progressWheel;
    private TextView tipView;
    private ObjectAnimator rotateAnimator;

    /**
     * Pixels of pull past maxPullDownHeight per tenth of wheel progress, so 70 pixels fill the
     * wheel.
     */
    private float stepDistance = 7;//下拉高度和转动进度的比值

    public PullLoadingScrolling(Context context, boolean pullFromStart) {
        super(context, pullFromStart);
    }

    //设置转动颜色
    public void setLoadingColor(int color) {
        progressWheel.setBarColor(color);
        tipView.setTextColor(color);
    }

    @Override
    protected void initView(Context context) {
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_scrolling, this);
        progressWheel = (ProgressWheel) container.findViewById(R.id.pw_loading);
        tipView = (TextView) container.findViewById(R.id.tv_loading_tip);
        setupRotateAnimator();
    }

    //配置旋转动画
    private void setupRotateAnimator() {
        rotateAnimator = ObjectAnimator.ofFloat(progressWheel, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1000);
        // One full turn per second at constant speed, played 101 times in all, unless stopRotation
        // cancels it sooner.
        rotateAnimator.setRepeatCount(100);
    }

    @Override
    public void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    //显示下拉提示文本
    @Override
    public void showPullHint() {
        // Text is set only when it differs, so repeated calls during a drag don't reset identical
        // text.
        if (!pullHintText.equals(tipView.getText().toString())) {
            tipView.setText(pullHintText);
        }
    }

    //显示完成文本
    @Override
    public void showDoneText() {
        tipView.setText(doneText);
    }

    //开始加载
    @Override
    public void startLoading() {
        if (rotateAnimator != null) {
            // The wheel is fixed at 80% full while spinning, so it turns as a partial arc.
            progressWheel.setProgress(0.8f);
            rotateAnimator.start();
            tipView.setText(loadingText);
        }
    }

    //显示释放提示文本
    @Override
    public void showReleaseHint() {
        if (!releaseHintText.equals(tipView.getText().toString())) {
            tipView.setText(releaseHintText);
        }
    }

    //强制显示释放提示文本
    @Override
    public void forceReleaseHint() {
        tipView.setText(releaseHintText);
    }

    @Override
    public void setCurrentView(int currentY, int maxPullDownHeight) {
        // Example: currentY 135 with maxPullDownHeight 100 gives 35 / 7 = 5 steps, progress 0.5;
        // steps cap at 10 for full progress.
        int steps = (int) ((currentY - maxPullDownHeight) / stepDistance);
        int clampedSteps = steps < 10 ? steps : 10;
        progressWheel.setProgress(clampedSteps / 10.0F, true);
    }
}
