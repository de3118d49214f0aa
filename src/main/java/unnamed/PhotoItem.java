package unnamed;

import android.text.TextUtils;

/**
 * One picture on the device: its file path, its name and when it was added (seconds).
 */
public class PhotoItem {
    public String path;
    public String name;
    public long time;

    public PhotoItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    /**
     * Two items are the same picture when their paths are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoItem)) {
            return false;
        }
        return TextUtils.equals(path, ((PhotoItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
