/*
 * Handles the location-check response. A null result or a code other than "0" clears the
 * confirm_loc field and shows a message. On success, the returned data is stored in pickF.locInfo
 * and withLoc resumes with this callback's loc, ignoreError and func.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.LocInfo

/*
 *@Description 检查库位是否存在的回调
 */
class CheckLocCallback(private val pickF:PickF,
                       private val loc:String,
                       private val ignoreError:Boolean,
                       private val func:(String,String?)->Unit) : Callback<LocInfo>(){


    override fun onComplete(t: LocInfo?, responseMsg: String) {
        if(null == t){
            pickF.idAt("confirm_loc")?.setValue("")
            pickF.showMsg(responseMsg)
        }else if("0" != t.code){
            pickF.idAt("confirm_loc")?.setValue("")
            // Shows the server's message, falling back to responseMsg when that message is null or
            // empty.
            pickF.showMsg(
                if(t.message.isNullOrEmpty())
                    responseMsg
                else t.message)
        }else{
            pickF.locInfo = t.data
            pickF.withLoc(loc,ignoreError,func)
        }
    }


    override fun onFailed(msg: String) {
        pickF.idAt("confirm_loc")?.setValue("")
        pickF.showMsg(msg)
    }
}
