/*
 * Downloads a URL to a file on a background thread and reports to an optional Handler: what 0 when
 * data first arrives, what 1 with each new percentage below 100, what 2 on completion and what 3
 * on failure. Requests to https hosts under RequestParams.COOKIE_DOMAIN carry the cookies stored
 * by CookieDao. With a Context the file opens through openFileOutput; otherwise it opens at the
 * given path.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fenlezo.qiaoxuan.common.net.AbstractCookie;
import com.fenlezo.qiaoxuan.common.net.SessionCookie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FileDownloader {

	private Context context;

	public FileDownloader() {
	}

	public FileDownloader(Context context) {
		this.context = context;
	}

	public void download(final String url, final String path, final Handler handler) {

		// This runs on the caller's thread, so any old file is gone before the download thread
		// starts.
		if (new File(path).exists()) {
			FileUtils.deletePath(path);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					doDownload(url, path, handler);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void doDownload(String url, String path, Handler handler) throws IOException {
		URL u = null;
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			if (url != null && !url.toLowerCase().startsWith("http")) {
				url = "http://" + url;
			}
			u = new URL(url);

			connection = (HttpURLConnection) u.openConnection();

			if (isCookieHost(u)) {
				StringBuilder sb = new StringBuilder();
				List<AbstractCookie> cookies = CookieDao.getInstance().loadCookies(RequestParams.COOKIE_DOMAIN);
				for (int i = 0; i < cookies.size(); i++) {
					SessionCookie cookie = (SessionCookie) cookies.get(i);
					if (cookie != null) {
						sb.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
					}
				}
				connection.setRequestProperty("Cookie", sb.toString());
			}

			connection.connect();// 连接服务器
			int totalLen = connection.getContentLength();// 文件的总长度
			// getContentLength gives -1 when the server sends no length, so a download of unknown
			// size is reported as a failure.
			if (totalLen <= 0) {
				//下载失败
				sendProgress(handler, 0, 3);
				return;
			}
			is = connection.getInputStream();// 获得网络的InputStream
			if (context == null) {
				fos = new FileOutputStream(path, false);// 本地流
			} else {
				// API 24 起 MODE_WORLD_READABLE 会抛出 SecurityException
				fos = context.openFileOutput(path, Build.VERSION.SDK_INT < 24 ? Context.MODE_WORLD_READABLE : Context.MODE_PRIVATE);
			}
			byte[] buffer = new byte[4096];// 存放拷贝内容的byte数组
			int len = 0;
			int curLen = 0; // 下载文件的当前长度
			int _curPercentage = 0;
			int pre_per = 0;
			boolean b = true;

			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);

				curLen += len;
				// Bytes so far divided by one percent of the total: 4096 of 8192 bytes gives 50.
				_curPercentage = (int) (curLen / (totalLen * 1.0 / 100)); // 计算下载进度
				if (b) {
					sendProgress(handler, 0, 0);
					b = false;
				}
				// 在下载进度有变化后的回调
				if ((_curPercentage != pre_per && _curPercentage != 100)) {
					sendProgress(handler, _curPercentage, 1);
					pre_per = _curPercentage;
				}

			}

			// 在下载完成后的回调
			sendProgress(handler, _curPercentage, 2);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			//下载失败
			sendProgress(handler, 0, 3);

		} catch (IOException e) {

			e.printStackTrace();
			//下载失败
			sendProgress(handler, 0, 3);
		} finally {
			// An IOException thrown while closing escapes doDownload and is printed by the
			// thread's catch.
			if (connection != null)
				connection.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}
	}

	static boolean isCookieHost(URL u) {
		String domain = RequestParams.COOKIE_DOMAIN;
		if (domain == null || !"https".equalsIgnoreCase(u.getProtocol())) {
			return false;
		}
		// After a leading dot is dropped, the host must equal the domain or end with a dot plus
		// the domain. For domain d, "a." + d matches but "x" + d does not.
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		String host = u.getHost();
		return host != null && (host.equalsIgnoreCase(domain)
				|| host.toLowerCase().endsWith("." + domain.toLowerCase()));
	}

	private void sendProgress(Handler handler, int arg1, int what) {
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			message.arg1 = arg1;
			handler.sendMessage(message);
		}

	}

}
