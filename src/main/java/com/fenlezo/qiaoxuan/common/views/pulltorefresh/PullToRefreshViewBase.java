/*
 * Stacks an optional header above a refreshable view that a subclass creates, inside a vertical
 * LinearLayout. init builds the child view and reads the showheader attribute. When a header is
 * wanted, it inflates a header image sized from the screen width, with a GIF loading layout
 * aligned to the image's bottom. A negative top padding equal to the image height then hides the
 * header above the top edge. setPullImage later uses switchLoadingLayout to choose a GIF or a
 * scrolling loading layout, and measureView sizes views before they are laid out.
 */
package com.fenlezo.qiaoxuan.common.views.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlezo.qiaoxuan.R;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;

/**
 * Base class for pull-to-refresh Views
 *
 */
public abstract class PullToRefreshViewBase<T extends View> extends LinearLayout {

    public T refreshableView;
    protected Context context;
    protected ImageView pullImage;

    protected PullLoadingBaseLayout loadingLayout;

    protected RelativeLayout headerContainer;
    protected int touchSlop;
    // 1 and 3 pull from the top; 3 means both directions
    protected int mode = 3;
    protected int currentMode;
    protected boolean showHeader;
    protected int loadingHeight;
    protected int headerOffset;

    public PullToRefreshViewBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    /**
     * This is implemented by derived classes to return the created View.
     *
     * @param context     Context to create view with
     * @param attrs       AttributeSet from wrapped class. Means that anything you include in the XML layout declaration
     *                    will be routed to the created View
     * @return New instance of the Refreshable View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        touchSlop = ViewConfiguration.getTouchSlop();
        // This runs inside the base constructor, so subclass fields are not yet initialized when
        // createRefreshableView is called.
        refreshableView = createRefreshableView(context, attrs);
        if (refreshableView != null) {
            addRefreshableView(context, refreshableView);
        }

        // With the one-argument constructor attrs is null, so the default of true is used.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pullshowheader);
        showHeader = a.getBoolean(R.styleable.pullshowheader_showheader, true);
        a.recycle();


        // mode still holds its initial 3 here, so only showHeader decides whether the header is
        // built.
        if ((mode == 1 || mode == 3) && showHeader) {
            //use PullRefreshLayoutGif as refresh layout
            loadingLayout = new PullRefreshLayoutGif(context, showHeader);
            measureView(loadingLayout);
            loadingHeight = loadingLayout.getMeasuredHeight();

            headerContainer = null;
            headerContainer = (RelativeLayout) LayoutInflater.from(this.context).inflate(R.layout.header_pulltorefresh_home, null);
            pullImage = (ImageView)headerContainer.findViewById(R.id.pull_image);
            LinearLayout.LayoutParams vParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // Index 0 places the header above the refreshable view added earlier.
            addView(headerContainer, 0, vParams);
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            rParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pull_image);
            headerContainer.addView(loadingLayout, 1, rParams);
            measureView(headerContainer);
            setGravity(Gravity.CENTER_HORIZONTAL);

            imageWidth = DisplayUtils.screenWidth;
            // Multiplying before dividing keeps the 820:640 ratio exact up to the final
            // truncation: a 1080-pixel-wide screen gives 1080*820/640 = 1383.
            imageHeight = imageWidth * 820/640;
            headerContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, imageHeight));
            pullImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
            headerOffset= imageHeight;
        }

        // Loading View Strategy
        switch (mode) {
            case 1:
            case 3:
                // Without a header, headerOffset stays 0, so this padding is 0 and nothing is
                // hidden.
                setPadding(0, -headerOffset, 0, 0);
                break;
        }

        // Unless pulling in both directions, the current mode is the mode
        if (mode != 3) {
            // In mode 3, currentMode keeps its default of 0.
            currentMode = mode;
        }
        if (headerContainer != null) {
            headerContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingColor(int color){
        // Only the scrolling layout takes a colour; the GIF layout ignores it.
        if(loadingLayout instanceof PullLoadingScrolling){
            ((PullLoadingScrolling) loadingLayout).setLoadingColor(color);
        }
    }
    public void setImgAndLoadingColor(String url,boolean useUrlImage,int color){
        setPullImage(url,useUrlImage);
        setLoadingColor(color);
    }

    public void setPullImage(String url,boolean useUrlImage){
        if(pullImage!=null){
            if(useUrlImage){
                // An empty or null URL falls back to the GIF layout even when a URL image is
                // requested.
                if (AppUtils.isEmptyOrNull(url)) {
                    switchLoadingLayout(1, url);
                } else{
                    switchLoadingLayout(2, url);
                    ImageLoader.setImageUrl(pullImage, url);
                }
            }else{
                switchLoadingLayout(1, url);
            }
        }
    }

    /**
     * Type 1 only creates a GIF layout when none exists, so it never replaces a scrolling layout.
     * Type 2 replaces a GIF layout with a scrolling one at the same index and alignment in
     * headerContainer, but only when the URL is non-empty.
     */
    public void switchLoadingLayout(int type,String url){
        switch (type) {
            case 1:
                if(loadingLayout==null){
                    loadingLayout = new PullRefreshLayoutGif(context,showHeader);
                }
                break;
            case 2:
                if(loadingLayout==null){
                    // A layout created here has no parent, and the parent check below uses that to
                    // reapply the padding and mode.
                    loadingLayout = new PullLoadingScrolling(context,showHeader);
                }else{
                    if(!AppUtils.isEmptyOrNull(url)){
                        if(loadingLayout instanceof PullRefreshLayoutGif){
                            headerContainer.removeView(loadingLayout);
                            loadingLayout = new PullLoadingScrolling(context,showHeader);
                            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                            rParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.pull_image);
                            headerContainer.addView(loadingLayout, 1, rParams);
                        }

                    }
                }
                break;
        }
        if(loadingLayout !=null){
            // Measure Loading View, and get height
            measureView(loadingLayout);
            loadingHeight = loadingLayout.getMeasuredHeight();
            if(loadingLayout.getParent()==null){
                // Measure Loading View, and get height
                measureView(loadingLayout);
                loadingHeight = loadingLayout.getMeasuredHeight();

                // Loading View Strategy
                switch (mode) {
                    case 1:
                    case 3:
                        setPadding(0, -headerOffset, 0, 0);
                        break;
                }

                // Unless pulling in both directions, the current mode is the mode
                if (mode != 3) {
                    currentMode = mode;
                }
            }
        }
    }


    int imageWidth;
    int imageHeight;

    /**
     * Measure the view.
     *
     * @param child The view to measure
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The parent spec is an unspecified size of 0, so only a non-negative width in the params
        // gives an exact width; MATCH_PARENT and WRAP_CONTENT leave the width unconstrained.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A height of 0, MATCH_PARENT or WRAP_CONTENT is measured unconstrained. For example,
        // headerContainer is measured before its fixed image height is set, so it still has
        // WRAP_CONTENT and reports its content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Adds the refreshable view, filling the remaining height.
     */
    public void addRefreshableView(Context context, T child) {
        // Height 0 with weight 1 gives this view all the vertical space left after the header.
        addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /**
     * Returns the same view as getRefreshableView.
     */
    public final T getAdapterView() {
        return refreshableView;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

}
