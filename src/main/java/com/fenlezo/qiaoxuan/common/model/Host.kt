/*
 * Holds seven nullable string fields, all null until assigned, with no logic of its own.
 */
package com.fenlezo.qiaoxuan.common.model

class Host {

    var qiaodomain: String? = null
    var qiaoxuanvip: String? = null
    var mqiaoxuan: String? = null
    var outqiaoxuan: String? = null
    var imappqiaoxuan: String? = null
    var timqiaoxuan: String? = null
    var imqiaoxuan: String? = null
}
