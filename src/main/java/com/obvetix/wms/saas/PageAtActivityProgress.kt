/*
 * Returns the given activity's progress_2 on each call, or null when no activity was given.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.weiget.viewImpl.Progress

class PageAtActivityProgress(private val activity: BaseActivity?): () -> Progress? {
    override fun invoke(): Progress ? {
        return activity?.progress_2
    }
}
