/*
 * Helpers for writing images to files, checking free space on external storage and shrinking
 * bitmaps. decodeSampledBitmap is the main chain. It reads only the dimensions, picks a sample
 * size, decodes, and then hands the bitmap to compressToSize, which lowers JPEG quality until the
 * encoding fits a kilobyte budget. The save methods overwrite the target file and return it on
 * success or null on any exception. Every stream they open is closed through closeStreams.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {

	/**
	 * A close failure is only printed, so callers never see it.
	 */
	private static void closeStreams (InputStream is, OutputStream os) {
		try {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片文件
	 *
	 * @param bitmap
	 * @param file
	 * @return
	 */

	public static File saveBitmap (Bitmap bitmap, File file) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The whole bitmap is encoded into memory at JPEG quality 100 before the file is opened.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, false);
			fos.write(bos.toByteArray());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the caller the write failed; the file may already be truncated or partly
			// written.
			file = null;
		} finally {
			closeStreams(null, fos);
		}
		return file;
	}

	/**
	 * 保存图片文件
	 *
	 * @param fileDigest
	 * @param file
	 * @return
	 */
	public static File saveStream (InputStream fileDigest, File file) {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file, false);
			byte[] bs = new byte[1024];

			int len;

			// Copies in 1 KB chunks until read returns -1. A null stream throws inside the try and
			// so also yields null.
			while (-1 != (len = fileDigest.read(bs))) {
				fos.write(bs, 0, len);
				fos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			// The caller's input stream is closed here, so it cannot be reused after this call.
			closeStreams(fileDigest, fos);
		}
		return file;
	}

	// 判断SD卡上的空间
	public static boolean isExternalStorageFull () {
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs statfs = new StatFs(path);
		// 获取block的SIZE
		long blocSize = statfs.getBlockSize();
		// 可使用的Block的数量
		long availaBlock = statfs.getAvailableBlocks();
		// 剩下的所有空间 = availableBlock * blockSize;
		long availableSpare = availaBlock * blocSize;
		// Reports full only when exactly zero bytes are available; the int block values are
		// widened to long before multiplying, so large cards do not overflow.
		return availableSpare == 0;
	}

	public static Bitmap decodeSampledBitmap (String pathName, int maxHeight, int maxWidth, int requestSize) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		options.inJustDecodeBounds = false;
		// bh holds the width and bw the height. So the first branch scales wide images by maxWidth
		// and the second tall images by maxHeight, while square images keep size 1. A 4000x3000
		// file with maxWidth 1000 gets inSampleSize 4.
		int bh = options.outWidth;
		int bw = options.outHeight;

		int calcSampleSize = 1;

		if (bh > bw && bh > maxWidth) {
			calcSampleSize = (int) (options.outWidth / (float) maxWidth);
		} else if (bh < bw && bw > maxHeight) {
			calcSampleSize = (int) (options.outHeight / (float) maxHeight);
		}

		// A negative limit can make the quotient negative; any result below 1 falls back to 1.
		options.inSampleSize = calcSampleSize > 0 ? calcSampleSize : 1;

		Bitmap response = BitmapFactory.decodeFile(pathName, options);
		// An unreadable file decodes to null and is returned as null without compressing.
		return response == null ? null : compressToSize(response, requestSize);
	}

	/**
	 * Quality steps down by 10 to 10, then by 2, so the first loop pass re-encodes at 100 and the
	 * last tries quality 2, then stops even if still too large. Integer division lets up to 1023
	 * extra bytes through: with KB 100, 102,400 bytes counts as 100 and passes.
	 */
	private static Bitmap compressToSize (Bitmap image, int KB) {
		int options = 100; // 100 best
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, output);
		while (output.toByteArray().length / 1024 > KB) {
			output.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, output);
			if (options > 10) {
				options -= 10;
			} else {
				options -= 2;
			}
			if (options == 0) {
				break;
			}
		}
		// The returned bitmap is decoded from the final JPEG, so it carries that compression loss.
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		Bitmap result = BitmapFactory.decodeStream(input, null, null);
		return result;
	}

	/**
	 * File.renameTo can fail, for example when moving across file systems.
	 */
	public static File renameFile (File fromFile, File destFile) {
		// A null return marks that renameTo failed.
		return fromFile.renameTo(destFile) ? destFile : null;
	}
}
