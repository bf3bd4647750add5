/*
 * Handles the short-pick reply. A null entity, or a code other than "0", shows the message and
 * stops. On success it shows a translated notice, then calls autoQueryNext with the task's total,
 * a DoShortPickAction and a ShortPickAfterNext.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import java.math.BigDecimal

class ShortPickCallback(private val picker:PickDistributeF,private val qty:BigDecimal): Callback<PickDistributeEntity>(){
    override fun onComplete(t: PickDistributeEntity?, responseMsg: String) {
        if(t == null){
            picker.showMsg(responseMsg)
            return
        }
        if(t.code != "0"){
            picker.showMsg(t.message,responseMsg)
            return
        }
        picker.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
        // The !! throws NullPointerException when current, its detail or totalQty is null.
        picker.autoQueryNext(PickDistributeF.current?.detail?.totalQty!!,DoShortPickAction(t,qty,picker), ShortPickAfterNext(qty,picker,t))
    }

    override fun onFailed(msg: String) {
        picker.showMsg(msg)
    }
}
