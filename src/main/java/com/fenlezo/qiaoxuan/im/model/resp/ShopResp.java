/*
 * Response model whose result field holds a SaleBeforeShopInfo, on top of what BaseDealShop
 * carries.
 */
package com.fenlezo.qiaoxuan.im.model.resp;

import com.fenlezo.qiaoxuan.im.domain.SaleBeforeShopInfo;

public class ShopResp extends BaseDealShop {
    private SaleBeforeShopInfo result;

    public SaleBeforeShopInfo getResult() {
        return result;
    }

    public void setResult(SaleBeforeShopInfo result) {
        this.result = result;
    }
}
