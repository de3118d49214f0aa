package server;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The H5 side: the page the app's web view opens (data/web.html at "/"; the tabs' "/#/vipentrance"
 * and "/#/cart" are the same page, which reads its hash), the image upload its start_upload call
 * posts to, and the VIP detail the bridge's refresh_userRole reads.
 */
public class Web {

    /** Where posted images are stored, one file each, named by the id the answer gives. */
    private final File folder = new File(System.getProperty("stub.uploads", "target/stub-uploads"));
    private final AtomicInteger lastId = new AtomicInteger(1000);

    public Web(Backend backend, StubServer server) {
        server.route("/", request -> server.readData("web.html"));
        server.route("/h5/upload", this::upload);
        server.route("/api/vip/vipdetail.json", request -> backend.loggedIn(request, Web::vipDetail));
    }

    /** The user's role as vipLevel and whether they are a VIP now (user level 2), as refresh_userRole reads. */
    private static String vipDetail(JsonObject user) {
        JsonObject vip = new JsonObject();
        vip.addProperty("vipLevel", user.get("roleId").getAsInt());
        vip.addProperty("isVipNow", user.get("userLevel").getAsInt() >= 2 ? 1 : 0);
        JsonObject results = new JsonObject();
        results.add("vipInfo", vip);
        return Backend.results(results);
    }

    /**
     * Stores the multipart form's file part "uploadImg" (under its id, source field and file name)
     * and answers its id and sequence number with code 0; a form without a non-empty file gets code 1.
     */
    private String upload(StubServer.Request request) throws Exception {
        String type = String.valueOf(request.header("Content-Type"));
        String name = null;
        String source = null;
        byte[] file = null;
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            // ISO-8859-1 keeps one char per byte, so the parts' bytes come back unchanged.
            String body = new String(request.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = part.substring(0, end);
                String value = part.substring(end + 4, part.length() - 2);
                if (headers.contains("name=\"uploadImg\"")) {
                    name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    file = value.getBytes(StandardCharsets.ISO_8859_1);
                } else if (headers.contains("name=\"source\"")) {
                    source = value;
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (file == null || file.length == 0) {
            answer.addProperty("code", 1);
            answer.addProperty("msg", "没有收到图片");
            return answer.toString();
        }
        int id = lastId.incrementAndGet();
        folder.mkdirs();
        Files.write(new File(folder, id + "-" + source + "-" + name).toPath(), file);
        answer.addProperty("code", 0);
        answer.addProperty("id", String.valueOf(id));
        answer.addProperty("imageSeq", id - 1000);
        return answer.toString();
    }
}
