/*
 * Passes the selected disposal name to DisposalSaveAction and hands that action to
 * Util.Schedulers.runOnIO.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.DisposalDataValue

class DisposalSelectCallback(private val l: List<DisposalDataValue>) : (String)->Unit {

    override fun invoke(name: String) {
        Util.Schedulers.runOnIO(DisposalSaveAction(l, name))
    }


}
