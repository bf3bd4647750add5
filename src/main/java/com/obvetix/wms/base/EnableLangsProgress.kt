/*
 * Function object that always returns the Progress given to its constructor.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.viewImpl.Progress

class EnableLangsProgress(private val p: Progress) :()-> Progress? {
    override fun invoke(): Progress? {
        return p
    }
}
