package unnamed;

/**
 * Told when the user ticks or unticks a picture in the photo pager.
 */
public interface PhotoSelectListener {
    void onPhotoChecked(PhotoItem photo);
}
