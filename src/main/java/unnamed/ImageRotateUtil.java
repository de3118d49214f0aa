package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Turns a camera picture upright: the rotation its EXIF data records, the turned bitmap, and a
 * file of it to send.
 */
public class ImageRotateUtil {

    /** Degrees the picture is turned (0, 90, 180, 270); 0 when the file has no such record. */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Saves the bitmap as a JPEG of its own in the pictures folder and answers its path. */
    public static String saveTempBitmap(Bitmap bitmap) {
        File file = new File(StorageUtils.getImageDir(), "im_" + System.currentTimeMillis() + ".jpg");
        StorageUtils.prepareFile(file);
        ImageFileUtils.saveBitmap(bitmap, file);
        return file.getAbsolutePath();
    }
}
