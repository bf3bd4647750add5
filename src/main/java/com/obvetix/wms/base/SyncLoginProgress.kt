/*
 * Function object that returns the Progress given to its constructor on every call.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.viewImpl.Progress

class SyncLoginProgress(private val p: Progress) : () -> Progress? {
    override fun invoke(): Progress? {
        return p
    }
}
