/*
 * Copies the code of the disposal entry named name onto every record in ReceiptF._receiptDas; an
 * unknown name changes nothing.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.DisposalDataValue

class DisposalSaveAction(private val l: List<DisposalDataValue>, private val name: String) : ()->Unit {

    override fun invoke() {
        l.firstOrNull { it.name == name }?.apply {
            ReceiptF._receiptDas.forEach { it.disposalCode = code }
        }
    }



}
