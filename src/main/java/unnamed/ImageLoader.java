package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 用fresco 加载图片
 */

public class ImageLoader {

    public static void loadImage(final ImageView view, final String url, final ImageLoadListener listener){

        // An empty url or a null view reports failure at once with the message "null" and starts
        // no request.
        if (AppUtils.isEmptyOrNull(url) || view == null){
            if (listener != null){
                listener.onLoadFailed(url,view,"null");
            }
        }else {
            if (listener != null){
                // onLoadStart is always called before the fetch begins.
                listener.onLoadStart(url, view);
            }

            ImageRequest request = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(url)).build();

            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(request,view.getContext());

            // Callbacks run on the UI thread. The immediate executor runs them inline when already
            // on it.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // The bitmap is applied to the view whether or not a listener is given.
                    // A null or recycled bitmap is reported as a failure instead of being
                    // shown.
                    if (bitmap != null && !bitmap.isRecycled()){
                        // The pipeline owns the bitmap only for this callback, so keep a copy.
                        Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                        view.setImageBitmap(copy);
                        if (listener != null){
                            listener.onLoadSuccess(url, view,copy);
                        }
                    }else if (listener != null){
                        listener.onLoadFailed(url,view,"fresco request bitmap is null");
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // Failures are reported only when a listener is given.
                    if (listener != null && dataSource != null){
                        listener.onLoadFailed(url,view,"load fail");
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    public interface ImageLoadListener{

        void onLoadStart(String url, View view);

        void onLoadSuccess(String url, View view,Bitmap bitmap);

        void onLoadFailed(String url,View view,String errorMsg);
    }
}
