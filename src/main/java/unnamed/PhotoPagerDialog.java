/*
 * Shows photos full screen in a swipeable pager that starts at a given index, with a page counter,
 * a select box and a done button. Which photos are chosen lives in the static lists on
 * PhotoGridActivity. This dialog reads those lists, and hands toggling to the listener. The done
 * button returns the chosen paths as the host Activity's result under "select_result" and finishes
 * it, so the context must be an Activity. Swiping updates the current position, the counter and
 * the select box together.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.uploadImage.PhotoGridActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览对话框
 */
public class PhotoPagerDialog extends Dialog {
    /**
     * Copies the caller's items into its own list, so the pages stay fixed even if the caller's
     * list changes later.
     */
    private List<PhotoItem> photos = new ArrayList<>();

    /**
     * Index of the visible page. onPageSelected updates it, and the select toggle and counter use
     * it.
     */
    private int position;
    private Context context;

    private ViewPager viewPager;
    private TextView countView;
    private Button commitButton;
    private RelativeLayout checkBoxLayout;
    private CheckBox checkBox;
    private PhotoPagerAdapter pagerAdapter;
    private PhotoSelectListener listener;
    private int maxCount;

    /**
     * position must lie in 0 to photos.size() - 1, because updateCheckBox reads
     * photos.get(position) during construction.
     */
    public PhotoPagerDialog(Context context, int position, PhotoSelectListener l, int maxCount, List<PhotoItem> photos) {
        super(context, R.style.dialog_style);
        this.position = position;
        this.context = context;
        this.listener = l;
        this.maxCount = maxCount;

        this.photos.addAll(photos);

        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        Window window = getWindow();
        // Removes the window's default padding and stretches it to fill the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);    // 去掉窗口内边距
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        setContentView(R.layout.layer_photo_pager_dialog);            // 视图

        commitButton = (Button) findViewById(R.id.commit);           // 完成按钮
        countView = (TextView) findViewById(R.id.tv_imgs);           // 张数
        checkBox = (CheckBox) findViewById(R.id.check_box);          // 选择框
        checkBoxLayout = (RelativeLayout) findViewById(R.id.check_box_layout);    // 选择框布局

        // For example, position 2 of 5 photos shows "3/5".
        countView.setText((position + 1) + "/" + photos.size());    // 初始化页码
        updateCheckBox();                                           // 图片选中框状态

        pagerAdapter = new PhotoPagerAdapter(context, photos);
        commitButton = (Button) findViewById(R.id.commit);

        updateCommitButton();    // 完成按钮状态

        // 选择框点击事件
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 已选中或未达到最大张数时，切换选中状态
                if (checkBox.isChecked() || maxCount != PhotoGridActivity.selectedPaths.size()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    // The listener updates the shared selection. updateCommitButton then reads the
                    // count as the listener left it.
                    listener.onPhotoChecked(photos.get(position));    // 选中某张图片
                    updateCommitButton();    // 更新完成按钮
                } else {
                    MaxPhotoDialog dialog = new MaxPhotoDialog(context, maxCount);
                    dialog.show();
                }
            }
        });

        // 完成按钮点击事件
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen, the tap does nothing and the dialog stays open.
                if (PhotoGridActivity.selectedPaths == null || PhotoGridActivity.selectedPaths.size() <= 0) {
                    return;
                }

                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", PhotoGridActivity.selectedPaths);    // 图片路径集合
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                dismiss();
                ((Activity) context).finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vp_photos);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);                                     // 当前页码
        // Keeps up to maxCount pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(maxCount);                              // 最大张数，滑动
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The field must follow the page so the select toggle acts on the photo actually
                // shown.
                PhotoPagerDialog.this.position = position;
                countView.setText((PhotoPagerDialog.this.position + 1) + "/" + photos.size());
                updateCheckBox();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // 后退按钮监听
        this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhotoPagerDialog.this.isShowing()) {
                    PhotoPagerDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * 根据已选择的张数更新完成按钮
     */
    private void updateCommitButton() {
        // For example, 3 chosen with max 9 labels the button "<done text>(3/9)". Zero chosen shows
        // the plain text and disables the button.
        int count = PhotoGridActivity.selectedPaths.size();
        if (count > 0) {
            commitButton.setText(String.format("%s(%d/%d)", context.getString(R.string.action_done), count, maxCount));
            commitButton.setEnabled(true);
        } else {
            commitButton.setText(R.string.action_done);
            commitButton.setEnabled(false);
        }
    }

    /**
     * 显示当前图片是否已经选择
     */
    private void updateCheckBox() {
        // The box reflects whether the current photo is in the shared selectedItems list.
        if (PhotoGridActivity.selectedItems.contains(photos.get(position))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
}
