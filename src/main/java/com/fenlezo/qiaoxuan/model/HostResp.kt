/*
 * Response wrapper holding an optional Host.
 */
package com.fenlezo.qiaoxuan.model

import com.fenlezo.qiaoxuan.common.model.Host

class HostResp {

    var hosts: Host? = null
}
