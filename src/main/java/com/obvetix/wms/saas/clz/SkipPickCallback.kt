package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.saas.entity.pick.PickTaskEntity

class SkipPickCallback(private val replish: ReplishF) : Callback<PickTaskEntity>()
{
    override fun onFailed(msg: String)
    {
        replish.showMsg(msg)
    }

    override fun onComplete(t: PickTaskEntity?, responseMsg: String)
    {
        if (t == null) replish.showMsg(responseMsg)
        else
        {
            when
            {
                t.code == "0" ->
                {
                    t.data?.run {
                        // Null entries are skipped. If data is null or holds only nulls, current
                        // keeps its previous task, and auto2Next still uses that task's SKU.
                        for (tmp in this)
                        {
                            when
                            {
                                tmp == null ->
                                {
                                }
                                else ->
                                {
                                    ReplishF.current = tmp
                                    break
                                }
                            }
                        }
                    }
                    replish.auto2Next(
                            ReplishF.current?.detail?.warehouseSkuId ?: ""
                    )
                }
                else ->
                {
                    replish.showMsg(t.message, responseMsg)
                }
            }
        }
    }
}
