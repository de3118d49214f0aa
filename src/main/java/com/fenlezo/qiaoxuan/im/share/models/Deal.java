/*
 * Holds one deal item, filled from a JsonObjectWrapper by one of two constructors, which list and
 * grid code then uses to set up TextViews and ImageViews. The single-argument constructor reads
 * price as an int and the size-specific image URLs from children of the image_url node. The
 * boolean overload reads price as text into fprice and takes those URLs from arrays. The display
 * methods all branch on the same parsed fields (deal_type2, brandEndTime, deal_type, shop_type,
 * sales_count, kucun), so they only give sensible output after one of the parsing constructors has
 * run. The image getters pick a URL by DisplayUtils.screenLevel, and they first compute the screen
 * metrics if screenWidth is still zero.
 */
package com.fenlezo.qiaoxuan.im.share.models;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.qiaoxuan.common.osinfo.Tao800Application;

import java.io.Serializable;

import unnamed.DateUtil;
import unnamed.AppUtils;
import unnamed.DisplayUtils;
import unnamed.JsonArrayWrapper;
import unnamed.JsonNode;
import unnamed.JsonObjectWrapper;
import unnamed.StringUtils;

public class Deal implements Serializable {

	/**
	 * Fixed so that instances written with Java serialization can still be read back; changing it
	 * makes earlier serialized forms fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -224904489492816959L;

	public static final int STATUS_GOODS_WILL_START = 1;// 团购未开始
	public static final int STATUS_GOODS_SELLING = 2;// 团购进行中
	public static final int STATUS_GOODS_SELL_OUT = 3;// 团购售罄
	public static final int STATUS_GOODS_FINISH = 4;// 团购已结束

	public static final String head = "zbb";
	public static final String key = "|";

	public String id; // 团购id
	public String title; // 团购名称
	public String showcase; // 简介
	public String url_name; // 商家名称
	/**
	 * Filled only by the single-argument constructor. The boolean overload leaves this at 0 and
	 * stores the price text in fprice, so setPrice would then show a zero price and setJiFenPrice
	 * would take its points-only branch.
	 */
	public int price; // 最低卖价
	public String fprice; // 最低卖价
	/**
	 * Formatted with AppUtils.formatYuan by setPrice and setJiFenListPrice.
	 */
	public int list_price; // 最低原价
	public String begin_time; // 团购开始时间
	public String expire_time; // 团购结束时间
	public String image_url; // 团购图片
	public String image_url_normal;
	/**
	 * getGridImageUrl chooses among these three: screen level 1 gives si2, level 2 gives si3, and
	 * any other level gives si1, with a fallback when the chosen one is empty.
	 */
	public String image_url_si1;// small
	public String image_url_si2;// middle
	public String image_url_si3;// big

	public String wap_url; // 团购页面地址（WAP版）
	public String origin_url; // 原始团购地址
	public String recommend_reason; // 团购推荐语
	public String descTopTip; // 商品头描述
	public int expire_status; // 团购是否结束
	public int vip;

	public boolean isBaoYou;// 是否是全国包邮 true为是
	public boolean isBackIntegration;
	public boolean isZhuanXiang;
	public int picWidth;
	public int picHeight;
	public String recommender_id; // 推荐人id
	/**
	 * 1 counts as sold out; the countdown tag 7 in the tag-selection methods requires 0.
	 */
	public int oos; // 团购是否已经售罄 0为否 1为是

	/**
	 * Starts empty, so the countdown tag 7 is impossible unless the JSON carried a "stock" key.
	 */
	public String searchStock = "";// 搜索结果的库存数量

	public boolean isDeleteFavoredDeal = false; // 用于标记收藏列表某商品是否需要删除
	public String count = "";
	public int today; // "1"表示新上
	public String isHot; // 热卖标签
	public String deal_image;
	public String zid;
	public int sales_count;
	/**
	 * Filled from the JSON key "source_type", not "deal_type". It starts as an empty string so
	 * that the equals calls in setSellCount never run on null when that key is absent.
	 */
	public String deal_type = "";
	/**
	 * Only the single-argument constructor reads this, so it stays empty for favourite deals.
	 * setJiFenPrice concatenates it directly.
	 */
	public String required_jifen = "";

	private String mSourceType = "";
	private String mSourceTypeId = "";

	// 品牌频道deal字段
	public boolean promotion;
	public String shortTitle; // 短标题
	public String share_url; // 分享链接
	public String imageShare; // 分享图片
	public String nativeDealUrl; // 详情页地址
	public String brand_id; // 品牌ID

	/**
	 * -1 means the count is unknown; setBrandDealNum shows the count only when it is above 0.
	 */
	private int brandDealNum = -1; // 商城或品牌下面的团购数量 目前代表品牌下面的deal数量
	/**
	 * A non-empty value separates the new brand style from the old one for deals whose deal_type2
	 * is 1 (see isBrandNewStyle and isBrandOldStyle).
	 */
	private String brandEndTime;
	/**
	 * Filled from the JSON key "deal_type". The boolean overload never reads it, so for favourite
	 * deals it stays -1 and no brand branch applies.
	 */
	public int deal_type2 = -1; // 2表示是集合店站点deal,0普通，1品牌, 3. store, 4行业标签deals

	/**
	 * setDealFavorCountAndRemainTime shows its view when this value is between 1 and 50.
	 */
	private int kucun; // 库存
	public String dealSource;

	public String taobao_id;
	/**
	 * Stays -1 when the key is absent; setTvStore hides its label for any value other than 0 or 1.
	 */
	public int shop_type = -1;// 1:天猫 0:淘宝

	public int z0Score;
	public int z1Score;
	public int z2Score;
	public int z3Score;
	public int z4Score;
	public int z5Score;
	public String tao_tag_id;
	public boolean isMemberBuy;//huiyuangou
	public boolean hasSimilar; // 是否有同款，true为有，false为没有

	public String price_performance_title;
	public String price_performance_score;
	public String brand_product_type;
	public String extend_wap_url;
	public String extend_short_title;
	public String extend_image_url_si1;
	public String extend_image_url_si2;
	public String extend_image_url_si3;
	public String labelListUrl; // 聚热
	public String labelGridUrl;
	public boolean isLastSlideView; // 是否是滑动广告的最后一帧图
	public String salesContent;
	public String salesPrice;
	public int category = 0;

	public boolean IsFake = false; // 是否是假数据

	public Deal() {
		// Constructor
	}

	/**
	 * Keys read without a hasKey guard are handed straight to the wrapper, and any exception the
	 * wrapper throws leaves the constructor. Guarded keys leave their field at its initializer
	 * value when absent.
	 */
	public Deal(JsonObjectWrapper jsonObject) throws Exception {
		expire_status = jsonObject.getInt("expire_status");
		price = jsonObject.getInt("price");
		today = jsonObject.getInt("today");
		wap_url = jsonObject.getString("wap_url");
		url_name = jsonObject.getString("url_name");
		title = jsonObject.getString("title");
		showcase = jsonObject.getString("showcase");
		expire_time = jsonObject.getString("expire_time");
		begin_time = jsonObject.getString("begin_time");
		id = jsonObject.getString("id");
		tao_tag_id = jsonObject.getString("tao_tag_id");
		origin_url = jsonObject.getString("origin_deal_url");
		oos = jsonObject.getInt("oos");
		recommender_id = jsonObject.getString("recommender_id");
		recommend_reason = jsonObject.getString("recommend_reason");
		list_price = jsonObject.getInt("list_price");
		isHot = jsonObject.getString("hot_label");
		vip = jsonObject.getInt("vip");
		isBaoYou = jsonObject.getBoolean("baoyou");
		isBackIntegration = jsonObject.getBoolean("fanjifen");
		isMemberBuy=jsonObject.getBoolean("huiyuangou");
		isZhuanXiang = jsonObject.getBoolean("zhuanxiang");
		descTopTip = jsonObject.getString("dealDescTopTip");
		picWidth = jsonObject.getInt("pic_width");
		picHeight = jsonObject.getInt("pic_height");

		if (jsonObject.hasKey("shop_type")) {
			// The fallback of -1 matches the field initializer, so a key that is present but
			// unusable ends the same as a missing one.
			shop_type = jsonObject.getIntOrDefault("shop_type", -1);
		}
		if (jsonObject.hasKey("sales_count")) {
			sales_count = jsonObject.getInt("sales_count");
		}
		if (jsonObject.hasKey("source_type")) {
			deal_type = jsonObject.getString("source_type");
		}

		// The JSON "deal_type" goes to deal_type2, while "source_type" above fills deal_type.
		if (jsonObject.hasKey("deal_type")) {
			deal_type2 = jsonObject.getInt("deal_type");
		}
		if (jsonObject.hasKey("zid")) {
			zid = jsonObject.getString("zid");
		}
		if (jsonObject.hasKey("deal_image")) {
			deal_image = jsonObject.getString("deal_image");
		}

		if (jsonObject.hasKey("promotion")) {
			promotion = jsonObject.getBoolean("promotion");
		}
		if (jsonObject.hasKey("short_title")) {
			shortTitle = jsonObject.getString("short_title");
		}
		if (jsonObject.hasKey("share_url")) {
			share_url = jsonObject.getString("share_url");
		}
		if (jsonObject.hasKey("image_share")) {
			imageShare = jsonObject.getString("image_share");
		}
		if (jsonObject.hasKey("detail_url")) {
			nativeDealUrl = jsonObject.getString("detail_url");
		}
		if (jsonObject.hasKey("brand_id")) {
			brand_id = jsonObject.getString("brand_id");
		}

		// All six scores are set together and only when the nested object exists; otherwise they
		// stay 0.
		if (jsonObject.hasKey("scores")) {
			JsonObjectWrapper sObj = jsonObject.optObject("scores");
			if (sObj != null) {
				z0Score = sObj.getInt("z0");
				z1Score = sObj.getInt("z1");
				z2Score = sObj.getInt("z2");
				z3Score = sObj.getInt("z3");
				z4Score = sObj.getInt("z4");
				z5Score = sObj.getInt("z5");
			}
		}

		// The same key is read as a plain string here and, just below, as a node whose
		// normal/si1/si2/si3 children feed getGridImageUrl.
		if (jsonObject.hasKey("image_url")) {
			image_url = jsonObject.getString("image_url");
		}
		JsonNode image_url_node = jsonObject.getNode("image_url");
		if (image_url_node != null) {
			image_url_normal = image_url_node.getString("normal");
			image_url_si1 = image_url_node.getString("si1");
			image_url_si2 = image_url_node.getString("si2");
			image_url_si3 = image_url_node.getString("si3");
		}

		brand_product_type = jsonObject.getString("brand_product_type");
		JsonObjectWrapper extendObj = jsonObject.optObject("extend");
		if (extendObj != null) {
			extend_short_title = extendObj.getString("short_title");
			extend_wap_url = extendObj.getString("wap_url");
			JsonObjectWrapper image_url_obj = extendObj.optObject("image_url");
			if (image_url_obj != null) {
				extend_image_url_si1 = image_url_obj.getString("si1");
				extend_image_url_si2 = image_url_obj.getString("si2");
				extend_image_url_si3 = image_url_obj.getString("si3");
			}
		}

		JsonObjectWrapper labelObj = jsonObject.optObject("label_image");
		if (labelObj != null) {
			labelListUrl = labelObj.getString("list");
			labelGridUrl = labelObj.getString("grid");

		}

		JsonObjectWrapper salesObj = jsonObject.optObject("ad_info");
		if (salesObj != null) {
			salesContent = salesObj.getString("title");
			// Keeps at most the first 5 characters: a 7-character title is cut to its first 5, and
			// a 5-character title is unchanged.
			if(salesContent.length() >5){
				salesContent = salesContent.substring(0,5);
			}
			// Stored already formatted, so callers display salesPrice as-is.
			salesPrice = AppUtils.formatYuan(salesObj.getInt("price"));
		}
		// 处理性价比字段
		if (jsonObject.hasKey("price_performance")) {
			JsonObjectWrapper pricePerformanceObj = jsonObject
					.optObject("price_performance");
			if (pricePerformanceObj != null) {
				price_performance_title = pricePerformanceObj.getString("title");
				price_performance_score = pricePerformanceObj.getString("score");

			}
		}
		hasSimilar = jsonObject.getBoolean("has_similar");
		if (jsonObject.hasKey("stock")) {
			searchStock = jsonObject.getString("stock");

		}

		if (jsonObject.hasKey("taobao_id")) {
			taobao_id = jsonObject.getString("taobao_id");
		}

		if(jsonObject.hasKey("required_jifen")){
			required_jifen=jsonObject.getString("required_jifen");
		}

		if (jsonObject.hasKey("brand_end_time")) {
			brandEndTime = jsonObject.getString("brand_end_time");
		}
		if (jsonObject.hasKey("brand_deal_num")) {
			brandDealNum = jsonObject.getIntOrDefault("brand_deal_num", -1);
		}

		if (jsonObject.hasKey("kucun")) {
			kucun = jsonObject.getInt("kucun");
		}
		if (jsonObject.hasKey("deal_source")) {
			dealSource = jsonObject.getString("deal_source");
		}

	}

	/**
	 * Reads the same base keys as the single-argument constructor, with these differences: price
	 * goes into fprice as text, image URLs come from arrays, shop_type is read with plain getInt,
	 * and brand_id, deal_type and required_jifen are never read. The boolean argument only selects
	 * this overload.
	 */
	public Deal(JsonObjectWrapper jsonObject, boolean isFavorDeal) throws Exception {
		expire_status = jsonObject.getInt("expire_status");
		fprice = jsonObject.getString("price");
		today = jsonObject.getInt("today");
		wap_url = jsonObject.getString("wap_url");
		url_name = jsonObject.getString("url_name");
		title = jsonObject.getString("title");
		showcase = jsonObject.getString("showcase");
		expire_time = jsonObject.getString("expire_time");
		begin_time = jsonObject.getString("begin_time");
		id = jsonObject.getString("id");
		tao_tag_id = jsonObject.getString("tao_tag_id");
		origin_url = jsonObject.getString("origin_deal_url");
		oos = jsonObject.getInt("oos");
		recommender_id = jsonObject.getString("recommender_id");
		recommend_reason = jsonObject.getString("recommend_reason");
		list_price = jsonObject.getInt("list_price");
		isHot = jsonObject.getString("hot_label");
		vip = jsonObject.getInt("vip");
		isBaoYou = jsonObject.getBoolean("baoyou");
		isBackIntegration = jsonObject.getBoolean("fanjifen");
		isMemberBuy=jsonObject.getBoolean("huiyuangou");
		isZhuanXiang = jsonObject.getBoolean("zhuanxiang");
		descTopTip = jsonObject.getString("dealDescTopTip");
		picWidth = jsonObject.getInt("pic_width");
		picHeight = jsonObject.getInt("pic_height");

		if (jsonObject.hasKey("shop_type")) {
			shop_type = jsonObject.getInt("shop_type");
		}

		if (jsonObject.hasKey("sales_count")) {
			sales_count = jsonObject.getInt("sales_count");
		}
		if (jsonObject.hasKey("source_type")) {
			deal_type = jsonObject.getString("source_type");
		}
		if (jsonObject.hasKey("zid")) {
			zid = jsonObject.getString("zid");
		}
		if (jsonObject.hasKey("deal_image")) {
			deal_image = jsonObject.getString("deal_image");
		}

		if (jsonObject.hasKey("promotion")) {
			promotion = jsonObject.getBoolean("promotion");
		}
		if (jsonObject.hasKey("short_title")) {
			shortTitle = jsonObject.getString("short_title");
		}
		if (jsonObject.hasKey("share_url")) {
			share_url = jsonObject.getString("share_url");
		}
		if (jsonObject.hasKey("image_share")) {
			imageShare = jsonObject.getString("image_share");
		}
		if (jsonObject.hasKey("detail_url")) {
			nativeDealUrl = jsonObject.getString("detail_url");
		}

		if (jsonObject.hasKey("scores")) {
			JsonObjectWrapper sObj = jsonObject.optObject("scores");
			if (sObj != null) {
				z0Score = sObj.getInt("z0");
				z1Score = sObj.getInt("z1");
				z2Score = sObj.getInt("z2");
				z3Score = sObj.getInt("z3");
				z4Score = sObj.getInt("z4");
				z5Score = sObj.getInt("z5");

			}

		}

		// The array names map to the fields as small to si1, normal to si2 and big to si3. Only
		// the first element of each array is kept, and it is cut at a comma via substringBefore.
		JsonObjectWrapper imageurl = jsonObject.optObject("image_url");
		if (imageurl != null) {
			image_url_si1 = StringUtils.substringBefore(getJs0(imageurl, "small"), ",");
			image_url_si2 = StringUtils.substringBefore(getJs0(imageurl, "normal"), ",");
			image_url_si3 = StringUtils.substringBefore(getJs0(imageurl, "big"), ",");
		}
		if (jsonObject.hasKey("image_url")) {
			// Takes the first element of an image_url array; getJs0 returns null when the array is
			// missing or empty.
			image_url = getJs0(jsonObject, "image_url");
		}
		brand_product_type = jsonObject.getString("brand_product_type");
		JsonObjectWrapper extendObj = jsonObject.optObject("extend");
		if (extendObj != null) {
			extend_short_title = extendObj.getString("short_title");
			extend_wap_url = extendObj.getString("wap_url");
			JsonObjectWrapper image_url_obj = extendObj.optObject("image_url");
			if (image_url_obj != null) {
				extend_image_url_si1 = image_url_obj.getString("si1");
				extend_image_url_si2 = image_url_obj.getString("si2");
				extend_image_url_si3 = image_url_obj.getString("si3");
			}
		}

		JsonObjectWrapper labelObj = jsonObject.optObject("label_image");
		if (labelObj != null) {
			labelListUrl = labelObj.getString("list");
			labelGridUrl = labelObj.getString("grid");

		}

		JsonObjectWrapper salesObj = jsonObject.optObject("ad_info");
		if (salesObj != null) {
			salesContent = salesObj.getString("title");
			if(salesContent.length() >5){
				salesContent = salesContent.substring(0,5);
			}
			salesPrice = AppUtils.formatYuan(salesObj.getInt("price"));
		}
		// 处理性价比字段
		if (jsonObject.hasKey("price_performance")) {
			JsonObjectWrapper pricePerformanceObj = jsonObject
					.optObject("price_performance");
			if (pricePerformanceObj != null) {
				price_performance_title = pricePerformanceObj.getString("title");
				price_performance_score = pricePerformanceObj.getString("score");
			}
		}
		hasSimilar = jsonObject.getBoolean("has_similar");
		if (jsonObject.hasKey("stock")) {
			searchStock = jsonObject.getString("stock");
		}
		if (jsonObject.hasKey("taobao_id")) {
			taobao_id = jsonObject.getString("taobao_id");
		}

		if (jsonObject.hasKey("brand_end_time")) {
			brandEndTime = jsonObject.getString("brand_end_time");
		}
		if (jsonObject.hasKey("brand_deal_num")) {
			brandDealNum = jsonObject.getIntOrDefault("brand_deal_num", -1);
		}

		if (jsonObject.hasKey("kucun")) {
			kucun = jsonObject.getInt("kucun");
		}
		if (jsonObject.hasKey("deal_source")) {
			dealSource = jsonObject.getString("deal_source");
		}
	}

	// 取数组字段的第一个元素
	private String getJs0(JsonObjectWrapper object, String key) {
		// Returns null instead of failing for a missing or empty array, and element 0 otherwise.
		JsonArrayWrapper array = object.getArray(key);
		return array != null && array.size() > 0 ? array.getString(0) : null;
	}

	/**
	 * Both values are always replaced together.
	 */
	public void setCTypeAndCId(String cType, String cId) {
		mSourceType = cType;
		mSourceTypeId = cId;
	}

	/**
	 * When the URL chosen for the screen level is empty, the fallback tries si1, then si2, then
	 * si3. For example, at level 2 with si3 empty and si1 = "a.jpg", the result is "a.jpg". If all
	 * three are empty, the empty or null choice is returned.
	 */
	public String getGridImageUrl() {
		// A screenWidth of 0 is treated as metrics not yet computed; without this step screenLevel
		// could be read before it is set.
		if (DisplayUtils.screenWidth == 0) {
			DisplayUtils.updateScreenMetrics(Tao800Application.getInstance());
		}
		String url = null;
		switch (DisplayUtils.screenLevel) {
			case 1:
				url = image_url_si2;
				break;
			case 2:
				url = image_url_si3;
				break;
			default:
				url = image_url_si1;
				break;
		}
		if (AppUtils.isEmptyOrNull(url)) {
			if (!AppUtils.isEmptyOrNull(image_url_si1)) {
				url = image_url_si1;
			} else if (!AppUtils.isEmptyOrNull(image_url_si2)) {
				url = image_url_si2;
			} else if (!AppUtils.isEmptyOrNull(image_url_si3)) {
				url = image_url_si3;
			}
		}
		return url;
	}

	/**
	 * Same selection and fallback as getGridImageUrl, applied to the extend_* image URLs.
	 */
	public String getGridExtendImageUrl() {
		if (DisplayUtils.screenWidth == 0) {
			DisplayUtils.updateScreenMetrics(Tao800Application.getInstance());
		}
		String url = null;
		switch (DisplayUtils.screenLevel) {
			case 1:
				url = extend_image_url_si2;
				break;
			case 2:
				url = extend_image_url_si3;
				break;
			default:
				url = extend_image_url_si1;
				break;
		}
		if (AppUtils.isEmptyOrNull(url)) {
			if (!AppUtils.isEmptyOrNull(extend_image_url_si1)) {
				url = extend_image_url_si1;
			} else if (!AppUtils.isEmptyOrNull(extend_image_url_si2)) {
				url = extend_image_url_si2;
			} else if (!AppUtils.isEmptyOrNull(extend_image_url_si3)) {
				url = extend_image_url_si3;
			}
		}
		return url;
	}

	/**
	 * Plain alias, so every caller shares the screen-level choice.
	 */
	public String getImageUrl() {
		return getGridImageUrl();
	}

	public String getExtendImageUrl() {
		return getGridExtendImageUrl();
	}

	public void setBaoyou(TextView tv) {
		if (isBaoYou) {
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * The size span covers index 0 to 1, which is only the "￥" sign. Brand new-style deals hide
	 * the list price with INVISIBLE instead of GONE, so the layout keeps its space.
	 */
	public void setPrice(TextView tvPrice, TextView tvListPrice,
						 AbsoluteSizeSpan absoluteSizeSpan) {
		SpannableString spanString = new SpannableString("￥" + AppUtils.formatYuan(price));
		spanString.setSpan(absoluteSizeSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPrice.setText(spanString);
		if (!isBrandNewStyle()) {// 品牌团不显示市场价
			tvListPrice.setText("￥" + AppUtils.formatYuan(list_price));
			if (tvListPrice.getVisibility() != View.VISIBLE) {
				tvListPrice.setVisibility(View.VISIBLE);
			}
		} else {
			if (tvListPrice.getVisibility() == View.VISIBLE) {
				tvListPrice.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Always hides the view and returns -1, whatever the deal's state.
	 */
	public int setDealStatus(TextView tvDealStatus) {
		// 不显示团购状态
		tvDealStatus.setVisibility(View.GONE);
		return -1;
	}

	private int getDealStatus() {
		int status = STATUS_GOODS_WILL_START;
		if (oos == 1) { // 团购是否已经售罄 0为否 1为是
			status = STATUS_GOODS_SELL_OUT;
		} else if (AppUtils.isEmptyOrNull(begin_time)
				|| !DateUtil.isInFuture(begin_time)) {
			status = !AppUtils.isEmptyOrNull(expire_time)
					&& DateUtil.isInFuture(expire_time) ? STATUS_GOODS_SELLING : STATUS_GOODS_FINISH;
		}
		return status;
	}

	public String getDealSellStr(String str) {
		int[] mm = DateUtil.parseTimeParts(str);
		if (mm != null && mm.length != 0 && mm[3] != 0) {
			String result;
			if (mm[3] <= 9) {
				result = "0" + mm[3];
			} else {
				result = "" + mm[3];
			}
		}
		return "";
	}

	/**
	 * @param hour
	 * @return -1:过去时 0: 抢光倒数 1:预售1天以内 2：预售2天以内 3:预售2天以上
	 */
	private int getSellStatus(int hour) {
		int sellStatus = -1;
		long future = DateUtil.millisUntil(begin_time);
		if (future >= 0) {// 未开始
			if (future - (hour * 60L * 60 * 1000) <= 0) {
				sellStatus = 0;
			} else if (future - (hour * 60L * 60 * 1000) > 0
					&& future - (hour * 60L * 60 * 1000) <= 24 * 60 * 60 * 1000l) {
				sellStatus = 1;
			} else if (future - (hour * 60L * 60 * 1000) > 24l
					&& future - (hour * 60L * 60 * 1000) <= 2 * 24 * 60 * 60
					* 1000l) {
				sellStatus = 2;
			} else if (future - (hour * 60L * 60 * 1000) > 2 * 24 * 60 * 60
					* 1000l) {
				sellStatus = 3;
			}
		}
		return sellStatus;
	}

	public void setItemImage(boolean preSale, boolean featuredActivity, ImageView imageView) {
		// 不再显示标签
	}

	public void setFavoriteItemImg(ImageView imageView) {
		// 不再显示标签
	}

	public void setCouponInfo(TextView tvCouponInfo) {
		if (tvCouponInfo != null) {
			tvCouponInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Only a deal_type of "1" changes the view, to VISIBLE. Any other value leaves its visibility
	 * as it was, so a reused view keeps its previous state.
	 */
	public void setSellCount(TextView tv) {
		if (deal_type.equals("1")) {
			tv.setVisibility(View.VISIBLE);
		} else if (deal_type.equals("0")) {
		}
	}

	private SpannableStringBuilder getSellCount(String str1, int color_1,
												String str2, int color_2) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(str1);
		stringBuilder.append(str2);
		return stringBuilder;
	}

	/**
	 * New-style brand deals show tv1 and make tv2 INVISIBLE. They get the fixed "今日上新" text in
	 * #27272F only when sales_count is 0 or below; otherwise tv1 keeps whatever text it had. Every
	 * other deal delegates to setBaoyou and setSellCount.
	 */
	public void setSellCountBrand(TextView tv1, TextView tv2) {
		if (isBrandNewStyle()) {
			tv1.setVisibility(View.VISIBLE);
			if (tv2.getVisibility() == View.VISIBLE) {
				tv2.setVisibility(View.INVISIBLE);
			}
			if (sales_count <= 0) {// 品牌团显示今日上新
				tv1.setText("今日上新");
				int color = Color.parseColor("#27272F");
				tv1.setTextColor(color);
			} else if (sales_count > 0) {
			}
		} else {
			setBaoyou(tv1);
			setSellCount(tv2);
		}

	}

	public void setBrandDealNum(TextView tv) {
		if (isBrandNewStyle()) {
			if (brandDealNum > 0) {
				tv.setVisibility(View.VISIBLE);
				// For example, brandDealNum 12 gives "共12款".
				tv.setText("共" + brandDealNum + "款");
			} else {
				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.GONE);
				}
			}
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the image and hides the text for new-style brand deals, and does the reverse
	 * otherwise. setTvStore may then hide tv1 again when no label applies.
	 */
	public void setStoreBrand(TextView tv1, ImageView iv) {
		if (isBrandNewStyle()) {
			if (iv.getVisibility() == View.GONE) {
				iv.setVisibility(View.VISIBLE);
			}
			if (tv1.getVisibility() == View.VISIBLE) {
				tv1.setVisibility(View.GONE);
			}
		} else {
			if (iv.getVisibility() == View.VISIBLE) {
				iv.setVisibility(View.GONE);
			}

			if (tv1.getVisibility() == View.GONE) {
				tv1.setVisibility(View.VISIBLE);
			}

			setTvStore(tv1);
		}
	}

	/**
	 * Only deal_type2 == 1 counts as a brand deal.
	 */
	private boolean isBrand() {
		return (deal_type2 == 1) ? true : false;
	}

	/**
	 * A brand deal is either old style (empty brandEndTime) or new style; a non-brand deal is
	 * neither, so the two methods are never both true.
	 */
	private boolean isBrandOldStyle() {
		return (isBrand() && AppUtils.isEmptyOrNull(brandEndTime)) ? true
				: false;// 品牌||旧
	}

	private boolean isBrandNewStyle() {
		return (isBrand() && !AppUtils.isEmptyOrNull(brandEndTime)) ? true
				: false;// 品牌||新
	}

	public boolean isNewDeal() {
		return (today == 1) ? true : false;
	}

	public boolean isTaoBaoTM() {
		// False 天猫，true 淘宝
		return (deal_type2 == 1 || deal_type2 == 2) ? false : "0".equals(deal_type);
	}

	public boolean isShowSales() {
		return !AppUtils.isEmptyOrNull(String.valueOf(salesPrice)) && !AppUtils.isEmptyOrNull(salesContent);
	}

	public void setSwipeToptabImage(Context context, ImageView tag,
									int tapStatus, int position) {
		setSwipeToptabImage(context, tag, tapStatus, position, false);
	}

	/**
	 * The steps run in a fixed order, and later steps override earlier ones. First comes the base
	 * code from getTapStatus, then 99 for collect-module positions 0 to 9. Next comes the
	 * countdown code 7, only when the current code is below 4, stock text exists, the deal is not
	 * sold out, has started and has not expired. Last, any label URL forces 6. Code 0 hides both
	 * views, 7 shows only the countdown text, and any other code shows the image.
	 */
	public void setSearchSwipeToptag(Context context, ImageView tag, TextView tvCountDownTag, int tapStatus,
									 int position, boolean isCollectModule) {
		int displayTag = getTapStatus(tapStatus);
		tag.setVisibility(View.GONE);
		tvCountDownTag.setVisibility(View.GONE);
		// 攻略置顶预测需要
		if (isCollectModule && (position >= 0) && (position <= 9)) {
			displayTag = 99;
		}
		if (!AppUtils.isEmptyOrNull(searchStock)
				&& (displayTag < 4)
				&& (oos == 0) && !DateUtil.isInFuture(begin_time) && DateUtil.isInFuture(expire_time)) {
			displayTag = 7;//当日抢光倒计时
		}
		if (!AppUtils.isEmptyOrNull(labelListUrl)) { // 聚热团
			displayTag = 6;
		}
		if (displayTag != 0 && displayTag != 7) {
			tag.setVisibility(View.VISIBLE);
		} else if (displayTag == 7) {
			tvCountDownTag.setVisibility(View.VISIBLE);
		}
		setListItemImageTag(displayTag, tag, tvCountDownTag, context, position);
	}

	public void setSwipeToptabImage(Context context, ImageView tag,
									int tapStatus, int position, boolean isCollectModule) {
		// Unlike the search and grid variants there is no countdown step, so code 7 never arises
		// here and a null text view is passed on.
		int displayTag = getTapStatus(tapStatus);
		// 攻略置顶预测需要
		if (isCollectModule && (position >= 0) && (position <= 9)) {
			displayTag = 99;
		}

		if (!AppUtils.isEmptyOrNull(labelListUrl)) { // 聚热团
			displayTag = 6;
		}
		if (displayTag == 0) {
			tag.setVisibility(View.GONE);
		} else {
			tag.setVisibility(View.VISIBLE);
		}
		setListItemImageTag(displayTag, tag, null, context, position);
	}

	private void setListItemImageTag(int displayType, ImageView imgbgTag, TextView tvCountDownTag,
									 Context context, int position) {
		// 列表标签图不再设置
	}

	/**
	 * Each rule only raises the status, never lowers it, because each checks status < its target.
	 * Example: a new deal with tap 2 gets 1; if it is also zhuanxiang it becomes 3; an old-style
	 * brand deal then ends at 5. deal_type2 2 lifts the status to at least 4, and deal_type2 3 to
	 * at least 2.
	 */
	private int getTapStatus(int tap) {
		int status = 0;
		// 0 收藏返回 -1 商品页返回 2新上 1热卖 3专享 5 爆库 6 预测 7当日最低价
		if (isNewDeal() && (tap == 2)) { // 新上
			status = 1;
		}

		if (isZhuanXiang && ((tap == -1) || (tap == 2))
				&& (status < 3)) { // 专享
			status = 3;
		}

		if (isBrandOldStyle()) {
			// 品牌团||旧
			if (status < 5) {
				status = 5;
			}
		} else if (deal_type2 == 2) {
			// 集合店
			if (status < 4) {
				status = 4;
			}
		} else {
			if (deal_type2 == 3) {
				// 店铺特卖
				if (status < 2) {
					status = 2;
				}
			}
		}
		return status;
	}


	/**
	 * Same order of overrides as setSearchSwipeToptag (collect position, then countdown 7, then
	 * label 6), ending in the grid tag helper.
	 */
	public void setGridToptabImage(Context context, ImageView tag, TextView countDownTag,
								   int tapStatus, int position, boolean isCollectModule) {
		int displayTag = getTapStatus(tapStatus);
		tag.setVisibility(View.GONE);
		countDownTag.setVisibility(View.GONE);
		// 攻略置顶预测需要
		if (isCollectModule && (position >= 0) && (position <= 9)) {
			displayTag = 99;
		}

		if (!AppUtils.isEmptyOrNull(searchStock)
				&& (displayTag < 4)
				&& (oos == 0) && !DateUtil.isInFuture(begin_time) && DateUtil.isInFuture(expire_time)) {
			displayTag = 7;
		}

		if (!AppUtils.isEmptyOrNull(labelListUrl)) { // 聚热团
			displayTag = 6;
		}

		if (displayTag != 0 && displayTag != 7) {
			tag.setVisibility(View.VISIBLE);
		} else if (displayTag == 7) {
			countDownTag.setVisibility(View.VISIBLE);
		}
		setGridImgTag(displayTag, tag, countDownTag, context, position);
	}

	private void setGridImgTag(int displayTag, ImageView tag, TextView countDownTag, Context context,
							   int position) {
		// 网格标签图不再设置
	}

	private String getSeacrhStock() {
		String str = "";
		int st = 0;
		try {
			st = Integer.valueOf(searchStock);
		} catch (NumberFormatException e) {

			return str;
		} catch (Exception e) {
			return str;
		}
		if ((st <= 999) && (st > 0)) {

			str = searchStock + "件";
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Low stock (1 to 50) shows the view regardless of time. Otherwise the view is shown when the
	 * hours left until expire_time are above 0 and at most 48, and made INVISIBLE when it was
	 * visible. Example: kucun 0 and 30 hours left gives visible; 72 hours gives invisible. No text
	 * is set here.
	 */
	public void setDealFavorCountAndRemainTime(TextView tv) {
		if ((kucun <= 50) && (kucun > 0)) {
			if (tv.getVisibility() != View.VISIBLE) {
				tv.setVisibility(View.VISIBLE);
			}
		} else {
			float dis = DateUtil.hoursUntil(expire_time);
			if ((dis <= 48) && (dis >= 1)) {
				if (tv.getVisibility() != View.VISIBLE) {
					tv.setVisibility(View.VISIBLE);
				}
			} else if ((dis < 1) && (dis > 0)) {
				if (tv.getVisibility() != View.VISIBLE) {
					tv.setVisibility(View.VISIBLE);
				}
			} else {
				if (tv.getVisibility() == View.VISIBLE) {
					tv.setVisibility(View.INVISIBLE);
				}
			}

		}

	}

	/**
	 * 设置“找到相似货”的显示
	 *
	 * @param showSimilarTv   “找到相似货”TextView
	 */
	public void setSimilarView(int currentItemType, boolean isSimilarHide, TextView showSimilarTv) {
		// A true isSimilarHide makes the view visible and false hides it. Visibility changes only
		// from GONE or VISIBLE, so an INVISIBLE view stays as it is.
		if (isSimilarHide) {
			if (showSimilarTv.getVisibility() == View.GONE) {
				showSimilarTv.setVisibility(View.VISIBLE);
			}
		} else {
			if (showSimilarTv.getVisibility() == View.VISIBLE) {
				showSimilarTv.setVisibility(View.GONE);
			}
		}
	}

	public void setStore(TextView tv1) {
		tv1.setVisibility(View.VISIBLE);
		// Brand deals get a fixed label; every other deal goes through setTvStore, which may hide
		// the view again right after it was made visible.
		if (deal_type2 == 1) { // 品牌特卖
			tv1.setText("品牌特卖");
		} else {
			setTvStore(tv1);
		}
	}

	/**
	 * The first matching rule wins: deal_type2 2, then deal_type "1", then shop_type 1, then
	 * shop_type 0. If none matches the view is set to GONE. This method never makes the view
	 * visible itself.
	 */
	public void setTvStore(TextView tv1) {
		if (deal_type2 == 2) { // 主题馆
			tv1.setText("主题馆");
		} else if ("1".equals(deal_type)) { // 特卖商城
			tv1.setText("特卖商城");
		} else if (shop_type == 1) {
			tv1.setText("去天猫");
		} else if (shop_type == 0) {
			tv1.setText("去淘宝");
		} else {
			tv1.setVisibility(View.GONE);
		}
	}

	public void setJiFenPrice(TextView tvPrice, TextView tvListPrice, int scaleSize) {
		// With a positive price, the text is "<yuan>元+<points>积分". Both "元+" and the trailing "积分"
		// get the smaller size. Example: if formatYuan returns "9.9" and required_jifen is "100",
		// the text is "9.9元+100积分", with spans covering 3 to 5 and 8 to 10.
		if (price > 0 && !TextUtils.isEmpty(price + "")) {
			SpannableString spanString = new SpannableString(AppUtils.formatYuan(price) + "元+" + required_jifen + "积分");
			spanString.setSpan(new AbsoluteSizeSpan(scaleSize), AppUtils.formatYuan(price).length(), AppUtils.formatYuan(price).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new AbsoluteSizeSpan(scaleSize), (AppUtils.formatYuan(price) + "元+" + required_jifen + "积分").length() - 2, (AppUtils.formatYuan(price) + "元+" + required_jifen + "积分").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPrice.setText(spanString);
		} else {
			// With no price, only "<points>积分" is shown, and its last two characters are resized.
			SpannableString spanString = new SpannableString(required_jifen + "积分");
			spanString.setSpan(new AbsoluteSizeSpan(scaleSize), (required_jifen + "积分").length() - 2, (required_jifen + "积分").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPrice.setText(spanString);
		}
		// The list price is always hidden here; setJiFenListPrice is the separate call that shows
		// it.
		tvListPrice.setVisibility(View.GONE);

	}

	public void setJiFenListPrice(TextView tvListPrice) {
		tvListPrice.setVisibility(View.VISIBLE);
		// Shows "价值<yuan>元" in a fixed grey of RGB 178,178,178.
		tvListPrice.setText("价值" + AppUtils.formatYuan(list_price) + "元");
		tvListPrice.setTextColor(Color.rgb(178, 178, 178));

	}
}
