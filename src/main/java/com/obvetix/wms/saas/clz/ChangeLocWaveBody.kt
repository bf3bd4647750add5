/*
 * Builds the request parameters for a wave pick location change: batch and LPN come from
 * ReplishF's shared static state, and only this location's inventory is confirmed, with the given
 * quantity.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import java.math.BigDecimal

class ChangeLocWaveBody(private val loc: PickInvDataEntity,
                        private val qty: BigDecimal,
                        private val replish: ReplishF) : (MutableMap<String, Any?>) -> Unit
{
    override fun invoke(map: MutableMap<String, Any?>)
    {
        map.put("batchId", ReplishF.current?.detail?.batchId)
        map.put("lpn", ReplishF.pick_lpn)
        map.put("confirmInvIds", mapOf(loc.inventoryId to qty))
        replish.recordedSns?.run {
            when
            {
                // serialNumberList is added only when serials were recorded, and it holds each
                // entry's "key" value.
                this.isEmpty() == false ->
                {
                    map.put("serialNumberList",
                            this.map { it["key"] })
                }
            }
        }
    }
}
