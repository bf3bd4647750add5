/*
 * Dismisses the progress, clears the picker's input and then calls onPageHasFocus, in that order.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.Progress

class SkipLocalDone(private val progress: Progress,private val picker:PickDistributeF):()->Unit{
    override fun invoke() {
        progress.dismiss()
        picker.clearInput()
        picker.onPageHasFocus()
    }
}
