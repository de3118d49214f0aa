/*
 * Hosts the bottom navigation: a FragmentTabHost with four tabs whose fragment classes, icons and
 * titles come from parallel static arrays indexed by tab position. initView builds each tab's
 * indicator with createTabView, which also caches that tab's title and badge TextViews. For
 * positions 1 to 3, initView also attaches fragment arguments from createTabArguments, pointing at
 * pages under ApiUrls.hostBase. Tab ids have the form "maintab-<index>", and the change listener
 * parses the index back out before passing it to OnTabChangedListener. The other public methods
 * adjust the cached views later: badge text and visibility, the bar's background and replacement
 * icons.
 */
package com.fenlezo.qiaoxuan.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.osinfo.BaseApplication;
import com.fenlezo.qiaoxuan.frgment.CommonWebViewFragment;
import com.fenlezo.qiaoxuan.frgment.MainTabFragment;
import com.fenlezo.qiaoxuan.usercenter.fragment.UserCenterFragment;

import java.util.List;

import unnamed.ApiUrls;
import unnamed.AppUtils;

public class MainTabHost extends LinearLayout {
    private FragmentTabHost tabHost;
    /**
     * Icons, titles and fragment classes must keep the same length and order, since tab i takes
     * element i of each array.
     */
    private static final int[] tabIcons = new int[]{R.drawable.tag_jinri, R.drawable.tag_vip, R.drawable.tag_cart, R.drawable.tag_user};
    /**
     * Titles are resolved when the class loads, so the application instance must exist before
     * MainTabHost is first used.
     */
    private static final String[] tabTitles = new String[]{BaseApplication.getInstance().getResources().getString(R.string.bottom_ju_dujia), BaseApplication.getInstance().getResources().getString(R.string.bottom_second), BaseApplication.getInstance().getResources().getString(R.string.bottom_cart), BaseApplication.getInstance().getResources().getString(R.string.bottom_user)};
    private static Class[] tabFragments = new Class[]{MainTabFragment.class, CommonWebViewFragment.class, CommonWebViewFragment.class, UserCenterFragment.class};
    private FragmentActivity activity;
    /**
     * tabCount is a static field, so it is already set to tabFragments.length (4) when these
     * instance arrays are created, even though it is declared below them.
     */
    private TextView[] tabTitleViews = new TextView[tabCount];
    private TextView[] cartNumViews = new TextView[tabCount];
    static final public int tabCount = tabFragments.length;
    private StateListDrawable userTabDrawable;

    public MainTabHost(Context context) {
        super(context);
        initView(context);
    }

    public MainTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The context must resolve to a FragmentActivity, or the cast throws. That activity's
        // fragment manager hosts the tab fragments in R.id.realtabcontent.
        activity = (FragmentActivity) AppUtils.getActivity(context);
        LayoutInflater.from(context).inflate(R.layout.fragment_main_fragment_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        tabHost = (FragmentTabHost) this.findViewById(android.R.id.tabhost);
        tabHost.setup(activity, activity.getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.white));
        tabHost.getTabWidget().setDividerDrawable(null);
        TabHost.TabSpec tabSpec = null;
        for (int i = 0; i < tabCount; i++) {
            tabSpec = tabHost.newTabSpec("maintab-" + i).setIndicator(createTabView(i));
            // Positions 1 to 3 get arguments; tab 0 starts MainTabFragment with none.
            if (i == 1 || i == 2 || i == 3) {
                tabHost.addTab(tabSpec, tabFragments[i], createTabArguments(i));
            } else {
                tabHost.addTab(tabSpec, tabFragments[i], null);
            }
        }

        //FragmentTabHost切换tab的监听
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Reverses the "maintab-" + i id, so "maintab-2" yields 2.
                int index = Integer.parseInt(tabId.substring("maintab-".length()));
                if (tabChangedListener != null) {
                    tabChangedListener.onTabSelected(index);
                }
                System.gc();
            }
        });
    }

    /**
     * 初始化tab
     */
    private View createTabView(int pos) {
        // Each indicator stores its title and badge views at index pos, so later calls can address
        // a tab by its position.
        View view = activity.getLayoutInflater().inflate(R.layout.tab_item_view, null);
        tabTitleViews[pos] = (TextView) view.findViewById(R.id.tab_bottom);
        cartNumViews[pos] = (TextView) view.findViewById(R.id.tv_cart);
        tabTitleViews[pos].setText(tabTitles[pos]);
        Drawable tabDrawable = getResources().getDrawable(tabIcons[pos]);
        // Bounds must be set before setCompoundDrawables, which draws the icon above the title at
        // the icon's minimum size.
        tabDrawable.setBounds(0, 0, tabDrawable.getMinimumWidth(), tabDrawable.getMinimumHeight());
        tabTitleViews[pos].setCompoundDrawables(null, tabDrawable, null, null);
        return view;
    }

    /**
     * 获取tab参数
     */
    private Bundle createTabArguments(final int pos) {
        Bundle arguments = new Bundle();
        // Tab 1 shows no title bar. Tabs 2 and 3 show one with fixed text for the cart and the
        // personal centre, and tab 3 is also flagged as the user centre.
        switch (pos) {
            case 1:
                arguments.putString("intent_key_h5_fragment_url", ApiUrls.hostBase + "/#/vipentrance");
                arguments.putBoolean("intent_key_h5_fragment_need_title", false);
                arguments.putString("intent_key_h5_fragment_pos_type", "svip");
                break;
            case 2:
                arguments.putString("intent_key_h5_fragment_url", ApiUrls.hostBase + "/#/cart");
                arguments.putString("intent_key_h5_fragment_title_text", "购物车");
                arguments.putBoolean("intent_key_h5_fragment_need_title", true);
                arguments.putString("intent_key_h5_fragment_pos_type", "shopc");
                break;
            case 3:
                arguments.putString("intent_key_h5_fragment_url", ApiUrls.hostBase + "/#/userCenter");
                arguments.putString("intent_key_h5_fragment_title_text", "个人中心");
                arguments.putBoolean("intent_key_h5_fragment_need_title", true);
                arguments.putBoolean("intent_key_h5_fragment_is_user_center", true);
                arguments.putString("intent_key_h5_fragment_pos_type", "user");
                break;
        }

        // Flags shared by tabs 1 to 3: pull to refresh is on, there is no back button and the main
        // tab bar stays visible.
        arguments.putBoolean("intent_key_h5_fragment_need_pull_refresh", true);
        arguments.putBoolean("intent_key_h5_fragment_need_back_btn", false);
        arguments.putBoolean("intent_key_h5_fragment_is_show_main_tab", true);
        return arguments;
    }

    /**
     * 获取当前选中tab
     */
    public int getCurrentTab() {
        return tabHost.getCurrentTab();
    }


    /**
     * 选中指定tab
     */
    public void setCurrentTab(final int currentTab) {
        tabHost.setCurrentTab(currentTab);
    }

    /**
     * 控制购物车数量提示显示
     */
    public void setCartNumVisible(int tab, boolean visible) {
        // tab indexes cartNumViews directly, so it must be between 0 and tabCount - 1.
        if (visible) {
            cartNumViews[tab].setVisibility(VISIBLE);
        } else {
            cartNumViews[tab].setVisibility(View.GONE);
        }
    }

    /**
     * 设置购物车数量
     */
    public void setCartNumSize(int type, String cartNum) {
        cartNumViews[type].setText(cartNum);
    }

    /**
     * 设置底部背景颜色
     */
    public void setBottomBgColor(String color) {
        int result = Color.WHITE;
        try {
            // Only a bare six-digit hex string is accepted: "FF8800" becomes #FF8800. Null, empty,
            // any other length such as "#FF8800", or a parse failure all fall back to white.
            if (!AppUtils.isEmptyOrNull(color) && color.length() == 6) {
                result = Color.parseColor("#" + color);
            }
        } catch (NumberFormatException e) {

        }
        tabHost.getTabWidget().setBackgroundColor(result);
    }

    private boolean useDefaultTabs = true;

    /**
     * 设置底部tabs
     */
    public void setBottomTabs(List<StateListDrawable> tabs) {
        // The icons are replaced only when exactly tabCount drawables arrive; any other size keeps
        // the current icons.
        if (tabs.size() == tabCount) {
            useDefaultTabs = false;
            // Every icon is sized to the intrinsic size of the default first-tab icon, so custom
            // images line up with each other.
            int width = getResources().getDrawable(R.drawable.tag_jinri_normal).getIntrinsicWidth();
            int height = getResources().getDrawable(R.drawable.tag_jinri_normal).getIntrinsicHeight();
            int index = 0;
            for (StateListDrawable tabDrawable : tabs) {
                // The fourth drawable, for the user tab, is also kept in userTabDrawable.
                if (index == 3) {
                    userTabDrawable = tabDrawable;
                }
                tabDrawable.setBounds(0, 0, width, height);
                tabTitleViews[index].setCompoundDrawables(null, tabDrawable, null, null);
                index++;
            }
        }
    }

    private MainTabHost.OnTabChangedListener tabChangedListener;

    /**
     * 监听首页Tab切换
     */
    public void setOnTabChangedListener(MainTabHost.OnTabChangedListener listener) {
        this.tabChangedListener = listener;
    }

    public interface OnTabChangedListener {
        public void onTabSelected(int index);
    }

    private Handler handler = new Handler();

    /**
     * Returns this view's own Handler, bound to the looper of the thread that built the view,
     * instead of the window's Handler. So it returns a Handler even while the view is detached.
     * The null check covers calls made before field initializers run, such as calls from the
     * superclass constructor.
     */
    @Override
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    /**
     * Height of the tab bar in pixels; it is 0 until the bar has been laid out.
     */
    public int getTabHeight() {
        return tabHost.getTabWidget().getHeight();
    }
}
