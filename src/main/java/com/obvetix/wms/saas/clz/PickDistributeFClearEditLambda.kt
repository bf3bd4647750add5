/*
 * Stateless object that empties an edit's text.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal object PickDistributeFClearEditLambda : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.setText("")
    }
}
