/*
 * Supplies the activity's progress_2 indicator on each call, or null when no activity was given.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.weiget.viewImpl.Progress

class LoadProgress(private val activity: BaseActivity?) : () -> Progress? {
    override fun invoke(): Progress? {
        return activity?.progress_2
    }

}
