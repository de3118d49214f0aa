/*
 * IM response holding an optional IMTraffic payload on top of BaseIM.
 */
package com.fenlezo.qiaoxuan.im.model.resp

class IMTrafficResp : BaseIM(){

    var data : IMTraffic? = null
}
