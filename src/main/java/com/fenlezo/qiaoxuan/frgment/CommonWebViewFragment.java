/*
 * Hosts a web page in a CommonBaseWebView and answers the page's bridge calls with native actions:
 * title, login, share, title-bar buttons, and picking and uploading images. Images move in two
 * steps. open_cameraWidget leads to a pick dialog, then to the camera or PhotoGridActivity, and
 * onActivityResult files each local path in thumbPics under a new "thumbpicN" mark, which it
 * returns to the page. The page later passes those marks to start_upload, which compresses each
 * file and uploads it, and onUploadResult answers once every upload has reported.
 * uploadCallbackId, photoFile and thumbPics carry state between these steps.
 */
package com.fenlezo.qiaoxuan.frgment;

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

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.fragment.BaseContainerFragment;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;
import com.fenlezo.qiaoxuan.common.share.ShareInfo;
import com.fenlezo.qiaoxuan.common.share.ShareResultReceiver;
import com.fenlezo.qiaoxuan.common.uploadImage.PhotoGridActivity;
import com.fenlezo.qiaoxuan.common.views.ActionSheetDialog;
import com.fenlezo.qiaoxuan.common.views.BaseLayout;
import com.fenlezo.qiaoxuan.common.webview.BaseWebViewLoadListener;
import com.fenlezo.qiaoxuan.common.webview.CommonBaseWebView;
import com.fenlezo.qiaoxuan.common.webview.JSHandler;
import com.fenlezo.qiaoxuan.common.webview.UploadImgModule;
import com.fenlezo.qiaoxuan.im.model.event.ImMsgChangeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ApiUrls;
import unnamed.AppRouter;
import unnamed.AppUtils;
import unnamed.CountHolder;
import unnamed.DiskSpaceUtils;
import unnamed.ImageUploader;
import unnamed.JsonObjectWrapper;
import unnamed.LoginEvent;
import unnamed.OnRefreshListener;
import unnamed.PassportApi;
import unnamed.PermissionChecker;
import unnamed.RefreshLayout;
import unnamed.RequestParams;
import unnamed.ShareHelper;
import unnamed.StringUtils;
import unnamed.UnreadMessageManager;

public class CommonWebViewFragment extends BaseContainerFragment implements View.OnClickListener,
                                                                            BaseLayout.OnLoadErrorListener,
                                                                            BaseWebViewLoadListener,
                                                                            ImageUploader.UploadCallback {
    /**
     * Empty unless the arguments supply a pos type. onCreate only calls refreshOnPosType when it
     * is non-empty.
     */
    private String posType = "";

    private String pageUrl;
    private String titleText;
    private boolean needTitle;
    private boolean needBackButton = true;
    private boolean needPullRefresh = false;
    private boolean isUserCenter = false;
    private boolean showMainTab = false;
    /**
     * Set by markNeedRefresh and consumed by resumeRefresh, so a refresh can wait until the caller
     * resumes the page.
     */
    private boolean pendingRefresh = false;

    private CommonBaseWebView webView;
    private ProgressBar progressBar;
    private RefreshLayout refreshLayout;
    /**
     * Bridge callback id saved by openCameraWidget. onActivityResult uses it to send the chosen
     * marks back to the page.
     */
    private String uploadCallbackId;
    private File photoFile;
    private Bitmap photoBitmap;
    /**
     * Maps marks such as "thumbpic3" to local paths or http URLs. Nothing in this class removes
     * entries, so size()+1 always gives a new mark.
     */
    private HashMap<String, String> thumbPics = new HashMap<>();

    /**
     * True between handleLogin and the next LoginEvent. While it is true, request(LoginEvent)
     * reloads this page instead of passing the event to the base class.
     */
    private boolean waitingForLogin = false;
    /**
     * Set by onReceivedError. It stops onProgressChanged and OnReceiveTitle from replacing the
     * error state, and only refreshPage(true) clears it.
     */
    private boolean loadError = false;
    private String reloadFlag, reloadUrl;

    /**
     * Sets only the URL, the title and three flags. The user-center, main-tab and pos-type keys
     * read in loadArguments must come from a bundle built elsewhere.
     */
    public static CommonWebViewFragment newInstance(String url, String titleText, boolean needTitle, boolean needBackButton, boolean needPullRefresh) {
        CommonWebViewFragment f = new CommonWebViewFragment();
        Bundle data = new Bundle();
        data.putString("intent_key_h5_fragment_url", url);
        data.putString("intent_key_h5_fragment_title_text", titleText);
        data.putBoolean("intent_key_h5_fragment_need_title", needTitle);
        data.putBoolean("intent_key_h5_fragment_need_back_btn", needBackButton);
        data.putBoolean("intent_key_h5_fragment_need_pull_refresh", needPullRefresh);
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        setMainTabVisible(showMainTab);
        if (!AppUtils.isEmptyOrNull(posType)) {
            refreshOnPosType(true);
        }
    }

    @Override
    public String getPosType() {
        return posType;
    }

    @Override
    public String getObjectName() {
        return getTag();
    }

    /**
     * getBoolean returns false for a missing key, so when arguments exist, needBackButton becomes
     * false unless the key is present. The field initializers only matter when there are no
     * arguments.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            pageUrl = getArguments().getString("intent_key_h5_fragment_url", "");
            needTitle = getArguments().getBoolean("intent_key_h5_fragment_need_title");
            needBackButton = getArguments().getBoolean("intent_key_h5_fragment_need_back_btn");
            needPullRefresh = getArguments().getBoolean("intent_key_h5_fragment_need_pull_refresh");
            isUserCenter = getArguments().getBoolean("intent_key_h5_fragment_is_user_center");
            showMainTab = getArguments().getBoolean("intent_key_h5_fragment_is_show_main_tab");
            titleText = getArguments().getString("intent_key_h5_fragment_title_text", "");
            posType = getArguments().getString("intent_key_h5_fragment_pos_type", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reuses a layout that already exists. It is first removed from its old parent, because an
        // Android View can have only one parent and adding it again would throw.
        if (layout != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            if (parent != null) {
                parent.removeView(layout);
            }
            return layout;
        }

        initLayout(getActivity(), R.layout.layer_h5_webview_fragment, needTitle);
        webView = (CommonBaseWebView) layout.findViewById(R.id.common_webview);
        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        initRefreshLayout();
        // An explicit title is shown only when the title bar is wanted. Otherwise the page's own
        // title may arrive later through OnReceiveTitle.
        if (needTitle && !StringUtils.isEmpty(titleText)) {
            setTitleText(titleText);
        }
        layout.setBackButtonVisible(needBackButton, this);
        layout.setTitleBarVisible(needTitle);
        layout.setOnLoadErrorListener(this);
        if (isUserCenter) setupTitleBarButtons();

        return layout;
    }

    private void setupTitleBarButtons() {
        if (layout == null) return;
        layout.setTitleBarImageBtn(R.drawable.ic_msg_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openUrl(context, "qiaoxuan://m.qiaoxuan.com/mid/msgcenter");
            }
        });
        layout.setTitleBarImageBtn(R.drawable.ic_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.openUrl(context, "qiaoxuan://m.qiaoxuan.com/mid/setting");
            }
        });
        layout.setTitleBarColor(R.color.user_dark, R.color.white);
        layout.setTitleBarBottomLineVisible(View.GONE);
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) layout.findViewById(R.id.refreshLayout_for_webview);
        if (needPullRefresh) {
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableAutoLoadMore(true);
            // The spinner is dismissed at once, and the page reloads without switching the layout
            // to its loading state.
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    refreshLayout.finishRefresh();
                    refreshPage(false);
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
        if (webView != null) {
            // Tells the page it is visible again. This is skipped before onCreateView has created
            // the web view.
            webView.getJsHandler().reCallBackDidAppear();
        }
        if (isUserCenter) refreshMessageBadge();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the URL and installs the bridge. Both need webView, which onCreateView has set by
        // this point.
        bindJsHandler();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave thumbPics and the page untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Results from PhotoGridActivity, started with this code in showPickDialog. Example:
            // with two entries already stored and three images picked, the paths are filed as
            // thumbpic3, thumbpic4 and thumbpic5, and the page receives imgmark
            // "thumbpic3|thumbpic4|thumbpic5".
            case 3021:
                List<String> resultList = data.getStringArrayListExtra("select_result");
                StringBuilder markBuilder = new StringBuilder();
                int len = resultList.size();
                for (int i = 0; i < len; i++) {
                    thumbPics.put("thumbpic" + (thumbPics.size() + 1), resultList.get(i));
                    // A separator goes before every mark except the first.
                    if (i >= 1)
                        markBuilder.append("|");
                    markBuilder.append("thumbpic" + thumbPics.size());
                }
                if (!StringUtils.isEmpty(uploadCallbackId) && !AppUtils.isEmptyOrNull(markBuilder.toString())) {
                    RequestParams rp = new RequestParams();
                    rp.put("imgmark", markBuilder.toString());
                    webView.getJsHandler().nativeCallBackJs(ApiUrls.toJson(rp.build()), uploadCallbackId);
                }
                break;
            // Request code whose result is taken from photoFile, the file prepared in
            // showPickDialog before the camera starts. Exactly one mark is added and returned.
            case 3023:
                if (photoFile != null && !AppUtils.isEmptyOrNull(photoFile.getAbsolutePath())) {
                    thumbPics.put("thumbpic" + (thumbPics.size() + 1), photoFile.getAbsolutePath());
                    if (!StringUtils.isEmpty(uploadCallbackId)) {
                        RequestParams rp = new RequestParams();
                        rp.put("imgmark", "thumbpic" + (thumbPics.size()));
                        webView.getJsHandler().nativeCallBackJs(ApiUrls.toJson(rp.build()), uploadCallbackId);
                    }
                }
                break;
        }
    }

    /**
     * Both the parameters and the callback must be non-empty. Otherwise no dialog appears and
     * uploadCallbackId keeps its old value.
     */
    public void openCameraWidget(String param, String callback) {
        try {
            if (!StringUtils.isEmpty(param) && !StringUtils.isEmpty(callback)) {
                JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null) {
                    // Without a count in the JSON, the gallery allows at most five images.
                    int count = json.getIntOrDefault("count", 5);
                    uploadCallbackId = callback;
                    pickImage(count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The page sends api_url and imgmark, for example "thumbpic1|thumbpic2". Each mark is looked
     * up in thumbPics, re-encoded to a new file and uploaded asynchronously. Every upload shares
     * one UploadImgModule and reports through onUploadResult with the same callback. Any exception
     * ends the loop, and the catch below only logs it.
     */
    public void startUpload(String param, final String callback) {
        try {
            if (!StringUtils.isEmpty(param)) {
                JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null) {
                    String apiUrl = json.getString("api_url");
                    String mark = json.getString("imgmark");
                    String[] keys;
                    if (mark.contains("|")) {
                        // The pipe is escaped because split takes a regular expression.
                        keys = mark.split("\\|");
                    } else {
                        keys = new String[]{mark};
                    }
                    UploadImgModule module = new UploadImgModule(keys);
                    int countImg = keys.length;
                    for (int i = 0; i < countImg; i++) {
                        // Keys skipped here still count toward module.uploadCount.
                        if (StringUtils.isEmpty(apiUrl) || StringUtils.isEmpty(keys[i]))
                            continue;
                        String localPath = thumbPics.get(keys[i]);
                        Uri uri;
                        // Stored paths may be remote URLs as well as local files, so the Uri is
                        // built to match.
                        if (localPath.startsWith("http")) {
                            uri = Uri.parse(localPath);
                        } else {
                            uri = Uri.fromFile(new File(localPath));
                        }
                        // one file per picture: names of the same second would let the last overwrite the others before they go up
                        File f = new File(ImageUploader.uploadPath, keys[i] + "_" + ImageUploader.generateImageName());
                        // The image is read scaled to 750 and compressed with the same value, then
                        // decoded and written to the per-key file that is uploaded.
                        byte[] bytes = DiskSpaceUtils.compressBytes(
                                DiskSpaceUtils.readScaledBytes(context.getContentResolver(), uri, 750), 750);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        DiskSpaceUtils.saveBitmap(bitmap, f);
                        // decodeByteArray may return null, so recycle is guarded. The bitmap is
                        // freed as soon as the file has been written.
                        if (bitmap != null) {
                            bitmap.recycle();
                        }
                        Map<String, String> params = new HashMap<>();
                        params.put("source", "replay");
                        ImageUploader.uploadAsync(apiUrl, params, f, keys[i], callback, this, module);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the previous camera file so that a later 3023 result cannot reuse it. The dialog is
     * built on the UI thread because the bridge call that leads here does not guarantee it is
     * already running there.
     */
    protected void pickImage(final int maxCount) {
        photoFile = null;
        photoBitmap = null;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPickOptions(maxCount);
            }
        });
    }

    private void showPickOptions(final int maxCount) {
        List<String> options = new ArrayList<>();
        options.add("手机拍照");
        options.add("手机相册");
        options.add("取消");
        showPickDialog(options, maxCount);
    }

    /**
     * Storage checks run before any choice. prepareCameraFile then runs for every choice,
     * including ones the switch does not handle. Case 1 starts the camera and case 2 the gallery.
     * If permission is missing, only the permission screen opens and the user has to choose again.
     */
    private void showPickDialog(List<String> options, final int maxCount) {
        ActionSheetDialog dialog = new ActionSheetDialog(context).create()
                .setCancelable(true).setOutsideCancelable(true).setTitleVisible(false).setSheetMarginBottom(52).setSheetMarginTop(-1);
        for (String option : options) {
            dialog.addItem(option, ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    if (!DiskSpaceUtils.isExternalStorageAvailable()) {
                        AppUtils.showToastRes(context, R.string.no_storage);
                        return;
                    }
                    if (DiskSpaceUtils.isStorageFull()) {
                        AppUtils.showToast(context, "存储卡已满");
                        return;
                    }
                    prepareCameraFile();
                    PermissionChecker permissionChecker = new PermissionChecker(context);
                    switch (which) {
                        case 1:
                            if (permissionChecker.anyPermissionDenied(Manifest.permission.CAMERA)) {
                                PermissionsActivity.startWithPermission(context, Manifest.permission.CAMERA);
                                return;
                            }
                            ImageUploader.startCamera(CommonWebViewFragment.this, photoFile);
                            break;
                        case 2:
                            if (permissionChecker.anyPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                PermissionsActivity.startWithPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                return;
                            }
                            Intent intent = new Intent(context, PhotoGridActivity.class);
                            // The page's count limits the selection. The grid's own camera is
                            // hidden, because the camera is offered as a separate choice.
                            intent.putExtra("max_select_count", maxCount);
                            intent.putExtra("show_camera", false);
                            intent.putExtra("select_count_mode", 1);
                            startActivityForResult(intent, 3021);
                            break;
                    }
                }
            });
        }
        dialog.addCustomItemViews(R.layout.dialog_address_choose_item_for_user_setheader).show();
    }

    /**
     * Makes sure the upload directory exists, then names a fresh file that the camera will write
     * to and that case 3023 will read.
     */
    private void prepareCameraFile() {
        File uploadDir = new File(ImageUploader.uploadPath);
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        photoFile = new File(ImageUploader.uploadPath, ImageUploader.generateImageName());
    }


    public void reloadPage() {
        // The passport cookie is set before reloading, so the reloaded page sees the current
        // login.
        webView.setPassportCookie();
        webView.reload();
    }

    private void bindJsHandler() {
        webView.loadMyUrl(pageUrl);
        webView.setBaseWebViewLoadListener(this);
        // Each override calls the base handler first, then routes the request to this fragment.
        JSHandler jsHandler = new JSHandler() {
            @Override
            public void set_title(final String param, String callback) {
                super.set_title(param, callback);
                CommonWebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Storing the title also stops OnReceiveTitle from replacing it with
                            // the page's own title later.
                            titleText = new JsonObjectWrapper(param).getString("title");
                            setTitleText(titleText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void login(String param, String callback) {
                super.login(param, callback);
                handleLogin(param, callback);
            }

            @Override
            public void open_share(String param, String callback) {
                super.open_share(param, callback);
                CommonWebViewFragment.this.openShareDialog(param, callback);
            }

            @Override
            public void start_upload(String param, String callback) {
                super.start_upload(param, callback);
                startUpload(param, callback);
            }

            @Override
            public void open_cameraWidget(String param, String callback) {
                super.open_cameraWidget(param, callback);
                openCameraWidget(param, callback);
            }

            @Override
            public void titiebar_config_button(String param, String callback) {
                super.titiebar_config_button(param, callback);
                setTitleBarRightText(param, callback);
            }

            @Override
            public void titlebar_config_imgbtn(String param, String callback) {
                super.titlebar_config_imgbtn(param, callback);
                setTitleBarImageButton(param, callback);
            }
        };
        webView.setJsHandler(jsHandler);
    }

    /**
     * Needs a non-empty image_url. A click sends the page the callback with no data.
     */
    private void setTitleBarImageButton(String param, final String callback) {
        try {
            if (!StringUtils.isEmpty(param)) {
                final JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null && json.hasKey("image_url") && !AppUtils.isEmptyOrNull(json.getString("image_url"))) {
                    layout.setTitleBarImageBtn(json.getString("image_url"),
                            "titiebar_config_imgbtn_h5", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.getJsHandler().nativeCallBackJs(callback);
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both title and url. A click opens the url through AppRouter rather than calling the
     * page back.
     */
    private void setTitleBarRightText(String param, final String callback) {
        try {
            if (!StringUtils.isEmpty(param)) {
                final JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null && json.hasKey("title") && json.hasKey("url")) {
                    layout.setRightText(json.getString("title"), R.color.title_bar_text, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppRouter.openUrl(context, json.getString("url"));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is shown yet: only a share button is installed. Each click opens the share dialog,
     * and when the page supplied a callback, it registers a new receiver that answers "1" or "0"
     * and then unregisters itself.
     */
    private void openShareDialog(String param, final String callback) {
        try {
            if (!StringUtils.isEmpty(param)) {
                JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null) {
                    final ShareInfo shareInfo = new ShareInfo(json);
                    layout.setRightShareBtn(shareInfo.showMoneyIcon(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHelper.showShareDialog(context, shareInfo);
                            if (!StringUtils.isEmpty(callback)) {
                                final ShareResultReceiver receiver = new ShareResultReceiver();
                                receiver.register(context);
                                receiver.setCallback(new ShareResultReceiver.ResultCallback() {
                                    @Override
                                    public void shareSuccess() {
                                        webView.getJsHandler().nativeCallBackJs("1", callback);
                                        if (receiver != null) {
                                            receiver.unregister(context);
                                        }
                                    }

                                    @Override
                                    public void shareFailed() {
                                        webView.getJsHandler().nativeCallBackJs("0", callback);
                                        if (receiver != null) {
                                            receiver.unregister(context);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the reload choice, logs out, and opens the login screen. The LoginEvent that follows
     * is handled by request(LoginEvent). Nothing happens when param is empty.
     */
    private void handleLogin(String param, String callback) {
        try {
            if (!StringUtils.isEmpty(param)) {
                JsonObjectWrapper json = new JsonObjectWrapper(param);
                if (json != null) {
                    if (json.hasKey("isreload")) {
                        reloadFlag = json.getString("isreload");
                    }
                    if (json.hasKey("url")) {
                        reloadUrl = json.getString("url");
                    }
                }

                waitingForLogin = true;
                // The check avoids registering twice, which EventBus rejects for the same
                // subscriber.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }

                PassportApi.logout(null);
                AppRouter.openLogin(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a login started by handleLogin is handled here. Any other login goes to the base class.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(LoginEvent event) {
        if (!waitingForLogin) {
            super.request(event);
        } else {
            waitingForLogin = false;
            // With isreload "true", the saved url is opened as well as reloading this page. Any
            // other value, or none, only reloads.
            if ("true".equals(reloadFlag)) {
                AppRouter.openUrl(getActivity(), reloadUrl);
                webView.setPassportCookie();
                webView.reload();
            } else {
                reloadPage();
            }
        }
    }

    @Override
    public void OnReceiveTitle(String title) {
        // The page's title is used only when no title was given, set_title has not supplied one,
        // and the load has not failed.
        if (needTitle && !loadError && StringUtils.isEmpty(titleText)) {
            setTitleText(title);
        }
    }

    private void setTitleText(String title) {
        if (needTitle) {
            layout.setTitle(title);
        }
    }

    /**
     * The bar shows while the page loads and hides at 100. At that point the layout switches to
     * state 1001, unless it is already normal or an error has been recorded.
     */
    @Override
    public void onProgressChanged(int percent) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(percent);
        if (percent == 100) {
            progressBar.setVisibility(View.GONE);
            if (!layout.isLoadStatsNormal() && !loadError) {
                layout.setLoadStats(1001);
            }
        }
    }

    @Override
    public void OnPageStartLoadListener(WebView view, String url) {
    }

    @Override
    public void OnPageFinished(WebView view, String url) {
    }

    /**
     * Records the failure so that the later progress of 100 does not replace the error state 1005.
     */
    @Override
    public void onReceivedError() {
        layout.setLoadStats(1005);
        loadError = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn_in_base_title_bar) {
            this.goBack();
        }
    }

    /**
     * Back presses are tried in this order: the page's own handler, then the web view's history,
     * then closing the activity.
     */
    public void goBack() {
        if (webView != null) {
            // Let the page handle the back press first.
            if (webView.getJsHandler().reCallBackRegisterBackPresser()) {
                return;
            }
        }
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onRetry() {
        refreshPage(true);
    }

    /**
     * With loading true, the error flag is cleared and the layout shows state 1002 before the
     * reload. Without it, the current view stays while the page reloads. The hook runs in both
     * cases.
     */
    private void refreshPage(boolean loading) {
        if (loading) {
            loadError = false;

            layout.setLoadStats(1002);
        }
        if (webView != null) {
            webView.setPassportCookie();
            webView.reload();
        }
        onReloadHook();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onReloadHook();
        // Unregisters only if handleLogin or something else registered this fragment, so no events
        // arrive after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Empty here. It runs after every refreshPage and in onDestroy, so subclasses can override it.
     */
    public void onReloadHook() {
    }

    public void reloadWithoutReset() {
        refreshPage(false);
    }

    /**
     * Does a full refresh with the loading state only if markNeedRefresh was called, then clears
     * the flag so it runs once.
     */
    public void resumeRefresh() {
        if (pendingRefresh) {
            refreshPage(true);
            pendingRefresh = false;
        }
    }

    @Override
    protected void markNeedRefresh() {
        super.markNeedRefresh();
        pendingRefresh = true;
    }

    /**
     * uploadCurrent is incremented before setData, because setData uses it to decide whether a
     * separator is needed. The page gets the combined JSON only when the last expected upload
     * reports. The upload's index is stored as the code.
     */
    @Override
    public void onUploadResult(String uId, String uImageSeq, String imgUrl, String localPath, int index,
                               final String callback, UploadImgModule module) {
        module.uploadCurrent++;
        module.setData(uId, uImageSeq, index, localPath);
        if (module.uploadCurrent == module.uploadCount) {
            webView.getJsHandler().nativeCallBackJs(module.getData(), callback);
        }
    }

    /**
     * Unread counts and IM message changes refresh the badge, but only on the user-center page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void request(CountHolder holder) {
        if (isUserCenter) {
            refreshMessageBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventImMsgChange(ImMsgChangeEvent event) {
        if (isUserCenter) {
            refreshMessageBadge();
        }
    }

    /**
     * The count comes back asynchronously and is written straight onto the title bar badge.
     */
    private void refreshMessageBadge() {
        UnreadMessageManager.getInstance().requestUnreadCount(new UnreadMessageManager.UnreadCallback() {
            @Override
            public void onUnreadCount(int total) {
                layout.setMessageCount(total);
            }
        });
    }
}
