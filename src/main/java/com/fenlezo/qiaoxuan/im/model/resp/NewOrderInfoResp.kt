/*
 * Response pairing an optional order info with its meta block.
 */
package com.fenlezo.qiaoxuan.im.model.resp

class NewOrderInfoResp {

    var results: NewOrderResp.OrderInfo? = null
    var meta: NewOrderResp.MetaBean? = null
}
