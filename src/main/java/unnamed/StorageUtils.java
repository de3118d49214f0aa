package unnamed;

import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Where saved pictures go, and the small file chores around writing them.
 */
public class StorageUtils {

    /**
     * The shared Pictures folder, where the gallery finds what is saved there; it lies under
     * external storage's root, as the camera's FileProvider path (im_file_paths) expects.
     */
    public static String getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Makes the parent folders and the empty file. An existing file is kept, to be overwritten.
     * False when the file cannot be made.
     */
    public static boolean prepareFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
