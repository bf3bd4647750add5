/*
 * Handles the short-pick response. A null result or a nonzero code only shows a message. On
 * success, it shows a translated success notice and gives autoQueryNext two actions: one finishes
 * the page and one moves on to the first remaining task.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.BaseEntity

/*
 *@Description 短拣请求的回调
 */
class PickFShortPickCallback(private val pickF: PickF) : Callback<BaseEntity>(){

    override fun onComplete(t: BaseEntity?, responseMsg: String) {
        if(null == t){
            pickF.showMsg(responseMsg)
        }else if(0 != t.code){
            pickF.showMsg(t._msg(),responseMsg)
        }else{
            pickF.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
            pickF.autoQueryNext(
                FinishAction(pickF),
                Auto2NextAction(pickF))
        }
    }


    override fun onFailed(msg: String) {
        pickF.showMsg(msg)
    }
}
