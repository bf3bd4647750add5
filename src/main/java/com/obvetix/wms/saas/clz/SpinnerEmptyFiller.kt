/*
 * Clears a spinner's choices by setting an empty list as its values.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl

object SpinnerEmptyFiller : (SpinnerImpl) -> Unit {
    override fun invoke(fill: SpinnerImpl) {
        fill.setValue(emptyList<Any>())
    }
}
