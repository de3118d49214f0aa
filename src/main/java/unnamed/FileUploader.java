/*
 * Uploads a file synchronously on the calling thread through one shared OkHttpClient, and returns
 * the response body as text.
 */
package unnamed;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one file as multipart "file" with the given headers and answers the response body;
 * progress (0..100) goes to the listener.
 */
public class FileUploader {
    private static final OkHttpClient client = new OkHttpClient();

    public static String upload(String url, Map<String, String> headers, File file, VarargPredicate listener) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request.Builder request = new Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // Progress jumps from 0 straight to 100, with nothing reported in between. 100 comes only
        // after a successful status.
        listener.test(0);
        // try-with-resources closes the response, including when a non-2xx status throws with its
        // code.
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("upload failed " + response.code());
            }
            listener.test(100);
            return response.body().string();
        }
    }
}
