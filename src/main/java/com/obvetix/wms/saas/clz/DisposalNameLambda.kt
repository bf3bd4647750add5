/*
 * Hands a selected disposal name to a DisposalCodeLookup and runs it through
 * Util.Schedulers.runOnIO.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.DisposalDataValue

class DisposalNameLambda(private val list: List<DisposalDataValue>) : (String) -> Unit{

    override fun invoke(name: String) {
        Util.Schedulers.runOnIO(DisposalCodeLookup(list, name))
    }
}
