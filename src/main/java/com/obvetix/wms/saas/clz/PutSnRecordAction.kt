package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SnDetail
import java.math.BigDecimal

class PutSnRecordAction(private val snList: List<SnDetail>,
                        private val replish: ReplishF) : () -> Unit
{
    override fun invoke()
    {
        snList.forEach {

            replish.snCollectedQty = (replish.snCollectedQty ?: BigDecimal.ZERO).add(it.unitQty
                    ?: BigDecimal.ZERO)

            val sn = mapOf(
                    "key" to (it.serialNumber ?: ""),
                    "id" to (it.unitDisplayName ?: ""),
                    "unitCode" to (it.qtyUM ?: ""),
                    "unitQty" to (it.unitQty?.run {
                        display(this)
                    } ?: "0")
            )

            replish.recordedSns.add(sn)
            replish.snCache.put(it.serialNumber ?: "", sn)
        }

        replish.updatePutSnQty("qty")
        (replish.snCollectedQty ?: BigDecimal.ZERO).run {
            when
            {
                // afterRecord runs only on an exact numeric match with totalQty, and a missing
                // totalQty counts as zero, so with both values missing 0 equals 0 and it runs.
                this.compareTo(
                        ReplishF.current?.detail?.totalQty
                                ?: BigDecimal.ZERO
                ) == 0 ->
                {
                    replish.afterRecord.invoke()
                }
            }
        }
    }
}
