/*
 * Keeps the emotion packs installed on the device in step with the pack list the server sends over
 * XMPP. loadEmotions takes that list and the packs stored through EmotionDao. mergeEmotionLists
 * then tags each pack with a status: 1 for new, -1 for changed, 2 for current and -2 for gone from
 * the server. installEmotions acts on each status: it downloads a zip into the app files
 * directory, unpacks it into a folder named after the pack code, and records the result in the
 * database. The singleton's loaded flag tells whether the last pass handled every pack.
 */
package unnamed;

import android.content.Context;

import com.fenlezo.qiaoxuan.common.model.EmotionResource;
import com.fenlezo.qiaoxuan.common.net.AbstractCookie;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 管理表情资源 */
public class EmotionManager {
	private static EmotionManager instance = new EmotionManager();
	/**
	 * Written only at the end of an install pass. It becomes false if any pack failed, and it
	 * keeps its old value if the pass throws.
	 */
	private boolean loaded = false;

	private EmotionManager() {
	}

	public static EmotionManager getInstance() {
		return instance;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 更新本地资源并存入数据库 表情资源
	 */
	public synchronized void loadEmotions(Context context) {
		Logger.info("init Emotion Resource");
		// Starts empty so that missing XMPP info or a missing emotion list merges to an empty
		// list, and nothing is installed or deleted.
		List<EmotionResource> lst_serveremoInfo = new ArrayList<EmotionResource>();
		if (XmppManager.getXmppInfo() != null && XmppManager.getXmppInfo().getEmoInfo() != null)
			lst_serveremoInfo = XmppManager.getXmppInfo().getEmoInfo();
		// The database copy supplies the md5 values that decide whether a server pack has changed.
		List<EmotionResource> lst_emo_db = EmotionDao.getInstance().getAllEmotions();
		List<EmotionResource> lst_allEmotion = mergeEmotionLists(lst_serveremoInfo, lst_emo_db);
		installEmotions(context, lst_allEmotion);
	}

	/**
	 * 服务器表情包与本地数据库表情包比较
	 * 
	 * @return List 新增、与更新 表情包参看 EmotionResource status
	 */
	private List<EmotionResource> mergeEmotionLists(List<EmotionResource> lst_emotion_serverInfo,
			List<EmotionResource> lst_emotion_db) {
		// When the server list is null or empty this list is returned empty, so packs already in
		// the database are not marked -2 and stay installed.
		List<EmotionResource> newlst = new ArrayList<EmotionResource>();
		if (lst_emotion_serverInfo != null && lst_emotion_serverInfo.size() > 0) {
			if (lst_emotion_db == null || lst_emotion_db.size() < 1) {
				Logger.info("IM_EMO db is empty");
				// 数据库中没有数据则全部为新增
				for (EmotionResource emotionResource : lst_emotion_serverInfo) {
					emotionResource.setStatus(1);
				}
				// Returns the server list itself, so its objects now carry status 1 and none of
				// the database entries are considered.
				return lst_emotion_serverInfo;
			}
			// Worked example: server has a(md5 x) and b, database has a(md5 y) and c. a gets -1, b
			// gets 1, and the second loop adds c with -2, so the result is [a, b, c].
			for (int i = 0; i < lst_emotion_serverInfo.size(); i++) {
				EmotionResource serveremo = lst_emotion_serverInfo.get(i);
				boolean find_in_local_db_flag = false;
				for (EmotionResource localemo : lst_emotion_db) {
					if (serveremo.getCode().equals(localemo.getCode())) {
						if (!serveremo.getMd5().equals(localemo.getMd5())) {
							// 同一code资源md5不相同 对应表情包更新
							serveremo.setStatus(-1);
						} else {
							// 已经是最新的表情包不需要在下载
							serveremo.setStatus(2);
						}
						find_in_local_db_flag = true;
						break;
					}
				}
				if (!find_in_local_db_flag) {
					// markFlag;1 code不相同新增表情包
					serveremo.setStatus(1);
				}
				newlst.add(serveremo);
			}
			// Server packs come first in the result, followed by database-only packs. Their
			// positions later become the sort values.
			for (EmotionResource dbemo : lst_emotion_db) {
				boolean find_in_server_db_flag = false;
				for (EmotionResource serveremo : lst_emotion_serverInfo) {
					if (dbemo.getCode().equals(serveremo.getCode())) {
						find_in_server_db_flag = true;
						break;
					}
				}
				if (!find_in_server_db_flag) {
					// markFlag -2
					// code不相同数据库中包含额外表情包-代表服务器此表情包已经删除
					dbemo.setStatus(-2);
					newlst.add(dbemo);
				}
			}
			// newlst包含服务端新增、更新、删除的表情包
			return newlst;
		}
		return newlst;
	}

	/** 安装更新表情资源 */
	private void installEmotions(Context context, List<EmotionResource> lst) {
		if (lst == null)
			return;
		try {
			boolean success = true;
			for (int i = 0; i < lst.size(); i++) {
				EmotionResource latInfo = lst.get(i);
				Logger.info("IM_EMO latest info:" + latInfo.getCode() + ", " + latInfo.getStatus());

				// The pack code names both the unpack folder and the temporary zip, so a code must
				// stay within the files directory.
				File emotionDir = new File(context.getFilesDir(), latInfo.getCode());
				File tempFile = new File(context.getFilesDir(), latInfo.getCode() + ".zip");
				// A pack whose code resolves outside the files directory is skipped and marks the
				// whole pass unsuccessful.
				if (!isInsideDir(context.getFilesDir(), emotionDir) || !isInsideDir(context.getFilesDir(), tempFile)) {
					Logger.info("IM_EMO invalid code:" + latInfo.getCode());
					success = false;
					continue;
				}
				if (!emotionDir.exists())
					emotionDir.mkdirs();
				if (latInfo.getStatus() == -2) {
					// 删除本地不在服务器配置中的表情包
					boolean succ = EmotionDao.getInstance().deleteEmotion(latInfo.getCode());
					// Files are removed only after the database row is deleted. If that delete
					// fails, both stay in place.
					if (succ) {
						deleteRecursively(emotionDir);
					} else {
						success = false;
					}
				} else if (latInfo.getStatus() == -1
						|| latInfo.getStatus() == 1) {
					// downloadFile deletes its partial file on I/O errors, so the exists check
					// below is how a failed download is detected.
					downloadFile(latInfo.getDownloadUrl(), tempFile.getAbsolutePath());
					if (tempFile.exists()) {
						// 下载文件存在安装
						deleteRecursively(emotionDir);
						// 表情文件存放地址
						boolean unzipResult = unzip(tempFile.getAbsolutePath(), emotionDir.getAbsolutePath());
						if (unzipResult) {
							tempFile.delete();
							// 成功安装并记录表统
							latInfo.setSort(i);
							// A -1 pack already has a row and is updated, while a new pack is
							// inserted. Both are stored with status 2 and a sort equal to their
							// merged-list index; for example, the third entry gets sort 2.
							if (latInfo.getStatus() == -1) {
								latInfo.setStatus(2);
								EmotionDao.getInstance().updateEmotion(latInfo);
							} else {
								latInfo.setStatus(2);
								EmotionDao.getInstance().insertEmotion(latInfo);
							}
						} else {
							success = false;
						}
					} else {
						// couldn't download file
						success = false;
					}
				} else {
					// Status 2 packs need no download; only their sort order is refreshed from the
					// merged position.
					latInfo.setStatus(2);
					latInfo.setSort(i);
					EmotionDao.getInstance().updateEmotion(latInfo);
				}
			}
			// A pass that throws, including an IOException from stream closing in downloadFile,
			// skips this line.
			loaded = success;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the file's canonical path lies strictly under base. The trailing separator
	 * rejects base itself and sibling folders such as "files2" next to "files".
	 */
	private static boolean isInsideDir(File base, File file) throws IOException {
		return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
	}

	/**
	 * Deletes the direct children and then the folder. listFiles returns null for a missing
	 * folder, in which case only the final delete runs.
	 */
	private void deleteRecursively(File root) {
		File[] lst = root.listFiles();
		if (lst != null) {
			for (File file : lst) {
				// 此静态文件夹 无子目录
				file.delete();
			}
		}
		root.delete();
	}

	private void downloadFile(String serverURL, String filePath) throws IOException {
		if (serverURL != null && !serverURL.toLowerCase().startsWith("http"))
			serverURL = "http://" + serverURL;
		InputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(serverURL);
			connection = (HttpURLConnection) url.openConnection();
			// For hosts chosen by FileDownloader, every stored cookie is joined as "name=value;"
			// into one Cookie header.
			if (FileDownloader.isCookieHost(url)) {
				String cookies = "";
				for (AbstractCookie cookie : CookieDao.getInstance().getCookies()) {
					cookies += cookie.getName() + "=" + cookie.getValue() + ";";
				}
				connection.setRequestProperty("Cookie", cookies);
			}
			connection.connect();

			// this will be useful to display download percentage
			// might be -1: server did not report the length
			int fileLength = connection.getContentLength();

			// download the file
			input = connection.getInputStream();
			// Opened with append false, so a zip left from an earlier failed unzip is overwritten.
			output = new FileOutputStream(filePath, false);

			byte data[] = new byte[4096];
			int total = 0;
			int count;
			int progress = 0;
			while ((count = input.read(data)) > 0) {
				output.write(data, 0, count);
				total += count;
				// 更新进度的比较大，2%
				if (progress == 0 || total * 100 / fileLength - 2 > progress) {
					progress += 2;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Removing the partial file lets the caller treat the download as failed.
			new File(filePath).delete();
		} catch (IOException e) {
			e.printStackTrace();
			new File(filePath).delete();
		} finally {
			// An exception thrown while closing here propagates to installEmotions.
			if (connection != null)
				connection.disconnect();
			if (input != null)
				input.close();
			if (output != null)
				output.close();
		}
	}

	/**
	 * Returns true only when the zip exists and every entry has been written. A missing zip, an
	 * unreadable zip or an entry resolving outside the destination folder returns false, and that
	 * last case can leave earlier entries already extracted.
	 */
	public static boolean unzip(String zipFile, String destinationFolder) {
		ZipFile zipInputStream = null;
		BufferedInputStream buf = null;
		BufferedOutputStream out = null;
		FileOutputStream os = null;
		try {
			if (new File(zipFile).exists()) {
				File unzipFile = new File(destinationFolder);
				if (!unzipFile.exists()) {
					unzipFile.mkdirs();
				}
				zipInputStream = new ZipFile(zipFile);
				String fileName;
				Enumeration<? extends ZipEntry> enumeration = zipInputStream.entries();
				ZipEntry entry;
				while (enumeration.hasMoreElements()) {
					entry = (ZipEntry) enumeration.nextElement();
					System.out.println("Extracting: " + entry);
					buf = new BufferedInputStream(zipInputStream.getInputStream(entry));
					int size = 0;
					byte[] buffer = new byte[2048];
					fileName = destinationFolder + "/" + entry.getName();
					// 防止压缩条目路径跳出目标目录
					if (!new File(fileName).getCanonicalPath()
							.startsWith(unzipFile.getCanonicalPath() + File.separator)) {
						throw new IOException("Zip entry outside of target folder: " + entry.getName());
					}
					os = new FileOutputStream(fileName, false);
					System.out.println("entry.getName(): " + entry.getName());
					out = new BufferedOutputStream(os, buffer.length);
					while ((size = buf.read(buffer, 0, buffer.length)) != -1) {
						out.write(buffer, 0, size);
					}
					out.flush();
					out.close();
					// The streams are nulled after closing so the finally block does not close
					// them a second time.
					out = null;
					os = null;
					buf.close();
					buf = null;
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zipInputStream != null) {
				try {
					zipInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (buf != null) {
				try {
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
}
