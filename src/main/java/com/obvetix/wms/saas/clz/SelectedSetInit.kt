/*
 * Supplies a new, empty, insertion-ordered LinkedHashSet of Ints on every call.
 */
package com.obvetix.wms.saas.clz

object SelectedSetInit : Function0<MutableSet<Int>> {
    override fun invoke(): MutableSet<Int> {
        return LinkedHashSet<Int>()
    }
}
