/*
 * Mutable context for sending an order message that gathers server allocation data, a token, an
 * order type, order info, a status, pre-sale deal info and a remark. Each is set and read through
 * its own accessors without checks.
 */
package unnamed;

import com.fenlezo.qiaoxuan.im.domain.SaleBeforeDealInfo;
import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp;
import com.fenlezo.qiaoxuan.im.model.resp.ServerAllocationResp;

/***
 * 用于订单发送消息上下文
 */
public class OrderContext {

    /**
     * Because this field is public, it can be read directly or through getServerData, and its
     * setter is named setAllocationData.
     */
    public ServerAllocationResp.DataBean serverData;
    /***
     * 标识
     */
    private String token;
    /***
     * 订单类型，默认为 "1"
     */
    private String type = "1";

    /**
     * 订单信息
     */
    private NewOrderResp.OrderInfo orderInfo;
    /**
     * Status has no default of its own, so it reads 0 until setStatus runs.
     */
    private int status;
    private SaleBeforeDealInfo saleInfo;
    /***
     * 备注
     */
    private String remark;

    public ServerAllocationResp.DataBean getServerData() {
        return serverData;
    }

    public void setAllocationData(ServerAllocationResp.DataBean serverData) {
        this.serverData = serverData;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    /**
     * Replaces the default "1", and a null is stored as given.
     */
    public void setType(String type) {
        this.type = type;
    }

    public NewOrderResp.OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(NewOrderResp.OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SaleBeforeDealInfo getSaleInfo() {
        return saleInfo;
    }

    public void setSaleInfo(SaleBeforeDealInfo saleInfo) {
        this.saleInfo = saleInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
