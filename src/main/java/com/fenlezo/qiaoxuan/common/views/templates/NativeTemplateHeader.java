/*
 * Builds the home page's stack of template rows from a server response, optionally showing the
 * last stored response first. The constructor starts one background fetch and, when caching, a
 * background cache read. initData fetches the template JSON, posts it to the UI thread, reports
 * success or failure to the LoadTemplateListener and, when caching, stores the raw text. initViews
 * clears the layout and adds one view per item, created by reflection from the
 * templateType-to-class map. The bFeeded flag keeps a late cache render from replacing fresh data,
 * and refresh repeats the fetch.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.AppUtils;
import unnamed.NetworkWorker;
import unnamed.PrefStore;
import unnamed.RequestParams;
import unnamed.StringUtils;

/**
 * 首页组合频道模板
 */
public class NativeTemplateHeader extends LinearLayout {
    private LinearLayout layer;
    // key is templateType
    private static HashMap<Integer, Class<?>> templateItemsClazz;
    private long lastClickTime;
    private static final String TAG = "NativeTemplateHeader-";


    static {
        // Types 1 to 3 map to the row classes, and each class needs a public (Context,
        // TemplateItemModel) constructor for initItemView. An unmapped type produces no row.
        templateItemsClazz = new HashMap<>();
        templateItemsClazz.put(2, NativeTemplateIconNew.class);
        templateItemsClazz.put(3, NativeTemplateGif.class);
        templateItemsClazz.put(1, NativeTemplateBanner.class);
    }

    /**
     * Set from the constructor's isCached. When true, the response is read from and written to the
     * stored cache.
     */
    protected boolean bCached = false;
    /**
     * Becomes true once a non-empty response has been fetched. The cache render checks it on the
     * UI thread.
     */
    private boolean bFeeded = false;

    /**
     * The listener and paramList are set before the fetch starts because the background task reads
     * both. With isCached the stored response is rendered too, unless the fetched response has
     * already been handed to the UI thread.
     */
    public NativeTemplateHeader(Context context, String paramList, boolean isCached, LoadTemplateListener loadTemplateListener) {
        super(context);
        // This runs after the field initializers, so it replaces the null from the mActivity
        // declaration. With no Activity, neither cached nor fetched results are ever shown.
        mActivity = AppUtils.getActivity(context);
        init();
        this.loadTemplateListener = loadTemplateListener;
        this.paramList = paramList;
        this.bCached = isCached;
        if (bCached) {
            Tao800Application.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final TemplateInterfaceModel cacheModel = new TemplateInterfaceModel(getCacheData());
                    if (mActivity == null || mActivity.isFinishing()) {
                        return;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!bFeeded) {
                                initViews(cacheModel);
                            }
                        }
                    });
                }
            });
        }
        initDataInBackground();
    }

    private Activity mActivity = null;


    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
        // layer is this view itself, so rows are added directly to the header.
        layer = this;
    }

    private void initDataInBackground() {
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    private void initData() {
        // A request within one second of the last accepted one is dropped without calling the
        // listener, so a refresh right after construction does nothing.
        boolean bFast = isFast(1000);
        if (!bFast) {
            try {
                String result = null;
                result = NetworkWorker.getInstance().getSync(getTemplateUrl());
                if (!StringUtils.isEmpty(result)) {
                    // Set before posting, so a pending cache render that runs later on the UI
                    // thread sees it and skips itself.
                    bFeeded = true;
                    initViewsInUIThread(new TemplateInterfaceModel(result));
                    if (loadTemplateListener != null) {
                        // Called on the background thread, before the posted render has run.
                        loadTemplateListener.CallBack(true);
                    }
                    if (bCached) {
                        // Only non-empty responses reach this point, so a failed fetch leaves the
                        // previous cache in place.
                        saveCacheData(result);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached for an empty response or for any exception.
            if (loadTemplateListener != null) {
                loadTemplateListener.CallBack(false);
            }
        }
    }

    /**
     * Request list value used until the constructor body copies its paramList argument in.
     */
    private String paramList = "-1";

    private void saveCacheData(String result) {
        PrefStore.putStringToFile("_homeheadercache", "home_template_data", result);
    }

    private String getCacheData() {
        String cache = PrefStore.getStringFromFile("_homeheadercache", "home_template_data");
        return cache;
    }

    /**
     * Sends list from the constructor and a fixed channel of "2" to the home template endpoint
     * under apiBase.
     */
    protected String getTemplateUrl() {
        RequestParams params = new RequestParams();
        params.put("list", paramList);
        params.put("channel", "2");
        return ApiUrls.buildUrl(params.build(), ApiUrls.apiBase + "/front/template/home");
    }

    private LoadTemplateListener loadTemplateListener;

    public interface LoadTemplateListener {
        void CallBack(boolean success);
    }

    public void refresh() {
        initDataInBackground();
    }


    private void initViewsInUIThread(final TemplateInterfaceModel model) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews(model);
            }
        });
    }

    private void initViews(TemplateInterfaceModel model) {
        try {
            // An empty list, including one from a failed parse, keeps the rows already shown
            // instead of clearing them.
            if (model.templateItemList.size() == 0) {
                return;
            }
            layer.removeAllViews();
            for (TemplateItemModel templateItem : model.templateItemList) {
                // Each item is guarded on its own, so one failing row is skipped while the rest
                // are still added.
                try {
                    NativeBaseTemplate itemView = initItemView(templateItem);
                    // A row that hid itself during construction, such as an icon row with more
                    // than five modules, is not added.
                    if (itemView == null || itemView.getVisibility() == View.GONE) {
                        continue;
                    }
                    layer.addView(itemView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private NativeBaseTemplate initItemView(TemplateItemModel templateItem) {
        Class<?> cls = templateItemsClazz.get(templateItem.templateType);
        if (cls != null) {
            Constructor<?> ctor = null;
            try {
                // Construction errors, including exceptions thrown inside the row's constructor,
                // are caught below and yield null.
                ctor = cls.getConstructor(Context.class, TemplateItemModel.class);
                Object object = ctor.newInstance(getContext(), templateItem);
                return (NativeBaseTemplate) object;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Example with interval 1000: a first call at t=5000 is accepted. At 5600 the gap of 600 is
     * rejected and lastClickTime stays 5000. At 6200 the gap of 1200 is accepted. A zero or
     * negative gap, as from the clock stepping back, is accepted.
     */
    private synchronized boolean isFast(int interval) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime > 0) && (currentTime - lastClickTime < interval)) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
