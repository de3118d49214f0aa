package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.im.view.supertoast.Style;

/**
 * Window-based toast shown through the shared ToastQueue, one at a time.
 */
@SuppressWarnings("UnusedDeclaration")
public class SuperToast {

    private final Context context;
    private final View view;
    private final TextView textView;

    private ToastListener listener;
    private Style style;

    /**
     * The SuperToast constructor. It initializes a standard Style and then inflates
     * the root view.
     *
     * @param context The context.
     */
    public SuperToast(@NonNull Context context) {
        this.context = context;
        style = new Style();
        style.marginRight = 1;

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = createView(context, inflater, 1);
        textView = (TextView) view.findViewById(R.id.message);
    }

    @SuppressLint("InflateParams")
    protected View createView(Context context, LayoutInflater inflater, int align) {
        return inflater.inflate(R.layout.im_supertoast, null);
    }

    /**
     * Sets how long the SuperToast will be visible for on the screen.
     *
     * @param duration The duration of the SuperToast in milliseconds.
     * @return The same SuperToast, but with changes applied to it.
     */
    public SuperToast setDuration(int duration) {
        if (duration > 5000) {
            Log.e(getClass().getName(), "SuperToast duration cannot exceed 4500ms.");
            style.duration = 5000;
        } else {
            style.duration = duration;
        }
        return this;
    }

    /**
     * Returns the duration of the SuperToast.
     *
     * @return The duration in ms.
     */
    public int getDuration() {
        return style.duration;
    }

    /**
     * Sets the position of the SuperToast on the screen and the offset from the selected position's edge.
     *
     * @param gravity The gravity that sets the position of the SuperToast.
     * @param xOffset The x offset of the SuperToast.
     * @param yOffset The y offset of the SuperToast.
     * @return The same SuperToast, but with changes applied to it.
     */
    public SuperToast setPosition(int gravity, int xOffset, int yOffset) {
        style.gravity = gravity;
        style.paddingBottom = xOffset;
        style.minHeight = yOffset;
        return this;
    }

    /**
     * Sets the width of the SuperToast.
     *
     * @param width The width of the SuperToast in pixels.
     * @return The same SuperToast, but with changes applied to it.
     */
    public SuperToast setWidth(int width) {
        style.width = width;
        return this;
    }

    /**
     * Gets the listener for the SuperToast.
     *
     * @return The listener.
     */
    public ToastListener getListener() {
        return listener;
    }

    /**
     * Gets the style for the SuperToast.
     *
     * @return The style.
     */
    public Style getStyle() {
        return style;
    }

    /**
     * Returns the context for the SuperToast.
     *
     * @return The context passed into the constructor when the SuperToast was first created.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Gets the View of the SuperToast.
     *
     * @return The View of the SuperToast with all the necessary changes applied to it.
     */
    public View getView() {
        return view;
    }

    /**
     * Returns true or false if the SuperToast is showing.
     *
     * @return True or false depending on if the SuperToast is showing.
     */
    public boolean isShowing() {
        // True only while the view is attached and visible on screen.
        return view != null && view.isShown();
    }

    /**
     * Creates the LayoutParams for the SuperToast.
     *
     * @return The LayoutParams for the SuperToast
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = style.height;
        params.width = style.width;
        // Keeps the screen on while shown, and never takes key focus from the window below.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        // The animation is chosen from style.paddingRight through ToastAnimations; unknown values
        // fall back to the toast animation.
        params.windowAnimations = (ToastAnimations.getAnimationStyle(style.paddingRight));
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = style.gravity;
        params.x = style.paddingBottom;
        params.y = style.minHeight;
        return params;
    }

    /**
     * Displays the SuperToast with all its properties that have been set.
     */
    public void show() {
        final ToastQueue toastQueue = ToastQueue.getInstance();
        toastQueue.enqueue(this);

        AccessibilityHelper.announceViewAccessibility(view);
    }

    /**
     * Stops DISPLAYING the SuperToast only.
     */
    public void cancel() {
        ToastQueue.getInstance().removeToast(this);
    }

    /**
     * Stops all the current SuperToasts that have been set onto WindowManager.
     */
    public static void cancelAll() {
        ToastQueue.getInstance().cancelAll();
    }

    /**
     * ToastListener interface used when the SuperToast gets dismissed and wants to be notified.
     */
    public interface ToastListener {
        void onToastClosed(View view, Parcelable token);
    }
}
