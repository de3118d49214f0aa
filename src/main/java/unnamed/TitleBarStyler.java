/*
 * Applies the two title bar colors from resources to a TitleBarView, and does nothing when the
 * view is null.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.content.Context;

public class TitleBarStyler {

    // 设置标题栏背景颜色和标题字体颜色
    public static void applyTitleBarColors(Context context, TitleBarView mTitleBarView) {
        if (null != mTitleBarView) {
            mTitleBarView.setBarColor(context.getResources().getColor(R.color.im_title_bg));//标题框背景颜色
            mTitleBarView.setTitleColor(context.getResources().getColor(R.color.im_title_text));//标题框字体颜色
        }
    }

}
