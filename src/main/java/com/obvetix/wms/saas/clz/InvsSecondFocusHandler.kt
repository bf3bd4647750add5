/*
 * Records the edit that received focus as the fragment's lastFocus, and only then calls the
 * fragment's onPageHasFocus.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal class InvsSecondFocusHandler(private val distributeF: PickDistributeF)
    : (EditImpl) -> Unit {

    override fun invoke(it: EditImpl) {
        distributeF.run {
            lastFocus = it

            onPageHasFocus()
        }
    }
}
