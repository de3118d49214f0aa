/*
 * Each url gets its own PhotoView, built once in the constructor and appended to the caller's
 * list. Pager position i maps to photos.get(i) and urls.get(i); these line up when the list passed
 * in starts empty. The pager never gets a fresh view: instantiateItem re-adds the stored view and
 * destroyItem only detaches it, so a picture loaded once stays on its view. The loaded flags make
 * sure each url is requested at most once.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.photoview.PhotoView;

import java.util.List;

/**
 * Pages of the image viewer: one zoomable PhotoView per image url, made here into the given list.
 * The page shown first starts loading at once, the others when they are first shown. A tap on a
 * picture hands the callback its position.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private List<PhotoView> photos;
    private List<String> urls;
    private Context context;
    private VarargHandler callback;
    /**
     * One flag per url, set when that url's request starts rather than when it finishes.
     */
    private boolean[] loaded;

    public ImagePagerAdapter(List<PhotoView> photos, List<String> urls, int index, Context context, VarargHandler callback) {
        this.photos = photos;
        this.urls = urls;
        this.context = context;
        this.callback = callback;
        this.loaded = new boolean[urls.size()];
        for (int i = 0; i < urls.size(); i++) {
            // Each listener captures its own copy of the index, so the third view reports 2 when
            // tapped.
            final int position = i;
            PhotoView photoView = new PhotoView(context);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at tap time, so a null callback makes taps do nothing.
                    if (ImagePagerAdapter.this.callback != null) {
                        ImagePagerAdapter.this.callback.handle(position);
                    }
                }
            });
            photos.add(photoView);
        }
        // An index outside the range, such as -1 or urls.size(), starts no early load; every page
        // then loads when it is first instantiated.
        if (index >= 0 && index < urls.size()) {
            load(index);
        }
    }

    private void load(int position) {
        // The flag is already set while a request is in flight and after a failure, so showing the
        // page again never starts a second request or a retry.
        if (loaded[position]) {
            return;
        }
        loaded[position] = true;
        final PhotoView photoView = photos.get(position);
        // The callback writes to the captured view, not to the container. A result that arrives
        // after destroyItem still lands on the view and shows when the page is added back.
        ImageLoader.loadBitmap(context, urls.get(position), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable throwable) {
                // On failure the page keeps this placeholder for as long as the adapter lives,
                // because its flag stays set.
                photoView.setImageResource(R.drawable.upload_normal_img);
            }
        });
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity is the test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = photos.get(position);
        // The stored view is added directly, so it must have no parent here; destroyItem detaching
        // it is what lets the same page be instantiated again.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        load(position);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the view and its bitmap stay in photos for reuse.
        container.removeView((View) object);
    }
}
