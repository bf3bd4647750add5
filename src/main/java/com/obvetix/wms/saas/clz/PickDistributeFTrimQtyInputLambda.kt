/*
 * Stateless edit callback shared as one object; it replaces the field's value with a trimmed copy,
 * so the selection uses the trimmed length.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal object PickDistributeFTrimQtyInputLambda : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        // Trims the entered quantity and moves the cursor to its end so typing continues after the
        // text.
        val s = it.valueAsString().trim()
        it.setValue(s)
        it.setSelection(s.length)
    }
}
