/*
 * Stateless object that switches an edit to numeric input with decimals allowed.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

internal object PickDistributeFDecimalInputLambda : (EditImpl) -> Unit {
    override fun invoke(it: EditImpl) {
        it.typeNum()
    }
}
