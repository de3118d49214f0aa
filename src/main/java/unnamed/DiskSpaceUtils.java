package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * External storage checks, and the scaling and compressing of pictures before they are uploaded.
 */
public class DiskSpaceUtils {

    /**
     * Below this many free bytes a new photo is not taken.
     */
    private static final long LOW_SPACE_BYTES = 10L * 1024 * 1024;

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when no byte is left on external storage.
     */
    public static boolean isStorageFull() {
        return ImageFileUtils.isExternalStorageFull();
    }

    /**
     * True when external storage is missing or has less than 10 MB free.
     */
    public static boolean isStorageLow() {
        if (!isExternalStorageAvailable()) {
            return true;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes() < LOW_SPACE_BYTES;
    }

    /**
     * Reads the picture at uri no wider than maxWidth pixels (narrower ones keep their size) and
     * returns it as JPEG bytes. No bytes when it cannot be read.
     */
    public static byte[] readScaledBytes(ContentResolver resolver, Uri uri, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(resolver, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new byte[0];
        }
        // Decodes at the largest power-of-two step that stays at least maxWidth wide, then scales
        // the rest of the way.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(resolver, uri, options);
        if (bitmap == null) {
            return new byte[0];
        }
        if (bitmap.getWidth() > maxWidth) {
            int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Re-encodes the JPEG at falling quality until it is at most maxKb kilobytes (quality stops
     * at 10). Bytes already small enough, or that are no picture, come back as they are.
     */
    public static byte[] compressBytes(byte[] jpeg, int maxKb) {
        if (jpeg == null || jpeg.length <= maxKb * 1024) {
            return jpeg;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return jpeg;
        }
        byte[] result = jpeg;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int quality = 90; quality >= 10 && result.length > maxKb * 1024; quality -= 10) {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            result = out.toByteArray();
        }
        bitmap.recycle();
        return result;
    }

    /**
     * Writes the bitmap as JPEG to file, making its folder first. Null when nothing was written.
     */
    public static File saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return ImageFileUtils.saveBitmap(bitmap, file);
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            StorageUtils.closeQuietly(in);
        }
    }
}
