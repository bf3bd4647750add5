/*
 * Pops back to the PICK_CODE page; the cast fails unless the activity is a BaseActivity.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity

/*
 *@Description 回退到 PICK_CODE 页面
 */
class PopToPickAction(private val pickF: PickF) : ()->Unit{

    override fun invoke() {
        (pickF.activity as BaseActivity).popTo(PickF.PICK_CODE)
    }
}
