/*
 * Callback that makes the first pick task current, or null when none exist, then advances.
 */
package com.obvetix.wms.saas.clz

class ConfirmCompleteNext(
    private val pickF: PickF
) : () -> Unit {

    override fun invoke() {

        PickF.current = PickF.pickTasks?.getOrNull(0)

        pickF.auto2Next()
    }
}
