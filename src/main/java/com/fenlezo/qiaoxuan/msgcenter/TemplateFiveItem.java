/*
 * Builds one clickable row for a template-five message item. It inflates its layout, shows the
 * item's subtitle and picture, and styles the row by the item's expire value. An expire value of
 * zero marks a live item, shown with dark text and no mask. Any other value greys the text and
 * shows a mask carrying the cover text. Taps open the item's link only while it is live, and long
 * presses pass the row's position to a callback that can be set after construction.
 */
package com.fenlezo.qiaoxuan.msgcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.R;
import com.fenlezo.qiaoxuan.common.message.models.MsgTemplate5;
import com.fenlezo.qiaoxuan.common.message.models.NewMessage;

import unnamed.AppRouter;
import unnamed.ImageLoader;

public class TemplateFiveItem extends LinearLayout {

    private RelativeLayout maskLayout;
    private LinearLayout itemLayout;
    private TextView subTitleView, maskTip;
    private ImageView contentPic;
    /**
     * Read when the long press happens, not when the row is built, so it can be set after the
     * constructor returns; it stays null until then.
     */
    private LongClickCallback longClickListener;

    public TemplateFiveItem(final Context context, final MsgTemplate5.Item item, final int position, NewMessage message) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.messageitem_templates_five_item, this);
        subTitleView = (TextView) findViewById(R.id.tv_item_sub_title);
        contentPic = (ImageView) findViewById(R.id.iv_item_content_pic);
        maskLayout = (RelativeLayout) findViewById(R.id.msg_t5_item_mask);
        maskTip = (TextView) findViewById(R.id.msg_t5_item_mask_tip);

        subTitleView.setText(item.getSubTitle());
        ImageLoader.setImageUrl(contentPic, item.getPic());
        if (item.getExpire() == 0) {
            subTitleView.setTextColor(Color.parseColor("#595858"));
            maskLayout.setVisibility(View.GONE);
        } else {
            subTitleView.setTextColor(Color.parseColor("#B5B5B5"));
            maskTip.setVisibility(View.VISIBLE);
            maskTip.setText(item.getCoverText());
            maskLayout.setVisibility(View.VISIBLE);
        }
        itemLayout = (LinearLayout) findViewById(R.id.layer_of_msgt5_item);
        itemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getExpire() == 0) {
                    String schemeUrl = item.getSchemeUrl();
                    // Only an exactly empty scheme URL falls back to the H5 URL; a null one is
                    // passed to openUrl as null.
                    String url = "".equals(schemeUrl)? item.getH5Url():schemeUrl;
                    AppRouter.openUrl(context, url);
                }
            }
        });

        itemLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, position);
                }
                // Returns true even when no callback is set, which consumes the press so no click
                // follows it.
                return true;
            }
        });
    }

    public void setT5ItemLongClickListener(LongClickCallback listener) {
        longClickListener = listener;
    }

    public interface LongClickCallback {
        void onItemLongClick(View view, int pos);
    }

}
