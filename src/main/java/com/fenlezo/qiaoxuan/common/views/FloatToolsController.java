/*
 * Drives a floating control over a list that fades in once the list is scrolled past a set
 * position and shows either a back-to-top button or a "current of total" page count. The host
 * feeds the visible position and item count into updateVisibilityByPosition, updateBackTopByScroll
 * and setBackTopAndPageNumberStatus. These compare the values with triggerPosition and
 * visibleCount, then animate BackNumView in or out or switch its mode. Nothing updates until
 * setTotalCounts replaces the -9999 sentinel. setAdapter must precede
 * setBackTopAndPageNumberStatus, and setRecyclerView must precede a tap for scrolling to work.
 */
package com.fenlezo.qiaoxuan.common.views;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.R;
import unnamed.ItemAdapter;

public class FloatToolsController extends RelativeLayout implements View.OnClickListener {
    /**
     * Starts true to match a view not yet shown; showBackTop and hideBackTop flip it, so
     * updateVisibilityByPosition only animates when the state actually changes.
     */
    private boolean isHidden = true;
    private BackNumView backNumView;
    private OnBackToTopListener backToTopListener;
    //容错值
    private int totalCounts = -9999;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private boolean isHeader = false;
    private Handler handler = new Handler();

    /**
     * 设置商品个数
     */
    public void setTotalCounts(int totalCounts) {
        // Any value other than -9999 enables updates. A value of 0 or less makes
        // setCurrentPageNumber fall back to back-to-top mode, and exactly 0 also blocks the
        // show/hide animation.
        this.totalCounts = totalCounts;
    }

    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    public interface OnBackToTopListener {
        void onBackToTop();
    }

    private Context context;

    public FloatToolsController(Context context) {
        super(context);
        init(context);
    }

    public FloatToolsController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.float_tool_switcher, this);
        backNumView = (BackNumView) findViewById(R.id.back_num);
        backNumView.setOnClickListener(this);

        initThresholds();
    }

    //渐进出现阈值
    private boolean useLargeLayout = true;
    private int triggerPosition;
    private int visibleCount;

    /**
     * Fills the thresholds only while either is still 0. useLargeLayout's initializer has already
     * run when the constructor calls this, so the result is position 8 with 3 visible items.
     */
    private void initThresholds() {
        if (triggerPosition == 0 || visibleCount == 0) {
            if (useLargeLayout) {
                triggerPosition = 8;
                visibleCount = 3;
            } else {
                triggerPosition = 7;
                visibleCount = 3;
            }
        }
    }

    public void setBackToTopListener(OnBackToTopListener backToTopListener) {
        this.backToTopListener = backToTopListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_num:
                // A tap only scrolls and notifies the listener when backNumView reports
                // getBackOrNum() true; otherwise the tap is ignored.
                if (backNumView.getBackOrNum()) {
                    scrollToTop();
                    if (backToTopListener != null)
                        backToTopListener.onBackToTop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据页面滑动显示或隐藏帮助层
     *
     * @param nowPositoin 当前位置
     * @param countPerPage 每页个数
     */
    public void updateVisibilityByPosition(int nowPositoin, int countPerPage) {
        //未接收到有效的totalCounts值的时候,不进行显示更新
        if (totalCounts == -9999) {
            return;
        }
        //如果卷过相应必要的阈值
        //隐藏状态下重新现身
        if (nowPositoin >= triggerPosition && countPerPage >= visibleCount && isHidden) {
            // Example: at position 8 with 4 items per page while hidden, the view fades in; back
            // at position 5 while shown, it fades out. Negative positions never hide it.
            setCurrentPageStatusWithAnim(true);
        } else if (nowPositoin < triggerPosition && nowPositoin >= 0 && !isHidden) {
            setCurrentPageStatusWithAnim(false);
        }
    }

    public void updateBackTopByScroll(int nowPosition, int countPerPage, int scrollTop) {
        if (backNumView == null) return;
        //未接收到有效的totalCounts值的时候,不进行显示更新
        if (totalCounts == -9999) {
            return;
        }

        // Position plus visible count must reach 11 (8 + 3): position 8 with 2 visible fails, with
        // 3 it passes. scrollTop 0 selects back-to-top mode, and any other value selects
        // page-number mode.
        if (nowPosition >= triggerPosition
                && (nowPosition + countPerPage >= triggerPosition + visibleCount)) {
            if (scrollTop == 0) {
                backNumView.setBackTop(true);
            } else {
                backNumView.setBackTop(false);
            }
        }
    }

    private void setCurrentPageStatusWithAnim(boolean isShow) {
        // A list with zero items never shows or hides the control.
        if (totalCounts != 0)
            if (isShow) {
                showBackTop();
            } else {
                hideBackTop();
            }
    }

    public void setIsHeader(boolean b){
        isHeader = b;
    }

    public void scrollToTop() {
        if(recyclerView != null){
            // The anonymous Runnable needs a final local, which also keeps the delayed jump aimed
            // at the same list if setRecyclerView is called meanwhile.
            final RecyclerView recycler = recyclerView;
            recycler.smoothScrollToPosition(0);
            // After 250 ms, a direct jump lands exactly on item 0 even if the smooth scroll has
            // not reached it yet.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recycler.scrollToPosition(0);
                }
            },250);
        }
    }

    public void setCurrentPageNumber(int nowPage) {
        if (totalCounts <= 0) {
            backNumView.setBackTop(true);
        } else {
            // Clamps the page so it never exceeds the total: nowPage 25 with totalCounts 20 shows
            // 20 of 20.
            nowPage = nowPage >= totalCounts ? totalCounts : nowPage;
            int totalPage = totalCounts;
            backNumView.setPageNum(totalPage, nowPage);
        }
    }

    private void showBackTop() {
        // The visibility check stops repeated calls from restarting the animation. Each show also
        // resets the view to back-to-top mode.
        if (backNumView.getVisibility() != VISIBLE) {
            Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.anim_show_switch_image);
            backNumView.setAnimation(showAnim);
            showAnim.start();
            backNumView.setVisibility(VISIBLE);
            backNumView.setBackTop(true);
            isHidden = false;
        }
    }

    private void hideBackTop() {
        if (backNumView.getVisibility() == VISIBLE) {
            Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.anim_hide_switch_image);
            backNumView.setAnimation(hideAnim);
            hideAnim.start();
            // INVISIBLE rather than GONE keeps the control's space in the layout.
            backNumView.setVisibility(INVISIBLE);
            isHidden = true;
        }
    }

    public void setBackTopAndPageNumberStatus(int positon, int countPerpage, int pageNumOffset) {
        if (positon >= triggerPosition
                && (positon + countPerpage >= triggerPosition + visibleCount)) {
            // Example: position 10, 5 per page, 1 header, offset 0 gives page 14, which
            // setCurrentPageNumber then clamps to totalCounts.
            int nowPage = positon + countPerpage - adapter.getHeaderCount() +  pageNumOffset;
            setCurrentPageNumber(nowPage);
        }
    }

    public void setBackTopAndPageNumberStatus(int positon, int countPerpage) {
        // Same as the three-argument form with no page offset.
        setBackTopAndPageNumberStatus(positon, countPerpage, 0);
    }




}
