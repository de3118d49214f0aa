/*
 * Grid-cell deal view that sizes its image square to a screen-derived width, then on each bind
 * fills the image, title, sales text, type tag, share button, status label and a styled price
 * line. setView drives the bind and calls setPriceText, which picks the price and rebate strings
 * from the deal type and VIP status. It hands them to buildPriceSpan or buildLimitPriceSpan, which
 * compose the size, bold and colour spans. Visibility depends on the login and VIP checks made at
 * bind time, so a change in either shows only on the next bind.
 */
package com.fenlezo.qiaoxuan.common.views.list.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.DisplayUtils;
import unnamed.ImageLoader;
import com.fenlezo.qiaoxuan.R;
import unnamed.ScreenUtil;
import unnamed.ShareHelper;
import unnamed.StringUtils;

/**
 * 网格样式的商品条目，价格部分使用SpannableString拼接
 */

public class GridDealItem extends AbsItem{


    private TextView salesCountView;

    /**
     * Sizes are in dip: every AbsoluteSizeSpan in this class is built with its dip flag set to
     * true.
     */
    private int smallTextSize = 12;
    private int largeTextSize = 15;

    private String currencySymbol = "¥";

    private String limitPriceLabel = "限时价 : ";
    /**
     * Prefix of the rebate amount; its length counts toward the end index of the rebate span.
     */
    private String backPriceLabel = "返¥";



    public GridDealItem(Context context) {
        super(context);
        initLayout();
    }

    public GridDealItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    protected void initLayout() {
        inflateLayout(R.layout.grid_deal_item_v2);
    }

    @Override
    protected void initViews(View view) {
        // Set during construction, so the item fills its parent's width and wraps its height
        // unless the parent later replaces these params.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        dealImage = (ImageView) view.findViewById(R.id.item_deal_img);
        shareButton = (ImageView) view.findViewById(R.id.share_btn_in_deal_list);
        dealTypeView = (TextView) view.findViewById(R.id.icon_deal_type);
        priceView = (TextView) view.findViewById(R.id.deal_price);
        salesCountView = (TextView) view.findViewById(R.id.deal_sales_count);
        titleView = (TextView) view.findViewById(R.id.deal_title_tv);

        dealLayout = (RelativeLayout) view.findViewById(R.id.layout_deal);
        imageLayout = (RelativeLayout) view.findViewById(R.id.item_img_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_deal_bottom_layout);

        statusView = (TextView) view.findViewById(R.id.tv_deal_status);

        // One side length for both the image and its container keeps the cell square; setViewSize
        // works here because the inflated views already have parents.
        int imageSize = ScreenUtil.getGridImageSize(context);

        setViewSize(dealImage, imageSize,imageSize);
        setViewSize(imageLayout, imageSize, imageSize);

        // On screens at level 0 or below, the bottom area gets 10 extra design units of height;
        // both branches multiply before dividing so integer division loses less of the scaled
        // value.
        if(DisplayUtils.getScreenLevel() <= 0){
            setViewSize(bottomLayout, imageSize, (ScreenUtil.BOTTOM_HEIGHT + 10) * imageSize / ScreenUtil.DESIGN_BASE_WIDTH);
        }else{
            setViewSize(bottomLayout, imageSize, ScreenUtil.BOTTOM_HEIGHT * imageSize / ScreenUtil.DESIGN_BASE_WIDTH);
        }


        RelativeLayout.LayoutParams dealTypeParams = (RelativeLayout.LayoutParams) dealTypeView.getLayoutParams();

        // A left margin of 8dp and a top margin of imageSize minus 8dp place the tag's top edge
        // 8dp above the bottom of the square image.
        dealTypeParams.setMargins(DisplayUtils.dpToPx(context, 8.0F), imageSize -DisplayUtils.dpToPx(context, 8.0F),0,0);
        dealTypeView.setLayoutParams(dealTypeParams);
    }

    @Override
    public void setView(final int position) {
        this.position = position;

        setPriceText(priceView);

        ImageLoader.setImageUrl(dealImage,deal.mainImage);

        titleView.setText(deal.displayName);

        salesCountView.setText(deal.saleCountDesc);

        setDealTypeIconText(dealTypeView);

        // The share button appears only for users who are both logged in and VIP; its listener
        // ignores a tap that comes within 1500 ms of the last accepted tap on any item.
        if(Tao800Application.isLoggedIn() && Tao800Application.isVipUser()){
            shareButton.setVisibility(VISIBLE);
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFastClick(1500)){
                        ShareHelper.fetchShareInfo(context, deal.getDealId());
                    }
                }
            });
        }else{
            shareButton.setVisibility(GONE);
        }

        setSimpleDealStatus(statusView);

    }

    public void setDealTypeIconText(TextView dealTypeView) {
        // A time-limited deal takes the first tag whatever the user type; a high-commission deal
        // shows its tag only to VIP users, and otherwise the tag is hidden.
        if (deal.isXianShiQiangDeal()) {
            dealTypeView.setText("限时购");
            dealTypeView.setVisibility(View.VISIBLE);
            dealTypeView.setBackgroundColor(context.getResources().getColor(R.color.deal_list_deal_type_xianshiqiang));
        } else if(deal.isGaoYongDeal() && Tao800Application.isVipUser()){
            dealTypeView.setText("限时高佣");
            dealTypeView.setVisibility(View.VISIBLE);
            dealTypeView.setBackgroundColor(context.getResources().getColor(R.color.deal_list_deal_type_gaoyong));
        }else{
            dealTypeView.setVisibility(GONE);
        }
    }



    public void setPriceText(TextView priceView) {

        // An empty price hides the whole price line, even for a time-limited deal whose shown
        // price comes from activityPrice.
        if(StringUtils.isEmpty(deal.price)){
            priceView.setVisibility(GONE);
        }else{
            priceView.setVisibility(VISIBLE);

            // Time-limited deal: VIP users see the activity price plus commission, and other users
            // see the labelled activity price. High-commission deal: VIP users see price plus
            // activityCommission, and others pass an empty rebate so only the price shows. Any
            // other deal passes commission, which buildPriceSpan still drops for non-VIP users.
            if (deal.isXianShiQiangDeal()) {
                if(Tao800Application.isVipUser()){
                    priceView.setText(buildPriceSpan(deal.activityPrice, deal.commission));
                }else{
                    priceView.setText(buildLimitPriceSpan(deal.activityPrice));
                }
            } else if(deal.isGaoYongDeal()) {
                    if(Tao800Application.isVipUser()){
                        priceView.setText(buildPriceSpan(deal.price, deal.activityCommission));
                    }else{
                        priceView.setText(buildPriceSpan(deal.price, ""));
                    }
                } else{
                    priceView.setText(buildPriceSpan(deal.price, deal.commission));
                }
        }
    }

    /**
     * Builds "¥" + price at 15 dip in bold. When the rebate is non-empty, not "0" and the user is
     * VIP, it then appends the separator and "返¥" + rebate at 12 dip. Example: price "19.9" with
     * rebate "3" gives "¥19.9" spanning 0–5, then " / " of 3 characters, then "返¥3" spanning 0–3
     * of its own piece.
     */
    public  SpannableStringBuilder buildPriceSpan(String price, String backPrice) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString priceTextSpan = new SpannableString(currencySymbol + price);
        // The end index is the full length of currencySymbol + price, so the span covers the
        // symbol and every digit.
        priceTextSpan.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        priceTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  price.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(priceTextSpan);

        // The "0" check compares text, so a rebate of "0.0" or "0.00" still passes.
        if(!StringUtils.isEmpty(backPrice) && !"0".equals(backPrice) && Tao800Application.isVipUser()){
            SpannableString separatorSpan = new SpannableString(separator);
            separatorSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                    separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            separatorSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_deal_line_color)), 0,
                    separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(separatorSpan);

            // Label and amount form one piece here, so both share the small size and the rebate
            // colour.
            SpannableString backPriceTextSpan = new SpannableString(backPriceLabel + backPrice);
            backPriceTextSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                    backPrice.length() + backPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            backPriceTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_back_price_color)), 0,
                    backPrice.length() + backPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            builder.append(backPriceTextSpan);
        }

        return builder;
    }

    /**
     * Same bold 15 dip price as buildPriceSpan, preceded by the limit-price label at a fixed 11
     * dip, with no rebate part.
     */
    public SpannableStringBuilder buildLimitPriceSpan(String price){
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString limitLabelSpan = new SpannableString(limitPriceLabel);
        limitLabelSpan.setSpan(new AbsoluteSizeSpan(11, true), 0,
                limitPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.append(limitLabelSpan);

        SpannableString priceTextSpan = new SpannableString(currencySymbol + price);
        priceTextSpan.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        priceTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  price.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(priceTextSpan);

        return builder;
    }
}
