/*
 * Deal response adding one SaleBeforePinTuanDealInfo product to the status check inherited from
 * BasePinDeal; product stays null until setProduct runs.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import com.fenlezo.qiaoxuan.im.domain.SaleBeforePinTuanDealInfo;

public class PinDealResp extends BasePinDeal {

    private SaleBeforePinTuanDealInfo product;

    public SaleBeforePinTuanDealInfo getProduct() {
        return product;
    }

    public void setProduct(SaleBeforePinTuanDealInfo product) {
        this.product = product;
    }
}
