/*
 * Shows a web page inside a BaseLayout with an optional title bar, back button and
 * pull-to-refresh, all configured from the fragment arguments. After the host activity is created
 * it loads the URL and installs a JSHandler subclass that sends the page's title, login, share,
 * upload and camera requests to this fragment. Pictures follow two steps: open_cameraWidget_h5
 * stores a JS callback and shows a chooser, and onActivityResult files each chosen path in
 * upLoadPicMap under a thumbpicN key that is reported to JS. Later, start_upload_h5 maps those
 * keys back to paths, compresses each image and uploads it, and onImageUploadEnd answers JS once
 * every upload has finished. Login requests register on EventBus so that the next LoginEvent
 * reloads the page with the passport cookie.
 */
package com.fenlezo.qiaoxuan.common.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenlezo.qiaoxuan.common.fragment.BaseContainerFragment;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.common.share.ShareInfo;
import com.fenlezo.qiaoxuan.common.share.ShareResultReceiver;
import com.fenlezo.qiaoxuan.common.uploadImage.PhotoGridActivity;
import com.fenlezo.qiaoxuan.common.views.ActionSheetDialog;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ImageFileUtils;
import unnamed.ImageUploader;
import unnamed.JsonParams;
import unnamed.LoginEvent;
import unnamed.LoginManager;
import unnamed.AppUtils;
import unnamed.OnRefreshListener;
import unnamed.ParamEncoder;
import unnamed.ParamsBuilder;
import unnamed.PermissionChecker;
import unnamed.RefreshLayout;
import com.fenlezo.qiaoxuan.R;
import unnamed.ShareHelper;
import unnamed.StringUtils;
import unnamed.UrlRouter;

public class CommonWebViewFragment extends BaseContainerFragment implements View.OnClickListener,
        BaseLayout.RefreshListener, BaseWebViewLoadListener, ImageUploader.ImageUploadListener {

    private boolean isNeedTitle;
    private boolean isNeedBackBtn = true;
    private boolean isLoadError = false;
    private boolean isNeedPullRefresh = false;
    private boolean isUserCenter = false;
    private boolean isShowInMainTabHost = false;
    private boolean isReceiveLoginSuccessForRefresh = false;

    /**
     * Unlike the activity's invoke defaults, this shorthand turns pull-to-refresh on.
     */
    public static CommonWebViewFragment newInstance(String url, String titleText) {
        return newInstance(url, titleText, true, true, true);
    }

    public static CommonWebViewFragment newInstance(String url, String titleText, boolean isNeedTitle, boolean isNeedBackBtn, boolean isNeedPullRefresh) {
        CommonWebViewFragment commonWebViewFragment = new CommonWebViewFragment();
        Bundle args = new Bundle();
        args.putString("intent_key_h5_fragment_url", url);
        args.putString("intent_key_h5_fragment_title_text", titleText);
        args.putBoolean("intent_key_h5_fragment_need_title", isNeedTitle);
        args.putBoolean("intent_key_h5_fragment_need_back_btn", isNeedBackBtn);
        args.putBoolean("intent_key_h5_fragment_need_pull_refresh", isNeedPullRefresh);
        commonWebViewFragment.setArguments(args);
        return commonWebViewFragment;
    }

    private CommonBaseWebView mWebView;
    private String mCurrentUrl;
    private String titleTextFormOutSide;
    private String isReload, mReloadUrl;

    private RefreshLayout refreshLayout;
    private ProgressBar mPBar;

    private File mCaptureFile;
    private Bitmap mBitmap;
    private String mPicSuccessGetCallBackMethod;
    /**
     * Maps keys of the form thumbpicN to local file paths or http URLs. Entries are never removed,
     * so N keeps growing for the fragment's lifetime.
     */
    private HashMap<String, String> upLoadPicMap = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtra();
        // Must follow initExtra, which is where isShowInMainTabHost is read.
        setAlwaysNeedRefreshWhenLoginSuccess(isShowInMainTabHost);
    }

    private void initExtra() {
        if (getArguments() != null) {
            mCurrentUrl = getArguments().getString("intent_key_h5_fragment_url", "");
            isNeedTitle = getArguments().getBoolean("intent_key_h5_fragment_need_title");
            isNeedBackBtn = getArguments().getBoolean("intent_key_h5_fragment_need_back_btn");
            isNeedPullRefresh = getArguments().getBoolean("intent_key_h5_fragment_need_pull_refresh");
            // newInstance does not put these two keys, so fragments built through it read false
            // for both.
            isUserCenter = getArguments().getBoolean("intent_key_h5_fragment_is_user_center");
            isShowInMainTabHost = getArguments().getBoolean("intent_key_h5_fragment_is_show_main_tab");
            titleTextFormOutSide = getArguments().getString("intent_key_h5_fragment_title_text", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When the view is recreated, the existing baseLayout is reused; it must first leave its
        // old parent, because Android throws if a view that already has a parent is added to
        // another one.
        if (baseLayout != null) {
            ViewGroup parent = (ViewGroup) baseLayout.getParent();
            if (parent != null) {
                parent.removeView(baseLayout);
            }
        } else {
            // Built only once: the web view, progress bar and refresh layout are found in this
            // layout, so loadUrl depends on this branch having run.
            setView(getActivity(), R.layout.layer_h5_webview_fragment, isNeedTitle);
            mWebView = (CommonBaseWebView) baseLayout.findViewById(R.id.common_webview);
            mPBar = (ProgressBar) baseLayout.findViewById(R.id.progress_bar);
            initRefreshLayout();
            if (isNeedTitle) {
                if (!StringUtils.isEmpty(titleTextFormOutSide)) {
                    setTitleBarTitleText(titleTextFormOutSide);
                }
            }
            baseLayout.showBackButton(isNeedBackBtn, this);
            baseLayout.showTitleBar(isNeedTitle);
            baseLayout.setOnLoadErrorListener(this);
            if (isUserCenter) {
                initSomeViewForUserCenterH5();
            }
        }
        return baseLayout;
    }

    private void initSomeViewForUserCenterH5() {
        if (baseLayout != null) {
            baseLayout.setRightText("设置", R.color.white,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UrlRouter.route(mActivity, "qiaoxuan://m.qiaoxuan.com/mid/setting");
                        }
                    });
            baseLayout.setTitleBarColor(R.color.user_dark, R.color.white);
            // The settings text and colours are applied, but the title bar itself is hidden.
            baseLayout.setTitleBarVisibility(View.GONE);
        }
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) baseLayout.findViewById(R.id.refreshLayout_for_webview);
        if (isNeedPullRefresh) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableOverScroll(true);
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    // The pull indicator is dismissed at once and the reload runs without the
                    // loading status, so isLoadError is not cleared by a pull.
                    refreshLayout.finishRefresh();
                    refreshWebView(false);
                }
            });
        } else {
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Lets the page know it is visible again each time the fragment resumes.
            mWebView.getJsHandler().reCallBackDidAppear();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until here because mWebView is assigned in onCreateView.
        loadUrl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 3023: photo taken with the camera, 3021: photos picked from the album
            switch (requestCode) {
                case 3023:
                    if (mCaptureFile != null && !AppUtils.isEmpty(mCaptureFile.getAbsolutePath())) {
                        String filePath = mCaptureFile.getAbsolutePath();
                        // The key number is the map size after insertion, so the read below yields
                        // the same key; with two entries already stored, the photo becomes
                        // thumbpic3.
                        upLoadPicMap.put("thumbpic" + (upLoadPicMap.size() + 1), filePath);
                        if (!StringUtils.isEmpty(mPicSuccessGetCallBackMethod)) {
                            ParamsBuilder paramsBuilder = new ParamsBuilder();
                            paramsBuilder.put("imgmark", "thumbpic" + upLoadPicMap.size());
                            mWebView.getJsHandler().nativeCallBackJs(ParamEncoder.encode(paramsBuilder.build()), mPicSuccessGetCallBackMethod);
                        }
                    }
                    break;
                case 3021:
                    List<String> dataList = data.getStringArrayListExtra("select_result");
                    StringBuilder names = new StringBuilder();
                    int size = dataList.size();
                    for (int i = 0; i < size; i++) {
                        String s = dataList.get(i);
                        // Each path gets the next free number and the keys are joined with "|":
                        // with two entries stored and two photos picked, JS receives imgmark
                        // "thumbpic3|thumbpic4".
                        upLoadPicMap.put("thumbpic" + (upLoadPicMap.size() + 1), s);
                        if (i >= 1) {
                            names.append("|");
                        }
                        names.append("thumbpic" + upLoadPicMap.size());
                    }
                    if (!StringUtils.isEmpty(mPicSuccessGetCallBackMethod) && !AppUtils.isEmpty(names.toString())) {
                        ParamsBuilder paramsBuilder = new ParamsBuilder();
                        paramsBuilder.put("imgmark", names.toString());
                        mWebView.getJsHandler().nativeCallBackJs(ParamEncoder.encode(paramsBuilder.build()), mPicSuccessGetCallBackMethod);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both params and a callback name are required. The callback is kept for onActivityResult, and
     * count caps how many album photos may be picked, with 5 passed as the fallback.
     */
    public void open_cameraWidget_h5(String params, String callBackName) {
        try {
            if (StringUtils.isEmpty(params) || StringUtils.isEmpty(callBackName)) {
                return;
            }
            JsonParams jsonParams = new JsonParams(params);
            if (jsonParams != null) {
                int count = jsonParams.getInt("count", 5);
                mPicSuccessGetCallBackMethod = callBackName;
                showLoadPictureDialog(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start_upload_h5(String params, String callBackName) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonParams jsonParams = new JsonParams(params);
            if (jsonParams != null) {
                String upLoadUrl = jsonParams.getString("api_url");
                String marks = jsonParams.getString("imgmark");
                String[] markArray;
                // split takes a regular expression, so the bar is escaped; a value without a bar
                // becomes a one-element array.
                if (marks.contains("|")) {
                    markArray = marks.split("\\|");
                } else {
                    markArray = new String[1];
                    markArray[0] = marks;
                }
                // The module gets the whole mark array so that onImageUploadEnd can tell when the
                // last upload has reported.
                UploadImgModule uploadImgModule = new UploadImgModule(markArray);
                for (int i = 0; i < markArray.length; i++) {
                    if (!StringUtils.isEmpty(upLoadUrl) && !StringUtils.isEmpty(markArray[i])) {
                        String picPath = upLoadPicMap.get(markArray[i]);
                        // Paths starting with http are parsed as URIs; any other path is treated
                        // as a local file.
                        Uri fromUri = picPath.startsWith("http") ? Uri.parse(picPath) : Uri.fromFile(new File(picPath));
                        File file = new File(ImageUploader.imageDir, ImageUploader.createImageName());
                        // The image is decoded through the content resolver, compressed to bytes,
                        // decoded again, and saved to a new file in the upload directory; that
                        // saved file is what gets uploaded.
                        Bitmap bitmap = ImageFileUtils.getBitmapFromUri(mActivity.getContentResolver(), fromUri, 750);
                        byte[] compressData = ImageFileUtils.compressBitmap(bitmap, 750);
                        bitmap = BitmapFactory.decodeByteArray(compressData, 0, compressData.length);
                        ImageFileUtils.saveBitmap(bitmap, file);
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        Map<String, String> mapParams = new HashMap<String, String>();
                        mapParams.put("source", "replay");
                        ImageUploader.upload(upLoadUrl, mapParams, file, markArray[i], callBackName, this, uploadImgModule);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadPictureDialog(final int count) {
        // Clears the previous capture target so an old photo cannot be reported through the 3023
        // case.
        mCaptureFile = null;
        mBitmap = null;
        // Posting to the UI thread means the dialog is built there whichever thread the JS call
        // arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupImageChooser(count);
            }
        });
    }

    private void popupImageChooser(final int count) {
        List<String> texts = new ArrayList<>();
        texts.add("手机拍照");
        texts.add("手机相册");
        texts.add("取消");
        showHeaderChangeDialog(texts, count);
    }

    private void showHeaderChangeDialog(List<String> texts, final int count) {
        ActionSheetDialog actionSheetDialog =
                new ActionSheetDialog(mActivity).builder()
                        .setCancelable(true).setCanceledOnTouchOutside(true).setShowCancelButton(false)
                        .setItemHeight(52).setItemWidth(-1);
        for (String temp : texts) {
            actionSheetDialog.addSheetItem(temp, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int whichButton) {
                    // Storage is checked first; when it is missing or full only a toast is shown
                    // and nothing is launched.
                    if (!ImageFileUtils.isExternalStorageAvailable()) {
                        AppUtils.showToast(mActivity, R.string.no_storage);
                    } else if (ImageFileUtils.isStorageFull()) {
                        AppUtils.showToast(mActivity, "存储卡已满");
                    } else {
                        // Creates the image directory if needed and a fresh mCaptureFile, which is
                        // the path the 3023 result case later reads.
                        initPictureFile();
                        PermissionChecker permissionChecker = new PermissionChecker(mActivity);
                        switch (whichButton) {
                            case 1:
                                if (permissionChecker.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    // When the permission is denied, only the permission screen
                                    // opens; the user has to tap the item again after granting it.
                                    PermissionsActivity.start(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                } else {
                                    ImageUploader.takePhoto(CommonWebViewFragment.this, mCaptureFile);
                                }
                                break;
                            case 2:
                                if (permissionChecker.isPermissionDenied(Manifest.permission.CAMERA)) {
                                    PermissionsActivity.start(mActivity, Manifest.permission.CAMERA);
                                } else {
                                    Intent intent = new Intent(mActivity, PhotoGridActivity.class);
                                    intent.putExtra("max_select_count", count);
                                    intent.putExtra("show_camera", false);
                                    intent.putExtra("select_count_mode", 1);
                                    // The album screen is launched from this fragment so that its
                                    // result arrives in onActivityResult under 3021 with the
                                    // selected paths.
                                    startActivityForResult(intent, 3021);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
        actionSheetDialog.setItemLayout(R.layout.dialog_address_choose_item_for_user_setheader).show();
    }

    private void initPictureFile() {
        File dir = new File(ImageUploader.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mCaptureFile = new File(ImageUploader.imageDir, ImageUploader.createImageName());
    }

    public void reloadCurrentUrlAddCookie() {
        // The cookie is set before the reload so that the reloaded request carries it.
        mWebView.setPassportCookie();
        mWebView.reload();
    }

    private void loadUrl() {
        // The load listener and JS handler are attached right after the load is started; each
        // handler override calls super first and then the matching method of this fragment.
        mWebView.loadMyUrl(mCurrentUrl);
        mWebView.setBaseWebViewLoadListener(this);
        mWebView.setJsHandler(new JSHandler() {
            @Override
            public void set_title(String params, String callBackName) {
                super.set_title(params, callBackName);
                try {
                    JsonParams jsonParams = new JsonParams(params);
                    // A title sent by the page replaces the outside title, and because that field
                    // is then non-empty, OnReceiveTitle no longer overwrites it.
                    titleTextFormOutSide = jsonParams.getString("title");
                    setTitleBarTitleText(titleTextFormOutSide);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void login(String params, String callBack) {
                super.login(params, callBack);
                login_h5(params, callBack);
            }

            @Override
            public void open_share(String params, String callBack) {
                super.open_share(params, callBack);
                open_share_h5(params, callBack);
            }

            @Override
            public void start_upload(String params, String callBack) {
                super.start_upload(params, callBack);
                start_upload_h5(params, callBack);
            }

            @Override
            public void open_cameraWidget(String params, String callBack) {
                super.open_cameraWidget(params, callBack);
                open_cameraWidget_h5(params, callBack);
            }
        });

    }

    private void open_share_h5(String params, final String callBackName) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonParams jsonParams = new JsonParams(params);
            if (jsonParams != null) {
                final ShareInfo shareInfo = new ShareInfo(jsonParams);
                // The share button is only installed here; sharing happens when the user taps it.
                baseLayout.setRightShareBtn(shareInfo.showMoneyIcon(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.share(mActivity, shareInfo);
                        /**
                         * 需要分享结果，并且回传js的情况
                         */
                        if (!StringUtils.isEmpty(callBackName)) {
                            // Each tap that has a callback name registers a new receiver, which
                            // reports "1" on success or "0" on failure to JS and then unregisters
                            // itself.
                            final ShareResultReceiver mShareResultReceiver = new ShareResultReceiver();
                            mShareResultReceiver.register(mActivity);
                            mShareResultReceiver.setListener(new ShareResultReceiver.ShareResultListener() {
                                @Override
                                public void shareSuccess() {
                                    mWebView.getJsHandler().nativeCallBackJs("1", callBackName);
                                    if (mShareResultReceiver != null) {
                                        mShareResultReceiver.unregister(mActivity);
                                    }
                                }

                                @Override
                                public void shareFailed() {
                                    mWebView.getJsHandler().nativeCallBackJs("0", callBackName);
                                    if (mShareResultReceiver != null) {
                                        mShareResultReceiver.unregister(mActivity);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasRegisterLoginBackOrSuccessEvent = false;

    private void login_h5(String params, String callBackName) {
        try {
            if (StringUtils.isEmpty(params)) {
                return;
            }
            JsonParams jsonParams = new JsonParams(params);
            if (jsonParams != null) {
                // Each value is updated only when its key is present, so a value from an earlier
                // login request can carry over.
                if (jsonParams.hasKey("isreload")) {
                    isReload = jsonParams.getString("isreload");
                }
                if (jsonParams.hasKey("url")) {
                    mReloadUrl = jsonParams.getString("url");
                }
                // The flag makes the next LoginEvent go to the reload branch of request instead of
                // the base handling.
                hasRegisterLoginBackOrSuccessEvent = true;
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);
                // Clears any login listener before opening the login screen.
                LoginManager.setOnLoginListener(null);
                UrlRouter.openLogin(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void request(LoginEvent loginEvent) {
        // Without a pending page-initiated login, the event is handled as in the base fragment.
        if (!hasRegisterLoginBackOrSuccessEvent) {
            super.request(loginEvent);
        } else {
            // The flag is cleared first, so one login request reloads the page at most once.
            hasRegisterLoginBackOrSuccessEvent = false;
            // With isreload "true" the stored URL is routed to and the current page is still
            // reloaded with the cookie; any other value only reloads the current page.
            if ("true".equals(isReload)) {
                UrlRouter.route(getActivity(), mReloadUrl);
                mWebView.setPassportCookie();
                mWebView.reload();
            } else {
                reloadCurrentUrlAddCookie();
            }
        }
    }

    @Override
    public void OnReceiveTitle(String title) {
        // The page's own title is shown only when the title bar is enabled, no load error has been
        // reported, and no outside title is set.
        if (isNeedTitle) {
            if (!isLoadError) {
                if (StringUtils.isEmpty(titleTextFormOutSide)) {
                    setTitleBarTitleText(title);
                }
            }
        }
    }

    private void setTitleBarTitleText(String title) {
        if (isNeedTitle) {
            baseLayout.setTitle(title);
        }
    }

    @Override
    public void onProgressChanged(int newProgress) {
        // The bar is made visible on every update and hidden again at 100.
        mPBar.setVisibility(View.VISIBLE);
        mPBar.setProgress(newProgress);
        if (newProgress == 100) {
            mPBar.setVisibility(View.GONE);
            // The status is changed at 100 only when the layout is not loading and no error has
            // been seen.
            if (!baseLayout.isLoading() && !isLoadError) {
                baseLayout.setLoadStats(1001);
            }
        }
    }

    @Override
    public void OnPageStartLoadListener(WebView view, String url) {

    }

    @Override
    public void OnPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError() {
        baseLayout.setLoadStats(1005);
        // The error flag stays set until refreshWebView(true) clears it, which keeps the page
        // title and the completion status from being applied.
        isLoadError = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn_in_base_title_bar) {
            onBackPress();
        }
    }

    public void onBackPress() {
        // If the page's JS handler claims the back press, nothing else happens. Otherwise the web
        // view goes back in its history, or the host activity finishes when there is no history or
        // no web view.
        if (mWebView == null || (!mWebView.getJsHandler().reCallBackRegisterBackPresser())) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onAgainRefresh() {
        refreshWebView(true);
    }

    private void refreshWebView(boolean isLoading) {
        // Only the retry path, where isLoading is true, clears the error flag and sets the loading
        // status; pull-to-refresh and the shopping-cart call skip both.
        if (isLoading) {
            isLoadError = false;
            baseLayout.setLoadStats(1002);
        }
        if (mWebView != null) {
            mWebView.setPassportCookie();
            mWebView.reload();
        }
        cleanCallBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanCallBack();
        // Registration only happens in login_h5, so the check is needed before unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The body is empty, so the calls from refreshWebView and onDestroy have no effect here.
     */
    public void cleanCallBack() {
    }

    public void callRefreshForShoppingCart() {
        refreshWebView(false);
    }

    /**
     * 当界面可见的时候调用
     */
    public void callWhenVisibleInMainTab() {
        // A login-triggered refresh waits here until the tab is visible; doRefreshAfterLogin only
        // sets the flag.
        if (isReceiveLoginSuccessForRefresh) {
            refreshWebView(true);
            isReceiveLoginSuccessForRefresh = false;
        }
    }

    @Override
    protected void doRefreshAfterLogin() {
        super.doRefreshAfterLogin();
        isReceiveLoginSuccessForRefresh = true;
    }

    @Override
    public void onImageUploadEnd(String mark, String url, String response, String photoMaxSize, int imgCount, String callBackName, UploadImgModule uploadImgModule) {
        // Counts every finished upload. With three marks, JS gets the collected data once, after
        // the third result arrives.
        uploadImgModule.uploadCurrent++;
        uploadImgModule.setData(mark, url, imgCount, photoMaxSize);
        if (uploadImgModule.uploadCurrent == uploadImgModule.uploadCount) {
            mWebView.getJsHandler().nativeCallBackJs(uploadImgModule.getData(), callBackName);
        }
    }

}
