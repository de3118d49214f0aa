/*
 * Each test calls openPage, which logs in by phone, opens StubServer's page by its web route, and
 * keeps home, the page activity and its WebView in fields. call passes a handler name and JSON
 * parameters to the JSHandler registered as WebViewJavascriptBridge with a fresh callback name.
 * answer idles until the web view loads that callback and decodes its argument. newUser runs both
 * before and after each test and logs out, so a login kept in statics never carries over. A
 * MediaStoreOf provider registered under the media store authority supplies the album's photos for
 * the upload test.
 */
package com.fenlezo.qiaoxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlezo.qiaoxuan.activity.CommonWebViewActivity;
import com.fenlezo.qiaoxuan.activity.MainActivity;
import com.fenlezo.qiaoxuan.common.login.act.LoginActivity;
import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.webview.JSHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.StubServer;
import unnamed.AppRouter;
import unnamed.ImageViewerDialog;
import unnamed.MaxPhotoDialog;
import unnamed.RequestParams;
import unnamed.ShareDialog;

/**
 * The H5 page: a logged-in user opens the stub's page by its route; the page's script calls the
 * bridge. Robolectric's WebView runs no script, so each call is made as the script makes it
 * (callHandler on the bridge object, on the bridge's own thread) and the answer is the
 * "javascript: callback(\"...\")" the web view is then told to load.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    /**
     * Every test here logs in as this user, and get_nativeinfo must report this phone.
     */
    private static final String PHONE = "13800000004";
    /** A picture as a page passes one it made itself (a data: URL): one red pixel, PNG. */
    private static final String PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private StubServer server;
    private Activity home;
    private Activity page;
    private WebView webView;
    /**
     * Counts bridge calls so each call gets a distinct callback name, cb1, cb2 and so on. It
     * starts at 0 in every test because JUnit makes a new instance for each test method.
     */
    private int calls;

    /**
     * The login outlives a test in the JVM's statics: each test starts as a new user, and leaves none
     * behind. (Logging out loads PassportApi, whose addresses need the hosts: only after a start.)
     */
    @Before
    @After
    public void newUser() {
        if (Tao800Application.isLoggedIn()) {
            Tao800Application.logout();
        }
    }

    /** A logged-in user opens the stub's page by the route, with a title. */
    private void openPage() throws Exception {
        server = Harness.server();
        // Allowed on the app's first run (the screen shows once a version; the grants stay with Android).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = PhoneLoginTest.loginByPhone(PHONE);
        // Both the page URL and the title are URI-encoded into the route's query, so the slashes
        // and the non-ASCII title survive.
        AppRouter.openUrl(home, "qiaoxuan://m.qiaoxuan.com/h5/web?url=" + Uri.encode(server.baseUrl() + "/") + "&title=" + Uri.encode("活动"));
        // follow returns the activity the route started, which is the web page activity.
        page = Harness.follow(home);
        webView = page.findViewById(R.id.common_webview);
    }

    /** Calls the bridge as the page's script does, on a thread of its own; returns the callback's name. */
    private String call(String name, String params) throws Exception {
        String callback = "cb" + (++calls);
        // This is the object the page activity registered on its WebView under the bridge's name.
        // The returned callback name is what answer waits for.
        JSHandler bridge = (JSHandler) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        PayAndShareTest.call(bridge, name, params, callback);
        return callback;
    }

    /** What came back to the page's callback: the text it is called with ("" for none). */
    private String answer(String callback) throws Exception {
        String prefix = "javascript: " + callback + "(";
        // getLastLoadedUrl may be null before any load, hence String.valueOf. The wait ends only
        // when the most recent load is this callback, so a later load would hide it.
        Harness.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(webView).getLastLoadedUrl();
        // A URL exactly one character longer than the prefix holds only the closing parenthesis,
        // meaning the callback got no argument. Otherwise the text between the prefix and the
        // final ) is a JSON string literal that Gson decodes. For example, javascript: cb2("0")
        // yields 0.
        return url.length() == prefix.length() + 1 ? "" : new Gson().fromJson(url.substring(prefix.length(), url.length() - 1), String.class);
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text_in_base_title_bar)).getText().toString();
    }

    @Test
    public void theRouteOpensItsUrlWithItsTitleTheAppsCookiesAndUserAgent() throws Exception {
        openPage();
        assertEquals(CommonWebViewActivity.class, page.getClass());
        // The route's url parameter, decoded from the query, is what the web view loads.
        assertEquals(server.baseUrl() + "/", shadowOf(webView).getLastLoadedUrl());
        assertEquals("活动", title(page));
        // The user agent ends with the app's marker and its version name.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" QXApp/" + Tao800Application.getInstance().getVersionName()));
        // The login's session cookie is set on the app's cookie URL.
        assertTrue(CookieManager.getInstance().getCookie(RequestParams.COOKIE_URL).contains("qx_session="));
        // Back on this page finishes it, unlike after registerBackPressed in a later test.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void callsThatAskTheAppAnswerThePage() throws Exception {
        openPage();
        String methods = answer(call("get_allmethod", "{}"));
        assertTrue(methods.contains("\"start_upload\":\"true\"") && methods.contains("\"searchInfo\":\"true\""));
        String info = answer(call("get_nativeinfo", "{}"));
        assertTrue(info.contains("\"userid\":\"" + Tao800Application.getLoginUserId() + "\"") && info.contains("\"phone\":\"" + PHONE + "\""));
        assertTrue(answer(call("get_pay_message", "{}")).contains("\"product_type\":\"qx_new\""));
        // The answer is a bare digit: 0 for urlkey 501 and 1 for 9999.
        assertEquals("0", answer(call("issupport_scheme", "{\"urlkey\":501}")));
        assertEquals("1", answer(call("issupport_scheme", "{\"urlkey\":9999}")));
        // save answers with no argument. get lists the newest first: the second keyword saved
        // comes back first.
        assertEquals("", answer(call("searchInfo", "{\"type\":\"save\",\"data\":[\"T恤\",\"卫衣\"]}")));
        assertEquals("{\"results\":[\"卫衣\",\"T恤\"]}", answer(call("searchInfo", "{\"type\":\"get\"}")));
        // del removes only the keywords it lists.
        answer(call("searchInfo", "{\"type\":\"del\",\"data\":[\"T恤\"]}"));
        assertEquals("{\"results\":[\"卫衣\"]}", answer(call("searchInfo", "{\"type\":\"get\"}")));
        // A keyword with a quote reaches the page as it was saved.
        answer(call("searchInfo", "{\"type\":\"save\",\"data\":[\"Levi's\"]}"));
        assertEquals("{\"results\":[\"Levi's\",\"卫衣\"]}", answer(call("searchInfo", "{\"type\":\"get\"}")));
    }

    @Test
    public void callsThatDriveThePageAndItsTitleBar() throws Exception {
        openPage();
        // set_title gives no answer to wait for, so its effect is checked as soon as call returns.
        call("set_title", "{\"title\":\"我的订单\"}");
        assertEquals("我的订单", title(page));
        // This call puts a text button on the title bar, and tapping it starts a web page with the
        // given url.
        call("titiebar_config_button", "{\"title\":\"规则\",\"url\":\"" + server.baseUrl() + "/#/rule\"}");
        TextView rule = page.findViewById(R.id.title_bar_right_text);
        assertEquals("规则", rule.getText().toString());
        rule.performClick();
        assertEquals(server.baseUrl() + "/#/rule", shadowOf(page).getNextStartedActivity().getStringExtra("intent_key_h5_fragment_url"));
        // An image button's tap is answered through the callback of the call that set it up, so
        // the answer is read after the click.
        String tapped = call("titlebar_config_imgbtn", "{\"image_url\":\"" + server.baseUrl() + "/icon.png\"}");
        page.findViewById(R.id.right_first_image_in_base_title_bar).performClick();
        assertEquals("", answer(tapped));
        // view_didappear's callback is answered when the page resumes, here after a pause and
        // resume driven through the instrumentation.
        String appeared = call("view_didappear", "{}");
        // The user leaves the page and comes back to it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals("", answer(appeared));
        // After registerBackPressed, back is reported to the page through that callback and the
        // activity stays open.
        String back = call("registerBackPressed", "{}");
        page.onBackPressed();
        assertEquals("", answer(back));
        assertFalse(page.isFinishing());
        // goto_home starts MainActivity with the home route carrying the tab.
        call("goto_home", "{\"tab\":\"cart\"}");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qiaoxuan://m.qiaoxuan.com/mid/app/home?tab=cart", next.getDataString());
        // goback finishes the page.
        call("goback", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void callsThatReachTheAppAndTheDevice() throws Exception {
        openPage();
        // copy answers with no argument and puts the text on the clipboard.
        assertEquals("", answer(call("copy", "{\"textContent\":\"QX8888\"}")));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QX8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call("updateCartNum", "{\"num\":3}");
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        // The cart count shows on home's tab at index 2, and home is still alive behind the page.
        assertEquals("3", ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tv_cart)).getText().toString());
        // The viewer dialog opens over the two data-URL pictures, with index choosing the one
        // shown first.
        call("open_imagewidget", "{\"index\":\"1\",\"image_data\":[{\"picurl\":\"" + PICTURE + "\"},{\"picurl\":\"" + PICTURE + "\"}]}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageViewerDialog && ShadowDialog.getLatestDialog().isShowing());
        // share_material answers success and copies its text, replacing the code copied above.
        assertEquals("{\"status\":\"success\"}", answer(call("share_material", "{\"textContent\":\"好物\",\"pic\":\"" + PICTURE + "\"}")));
        assertEquals("好物", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        call("savePic", "[\"" + PICTURE + "\"]");
        Harness.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // After share_material and savePic have each passed a picture, the external Pictures
        // folder must hold exactly two files.
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).list().length);
        // With no WeChat installed, this call answers fail and shows the not-installed toast.
        assertEquals("{\"status\":\"fail\"}", answer(call("openThirdPartyApp", "{\"platform\":1}")));
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        call("tracklogs", "{\"pos_type\":\"h5\",\"pos_value\":\"cart\",\"model_index\":\"1\",\"model_item_index\":\"2\",\"model_id\":\"9\",\"model_name\":\"banner\",\"sourcetype\":\"1\",\"visit_type\":\"click\",\"refer\":\"home\"}");
        // tracklogs reaches /stat/event with its fields inside the data parameter.
        Harness.idleUntil(() -> !server.requests("/stat/event").isEmpty());
        assertTrue(server.requests("/stat/event").get(0).param("data").contains("banner"));
        // The stub makes the user a VIP; the page asks the app to take the new role.
        server.backend.users.get(PHONE).addProperty("userLevel", 2);
        call("refresh_userRole", "{}");
        // The looper is moved three seconds ahead before the test waits for the new user level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.idleUntil(() -> Tao800Application.getCurrentUser().getUserLevel() == 2);
        // A page opens the next one, which closes the one before it.
        call("loadpage", "{\"url\":\"" + server.baseUrl() + "/#/cart\",\"title\":\"购物车\"}");
        Activity cart = Harness.follow(page);
        assertEquals("购物车", title(cart));
        // From here on, calls go to the new page's web view.
        webView = cart.findViewById(R.id.common_webview);
        call("destroy_history", "{\"hisnum\":1}");
        assertTrue(page.isFinishing() && !cart.isFinishing());
    }

    @Test
    public void payAndShareCallsOpenTheirWayAndAnswer() throws Exception {
        openPage();
        // WeChat is not on the device: the app says so.
        call("weixin_pay", "{\"successful\":\"1\"}");
        assertEquals("请安装微信后进行支付", ShadowToast.getTextOfLatestToast());
        call("open_share", "{\"title\":\"好物\",\"shareUrl\":\"" + server.baseUrl() + "/\"}");
        // open_share puts a share button on the title bar, and tapping it opens the ShareDialog.
        page.findViewById(R.id.right_first_image_in_base_title_bar).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        Thread.sleep(1000);// the app opens one share sheet a second
        // openShareDialog opens the share sheet directly, without a title bar button.
        call("openShareDialog", "{\"title\":\"好物\",\"shareUrl\":\"" + server.baseUrl() + "/\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginFromThePageLogsInAgainThenOpensItsUrlAndReloads() throws Exception {
        openPage();
        // login with isreload logs the user out at once and opens the login screen.
        call("login", "{\"isreload\":\"true\",\"url\":\"" + server.baseUrl() + "/#/cart\"}");
        assertFalse(Tao800Application.isLoggedIn());
        Activity login = Harness.follow(page);
        assertEquals(LoginActivity.class, login.getClass());
        PhoneLoginTest.loginFrom(login, PHONE);
        // After the new login the page reloads exactly once, the url opens as a new web page, and
        // the session cookie is set again.
        Harness.idleUntil(() -> shadowOf(webView).getReloadInvocations() == 1);
        assertTrue(Tao800Application.isLoggedIn());
        assertEquals(server.baseUrl() + "/#/cart", shadowOf(page).getNextStartedActivity().getStringExtra("intent_key_h5_fragment_url"));
        assertTrue(CookieManager.getInstance().getCookie(RequestParams.COOKIE_URL).contains("qx_session="));
    }

    /** The device's media store, as the album asks it: the pictures of one folder. */
    static class MediaStoreOf extends ContentProvider {
        /**
         * The folder whose files are listed as the media store's images.
         */
        private final File folder;

        MediaStoreOf(File folder) {
            this.folder = folder;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow the projection asked for, and a column the row map lacks becomes
            // null. DATE_ADDED is given in seconds, as the media store keeps it.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The folder must exist, since listFiles gives null for a missing one.
            for (File picture : folder.listFiles()) {
                Map<String, Object> row = Map.of(MediaStore.Images.Media.DATA, picture.getPath(),
                        MediaStore.Images.Media.DISPLAY_NAME, picture.getName(), MediaStore.Images.Media.DATE_ADDED, picture.lastModified() / 1000);
                cursor.addRow(Arrays.stream(projection).map(row::get).toArray());
            }
            return cursor;
        }

        /**
         * Writes change nothing, and every uri reports the JPEG type.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A photo, as the camera writes one, this many pixels wide. */
    private static void photo(File file, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The width sets each photo apart: widths 10, 20, 30 and 40 give four different files.
            // The height is fixed at 30.
            Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the row of the action sheet that shows this text. */
    private static void tapSheet(String text) {
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText finds the row's text view, and its parent is the clickable row. The
        // row is tapped, then the looper idled so the sheet's action runs.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rows, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosFromTheAlbumAndTheCameraAreUploadedToThePagesAddress() throws Exception {
        openPage();
        // The device: storage with free space, and three photos in its media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks with 50000 free and available for external storage, so a
        // free-space check sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        for (int i = 1; i <= 3; i++) {
            photo(new File(camera, i + ".jpg"), 10 * i);
        }
        // The album queries this provider for images and gets the three camera photos.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOf(camera));

        // The album takes as many as the page asks for, no more.
        String picked = call("open_cameraWidget", "{\"count\":2}");
        tapSheet("手机相册");
        Activity album = Harness.follow(page);
        GridView grid = album.findViewById(R.id.grid);
        // The grid has one cell per photo.
        Harness.idleUntil(() -> grid.getChildCount() == 3);
        // Ticking all three, one more than the count of 2, ends with a MaxPhotoDialog.
        for (int i = 0; i < 3; i++) {
            grid.getChildAt(i).findViewById(R.id.checkmark).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaxPhotoDialog);
        album.findViewById(R.id.commit).performClick();
        // The album's result is handed back to the page by hand, because Robolectric does not
        // deliver activity results on its own.
        shadowOf(page).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The picked pictures get the marks thumbpic1 and thumbpic2, joined by |. The numbering
        // carries on across calls, so the camera photo becomes thumbpic3.
        assertEquals("{\"imgmark\":\"thumbpic1|thumbpic2\"}", answer(picked));

        String shot = call("open_cameraWidget", "{\"count\":1}");
        tapSheet("手机拍照");
        Intent capture = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera runs: the test writes a 40-pixel photo to the file the capture intent named,
        // then returns RESULT_OK with no data.
        photo(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 40);
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("{\"imgmark\":\"thumbpic3\"}", answer(shot));

        // start_upload sends one request per mark to api_url. The answer's code lists each result
        // joined by | in mark order, here 0 for all three.
        String uploaded = call("start_upload", "{\"api_url\":\"" + server.baseUrl() + "/h5/upload\",\"imgmark\":\"thumbpic1|thumbpic2|thumbpic3\"}");
        assertTrue(answer(uploaded).contains("\"code\":\"0|0|0\""));
        assertEquals(3, server.requests("/h5/upload").size());
        Set<String> pictures = new HashSet<>();
        for (StubServer.Request request : server.requests("/h5/upload")) {
            // ISO-8859-1 maps every byte to one char, so the binary JPEG part can be searched and
            // cut as a string without loss.
            String form = new String(request.body, StandardCharsets.ISO_8859_1);
            assertTrue(form.contains("name=\"source\"\r\n\r\nreplay"));
            // Everything from the blank line after the uploadImg part's headers holds that
            // picture's bytes, so three distinct strings mean three distinct files went up.
            pictures.add(form.substring(form.indexOf("\r\n\r\n", form.indexOf("name=\"uploadImg\""))));
        }
        assertEquals(3, pictures.size());// each picture goes up as itself
        // An address that takes no upload: the page hears of the failure.
        String refused = call("start_upload", "{\"api_url\":\"" + server.baseUrl() + "/h5/nowhere\",\"imgmark\":\"thumbpic3\"}");
        // The one mark sent to this address comes back with code 1.
        assertTrue(answer(refused).contains("\"code\":\"1\""));
    }
}
