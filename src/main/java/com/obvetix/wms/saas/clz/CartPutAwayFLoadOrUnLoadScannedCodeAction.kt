/*
 * Handles one scan in the put-away code field. It reads the text and clears the field, then
 * rejects an empty value with a translated message. Otherwise it parses the code against the
 * attribute rules given at construction and passes the raw code and parsed result to the
 * fragment's load or unload step.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

class CartPutAwayFLoadOrUnLoadScannedCodeAction(private val fragment: CartPutAwayF, private val rules: List<ReceiptEntity.DataBean.AttrParserRule>) : Function1<EditImpl, Unit> {
    override fun invoke(it: EditImpl) {
        // valueAsString may return null, and the check below treats null and empty the same way.
        val code: String? = it.valueAsString()
        // The field is cleared before handling, so a rejected scan also leaves it empty for the
        // next scan.
        it.setText("")
        when {
            code.isNullOrEmpty() -> {
                // An empty scan never reaches parseAttr, so the fragment's scan state stays as it
                // was.
                fragment.showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            }
            else -> {
                // The same parsed attributes drive both paths; antiScan switches scanning from
                // loading codes to removing them.
                val parsed = fragment.parseAttr(code, rules)
                when {
                    fragment.antiScan -> {
                        fragment.unLoad(code, parsed)
                    }
                    else -> {
                        fragment.doRealLoad(code, parsed)
                    }
                }
            }
        }
    }
}
