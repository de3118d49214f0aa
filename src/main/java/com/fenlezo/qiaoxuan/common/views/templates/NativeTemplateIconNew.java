/*
 * Builds a row of up to five icon-and-title cells over a background image or colour. sizeCalculate
 * runs first. It hides the whole row when there are more than five modules. Otherwise it derives
 * each cell's width from showNum and the icon size from the item height, and the inner cell class
 * reads that size when it inflates. Each cell is added with that width and full height and gets
 * the shared click handling, indexed by its module position.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.StringUtils;

public class NativeTemplateIconNew extends NativeBaseTemplate {

    /**
     * Screen width divided by showNum, set by sizeCalculate before any cell exists.
     */
    private int itemWidth;
    /**
     * Square icon edge in px, read by each NativeTemplateT1Item.
     */
    private int iconWidth;
    private ImageView t1_bg;
    private LinearLayout layerNativeTemplateT1Hsv;
    private View bottomLine;


    public NativeTemplateIconNew(Context context, TemplateItemModel itemModel) {
        super(context, itemModel);
        init(context);
    }

    private void find() {
        layerNativeTemplateT1Hsv = find(R.id.layer_native_template_t1_hsv);
        bottomLine = find(R.id.bottom_line);
        t1_bg = find(R.id.t1_bg);
    }

    private void init(final Context context) {
        initLayout(context, R.layout.native_template_icon);
        find();
        // False means the row was set GONE, so nothing else is loaded and the header skips it.
        if (sizeCalculate(itemModel)) {
            if (!StringUtils.isEmpty(itemModel.bgPic)) {
                ImageLoader.displayImage(t1_bg, itemModel.bgPic, ImageView.ScaleType.FIT_XY);
            } else {
                NativeTemplateUtil.setViewBackGroundColor(itemModel.bgColor, t1_bg);
            }

            NativeTemplateUtil.setLineBackGroundColor(itemModel.splitColor, bottomLine);


            for (int i = 0; i < itemModel.moduleList.size(); i++) {
                NativeTemplateT1Item view_item = new NativeTemplateT1Item(context, itemModel, i);
                // Width is itemWidth and height is -1 (MATCH_PARENT), so cells fill the height set
                // on the strip.
                layerNativeTemplateT1Hsv.addView(view_item, new LayoutParams(itemWidth, -1));
                addClickListener(view_item, i, itemModel.moduleList.get(i));
            }
        }
    }

    private boolean sizeCalculate(TemplateItemModel itemModel) {
        boolean b = false;
        if (itemModel.moduleList.size() > 5) {
            setVisibility(View.GONE);
        } else {
            // For example, 1080 px wide with showNum 4 gives 270 px per cell. showNum must be
            // positive for a usable width.
            itemWidth = DisplayUtils.screenWidth / itemModel.showNum;
            //接口数据以 180 为基准行高，按比例换算图标宽度（基准图标宽度为 95）
            iconWidth = (int) ((itemModel.height * DisplayUtils.screenWidth / 750f * 95) / 180f);
            NativeTemplateUtil.setViewHeight(itemModel.height, this);
            // The strip gets the same scaled height as the row, so the MATCH_PARENT cells fill it.
            NativeTemplateUtil.setViewHeight(itemModel.height, layerNativeTemplateT1Hsv);
            b = true;
        }
        return b;
    }

    /**
     * Inner non-static class, so it can read iconWidth from the enclosing row. index selects which
     * module it shows.
     */
    class NativeTemplateT1Item extends LinearLayout {

        private TextView tv_title;
        private ImageView img;
        private int index = 0;

        public NativeTemplateT1Item(Context context, TemplateItemModel itemModel, int index) {
            super(context);
            this.index = index;
            init(context, itemModel);
        }

        private void init(Context context, TemplateItemModel itemModel) {
            LayoutInflater.from(context).inflate(R.layout.native_template_t1_item, this);
            setGravity(Gravity.CENTER);
            setOrientation(LinearLayout.VERTICAL);
            img = findViewById(R.id.image_native_template_t1_item1);
            tv_title = findViewById(R.id.tv_native_template_t1_item1);

            // Makes the icon square from iconWidth. The inflated view must already carry layout
            // params, since setViewWidthHeight edits them in place.
            NativeTemplateUtil.setViewWidthHeight(iconWidth, iconWidth, img);
            TemplateItemModel.Module listview = itemModel.moduleList.get(index);
            ImageLoader.displayImageWithPlaceholder(img, listview.pic, ImageView.ScaleType.FIT_XY, R.drawable.default_icon_round, R.drawable.default_icon_round);
            // An empty or null colour leaves the title's XML colour.
            NativeTemplateUtil.setTextViewColor(listview.color, tv_title);
            tv_title.setText(listview.title);
        }
    }

}
