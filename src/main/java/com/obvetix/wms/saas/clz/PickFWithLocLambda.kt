/*
 * Passes the captured loc and a non-empty scanned value to func. A null or empty value returns
 * focus to confirm_lpn and shows an error unless ignoreError is set.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant

class PickFWithLocLambda(

    private val ignoreError: Boolean,
    private val f : PickF,
    private val func: (String, String) -> Unit,
    private val loc: String,

):(String?)->Unit{

    override fun invoke(p1: String?) {

        if(p1.isNullOrEmpty()){
            if(!ignoreError)f.showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            f.requestFocus("confirm_lpn")
        }else{
            func(loc,p1)
        }
    }
}
