/*
 * Abstract FrameLayout base for deal list item views. A subclass constructor calls inflateLayout,
 * whose initViews hook looks up the child views; after that, the owner calls setSimpleDeal and
 * then setView on each bind. The shared fields hold the bound deal, its 0-based list position and
 * the views that subclasses fill in. bindClickListener and setSimpleDealStatus read the deal at
 * the moment they run, so a deal must be set before either is used or a click arrives.
 */
package com.fenlezo.qiaoxuan.common.views.list.items;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.AppRouter;
import unnamed.EventTracker;
import unnamed.JumpUrlBuilder;
import com.fenlezo.qiaoxuan.R;

public abstract class AbsItem extends FrameLayout{
    protected SimpleDeal deal;

    protected Context context;

    /**
     * Static and shared by every item; subclasses put it between the price and the rebate text.
     */
    protected static String separator = " / ";

    protected TextView titleView;

    protected TextView dealTypeView; //商品类型标签，如限时购、限时高佣

    protected TextView statusView; //是否卖光\下架

    protected TextView priceView; //价格

    protected ImageView dealImage; //商品图

    protected RelativeLayout imageLayout; //商品图和上面标签所在的布局，自适应屏幕用

    protected ViewGroup bottomLayout; //商品图下面布局，自适应屏幕用

    protected ImageView shareButton; //分享按钮

    protected View dealLayout; //每个商品所在布局

    /**
     * 0-based slot stored by setView; click routing and event reporting both send it as position +
     * 1, so slot 0 is reported as "1".
     */
    protected int position;



    public AbsItem(Context context) {
        super(context);
        this.context = context;
    }

    public AbsItem(Context context,AttributeSet attrs){
        super(context, attrs);
        this.context = context;
    }

    protected void inflateLayout(int resId){
        // Passing this as the root attaches the inflated layout to this FrameLayout and returns
        // this same view, so initViews searches this item's own children.
        View view = LayoutInflater.from(context).inflate(resId, this);
        initViews(view);
    }

    protected void initViews(View view){

    }

    public void setSimpleDeal(SimpleDeal deal){
        this.deal = deal;
    }

    public abstract void setView(int position);

    /**
     * The listener reads deal and position when tapped rather than when bound, so a reused item
     * rebound to another deal needs no new listener.
     */
    public void bindClickListener(){

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String jumpUrl = JumpUrlBuilder.buildJumpUrl(
                        deal.appUrl, deal.getId(),"deal",position + 1 + "");

                AppRouter.openUrl(context,jumpUrl);

                trackClick();
            }
        });



    }

    private void trackClick(){
        EventTracker.reportEvent("deallist", "101",position + 1 +"", deal.getId(), deal.getId(),"page_exchange");
    }

    /**
     * Static, so one timestamp is shared by all items: a tap on one item within the interval of a
     * tap on another item also counts as fast.
     */
    private static long lastClickTime; //防止快速点击
    public synchronized boolean isFastClick(int interval) {
        long time=System.currentTimeMillis();
        boolean isFast=false;
        // Example with interval 1500: the last accepted tap was at 1000 ms and a new tap comes at
        // 2000 ms, a gap of 1000, which is under 1500, so it is fast and the timestamp is kept.
        // Only accepted taps move the timestamp, so repeated fast taps don't push the window
        // forward. A clock that goes backwards gives a gap of zero or less and is taken as a new
        // accepted tap.
        if ( time-lastClickTime > 0 && time-lastClickTime <interval ) {
            isFast=true;
        }
        else
        {
            lastClickTime = time;
        }

        return isFast;
    }

    public void setSimpleDealStatus(TextView statusView){
        // Hidden first so that every state other than 2 and 3 leaves the label gone, including on
        // a reused view that showed a label before.
        statusView.setVisibility(GONE);

        switch (deal.stateView){
            case 2:
                statusView.setVisibility(VISIBLE);
                statusView.setBackgroundResource(R.drawable.bg_deal_finished);
                statusView.setText(R.string.deal_sell_out);
                // The dimension is fetched already in pixels, so the PX unit keeps it from being
                // scaled a second time.
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Tao800Application.getAppContext().getResources().
                        getDimensionPixelSize(R.dimen.font_size_14sp));
                statusView.setTextColor(Tao800Application.getAppContext().getResources().getColor(R.color.black));
                break;

            case 3:
                statusView.setVisibility(VISIBLE);
                statusView.setBackgroundResource(R.drawable.bg_deal_finished);
                statusView.setText(R.string.deal_sell_publish_false);
                statusView.setTextColor(Tao800Application.getAppContext().getResources().getColor(R.color.black));
                statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Tao800Application.getAppContext().getResources().
                        getDimensionPixelSize(R.dimen.font_size_14sp));
                break;

        }
    }

    protected void setViewSize(View view,int width,int height){
        // Acts only when the view has a RelativeLayout or LinearLayout parent; with no parent, or
        // any other parent type, nothing changes. Existing params are cast to the parent's params
        // type and resized in place; otherwise new params of that type are set.
        if(view.getParent() != null){
            if(view.getParent() instanceof RelativeLayout){
                if(view.getLayoutParams() != null){
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    view.setLayoutParams(params);
                }else{
                    view.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                }

            }else if(view.getParent() instanceof LinearLayout){
                if(view.getLayoutParams() != null){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    view.setLayoutParams(params);
                }else{
                    view.setLayoutParams(new LinearLayout.LayoutParams(width,height));
                }
            }
        }


    }
}
