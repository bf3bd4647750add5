package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.ListStringEntity
import java.util.TreeSet

class WaveChangeLocCallback(private val replish: ReplishF) : Callback<ListStringEntity>()
{
    override fun onFailed(msg: String)
    {
        replish.showMsg(msg)
    }

    override fun onComplete(t: ListStringEntity?, responseMsg: String)
    {
        if (t == null)
        {
            replish.showMsg(responseMsg)
        }
        else
        {
            when
            {
                t.code != 0 ->
                {
                    replish.showMsg(
                            t._msg(),
                            responseMsg)

                    replish.snWhole(ReplishF.current?.detail?.warehouseSkuId ?: "", {

                        // The case-insensitive order keeps values that differ only in letter case
                        // as one entry, so abc and ABC are kept once, and the set comes out
                        // sorted.
                        val set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                        t.data?.forEach {
                            when
                            {
                                it.isNullOrEmpty() == false ->
                                {
                                    set.add(it)
                                }
                            }
                        }
                        when
                        {
                            // reloadSns is skipped when no usable strings came back.
                            set.isNullOrEmpty() == false ->
                            {
                                replish.reloadSns(set)
                            }
                        }
                    }, Util.Func.NOTHING)
                }
                else ->
                {
                    replish.showMsg(Translate.translate(
                            Constant.TrasnKey.RF_ACTION_SUCCESS))

                    replish.askApi2QueryNextPick(
                            ReplishF.current?.detail?.taskCode ?: ""
                    )
                    {
                        // Only the first returned task becomes current, and an empty list yields
                        // null.
                        ReplishF.current = it.getOrElse(0, { null })

                        when
                        {
                            ReplishF.current == null ->
                            {
                                (replish.activity as BaseActivity).popTo(
                                        ReplishF.PICK_CODE)
                            }
                            else ->
                            {
                                replish.close()
                                ReplishF.bus.notify("event_override_complete",
                                        this, null)
                            }
                        }
                    }
                }
            }
        }
    }
}
