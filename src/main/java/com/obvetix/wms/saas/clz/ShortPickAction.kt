/*
 * Clears the input, then posts a short-pick request for the current task's batch. The request
 * carries the given quantity and the serial numbers from toPickSerialNumbers, and
 * PickFShortPickCallback handles the response.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

/*
 *@Description 提交短拣请求
 */
class ShortPickAction(private val pickF: PickF,private val qty:BigDecimal) : ()->Unit{

    override fun invoke() {
        pickF.clearInput()
        // batchId is passed as null when there is no current task or it has no detail.
        Net.post().url(Api.PICK.SHORT_PICK).withAction(Dats.id_shortPick()).byF(pickF)
            .loadPamara("batchId",PickF.current?.detail?.batchId)
            .loadPamara("qty",qty)
            .loadPamara("serialNumberList",pickF.toPickSerialNumbers())
            .execute(PickFShortPickCallback(pickF))
    }
}
