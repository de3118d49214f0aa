/*
 * Uploads an image file to a server as a multipart/form-data POST assembled by hand over
 * HttpURLConnection. The request carries the form fields first, then one file part named
 * "uploadImg". A 200 response is read as UTF-8 JSON, and its id, imageSeq and code are passed to
 * the static callback. uploadAsync hands the work to a background runner. The synchronized
 * uploadWithCallback sets the callback and posts in one locked step. The class also starts the
 * camera for a photo and makes time-stamped image names.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.webview.CommonBaseWebView;
import com.fenlezo.qiaoxuan.common.webview.UploadImgModule;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ImageUploader {

    /**
     * Created once when the class loads and shared by every request. The same value appears in the
     * Content-Type header and between the body parts.
     */
    private static final String boundary = java.util.UUID.randomUUID().toString();
    /**
     * Held statically. Each uploadWithCallback call replaces it; those calls run one at a time,
     * so each upload's results go to its own callback.
     */
    private static UploadCallback callback;

    /**
     * Computed once at class initialisation from the application's cache directory.
     */
    public static String uploadPath = FileUtils.getCacheDir(Tao800Application.getInstance()).getPath() + "/uppic";


    /**
     * @return String 拍照图片名称
     */
    public static String generateImageName() {
        // The quoted 'IMG' is literal text, so names look like IMG_ followed by eight date digits,
        // an underscore and six time digits. Two calls within the same second produce the same
        // name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String timestamp = dateFormat.format(new Date(System.currentTimeMillis()));
        String imageName = timestamp + ".jpg";
        return imageName;
    }

    /**
     * 开启相机获取照片
     *
     * @param fragment      发起拍照的Fragment
     * @param imageTempFile 照片保存文件
     */
    public static void startCamera(Fragment fragment, File imageTempFile) {
        // Low storage is checked before camera availability, so with little space the user sees
        // only the space message.
        if (DiskSpaceUtils.isStorageLow()) {
            AppUtils.showToastRes(fragment.getContext(), R.string.not_enough_space);
        } else {
            if (AppUtils.isCameraAvailable()) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageTempFile));
                // The result comes back to the fragment's onActivityResult with request code 3023.
                // The photo is written to imageTempFile, not returned in the intent.
                fragment.startActivityForResult(intent, 3023);
            } else {
                AppUtils.showToast(fragment.getContext(), "未获取相机授权");
            }
        }
    }

    /**
     * 上传文件到服务器
     *
     * @param path           服务器地址
     * @param params         需要提交的表单键值对
     * @param file           需要上传的文件
     * @param typeName       类型名称，传给结果回调
     * @param desc           描述
     * @param activity
     * @param nativeWebView
     * @param uploadImgModule
     * @return 服务器返回内容，失败时为null
     * @throws Exception
     */
    public static String postImage(String path, Map<String, String> params, File file, String typeName, String desc, Activity activity, CommonBaseWebView nativeWebView, UploadImgModule uploadImgModule) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
        conn.setReadTimeout(60000);
        conn.setConnectTimeout(60000);
        conn.setDoInput(true); // 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false); // 不允许使用缓存
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Charset", "utf-8"); // 设置编码
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        // Each field becomes its own part: a boundary line, a Content-Disposition header naming
        // the key, a blank line, then the value and CRLF. getBytes uses the platform default
        // charset.
        if (params != null && params.size() > 0) {
            //拼接表单键值对
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                StringBuffer sb = new StringBuffer();
                String key = it.next();
                String value = params.get(key);
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n").append("\r\n");
                sb.append(value).append("\r\n");
                dos.write(sb.toString().getBytes());
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append("--").append(boundary).append("\r\n");
        // The file part follows the fields; the server receives the file under the form name
        // uploadImg with the file's own name.
        sb.append("Content-Disposition:form-data; name=\"uploadImg\"; filename=\"" + file.getName() + "\"\r\n");
        sb.append("Content-Type:application/octet-stream\r\n").append("\r\n");
        dos.write(sb.toString().getBytes());
        InputStream is = new FileInputStream(file);
        byte[] bytes = new byte[8192];
        int len = 0;
        int curLen = 0;
        int fileLen = (int) file.length();
        try {
            while ((len = is.read(bytes)) != -1) {
                curLen += len;
                dos.write(bytes, 0, len);
            }
        } finally {
            is.close();
        }
        // CRLF ends the file bytes, and the boundary with a trailing "--" closes the whole
        // multipart body.
        dos.write("\r\n".getBytes());
        dos.write(("--" + boundary + "--\r\n").getBytes());
        dos.flush();
        // Any status other than 200 reports code 1 through the callback and makes the method
        // return null.
        if (conn.getResponseCode() == 200) {
            InputStream input = conn.getInputStream();
            int resLen = 0;
            ByteArrayOutputStream resb = new ByteArrayOutputStream();
            // The bytes are collected first and then decoded as UTF-8.
            while ((resLen = input.read()) != -1)
                resb.write(resLen);
            String str = resb.toString("UTF-8");

            try {
                JsonObjectWrapper json = new JsonObjectWrapper(str);
                String id = "";
                String imageSeq = "";
                int code = -1;
                if (json.hasKey("id")) {
                    id = json.getString("id");
                }
                if (json.hasKey("imageSeq")) {
                    imageSeq = json.getString("imageSeq");
                }
                if (json.hasKey("code")) {
                    code = json.getIntOrZero("code");
                }
                // Success needs code 0 and a non-empty id. A missing "code" key leaves -1. If the
                // JSON parses but this check fails, code 1 is reported, yet the body is still
                // returned.
                if (code == 0 && !StringUtils.isEmpty(id)) {
                    if (callback != null) {
                        // On success the fileSize argument is the literal "0" and code is 0;
                        // failures below pass empty strings and code 1.
                        callback.onUploadResult(id, imageSeq, "0", typeName, 0, desc, uploadImgModule);
                    }
                } else if (callback != null) {
                    callback.onUploadResult("", "", "", typeName, 1, desc, uploadImgModule);
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onUploadResult("", "", "", typeName, 1, desc, uploadImgModule);
                }
            }
            return str.toString();
        } else {
            if (callback != null) {
                callback.onUploadResult("", "", "", typeName, 1, desc, uploadImgModule);
            }
        }
        return null;
        } finally {
            // Runs on every path. An exception thrown while writing or reading propagates to the
            // caller without reaching the callback here, and uploadAsync turns it into a code 1
            // report.
            conn.disconnect();
        }
    }

    /**
     * 异步提交图片
     *
     * @param path     服务器上传地址
     * @param params   需要提交的表单键值对
     * @param file     待上传的文件
     * @param typeName 类型名称
     * @param desc     描述文字
     * @param callback 上传结果回调接口
     * @param nativeWebView 上传图片模块
     * @return null
     */
    public static String uploadAsync(
            final String path, final Map<String, String> params, final File file,
            final String typeName, final String desc, final UploadCallback callback, UploadImgModule nativeWebView) {

        // The upload runs on the application's background runner, so the null return says nothing
        // about the upload; results arrive only through the callback.
        Tao800Application.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadWithCallback(path, params, file, typeName, desc, callback, nativeWebView);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onUploadResult("", "", "", typeName, 1, desc, nativeWebView);
                    }
                }
            }
        });
        return null;
    }


    /**
     * Activity and web view are passed as null; the UploadImgModule given here is what the
     * callback later receives as its last argument.
     */
    private static synchronized String uploadWithCallback(String path, Map<String, String> params, File file, String typeName, String desc, UploadCallback callback, UploadImgModule nativeWebView) throws Exception {
        ImageUploader.callback = callback;
        return postImage(path, params, file, typeName, desc, null, null, nativeWebView);
    }

    public interface UploadCallback {
        /**
         * code is 0 for success and 1 for every failure; on failure the first three strings are
         * empty.
         */
        public void onUploadResult(String pid, String imgSeq, String fileSize, String typeName, int code, String desc, UploadImgModule nativeWebView);
    }
}
