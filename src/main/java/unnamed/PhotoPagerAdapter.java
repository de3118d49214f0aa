package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fenlezo.qiaoxuan.common.views.photoview.PhotoView;

import java.io.File;
import java.util.List;

/**
 * Pages of the photo pager: each picture of the device full size, zoomable.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<PhotoItem> photos;

    public PhotoPagerAdapter(Context context, List<PhotoItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PhotoView photoView = new PhotoView(context);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String uri = Uri.fromFile(new File(photos.get(position).path)).toString();
        ImageLoader.loadBitmap(context, uri, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onLoadSuccess(Bitmap bitmap) {
                photoView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Throwable throwable) {
                photoView.setImageResource(R.drawable.upload_normal_img);
            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
