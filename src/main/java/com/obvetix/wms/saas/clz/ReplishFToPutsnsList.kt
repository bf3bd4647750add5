/*
 * Supplies a new empty mutable list each time it is invoked.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail

object ReplishFToPutsnsList : () -> List<SnDetail> {
    override fun invoke(): List<SnDetail> {
        return ArrayList()
    }
}
