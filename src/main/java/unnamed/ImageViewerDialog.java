/*
 * Shows a list of image URLs in a full-screen dialog with a swipeable pager. The constructor sets
 * the layout and calls setupDialog. setupDialog sizes the window to the display, builds the
 * adapter, and installs a page listener that keeps the "n / total" counter and the tip text in
 * step with the page. It then selects the first page and plays an enter animation. The adapter's
 * handler dismisses the dialog. The only constructor passes a null tip list, so the tip text stays
 * hidden.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.views.photoview.HackyViewPager;
import com.fenlezo.qiaoxuan.common.views.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览窗口
 */

public class ImageViewerDialog extends Dialog {

    private HackyViewPager viewPager;
    private Context context;
    private RelativeLayout container;
    private TextView totalNumberText;
    private TextView tipText;

    /**
     * @param context 上下文
     * @param urlList 图片url列表
     * @param index   初始显示的图片位置，-1 表示不显示页码
     */
    public ImageViewerDialog(Context context, List<String> urlList, int index) {
        super(context, R.style.web_imageview_view_dialog);
        setContentView(R.layout.webviewimageview);
        this.context = context;
        setupDialog(urlList, null, index);
    }


    /**
     * 初始化Dialog
     */
    private void setupDialog(List<String> urlList, List<String> tipList, final int index) {
        // The context is cast to Activity, so constructing the dialog with any other kind of
        // Context throws ClassCastException.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        android.view.WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.dimAmount = 0.2f;
        // Window width and height are set to the full display size.
        attributes.width = display.getWidth();
        attributes.height = display.getHeight();
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);

        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // The support ViewPager treats any limit below 1 as 1, so neighbouring pages are still
        // kept.
        viewPager.setOffscreenPageLimit(0);
        container = (RelativeLayout) findViewById(R.id.layer_webview_image_dialog);
        totalNumberText = (TextView) findViewById(R.id.tv_number_all);
        tipText = (TextView) findViewById(R.id.tv_number_tip);
        // -1 means "hide the page counter" and otherwise starts at the first image.
        setupAdapter(urlList, index == -1 ? 0 : index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (index == -1) {
                    totalNumberText.setVisibility(View.GONE);
                } else {
                    // Example: position 2 in a list of 5 URLs shows "3 / 5".
                    totalNumberText.setText("" + (position + 1) + " / " + urlList.size());
                }

                if (tipList != null && tipList.size() > position) {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(tipList.get(position));
                } else {
                    tipText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selecting the page the adapter already shows may not fire onPageSelected, which is why
        // the counter and tip are also set directly below.
        viewPager.setCurrentItem(index == -1 ? 0 : index);

        if (index == -1) {
            totalNumberText.setVisibility(View.GONE);
        } else {
            totalNumberText.setText("" + (index + 1) + " / " + urlList.size());
        }
        if (tipList != null && tipList.size() > 0) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tipList.get(index == -1 ? 0 : index));
        } else {
            tipText.setVisibility(View.GONE);
        }

        // The enter animation runs on the container during setup, not when show() is called.
        container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_dialog_web_image_view_in));
    }

    /**
     * 初始化图片适配器
     *
     * @param data
     */
    private void setupAdapter(List<String> data, int index) {
        List<PhotoView> photos = new ArrayList<PhotoView>(data.size());
        // The handler's callback dismisses the whole dialog, and its false return goes back to the
        // adapter.
        ImagePagerAdapter adapter = new ImagePagerAdapter(photos, data, index, getContext(), new VarargHandler() {

            @Override
            public boolean handle(Object... result) {
                //关闭图片浏览窗口
                dismiss();
                return false;
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
    }
}
