/*
 * Base vertical LinearLayout for the home template rows. Subclasses inflate their layout through
 * initLayout, then read the TemplateItemModel given to the two-argument constructor to size and
 * colour themselves. Each tappable view is wired through addClickListener, which opens a link and
 * reports a tracking event.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.EventTracker;

public class NativeBaseTemplate extends LinearLayout {
    protected TemplateItemModel itemModel;

    public NativeBaseTemplate(Context context) {
        super(context);
    }

    public NativeBaseTemplate(final Context context, TemplateItemModel itemModel) {
        super(context);
        this.itemModel = itemModel;
    }

    public NativeBaseTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeBaseTemplate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with this view as the attached root, then sets MATCH_PARENT width and a height of
     * 0. Subclasses must call this before NativeTemplateUtil.setViewHeight, which edits these
     * params in place. A row whose item height is 0 therefore stays collapsed.
     */
    void initLayout(Context context, int layoutResId) {
        LayoutInflater.from(context).inflate(layoutResId, this);
        setLayoutParams(new ViewGroup.LayoutParams(-1, 0));
        setOrientation(LinearLayout.VERTICAL);
    }

    protected void addClickListener(View view, final int index, final TemplateItemModel.Module module) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // prefer the in-app route when it is registered
                if (!AppUtils.isEmptyOrNull(module.appUrl) && AppRouter.isRouteRegistered(module.appUrl)) {
                    onItemClick(module.appUrl);
                } else {
                    onItemClick(module.url);
                }
                // The position is reported 1-based, so index 0 is sent as "1".
                EventTracker.reportEvent("opmodule", "1", (index + 1) + "", module.id, "page_exchange");
            }
        });
    }

    void onItemClick(String url) {
        AppRouter.openUrl(getContext(), url);
    }

    /**
     * Unchecked cast: the variable type at the call site chooses V, so a mismatched view type
     * fails there with ClassCastException.
     */
    public <V extends View> V find(int resId) {
        return (V) findViewById(resId);
    }
}
