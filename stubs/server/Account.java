package server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The account endpoints behind the settings screen (wallet password state, logout, email binding)
 * and the update package that /config/update points at.
 */
public class Account {

    /** apkVersion -> the package of that release, packed once. */
    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    static void install(Backend backend, StubServer server) {
        server.route("/pay/wallet/password/is_set", request -> passwordState(backend.user(request)));
        server.route("/api/passport/user/logout", request -> logout(backend, request));
        server.route("/api/passport/user/bindMail", request -> bindMail(backend, request));
        server.route("/download/qiaoxuan.apk", request -> {
            request.file = release(backend.apkVersion);
            return "";
        });
    }

    /** The wallet's answer: is_success T with pwd_status 1 when the user has set a pay password. */
    private static String passwordState(JsonObject user) {
        JsonObject body = new JsonObject();
        body.addProperty("is_success", user == null ? "F" : "T");
        if (user == null) {
            body.addProperty("error", "请先登录");
        } else {
            body.addProperty("pwd_status", user.has("payPassword") && user.get("payPassword").getAsBoolean() ? 1 : 0);
        }
        return body.toString();
    }

    /** Ends the request's session (nextOperation 4); without a live session the answer says why. */
    private static String logout(Backend backend, StubServer.Request request) {
        JsonObject data = new JsonObject();
        if (backend.user(request) == null) {
            data.addProperty("nextOperation", 0);
            return Backend.passport(400, "fail", 15, "登录已失效，请重新登录", data);
        }
        backend.sessions.remove(request.cookies.get(Backend.SESSION));
        data.addProperty("nextOperation", 4);
        return Backend.passport(200, "success", 0, "", data);
    }

    /** Binds a well-formed address to the logged-in user; status 32 is success. */
    private static String bindMail(Backend backend, StubServer.Request request) {
        JsonObject user = backend.user(request);
        String mail = request.param("mail");
        if (user == null) {
            return Backend.passport(400, "fail", 15, "请先登录", new JsonObject());
        }
        if (mail == null || !mail.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")) {
            return Backend.passport(400, "fail", 31, "邮箱格式不正确", new JsonObject());
        }
        user.addProperty("email", mail);
        return Backend.passport(200, "success", 32, "邮箱绑定成功", new JsonObject());
    }

    /**
     * The release of a version: a package of this app with that version code, packed by aapt. The
     * release key can't be had here, so it is unsigned and the app's signature check refuses it.
     */
    static byte[] release(String version) throws Exception {
        byte[] apk = packages.get(version);
        if (apk == null) {
            File dir = Files.createTempDirectory("stub-release").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"com.fenlezo.qiaoxuan\" android:versionCode=\"" + Integer.parseInt(version)
                    + "\" android:versionName=\"" + version + "\" />").getBytes(StandardCharsets.UTF_8));
            File out = new File(dir, "qiaoxuan.apk");
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt could not pack version " + version);
            }
            apk = Files.readAllBytes(out.toPath());
            packages.put(version, apk);
        }
        return apk;
    }
}
