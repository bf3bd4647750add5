/*
 * Passed to checkNumOutOf by CycleFLoadAsTcSpinnerCallback. For each SnDetail it adds the unit
 * quantity to snCollectedQty, appends a row map to recordedSns, caches the detail and marks the
 * serial as scanned. It then refreshes the list and quantity through load2List and updateSnQty,
 * and calls tryComplete when the collected total equals the target.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnDetail
import java.math.BigDecimal

/**
 * Records a batch of serial numbers into the fragment's collected state. Each entry's "id" uses
 * the single unit chosen for the whole batch, not a per-serial unit.
 */
internal class CycleFRecordCodesWithSelectedUnitAction(private val list: MutableList<SnDetail>, private val f: CycleF, private val skuUnitData: SkuUnitData?) : () -> Unit {
    override fun invoke() {
        // Example: three serials with unitQty 2 each add 6 to snCollectedQty, while a null unitQty
        // adds 0.
        list.forEach { sn ->
            f.snCollectedQty = (f.snCollectedQty ?: BigDecimal.ZERO).add(sn.unitQty ?: BigDecimal.ZERO)
            f.recordedSns.add(mapOf(
                    "serialNumber" to (sn.serialNumber ?: ""),
                    "qtyUM" to (sn.qtyUM ?: ""),
                    "key" to (sn.serialNumber ?: ""),
                    "id" to (skuUnitData?.unitName ?: "")
            ))

            // A null serial number is stored under the empty-string key, so several null serials
            // overwrite each other in the cache.
            f._snCache[sn.serialNumber ?: ""] = sn
            f._scanded.add(sn.serialNumber ?: "")
        }

        f.load2List()

        f.updateSnQty()

        // compareTo ignores scale, so 5 and 5.00 match. The target prefers the static _qty and
        // falls back to the current line's system quantity.
        if ((f.snCollectedQty ?: BigDecimal.ZERO).compareTo(CycleF._qty ?: f.current?.systemQty!!) == 0) {
            f.tryComplete()
        }
    }

}
