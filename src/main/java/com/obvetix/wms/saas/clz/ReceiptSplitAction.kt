/*
 * Checks that the aggregation unit widget exists and that a split unit has been chosen. If either
 * check fails, it shows a translated message and stops. Otherwise it loads the SKU's units and
 * passes them to ReceiptSplitUnits, which does the split.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

class ReceiptSplitAction(private val f: ReceiptF, private val qty: BigDecimal?) : () -> Unit {
    override fun invoke() {
        val pu = f.idAt("aggregation_receipt_units")

        if (pu == null) {
            f.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            Logger.log("找不到汇总拆分下拉框")
            return
        }

        if (ReceiptF.spilteUnit.isNullOrEmpty()) {
            f.showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_SPILTE_UNIT))
            return
        }
        Dats.unitsAt(f, ReceiptF.toReceipt?.warehouseSkuId, ReceiptSplitUnits(qty, f))
    }
}
