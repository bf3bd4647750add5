/*
 * Stateless singleton that builds a new list of three translated mode labels on every invoke, in a
 * fixed order, calling Translate anew each time.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

internal object PickDistributeJobModes : () -> List<String> {
    override fun invoke(): List<String> = listOf(
        Translate.translate(Constant.TrasnKey.RF_TASK_BY_PLAID_CAR_ARTI),
        Translate.translate(Constant.TrasnKey.RF_TASK_BY_PLAID_CAR_SYS),
        Translate.translate(Constant.TrasnKey.RF_TASK_BY_PICK_TASK_CODE)
    )
}
