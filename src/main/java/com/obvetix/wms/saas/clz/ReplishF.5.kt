package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Message
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.net.PostApi
import com.obvetix.wms.base.round6
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickInvData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskEntity

import java.math.BigDecimal

class ReplishF : BaseFragmentV1(), Observer {

    companion object {
        val WAVE_IDS = setOf(
            Dats.menuId_replishWave(),
            Dats.menuId_replishWaveUn(),
        )

        /**
         * Shared state between this fragment and its sub-screens. Being in the companion, it
         * outlives any one instance and stays set until it is overwritten.
         */
        var current: PickTaskData? = null
        var loc2Select: List<PickInvDataEntity?>? = null
        var locSelected: PickInvDataEntity? = null

        var _qty: BigDecimal? = null

        var pick_lpn: String? = null
    }

    override fun initGo() {
        super.initGo()
        // Registered on init and unregistered on both pause and close, so weight messages only
        // reach the visible fragment.
        observe(Constant.MsgKeys.KEY_MSG_WEIGHT2View)
    }

    override fun onPause() {
        super.onPause()
        unregister(Constant.MsgKeys.KEY_MSG_WEIGHT2View)
    }

    override fun close() {
        super.close()
        unregister(Constant.MsgKeys.KEY_MSG_WEIGHT2View)
    }

    override fun onResume() {
        super.onResume()
        // 自动聚焦相应input并执行关联函数
        nowUsing(false)
        resume()
    }

    override fun onMsgReceived(msg: Message<Any>) {
        // Messages arriving while the fragment is inactive are ignored.
        if (!isActive()) return
        if (msg.msgKey == Constant.MsgKeys.KEY_MSG_WEIGHT2View) {
            post2View { r ->
                r.invoke(if (msg.content is Boolean) {
                    msg.content as Boolean
                } else {
                    true
                })
            }
        }
    }

    private var currentUnit: String? = null
    fun getCurrentUnit(): String? {
        return currentUnit
    }

    /**
     * Yields the quantity for a pick that overrides the location. With serial collection the
     * collected count is used; otherwise the typed pickQty is taken in the current unit and
     * converted to base units.
     */
    fun getChangeLocQty(func: (BigDecimal) -> Unit) {
        val snCode = current?.detail?.warehouseSkuId ?: ""
        snWhole(snCode, {
            val qty = snCollectedQty ?: BigDecimal.ZERO
            // A collected serial quantity of zero (or none collected) is refused rather than
            // passed on.
            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
            } else {
                func.invoke(qty)
            }
        }, {
            val iObj = idAt("pickQty")
            if (iObj == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            } else {
                val v = iObj.valueAsString()
                if (v.isNullOrEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
                    if (iObj is EditImpl) {
                        iObj.tryRequestFocus()
                    }
                } else {
                    try {
                        // Shadows the companion's _qty; the companion field is left untouched
                        // here.
                        val _qty = BigDecimal(v)
                        if (_qty.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                        } else {
                            val curU = getCurrentUnit()
                            if (curU.isNullOrEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT))
                            } else {
                                val units = current?.skuPackingUnits ?: emptyList<SkuUnitData>()
                                // No packing unit matches the current unit: nothing to do
                                val u = units.find { t -> t?.unitCode == getCurrentUnit() } ?: return@snWhole

                                val qty = _qty.multiply(u?.unitQty ?: BigDecimal.ONE)
                                // Input is in the chosen unit; it is scaled by that unit's unitQty
                                // before the limit check, e.g. 3 cases of 12 gives 36, which must
                                // not exceed the detail's totalQty.
                                if (qty.compareTo(current?.detail?.totalQty!!) > 0) {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT))
                                    // The field is cleared so the next entry starts empty after an
                                    // over-quantity attempt.
                                    iObj.setValue("")
                                    return@snWhole
                                }
                                func.invoke(qty)
                            }
                        }
                    } catch (e: Exception) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                        iObj.setValue("")
                        if (iObj is EditImpl) {
                            iObj.tryRequestFocus()
                        }
                    }
                }
            }
        })
    }

    fun askApi2ConfirmByChangeLoc() {
        // The override needs a location chosen on the selection screen; without one the user is
        // asked to select it.
        locSelected?.let{loc ->
            getChangeLocQty {q ->
                doConfirmWavePickByChangeLoc(q.round6(), loc)
            }
        } ?: run {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
        }
    }

    fun doConfirmWavePickByChangeLoc(qty: BigDecimal, loc: PickInvDataEntity) {
        // Wave menus and other menus post to different endpoints; the same choice is made for pick
        // confirm and put task fetch.
        val url = if (WAVE_IDS.contains(menuId())) {
            Api.REPLISH.WAVE_PICK_OVERRIDE
        } else {
            Api.REPLISH.LEISURE_PICK_OVERRIDE
        }
        (Net.post()
            .url(url)
            .byF(this)
            .withAction(Dats.id_overrideReplish())
                as PostApi).loadPamaras(overrideParams(loc, qty, this))
            .execute(overrideCallback(this))
    }

    fun askApi2SelectPickLoc() {
        // Cleared first so a failed or empty lookup leaves no stale choices for the location
        // screen.
        loc2Select = null
        (Net.post().url(
            Api.REPLISH.FIND_AVIAVABLE_INVS).byF(this) as PostApi
                ).loadPamaras {map ->
            val isWave = WAVE_IDS.contains(menuId())
            // The attribute is sent only for wave menus; other menus search without it.
            if(isWave) {
                map["attributeId"] = current?.detail?.attributeId
            }

            map["invId"] = current?.detail?.fromInvId
            map["zoneCode"] = current?.detail?.fromZoneCode
            map["locationCode"] = current?.detail?.fromLocCode
            map["warehouseCompanyId"] = current?.detail?.warehouseCompanyId
            map["warehouseSkuId"] = current?.detail?.warehouseSkuId
            map["inventorySts"] = current?.detail?.inventorySts
        }.execute(object : Callback<PickInvData>() {
            override fun onComplete(_t: PickInvData?, responseMsg: String) {
                if (_t == null) {
                    showMsg(responseMsg)
                } else {
                    if (_t.code != "0") {
                        showMsg(_t.message, responseMsg)
                    } else {
                        // Null entries are removed so the selection screen only sees real
                        // inventory rows.
                        loc2Select = _t.data?.filterNotNull()
                        if (loc2Select.isNullOrEmpty()) {
                            showMsg(
                                Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC)
                            )
                        } else {
                            // The selection screen opens only when at least one location is
                            // returned.
                            startTo(SELECT_LOC)
                        }
                    }
                }
            }

            override fun onFailed(msg: String) {
                showMsg(msg)
            }
        })
    }

    fun doStartWavePut(taskCode: String, func: () -> Unit) {
        val url = if (WAVE_IDS.contains(menuId())) {
            Api.REPLISH.WAVE_PUT_GET_TASK
        } else {
            Api.REPLISH.LEISURE_PUT_GET_TASK
        }
        Net.post().url(url)
            .byF(this).value(taskCode).execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(_t: PickTaskEntity?, responseMsg: String) {
                    if (_t == null) {
                        showMsg(responseMsg)
                    } else {
                        if (_t.code != "0") {
                            showMsg(_t.message, responseMsg)
                        } else {
                            // Cleared before filling so tasks from an earlier load never carry
                            // over.
                            toPutTasks.clear()
                            // Keep only the tasks whose transfer LPN is the picked LPN
                            _t.data?.forEach {
                                // A task with a null transferLpn is dropped even when pick_lpn is
                                // null, so null never counts as a match.
                                if (it?.detail?.transferLpn != null && it.detail?.transferLpn == pick_lpn) {
                                    // Each kept task is rewritten so its source becomes the
                                    // transfer LPN at its target location, since putaway starts
                                    // where picking ended.
                                    it.detail?.fromLpn = it.detail?.transferLpn
                                    it.detail?.fromLocCode = it.detail?.toLocCode
                                    toPutTasks.add(it)
                                }
                            }
                            if (toPutTasks.isEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_TASK_LIST_EMPTY))
                            } else {
                                func.invoke()
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    fun askApi2ConfirmWavePickAndThen(then: (Boolean) -> Unit) {
        getPickQty { q: BigDecimal? ->
                (Net.post()
                    .url(if (WAVE_IDS.contains(menuId())) {
                        Api.REPLISH.WAVE_PICK_CONFIRM
                    } else {
                        Api.REPLISH.LEISURE_PICK_CONFIRM
                    })
                    .byF(this)
                        as PostApi).loadPamaras(confirmParams(q, this))
                    .execute(confirmCallback(this, then))
        }
    }

    /**
     * The non-serial path is delegated to onPickQtyNo, which gets the same callback.
     */
    private fun getPickQty(func: (BigDecimal?) -> Unit) {
        val snCode = current?.detail?.warehouseSkuId ?: ""
        snWhole(snCode, {
            // With serial collection the collected count must equal the task's totalQty exactly;
            // partial picks are refused here.
            val compareTo = (current?.detail?.totalQty ?: BigDecimal.ZERO).compareTo(snCollectedQty ?: BigDecimal.ZERO)
            if (compareTo == 0) {
                func.invoke(current?.detail?.totalQty)
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
            }
        }, onPickQtyNo(func))
    }

}
