package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.saas.entity.SnDetail
import java.math.BigDecimal

class CheckedRecordHandler(private val replish: ReplishF) : (List<SnDetail>) -> Unit
{
    override fun invoke(snList: List<SnDetail>)
    {
        replish.checkNumOutOf(snList)
        {

            snList.forEach {

                // A null running total or null unit quantity counts as zero, so a total of 3 plus
                // a serial with unitQty 2 gives 5.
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

            replish.updateSnQty("qty")
            (replish.snCollectedQty ?: BigDecimal.ZERO).run {

                when
                {
                    // compareTo treats 5 and 5.00 as equal, where equals would not; a total above
                    // the target does not trigger afterRecord.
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
}
