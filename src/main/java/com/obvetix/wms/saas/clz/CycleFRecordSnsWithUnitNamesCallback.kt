/*
 * Records a batch of serial details once the SKU's unit list is fetched, naming each row's unit by
 * its own qtyUM. It first builds a code-to-name table. For each serial it then adds unitQty to
 * snCollectedQty, appends a row to recordedSns, caches the detail and marks it scanned. Finally it
 * refreshes the list and totals and calls tryComplete when the collected total equals the target.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnDetail
import java.math.BigDecimal
import java.util.LinkedHashMap

/**
 * Records serials whose units come from a fetched unit list, looking up each serial's display name
 * through its qtyUM code.
 */
internal class CycleFRecordSnsWithUnitNamesCallback(private val list: MutableList<SnDetail>, val f: CycleF) : (MutableList<SkuUnitData>) -> Unit {
    override fun invoke(units: MutableList<SkuUnitData>) {
        // Keyed by unit code. A later unit with a duplicate code replaces the earlier name, and a
        // null code maps to the empty-string key.
        val unitNames = LinkedHashMap<String, String>()

        units.forEach {
            unitNames[it.unitCode ?: ""] = it.unitName ?: ""
        }

        list.forEach { sn ->
            f.snCollectedQty = (f.snCollectedQty ?: BigDecimal.ZERO).add(sn.unitQty ?: BigDecimal.ZERO)
            f.recordedSns.add(mapOf(
                    "serialNumber" to (sn.serialNumber ?: ""),
                    "qtyUM" to (sn.qtyUM ?: ""),
                    "key" to (sn.serialNumber ?: ""),
                    "id" to (unitNames[sn.qtyUM ?: ""] ?: "")
            ))

            f._snCache[sn.serialNumber ?: ""] = sn
            f._scanded.add(sn.serialNumber ?: "")
        }

        f.load2List()

        f.updateSnQty()

        // The target falls back further than in CycleFRecordCodesWithSelectedUnitAction: static _qty, then the current
        // line's system quantity, then the static _current line's system quantity.
        if ((f.snCollectedQty ?: BigDecimal.ZERO).compareTo(CycleF._qty ?: f.current?.systemQty ?: CycleF._current?.systemQty!!) == 0) {
            f.tryComplete()
        }
    }

}
