/*
 * Holds one photo folder: its name, path, cover photo and photo list. Two folders are equal when
 * their paths match. A non-folder argument is caught and falls back to the default equals.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * Photo Folder Entity
 */
public class PhotoFolder {
    public String name;
    public String path;
    public PhotoItem cover;
    public List<PhotoItem> photos;

    @Override
    public boolean equals(Object o) {

        try {
            PhotoFolder other = (PhotoFolder) o;
            return TextUtils.equals(other.path, path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return super.equals(o);
    }
}
