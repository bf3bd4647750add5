/*
 * Copies the code of the first entry named name into the disposal code of every receipt data
 * entry; with no match nothing changes.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.DisposalDataValue

class DisposalCodeLookup(private val list: List<DisposalDataValue>, private val name: String) : () -> Unit {

    override fun invoke() {
        loop@ for (it in list) {
            if (it.name != name) continue
            for (dat in ReceiptF._receiptDas)
                dat.disposalCode = it.code
            break@loop
        }
    }
}
