/*
 * Handles the change-location confirmation response. A null result or a nonzero code shows an
 * error message. On success, it shows a translated success notice, clears the input and resets
 * locSelected. It then gives autoQueryNext two actions: one returns to PICK_CODE and the other
 * opens the next task.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

/*
 *@Description 换库位确认的回调
 */
class ConfirmChangeLocCallback(private val pickF: PickF) : Callback<BaseEntity>(){


    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if(null == t){
            pickF.showMsg(responseMsg)
        }else if(0 != t.code){
            pickF.showMsg(t._msg(),responseMsg)
        }else{
            pickF.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
            pickF.clearInput()
            PickF.locSelected = null
            pickF.autoQueryNext(
                PopToPickAction(pickF),
                CloseToNextAction(pickF))
        }
    }

    override fun onFailed(msg: String) {
        pickF.showMsg(msg)
    }
}
