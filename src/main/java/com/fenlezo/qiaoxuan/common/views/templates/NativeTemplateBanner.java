/*
 * Builds the carousel row. Each module's picture and title are copied into a BannerModel tagged
 * with its list index, and the list is handed to AutoScrollBanner. A tapped position is mapped
 * back to the same module, which opens its url and reports the tap.
 */
package com.fenlezo.qiaoxuan.common.views.templates;

import android.content.Context;
import android.view.View;

import com.fenlezo.qiaoxuan.common.views.templates.banner.AutoScrollBanner;
import com.fenlezo.qiaoxuan.common.views.templates.banner.BannerItemView;
import com.fenlezo.qiaoxuan.common.views.templates.banner.BannerModel;

import java.util.ArrayList;
import java.util.List;

import com.fenlezo.qiaoxuan.R;
import unnamed.EventTracker;

public class NativeTemplateBanner extends NativeBaseTemplate {
    private AutoScrollBanner mBannerView;
    private View bottomLine;

    public NativeTemplateBanner(Context context, TemplateItemModel itemModel) {
        super(context, itemModel);
        init(context);
    }

    private void init(Context context) {
        initLayout(context, R.layout.native_template_banner);
        mBannerView = find(R.id.banner_view);
        bottomLine = find(R.id.bottom_line);
        NativeTemplateUtil.setViewHeight(itemModel.height, this);
        NativeTemplateUtil.setViewBackGroundColor(itemModel.bgColor, this);
        NativeTemplateUtil.setLineBackGroundColor(itemModel.splitColor, bottomLine);

        // Positions equal module indexes, and the click handler relies on this to look the module
        // up again. An empty module list passes an empty list on to the banner.
        List<BannerModel> bannerModels = new ArrayList<>();
        int bannerSize = itemModel.moduleList.size();
        for (int i = 0; i < bannerSize; i++) {
            BannerModel bm = new BannerModel();
            bm.image = itemModel.moduleList.get(i).pic;
            bm.title = itemModel.moduleList.get(i).title;
            bm.position = i;
            bannerModels.add(bm);
        }

        mBannerView.setOnItemClickListener(new BannerItemView.OnItemImageClickListener() {
            @Override
            public void onItemImageClick(int position) {
                // Opens url directly, without the appUrl route check that addClickListener applies
                // in the other templates. The tap is reported 1-based, like the other rows.
                onItemClick(itemModel.moduleList.get(position).url);
                EventTracker.reportEvent("opmodule", "1", (position + 1) + "", itemModel.moduleList.get(position).id, "page_exchange");
            }
        });
        mBannerView.showBannerViews(bannerModels);
    }
}
