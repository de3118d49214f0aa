/*
 * Converts dp values to pixels and caches screen size, density and a coarse width bucket in public
 * static fields that other code reads directly. updateScreenMetrics fills those fields, and they
 * hold only their defaults until it runs. updateStatusBarHeight calls it and then also records the
 * status bar height from an Activity's window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

public class DisplayUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDpi;
    public static int screenLevel = 0;
    // 状态栏的高度
    public static int statusBarHeight = 0;

    public static int dpToPx(final Context context, final float dp) {
        int px;

        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
            // density 2.75 gives 27.5 + 0.5 = 28. If the metrics can't be read, the density is
            // taken as 1.
            px = (int) (dp * metrics.density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            // when exception happened
            px = (int) (dp * 1f + 0.5f);
        }
        return px;
    }

    public static void updateStatusBarHeight(Activity activity) {
        updateScreenMetrics(activity);
        Rect rect = new Rect();
        try {
            View view = activity.getWindow().getDecorView();
            view.getWindowVisibleDisplayFrame(rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The visible frame's top edge is stored as the status bar height. If the lookup threw,
        // rect is still all zero and 0 is stored.
        statusBarHeight = rect.top;
    }


    public static void updateScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDpi = dm.densityDpi;
        // Buckets by pixel width: 1080 and up is 2, 720 to 1079 is 1, and anything narrower is 0.
        if (screenWidth >= 1080) {
            screenLevel = 2;
        } else if (screenWidth >= 720) {
            screenLevel = 1;
        } else {
            screenLevel = 0;
        }
    }

    public static int getScreenLevel() {
        return screenLevel;
    }

    /**
     * Unlike dpToPx, this does not round, and results of zero or below are clamped to 0.
     */
    public static float dpToPxFloat(final Context context, final float dp) {
        float px;

        try{
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            px = dp * metrics.density;
            if (px <= 0) {
                px = 0;
            }
        }catch (Exception e) {
            e.printStackTrace();
            px = dp * 1f;
            if (px <= 0) {
                px = 0;
            }
        }
        return px;
    }

}
