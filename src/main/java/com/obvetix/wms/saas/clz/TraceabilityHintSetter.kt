/*
 * Gives an edit field the translated prompt asking for a traceability code scan, looked up through
 * Translate.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant

object TraceabilityHintSetter : (EditImpl)->Unit {


    override fun invoke(edit: EditImpl) {
        edit.hint = Translate.translate(Constant.TrasnKey.RF_PLEASE_SCAN_TRACEABILITY_CODE)
    }


}
