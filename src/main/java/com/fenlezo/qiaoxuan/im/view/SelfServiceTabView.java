/*
 * Shows a row of service tabs plus a keyboard tab and reports tab picks to a TabSelectListener.
 * Every tab, and every sub item in the popup, carries a ServiceTabItem tag and shares one click
 * listener. Items of type 0 toggle a popup listing their sub items above the tab, and any other
 * type closes the popup and passes the type and a label to the callback. onMeasure spreads the
 * width of the tab row evenly across its children. The popup is rebuilt each time it opens and
 * dropped when it is dismissed.
 */
package com.fenlezo.qiaoxuan.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ServiceTabItem;
import unnamed.DisplayUtils;
import com.fenlezo.qiaoxuan.R;
import unnamed.ListUtils;

/**
 * 智能客服下面的快捷服务栏
 */
public class SelfServiceTabView extends LinearLayout {
    private Context context;
    private LinearLayout serviceTabsLayout;
    private RelativeLayout tabKeyboardLayout;
    private PopupWindow popupWindow;

    private TabSelectListener callBack;

    public SelfServiceTabView(Context context) {
        super(context);
        initView(context);
    }

    public SelfServiceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelfServiceTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates into this view itself, so the ids below are found among its own children.
        LayoutInflater.from(context).inflate(R.layout.im_service_tabs, this);
        tabKeyboardLayout = (RelativeLayout) findViewById(R.id.id_tab_keyboard);
        serviceTabsLayout = (LinearLayout) findViewById(R.id.id_service_tabs);

        // Tagging the keyboard tab lets the shared clickListener handle it like any other tab.
        tabKeyboardLayout.setTag(new ServiceTabItem("键盘", 1));
        tabKeyboardLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (serviceTabsLayout != null && serviceTabsLayout.getChildCount() > 0) {
            // Integer division: a 1000 px row with 3 tabs gives 333 px each, leaving 1 px over.
            // The new widths are read on the next measure pass, since super.onMeasure has already
            // measured the children.
            int desiredWidth = serviceTabsLayout.getMeasuredWidth() / serviceTabsLayout.getChildCount();
            for (int i = 0; i < serviceTabsLayout.getChildCount(); i++) {
                serviceTabsLayout.getChildAt(i).getLayoutParams().width = desiredWidth;
            }
        }
    }

    OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Views without a tag are ignored.
            Object o = v.getTag();
            if (o == null)
                return;
            ServiceTabItem item = (ServiceTabItem) o;
            int type = item.getType();
            // type 0 opens a menu of sub items
            if (type == 0) {
                showSubTabs(v, item.getSubItems());
            } else {
                // Type 2 reports the label, type 3 the value, and every other type an empty
                // string; sub items take this same path, so picking one also closes their popup.
                dismissPopup();
                String label = "";
                if (type == 2) {
                    label = item.getLabel();
                } else if (type == 3) {
                    label = item.getValue();
                }
                if (callBack != null) {
                    callBack.onItemSelected(type, label);
                }
            }
        }
    };

    /**
     * Acts as a toggle: a click while a popup is showing only dismisses it. A null or empty sub list
     * shows nothing.
     */
    private void showSubTabs(View anchor, List<ServiceTabItem> subItems) {
        // A sub item of type 0 clicked inside an open popup lands in the else branch and only
        // closes it.
        if (popupWindow == null || !popupWindow.isShowing()) {
            if (ListUtils.isNullOrEmpty(subItems)) {
                return;
            }
            // createNewWindow sizes the window from its measured content, and the position below
            // relies on that size.
            createNewWindow(subItems);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Centres the popup over the anchor: an anchor at x 100 with width 200 and a popup
            // width of 120 give x = 100 - (120 - 200) / 2 = 140.
            int x = location[0] - (popupWindow.getWidth() - anchor.getWidth()) / 2;
            // Places the popup's bottom edge 8 dp above the anchor's top edge.
            int y = location[1] - popupWindow.getHeight() - DisplayUtils.dpToPx(context, 8);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } else {
            dismissPopup();
        }
    }

    private void createNewWindow(List<ServiceTabItem> subItems) {
        LinearLayout popupLayout = new LinearLayout(context);
        popupLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        popupLayout.setGravity(Gravity.CENTER);
        popupLayout.setBackgroundResource(R.drawable.im_sub_tab_background);
        popupLayout.setOrientation(LinearLayout.VERTICAL);
        // Builds one single-line TextView per sub item, each tagged with its item, and adds a 1 px
        // divider only between neighbours, so n items get n - 1 dividers.
        for (int i = 0; i < subItems.size(); i++) {
            TextView movieNameView = new TextView(context);
            movieNameView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            movieNameView.setSingleLine();
            movieNameView.setGravity(Gravity.CENTER);
            // These padding values are raw pixels, not dp.
            movieNameView.setPadding(9, 15, 9, 15);
            movieNameView.setOnClickListener(clickListener);

            movieNameView.setText(subItems.get(i).getLabel());
            movieNameView.setTextColor(Color.parseColor("#27272F"));
            movieNameView.setTag(subItems.get(i));
            popupLayout.addView(movieNameView);
            if (i < subItems.size() - 1) {
                // 间隔的分割线
                View line = new View(context);
                LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                line.setLayoutParams(params);
                line.setBackgroundColor(Color.parseColor("#D5D5D5"));
                popupLayout.addView(line);
            }
        }
        // Measuring with UNSPECIFIED specs lets the content take its natural size, which becomes
        // the popup's fixed width and height.
        popupLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        popupWindow = new PopupWindow(popupLayout, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void dismissPopup(){
    	if( popupWindow != null && popupWindow.isShowing() ) {
    		popupWindow.dismiss();
    	}
    	// Clearing the reference makes the next showSubTabs build a fresh window.
    	popupWindow = null;
    }
    
	/**
	 * @param callBack the callBack to set
	 */
	public void setCallBack(TabSelectListener callBack) {
		this.callBack = callBack;
	}


	public interface TabSelectListener {
		void onItemSelected(int type, String value);
	}
}
