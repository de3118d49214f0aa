/*
 * Saves a bitmap as a JPEG in the directory returned by StorageUtils.getImageDir and can show a
 * toast with the outcome. It then sends a media-scanner broadcast so the gallery picks up the
 * file. Calls run saveToGallery → saveToGalleryWithTip → saveBitmap → writeBitmap. writeBitmap
 * does the actual write and reports false for a null or zero-sized bitmap, a file that cannot be
 * prepared, a failed compress or an IOException.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;
import com.fenlezo.qiaoxuan.common.permission.view.PermissionsActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public static boolean saveToGallery(Bitmap bmp, Context context) throws IOException {
        return saveToGalleryWithTip(bmp, context, true);
    }

    public static boolean saveToGalleryWithTip(Bitmap bmp, Context context, boolean showTip) throws IOException {
        // When write permission is denied this only launches the permission screen and does not
        // wait for its result, so the save below is attempted straight away.
        if (Tao800Application.getDataManager().anyPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionsActivity.startWithPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        // 首先保存图片

        String storePath = StorageUtils.getImageDir();

        long millis = System.currentTimeMillis();

        // Names follow the clock in milliseconds, so each save in a later millisecond gets a new
        // file name.
        String filename = millis + ".jpg";

        String absolutePath = storePath + File.separator + filename;
        boolean flag = saveBitmap(bmp, absolutePath);
        if (showTip) {
            if (flag) {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "保存失败,检查权限", Toast.LENGTH_SHORT).show();
            }
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(absolutePath).getAbsolutePath())));
        // The scan broadcast above is sent whether or not the write succeeded, so only the
        // returned flag tells the caller the outcome.
        return flag;
    }

    public static boolean saveBitmap(Bitmap bmp, String path) {
        File file = StorageUtils.getFile(path);
        // Always JPEG and never recycles, so the caller keeps ownership of the bitmap after
        // saving.
        return writeBitmap(bmp, file, Bitmap.CompressFormat.JPEG, false);
    }

    public static boolean writeBitmap(Bitmap bmp, File path, Bitmap.CompressFormat format, boolean recycle) {
        boolean rtn = false;
        if (!isInvalidBitmap(bmp)) {
            if (StorageUtils.prepareFile(path)) {

                System.out.println(bmp.getWidth() + ", " + bmp.getHeight());
                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(path));
                    // Quality 100 is the highest JPEG setting. rtn becomes true only if compress
                    // reports success; an exception while opening the stream leaves it false.
                    rtn = bmp.compress(format, 100, bos);
                    // Recycling happens only after a compress call that did not throw, and only if
                    // the bitmap is not already recycled.
                    if (recycle && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on every path, including when the stream was never opened and bos is
                    // still null.
                    StorageUtils.closeQuietly(bos);
                }
            }
        }

        return rtn;
    }

    private static boolean isInvalidBitmap(Bitmap bmp) {
        // A bitmap with zero width or zero height is treated like a null one and nothing is
        // written.
        return bmp == null || bmp.getWidth() == 0 || bmp.getHeight() == 0;
    }
}
