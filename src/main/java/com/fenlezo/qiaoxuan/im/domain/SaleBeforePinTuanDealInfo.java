/*
 * Plain serializable holder whose public fields are set and read directly; it has no logic of its
 * own.
 */
package com.fenlezo.qiaoxuan.im.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 拼团商品（static_info.json 的 product）：id、zid、标题、拼团价、店铺图和详情页地址。
 */
public class SaleBeforePinTuanDealInfo implements Serializable {
    public String dealid;
    public String zid;
    public String title;
    public String pin_price;
    public List<String> shop_images;
    public String detail_url;
}
