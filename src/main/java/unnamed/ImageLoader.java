/*
 * Wraps Fresco for two jobs. It fetches a decoded bitmap and hands it to a listener or callback on
 * the UI thread, and it sets up drawee views with a URI, scale type and optional placeholder
 * images. initialize must run before the others, since they use Fresco's pipeline or drawee views.
 * Platform scale types go through toFrescoScaleType.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 用fresco 加载图片
 * Static helpers over Fresco. Every view method but loadImage casts the ImageView to
 * SimpleDraweeView, so a plain ImageView throws ClassCastException.
 */
public class ImageLoader {

    public static void loadImage(final ImageView view, final String url, final ImageLoadListener listener){

        // With an empty, null or "null" url, or no view, only onLoadFailed is called, with the
        // message "null", and no request is made.
        if (AppUtils.isEmptyOrNull(url) || view == null){
            if (listener != null){
                listener.onLoadFailed(url,view,"null");
            }
        }else {
            if (listener != null){
                listener.onLoadStart(url, view);
            }

            ImageRequest request = ImageRequestBuilder.
                    newBuilderWithSource(Uri.parse(url)).build();

            // The view's context is passed as the caller context of the request.
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = Fresco.getImagePipeline().fetchDecodedImage(request,view.getContext());

            // UiThreadImmediateExecutorService runs the callbacks at once when already on the UI
            // thread and otherwise posts them there, so view and listener calls need no thread
            // switch.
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
                    // A failure whose data source is null is not reported.
                    if (listener != null && dataSource != null){
                        listener.onLoadFailed(url,view,"load fail");
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }

    /**
     * Callbacks for loadImage: onLoadStart comes before the request, then either onLoadSuccess
     * with the copy that was shown or onLoadFailed with a short message.
     */
    public interface ImageLoadListener{

        void onLoadStart(String url, View view);

        void onLoadSuccess(String url, View view,Bitmap bitmap);

        void onLoadFailed(String url,View view,String errorMsg);
    }

    public static void initialize(Context context) {
        // Must come before any pipeline fetch or drawee view in the process.
        Fresco.initialize(context);
    }

    /**
     * Shows a local resource through the drawee rather than through ImageView.setImageResource.
     */
    public static void setImageResource(ImageView view, int resourceId) {
        ((SimpleDraweeView) view).setActualImageResource(resourceId);
    }

    /**
     * Sets the URI alone and keeps the current hierarchy settings, such as scale type.
     */
    public static void setImageUrl(ImageView view, String url) {
        ((SimpleDraweeView) view).setImageURI(url);
    }

    public static void displayImage(ImageView view, String url, ImageView.ScaleType scaleType) {
        // Passing -1 for both ids skips the placeholder and failure images.
        displayImageWithPlaceholder(view, url, scaleType, -1, -1);
    }

    public static void displayNetworkImage(ImageView view, String uri, ImageView.ScaleType scaleType) {
        final SimpleDraweeView draweeView = ((SimpleDraweeView) view);
        draweeView.getHierarchy().setActualImageScaleType(toFrescoScaleType(scaleType));
        // A controller is used so animated images start playing once loaded. The scale type is set
        // on the hierarchy first.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(uri))
                .setAutoPlayAnimations(true)
                .build();
        draweeView.setController(controller);
    }

    private static ScalingUtils.ScaleType toFrescoScaleType(ImageView.ScaleType scaleType) {
        // FIT_XY is the fallback for null and for any type not listed. MATRIX has no Fresco match
        // and maps to CENTER.
        ScalingUtils.ScaleType resultScaleType = ScalingUtils.ScaleType.FIT_XY;
        if (ImageView.ScaleType.MATRIX == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.CENTER;
        } else if (ImageView.ScaleType.FIT_XY == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.FIT_XY;
        } else if (ImageView.ScaleType.FIT_START == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.FIT_START;
        } else if (ImageView.ScaleType.FIT_CENTER == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.FIT_CENTER;
        } else if (ImageView.ScaleType.FIT_END == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.FIT_END;
        } else if (ImageView.ScaleType.CENTER == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.CENTER;
        } else if (ImageView.ScaleType.CENTER_CROP == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        } else if (ImageView.ScaleType.CENTER_INSIDE == scaleType) {
            resultScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
        }
        return resultScaleType;
    }

    public static void displayImageWithPlaceholder(ImageView view, String url, ImageView.ScaleType scaleType, int loading, int error) {
        // These settings are written to the view's hierarchy, so they stay for later loads into
        // the same view.
        final SimpleDraweeView draweeView = ((SimpleDraweeView) view);
        ScalingUtils.ScaleType resultScaleType = toFrescoScaleType(scaleType);
        draweeView.getHierarchy().setActualImageScaleType(resultScaleType);
        // Only positive resource ids are applied. Both images are stretched with FIT_XY, and
        // scaleType affects only the loaded image.
        if(loading > 0)
            draweeView.getHierarchy().setPlaceholderImage(loading,ScalingUtils.ScaleType.FIT_XY );
        if(error > 0)
            draweeView.getHierarchy().setFailureImage(error,ScalingUtils.ScaleType.FIT_XY);
        draweeView.setImageURI(url);
    }

    public static void loadBitmap(Context context, String uri, final ImageLoadCallback callback) {
        // Empty, null or "null" uris fail at once with an exception, before Fresco is used.
        if (AppUtils.isEmptyOrNull(uri)) {
            if (callback != null) {
                callback.onLoadFailed(new Exception("uri is null"));
            }
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(request, context);
        BaseBitmapDataSubscriber bitmapDataSubscriber = new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // With a null callback nothing is reported, yet the fetch still runs.
                if (callback != null) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        callback.onLoadFailed(new Exception("fresco request bitmap is null"));
                    } else {
                        // The callback gets a bitmap built from the pipeline result by
                        // Bitmap.createBitmap. A null or recycled result is reported as a failure.
                        Bitmap resultBitmap = Bitmap.createBitmap(bitmap);
                        callback.onLoadSuccess(resultBitmap);
                    }
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (callback != null && dataSource != null) {
                    // Fresco's failure cause is passed through as the Throwable.
                    callback.onLoadFailed(dataSource.getFailureCause());
                }
            }
        };
        // Results arrive on the UI thread, as in loadImage.
        dataSource.subscribe(bitmapDataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    public interface ImageLoadCallback {
        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed(Throwable throwable);
    }


    /**
     * 获取context对应的activity，被包装的context会向下查找
     */
    public static Activity findActivity(Context context) {
        // Same unwrapping as AppUtils.getActivity: each ContextWrapper is peeled by recursion
        // until an Activity appears or a plain context gives null.
        if (context == null) {
            return null;
        }

        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }
}
