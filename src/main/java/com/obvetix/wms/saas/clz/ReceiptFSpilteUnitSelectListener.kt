/*
 * Stateless singleton; each selection overwrites the static ReceiptF.spilteUnit.
 */
package com.obvetix.wms.saas.clz

/**
 * Stores the chosen split unit in the state shared through ReceiptF.
 */
object ReceiptFSpilteUnitSelectListener : (String)-> Unit{
    override fun invoke(it: String) {
        ReceiptF.spilteUnit = it
    }
}
