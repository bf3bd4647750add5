/*
 * Chooses the add-stock path from the SKU's control data: serial- or TC-controlled SKUs reset the
 * shared scan state and go on to SKU name selection and serial scanning, while all others send the
 * quantity and LPN straight to the add-stock API.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SnControlData
import java.math.BigDecimal

class AddStockSnControlCallback(private val qty: BigDecimal, private val cycleF: CycleF) : (SnControlData)-> Unit {
    override fun invoke(snControlData: SnControlData) {
        if (snControlData.snControl() || snControlData.tcIO()) {
            // typeTc is true whenever tcIO() is, even if snControl() is also true.
            CycleF.typeTc = snControlData.tcIO()
            CycleF._qty = qty
            CycleF._lpn = cycleF.idAt("edit_lpn")?.valueAsString()
            // Counters and caches are cleared so codes from an earlier add do not count toward
            // this quantity.
            CycleF.__snScandedQty = BigDecimal.ZERO
            CycleF.__scanded.clear()
            CycleF.__snCache.clear()
            BaseFragmentV1._recordedSns = null

            cycleF.spinnerAt("skuName", AddStockSkuNameCallback(cycleF))
        } else {
            CycleF._qty = qty
            CycleF._lpn = cycleF.idAt("edit_lpn")?.valueAsString()
            cycleF.askApi2AddStock()
        }
    }
}
