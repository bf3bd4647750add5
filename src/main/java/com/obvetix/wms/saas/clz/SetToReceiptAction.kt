/*
 * Sets ReceiptF.toReceipt to bean, the line later read by FillUnitsAction and
 * InventoryStsSaveAction.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class SetToReceiptAction(private val bean: ReceiptEntity.DataBean.ReceiptDetailsBean) : ()->Unit {

    override fun invoke() {
        ReceiptF.toReceipt = bean
    }



}
