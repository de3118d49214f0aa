/*
 * Parses a six-digit hex colour as fully opaque, e.g. "4FA1FA" becomes "#FF4FA1FA".
 */
package unnamed;

import android.graphics.Color;

public class ColorUtil {
    public static int parseColor(String colorString) {
        return Color.parseColor("#FF".concat(colorString));
    }
}
