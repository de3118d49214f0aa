package unnamed;

import android.content.Context;

/**
 * 商品列表按设计稿（宽375）等比计算图片和文字区的尺寸。
 */
public class ScreenUtil {
    /**
     * 设计稿宽度。
     */
    public static final int DESIGN_BASE_WIDTH = 375;
    /**
     * 网格商品图片下方文字区在设计稿里的高度（图片边长按DESIGN_BASE_WIDTH算）。
     */
    public static final int BOTTOM_HEIGHT = 210;

    /**
     * 列表商品：设计稿宽度和其中商品图的边长。
     */
    public static final int LIST_DESIGN_WIDTH = 375;
    public static final int LIST_IMAGE_DESIGN_SIZE = 120;

    /**
     * 列表、网格四周和中间的间距，与GridSpacingDecoration一致。
     */
    private static final float SPACING_DP = 12.0F;

    private static int screenWidth(Context context) {
        if (DisplayUtils.screenWidth <= 0) {
            DisplayUtils.updateScreenMetrics(context);
        }
        return DisplayUtils.screenWidth;
    }

    /**
     * 两列网格的商品图边长：屏幕宽减去三道间距后的一半。
     */
    public static int getGridImageSize(Context context) {
        return (screenWidth(context) - 3 * DisplayUtils.dpToPx(context, SPACING_DP)) / 2;
    }

    /**
     * 整行列表的宽度：屏幕宽减去两边间距。商品图边长 = 它 * LIST_IMAGE_DESIGN_SIZE / LIST_DESIGN_WIDTH。
     */
    public static int getListImageSize(Context context) {
        return screenWidth(context) - 2 * DisplayUtils.dpToPx(context, SPACING_DP);
    }
}
