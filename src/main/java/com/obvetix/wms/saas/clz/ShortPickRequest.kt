/*
 * Clears the input, then posts the current task's batchId, the short quantity and the picker's
 * serial numbers. ShortPickCallback handles the reply.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.saas.Dats
import java.math.BigDecimal

class ShortPickRequest(private val picker:PickDistributeF,private val qty:BigDecimal): () -> Unit{
    override fun invoke() {
        picker.clearInput()
        Net.post().url(Api.PICK.SHORT_PICK).withAction(Dats.id_shortPick()).byF(picker).loadPamara("batchId",PickDistributeF.current?.detail?.batchId).loadPamara("qty",qty).loadPamara("serialNumberList",picker.toPickSerialNumbers())
            .execute(ShortPickCallback(picker,qty))
    }
}
