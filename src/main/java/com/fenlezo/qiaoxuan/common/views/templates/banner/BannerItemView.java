/*
 * Holds one banner's model, title text, height flag and click listener, and builds the page view
 * on demand. getView inflates a fresh banner layout on each call, loads the model's image, shows
 * or hides the title, optionally sizes the image, and attaches the click handler. The
 * BannerItemView itself is not what the pager shows; only the inflated view is shown. The model,
 * and any title, height flag or listener, must be set before getView, because it reads them at
 * that moment.
 */
package com.fenlezo.qiaoxuan.common.views.templates.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import unnamed.AppUtils;

/**
 * 单个banner item界面
 *
 */
public class BannerItemView extends RelativeLayout {
    protected Context mContext;
    private ImageView imageView;
    private TextView tvNextTitle;
    private BannerModel bannerModel;
    private boolean formatHeight = false;

    private String nextTitle = "";

    public BannerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public BannerItemView(Context context) {
        super(context);
        this.mContext = context;
    }

    public View getView() {
        // The layout is inflated with no parent so the caller can add it to a container. The
        // returned view is this new layout, not this object.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.banner_view, null);
        imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
        tvNextTitle = (TextView) itemView.findViewById(R.id.tv_next_title);
        loadView();
        if (formatHeight) {
            LayoutParams params = (LayoutParams) imageView.getLayoutParams();
            params.width = DisplayUtils.screenWidth;
            // The height keeps a fixed ratio of the screen width, so a width of 1080 gives a
            // height of 411 after truncation.
            params.height = (int) (params.width * 0.38133332f);
        }
        if (null != listener) {
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This reports the model's own position field, not the pager's page index.
                    listener.onItemImageClick(bannerModel.position);
                }
            });
        }
        return itemView;
    }

    public void setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;
    }

    public void setNextTitle(String nextTitle) {
        this.nextTitle = nextTitle;

    }

    public void setFormatHeight(boolean formatHeight) {
        this.formatHeight = formatHeight;
    }

    public void setOnItemClickListener(OnItemImageClickListener listener) {
        this.listener = listener;
    }
    OnItemImageClickListener listener;

    public interface OnItemImageClickListener {
        public void onItemImageClick(int position);
    }

    private void loadView() {
        ImageLoader.setImageUrl(imageView, bannerModel.image);
        // A null or empty title hides the text view, and the default title is empty.
        if (AppUtils.isEmptyOrNull(nextTitle)) {
            tvNextTitle.setVisibility(GONE);
        } else {
            tvNextTitle.setVisibility(VISIBLE);
            tvNextTitle.setText(nextTitle);
        }
    }
}
