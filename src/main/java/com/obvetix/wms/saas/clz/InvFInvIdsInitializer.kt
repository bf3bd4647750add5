/*
 * Each call returns a new, empty, mutable list of ids.
 */
package com.obvetix.wms.saas.clz

object InvFInvIdsInitializer : () -> List<String> {
    override fun invoke(): ArrayList<String> {
        return ArrayList()
    }
}
