package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * DimensionUtil - Dimension conversions made easy.
 *
 */
public class DimensionUtil {
    /**
     * Converts density-independent pixels to pixels.
     *
     * @param dp The amount in dp to convert.
     * @return The resulting pixel value.
     */
    public static int dpToPx(int dp) {
        // Uses the system display metrics and rounds; at density 2.0, 10 dp gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }
}
