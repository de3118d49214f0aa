/*
 * Shows a single image row for the first module, preferring its gif address over the static
 * picture, and makes the image open that module's link.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.qiaoxuan.R;
import unnamed.ImageLoader;
import unnamed.StringUtils;

public class NativeTemplateGif extends NativeBaseTemplate {


    private ImageView left;
    private View bottomLine;

    public NativeTemplateGif(Context context, TemplateItemModel itemModel) {
        super(context, itemModel);
        init(context);
    }

    private void find() {
        left = (ImageView) find(R.id.left);
        bottomLine = (View) find(R.id.bottom_line);
    }

    private void init(Context context) {
        initLayout(context, R.layout.native_template_gif);
        find();
        NativeTemplateUtil.setViewHeight(itemModel.height, this);
        NativeTemplateUtil.setViewBackGroundColor(itemModel.bgColor, this);
        NativeTemplateUtil.setLineBackGroundColor(itemModel.splitColor, bottomLine);
        // Needs at least one module. With an empty list, get(0) throws, and NativeTemplateHeader's
        // reflective construction catches that and skips this row.
        TemplateItemModel.Module module = itemModel.moduleList.get(0);

        // show the gif when present, otherwise the static picture
        if (!StringUtils.isEmpty(module.gif)) {
            ImageLoader.displayNetworkImage(left, module.gif, ImageView.ScaleType.FIT_XY);
        } else {
            ImageLoader.displayImage(left, module.pic, ImageView.ScaleType.FIT_XY);
        }
        // Index 0 makes the tracking event report position 1.
        addClickListener(left, 0, module);
    }

}
