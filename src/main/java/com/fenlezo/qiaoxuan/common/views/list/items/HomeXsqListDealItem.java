/*
 * List row for deals that puts a square image beside a text area of the same height. On each bind
 * it fills the title, subtitle, stock text, sell-status image or share button, corner icon, type
 * tag, status label and a composed price line. setView stores the position and then calls the
 * update methods in turn; each reads the bound deal and the login and VIP checks at that moment.
 * getPriceText builds the price line from the deal type: time-limited deals show a labelled
 * activity price and high-commission deals a plain price. Both then add a rebate for VIP users or
 * a struck-through reference price for everyone else.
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
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import unnamed.ImageLoader;
import com.fenlezo.qiaoxuan.R;
import unnamed.ScreenUtil;
import unnamed.ShareHelper;

public class HomeXsqListDealItem extends AbsItem {

    private TextView stockView; //剩余或者限量文字

    private TextView secondTitleView;  //显示商品的displayName

    private ImageView sellStatusImage; //显示原价卖、即将开抢、马上抢等状态图片

    private ImageView topLeftIcon; //左上角显示爆款或者必推等标签

    /**
     * Lead label for a time-limited price; sizes below are in dip, since each AbsoluteSizeSpan is
     * built with the dip flag set.
     */
    private String limitPriceLabel = "限时价 : ";

    /**
     * Rebate label, styled apart from the amount so the label stays at the small size while the
     * amount uses the medium size.
     */
    private String returnPriceLabel = "返 ";

    /**
     * A single space set at the large size, used between the main price and the struck-through
     * price for non-VIP users.
     */
    private String spaceText = " ";
    private String currencySymbol = "¥";

    private int smallTextSize = 11;

    private int mediumTextSize = 14;

    private int largeTextSize = 15;

    public HomeXsqListDealItem(Context context) {
        super(context);
        initLayout();

    }

    public HomeXsqListDealItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    protected void initLayout() {
        inflateLayout(R.layout.list_deal_item_v2);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);

        dealImage = (ImageView) view.findViewById(R.id.item_deal_img);
        shareButton = (ImageView) view.findViewById(R.id.share_btn_in_deal_list);
        sellStatusImage = (ImageView) view.findViewById(R.id.sell_status_in_deal_list);
        topLeftIcon = (ImageView) view.findViewById(R.id.img_left_top_icon);

        priceView = (TextView) view.findViewById(R.id.deal_price);
        titleView = (TextView) view.findViewById(R.id.deal_title_tv);
        stockView = (TextView) view.findViewById(R.id.deal_stock);
        dealTypeView = (TextView) view.findViewById(R.id.icon_deal_type);
        secondTitleView = (TextView) view.findViewById(R.id.deal_second_title_tv);

        dealLayout = (LinearLayout) view.findViewById(R.id.layout_deal);
        imageLayout = (RelativeLayout) view.findViewById(R.id.item_img_layout);
        bottomLayout = (LinearLayout) view.findViewById(R.id.layout_deal_bottom_layout);


        statusView = (TextView) view.findViewById(R.id.tv_deal_status);
        // 按设计稿比例计算商品图边长
        int imageSize = ScreenUtil.getListImageSize(context) * ScreenUtil.LIST_IMAGE_DESIGN_SIZE / ScreenUtil.LIST_DESIGN_WIDTH;
        // Multiplying before dividing keeps integer precision; the image and its container get the
        // same side, so the row image stays square.
        setViewSize(dealImage, imageSize,imageSize);
        setViewSize(imageLayout,imageSize,imageSize);


        // The bottom area fills the row's width and matches the image height, so the text column
        // lines up with the image.
        setViewSize(bottomLayout, ViewGroup.LayoutParams.MATCH_PARENT,imageSize);

    }

    @Override
    public void setView(int position) {

        // Stored for the base class click handler, which routes and reports position + 1.
        this.position = position;

        ImageLoader.setImageUrl(dealImage,deal.mainImage);

        // The main title uses the highlight description and the second title the display name,
        // unlike the grid item, whose title is the display name.
        titleView.setText(deal.lightSpotDesc);

        secondTitleView.setText(deal.displayName);

        setPriceText();

        // Each update call re-decides the visibility of its views from the current deal, so a
        // reused row doesn't keep labels from its last binding.
        updateStock();

        updateSellStatus();

        updateTopLeftIcon();

        setDealTypeIconText(dealTypeView);

        setSimpleDealStatus(statusView);


    }

    public void setDealTypeIconText(TextView dealTypeView) {
        // This row has only the high-commission tag; time-limited deals show their stock text
        // instead, and non-VIP users never see the tag.
        if(deal.isGaoYongDeal() && Tao800Application.isVipUser()){
            dealTypeView.setText("限时高佣");
            dealTypeView.setVisibility(View.VISIBLE);
            dealTypeView.setBackgroundColor(context.getResources().getColor(R.color.deal_list_deal_type_gaoyong));
        }else{
            dealTypeView.setVisibility(GONE);
        }
    }

    /**
     更新左上角显示爆款还是必推的ICON
     */
    private void updateTopLeftIcon() {
        // An activityLab of 1 shows the corner icon, with one drawable for VIP users and another
        // for everyone else; a null activityInfo or any other value hides it.
        if(deal.activityInfo != null && deal.activityInfo.activityLab == 1){
            if(Tao800Application.isVipUser()){
                topLeftIcon.setVisibility(VISIBLE);
                topLeftIcon.setImageResource(R.drawable.list_left_top_icon_bitui);
            }else{
                topLeftIcon.setVisibility(VISIBLE);
                topLeftIcon.setImageResource(R.drawable.list_left_top_icon_baokuan);
            }
        }else{
            topLeftIcon.setVisibility(GONE);
        }

    }

    /**
     * 根据分享权限判断显示为“原价卖”、“即将开抢”等图片还是分享按钮
     */
    private void updateSellStatus() {
        // Logged-in VIP users get the share button in place of the status image; the 1500 ms
        // fast-click guard stops repeated share requests.
        if(Tao800Application.isLoggedIn() && Tao800Application.isVipUser()){
            sellStatusImage.setVisibility(GONE);
            shareButton.setVisibility(VISIBLE);
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isFastClick(1500)) {
                        ShareHelper.fetchShareInfo(context, deal.getDealId());
                    }
                }
            });
        }else{
            sellStatusImage.setVisibility(VISIBLE);
            shareButton.setVisibility(GONE);
            // State 2 shows its own image whatever the activity. Otherwise activityInfo status 0
            // and status 1 pick the two other images, and a missing activityInfo hides the image.
            if(deal.stateView == 2){
                sellStatusImage.setImageResource(R.drawable.list_share_btn_yuanjiamai);
            }else {
                if(deal.activityInfo != null ){
                    if(deal.activityInfo.status == 0) {
                        sellStatusImage.setImageResource(R.drawable.list_share_btn_jijiangkaiqiang);
                    }else if(deal.activityInfo.status == 1){
                        sellStatusImage.setImageResource(R.drawable.list_share_btn_mashangqiang);
                    }
                }else{
                    sellStatusImage.setVisibility(GONE);
                }
            }
        }
    }

    /**
     限时限量文案显示
     */
    private void updateStock() {
        // Time-limited rows read activityInfo.status: 0 gives the "限量" text and 1 the "仅剩" text,
        // both built from activityTotalStock.
        if(deal.isXianShiQiangDeal()){
            if(deal.activityInfo.status == 0){
                stockView.setText("限量" + deal.activityInfo.activityTotalStock + "件");
            }else if(deal.activityInfo.status == 1){
                stockView.setText("仅剩" + deal.activityInfo.activityTotalStock + "件");
            }
            stockView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the stock line's space, so rows with and without
            // stock text keep the same layout.
            stockView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     根据不同类型团购，设置价格部分文字
     */
    public SpannableStringBuilder getPriceText() {
        // Returns an empty builder for a deal that is neither time-limited nor high-commission, so
        // the price view then shows no text.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (deal.isXianShiQiangDeal()) {
            // Small label, then the activity price, large and bold. Example: activityPrice "9.9"
            // gives "¥9.9", so the size and bold spans run from 0 to 4.
            SpannableString limitLabelSpan = new SpannableString(limitPriceLabel);
            limitLabelSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                    limitPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.append(limitLabelSpan);

            SpannableString priceTextSpan = new SpannableString(currencySymbol + deal.activityPrice);
            priceTextSpan.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                    deal.activityPrice.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            priceTextSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  deal.activityPrice.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(priceTextSpan);
            // VIP users see the separator, the rebate label and "¥" + commission at 14 dip in bold
            // and the rebate colour; the rebate is added for every VIP user, whatever the
            // commission value.
            if(Tao800Application.isVipUser()){

                SpannableString separatorSpan = new SpannableString(separator);
                separatorSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                separatorSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_deal_line_color)), 0,
                        separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(separatorSpan);

                SpannableString returnLabelSpan = new SpannableString(returnPriceLabel);
                returnLabelSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        returnPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                returnLabelSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_back_price_color)), 0,
                        returnPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(returnLabelSpan);

                SpannableString returnPriceSpan = new SpannableString(currencySymbol + deal.commission);
                returnPriceSpan.setSpan(new AbsoluteSizeSpan(mediumTextSize, true), 0,
                        deal.commission.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                returnPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_back_price_color)), 0,
                        deal.commission.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                returnPriceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  deal.commission.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(returnPriceSpan);
            }else{
                // Non-VIP users see a large-size space, then "¥" + the regular price at 11 dip,
                // struck through in the struck-price colour, as the reference next to the activity
                // price.
                SpannableString space = new SpannableString(spaceText);
                space.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                        spaceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(space);

                SpannableString normalPriceSpan = new SpannableString(currencySymbol + deal.price);
                normalPriceSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        deal.price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                normalPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_price_with_line)), 0,
                        deal.price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                normalPriceSpan.setSpan(new StrikethroughSpan(), 0,
                        deal.price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(normalPriceSpan);
            }
        } else if(deal.isGaoYongDeal()) {
            // High-commission deals lead with the regular price, bold at 15 dip; this piece holds
            // the price, not a commission.
            SpannableString commissionSpan = new SpannableString(currencySymbol + deal.price);
            commissionSpan.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                    deal.price.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            commissionSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  deal.price.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(commissionSpan);
            // The VIP rebate here uses activityCommission rather than commission, with the same
            // separator and label styling as the time-limited branch.
            if(Tao800Application.isVipUser()){
                SpannableString separatorSpan = new SpannableString(separator);
                separatorSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                separatorSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_deal_line_color)), 0,
                        separator.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(separatorSpan);

                SpannableString returnLabelSpan = new SpannableString(returnPriceLabel);
                returnLabelSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        returnPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                returnLabelSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_back_price_color)), 0,
                        returnPriceLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(returnLabelSpan);

                SpannableString returnPriceSpan = new SpannableString(currencySymbol + deal.activityCommission);
                returnPriceSpan.setSpan(new AbsoluteSizeSpan(mediumTextSize, true), 0,
                        deal.activityCommission.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                returnPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_back_price_color)), 0,
                        deal.activityCommission.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                returnPriceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,  deal.activityCommission.length() + currencySymbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(returnPriceSpan);
            }else {
                SpannableString space = new SpannableString(spaceText);
                space.setSpan(new AbsoluteSizeSpan(largeTextSize, true), 0,
                        spaceText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(space);
                // The non-VIP reference price here is orgPrice, whereas the time-limited branch
                // strikes through price.
                SpannableString normalPriceSpan = new SpannableString(currencySymbol + deal.orgPrice);
                normalPriceSpan.setSpan(new AbsoluteSizeSpan(smallTextSize, true), 0,
                        deal.orgPrice.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                normalPriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.deal_list_price_with_line)), 0,
                        deal.orgPrice.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                normalPriceSpan.setSpan(new StrikethroughSpan(), 0,
                        deal.orgPrice.length() + currencySymbol.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                builder.append(normalPriceSpan);
            }
        }
        return builder;
    }

    /**
     * Puts the newly built line into priceView; setView calls it on each bind, so the line follows
     * the deal and VIP state of that moment.
     */
    public void setPriceText() {
        priceView.setText(getPriceText());
    }
}
