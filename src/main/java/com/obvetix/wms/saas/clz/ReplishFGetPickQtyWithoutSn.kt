/*
 * Reads the static ReplishF.current at call time, not at construction, so it reports whichever
 * task is current then.
 */
package com.obvetix.wms.saas.clz

import java.math.BigDecimal

/**
 * Passes the current task's total quantity, or null when no current task or detail is set.
 */
class ReplishFGetPickQtyWithoutSn(private val func: (BigDecimal?) -> Unit): Function0<Unit> {
    override fun invoke() {
        func(ReplishF.current?.detail?.totalQty)
    }

}
