/*
 * Handles a scanned container code by looking it up among the receipt's LPN containers held in the
 * static ReceiptF state. On a match it stores the container in LpnReceiptF.current, builds a fresh
 * ReceiptF.toReceipt from the container header and its first detail line, and re-initialises the
 * fragment. Afterwards it navigates: it pops the fragment when nothing matched, returns to
 * "receipt_code" when no containers remain, and otherwise re-initialises the "receipt_to_received"
 * fragment.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import kotlin.jvm.internal.Ref

class ContainerCodeEvent(
    private val code: String,
    private val find: Ref.BooleanRef,
    private val f: LpnReceiptF
) : () -> Unit {
    override fun invoke() {
        // A null entity, data or container list falls back to an empty list, so the loop is
        // skipped; find is only ever set to true here, never reset, so its starting value comes
        // from the caller.
        for (container in ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers ?: listOf()) {
            if (container.receiptContainerHeader?.code == code) {
                find.element = true
                LpnReceiptF.current = container
                val receipt = ReceiptEntity.DataBean.ReceiptDetailsBean()
                // Only the first detail line is copied; a container with no details leaves every
                // item field below null.
                val detail = container.receiptContainerDetails?.getOrNull(0)
                ReceiptF.toReceipt = receipt
                receipt.id = container.receiptContainerHeader.id
                receipt.receiptCode = container.receiptContainerHeader.receiptCode
                receipt.receiptId = container.receiptContainerHeader.receiptId
                receipt.warehouseCompanyId = detail?.warehouseCompanyId
                receipt.companyCode = detail?.companyCode
                receipt.companyId = detail?.companyId
                receipt.warehouseSkuId = detail?.warehouseSkuId
                receipt.skuId = detail?.skuId
                receipt.skuCode = detail?.skuCode
                receipt.skuName = detail?.skuName
                receipt.qty = detail?.qty
                receipt.qtyUM = detail?.qtyUM
                receipt.unitQty = detail?.unitQty
                receipt.totalQty = detail?.totalQty
                // openQty is seeded from totalQty, so the whole container quantity starts as open.
                receipt.openQty = detail?.totalQty
                receipt.inventorySts = detail?.inventorySts
                f.init()
                break
            }
        }
        if (!find.element) {
            (f.activity as BaseActivity).pop(f)
        }
        // This check runs even after the pop above.
        if (ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            (f.activity as BaseActivity).popTo("receipt_code")
        } else {
            // Any failure in finding or initialising that fragment is logged and swallowed.
            try {
                val to_f = (f.activity as BaseActivity).findF("receipt_to_received")
                to_f?.init()
            }catch (e:Exception){
                e.printStackTrace()
                f.log(e)
            }
        }
    }
}
