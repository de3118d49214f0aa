/*
 * Deletes files and folder trees, and maps a file name's extension to a MIME type. It also locates
 * the app's files folder and cache folder.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.File;

public class FileUtils {

	/**
	 * 删除文件或文件夹
	 */
	public static boolean deletePath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile()) {
				return deleteFile(path);
			} else {
				return deleteDirectory(path);
			}
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 如果文件存在并且删除成功则返回true 如果文件不存在或者删除时出错则返回false
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return file.exists() && file.isFile() && file.delete();
	}

	/**
	 * 删除文件夹及其包含的文件
	 * 
	 * @param path
	 *            文件夹路径
	 * @return 如果文件夹存在并且删除成功则返回true 如果文件夹不存在或者删除时出错则返回false
	 */
	public static boolean deleteDirectory(String path) {
		// Contents are deleted depth first, and the first file or subfolder that fails stops the
		// loop. Part of the contents may then already be gone while the folder itself stays.
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		File dirFile = new File(path);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				flag = deleteFile(file.getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(file.getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// This line is reached only when every child was deleted. The folder is removed last
		// because a non-empty folder cannot be deleted.
		return dirFile.delete();
	}

	public static String getMimeType(File file) {

		String suffix = file.getName();
		String type = "*";
		suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length()).toLowerCase();
		/* 获取文件的后缀名 */
		switch (suffix) {
			case "m4a":
			case "mp3":
			case "mid":
			case "xmf":
			case "ogg":
			case "wav":
				type = "audio";
				break;
			case "3gp":
			case "mp4":
				type = "video";
				break;
			case "jpg":
			case "gif":
			case "png":
			case "jpeg":
			case "bmp":
				type = "image";
				break;
			case "apk":
				type = "application/vnd.android.package-archive";
				break;
			default:
				type = "*";
				break;
		}

		if (!suffix.equals("apk")) {
			type += "/*";
		}
		return type;
	}

	public static String getFilesDirPath() {
		return Tao800Application.getInstance().getFilesDir().getAbsolutePath();
	}

	public static File getCacheDir(Context context) {

		File sdDir = null;
		if (context != null) {
			sdDir = context.getExternalCacheDir();
		}
		// getExternalCacheDir gives null when external storage is unavailable. The fallback then
		// builds the cache path under the external storage root from the package name.
		if (sdDir == null) {
			String CACHEDIR = "/Android/data/" + Tao800Application.getInstance().getPackageName() + "/cache/";
            sdDir = new File(Environment.getExternalStorageDirectory(), CACHEDIR);
		}
		return sdDir;
	}
}
