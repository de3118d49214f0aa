/*
 * Base activity that caches views by id, so repeated getCachedView calls reuse the first
 * findViewById result.
 */
package com.fenlezo.qiaoxuan.im.base

import android.support.v7.app.AppCompatActivity
import android.view.View
import java.util.HashMap

open class IMBaseActivity : AppCompatActivity() {

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 缓存View
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![id]
        // A missing entry or a stored null both trigger a fresh lookup.
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }
}
