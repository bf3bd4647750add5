/*
 * Shows the success message, then has the hosting activity, cast to BaseActivity, pop the owning
 * fragment.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class LabelPickFInitLambda(
    private val owner: LabelPickF
) : () -> Unit {
    override fun invoke() {
        owner.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        (owner.activity as BaseActivity).pop(owner)
    }
}
