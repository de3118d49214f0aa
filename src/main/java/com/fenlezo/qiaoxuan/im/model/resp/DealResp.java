package com.fenlezo.qiaoxuan.im.model.resp;

import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;

import java.util.List;

/**
 * Carries a list of SaleBeforeDealInfo and inherits its status (200 = success) from BasePinDeal. result is
 * null when absent.
 */
public class DealResp extends BasePinDeal {

    
    private List<SaleBeforeDealInfo> result;

    public List<SaleBeforeDealInfo> getResult() {
        return result;
    }

    public void setResult(List<SaleBeforeDealInfo> result) {
        this.result = result;
    }
}
