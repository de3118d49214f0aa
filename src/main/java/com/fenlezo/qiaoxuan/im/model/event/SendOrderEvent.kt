/*
 * Event that carries a single NewOrderResp.OrderInfo.
 */
package com.fenlezo.qiaoxuan.im.model.event

import com.fenlezo.qiaoxuan.im.model.resp.NewOrderResp

class SendOrderEvent(order : NewOrderResp.OrderInfo){
    val order = order
}
