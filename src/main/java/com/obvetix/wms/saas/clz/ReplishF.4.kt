package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.display
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.ListStringEntity
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.inv.InvInfo
import com.obvetix.wms.saas.entity.inv.InvInfoData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import java.math.BigDecimal

class ReplishF : BaseFragmentV1(), Observer {
    var index: Int = 0
    var locInfo: LocInfoData? = null

    fun askApi2QueryInvs(loc: String, lpn: String?) {
        // Clears the earlier selection and fields before the query so a failed or empty result
        // leaves no stale location behind.
        locSelected = null
        idAt("onHandQty")?.setValue("")
        idAt("confirm_lpn")?.setValue("")
        idAt("confirm_loc")?.setValue("")
        editAt("confirm_loc") {
            lastFocus = it
            it.requestFocus()
        }
        val params = mutableMapOf("locationCode" to loc).apply {
            // LPN is sent only when given; the SKU and status fall back to empty strings when
            // there is no current task.
            if (!lpn.isNullOrEmpty()) put("lpn", lpn)
        }.apply {
            put("skuCode", current?.detail?.skuCode?:"")
            put("inventorySts",current?.detail?.inventorySts?:"")
        }
        Net.post().url(Api.INV.FIND_INVS)
                .loadPamaras(params)
                .byF(this)
                .execute(object : Callback<InvInfo>() {
                    override fun onComplete(t: InvInfo?, responseMsg: String) {
                        when {
                            t == null -> showMsg(responseMsg)
                            t.code == "0" -> {
                                val locs = ArrayList<PickInvDataEntity>()
                                t.data.orEmpty().forEach {
                                    if (filterInv(it))
                                        locs.add(PickInvDataEntity(
                                                it.agingDate,
                                                it.attribute1,
                                                it.attribute2,
                                                it.attribute3,
                                                it.attribute4,
                                                it.attribute5,
                                                it.attribute6,
                                                it.attribute7,
                                                it.attribute8,
                                                it.attribute9,
                                                it.attribute10,
                                                it.attribute11,
                                                it.attribute12,
                                                it.attribute13,
                                                it.attribute14,
                                                it.attribute15,
                                                it.attribute16,
                                                it.attribute17,
                                                it.attribute18,
                                                it.attribute19,
                                                it.attribute20,
                                                it.attribute21,
                                                it.attribute22,
                                                it.attribute23,
                                                it.attribute24,
                                                it.attribute25,
                                                it.attribute26,
                                                it.attribute27,
                                                it.attribute28,
                                                it.attribute29,
                                                it.attribute30,
                                                it.attributeId,
                                                it.expirationDate,
                                                it.id,
                                                it.locationCode,
                                                it.lot,
                                                it.lpn,
                                                it.manufactureDate,
                                                caculateAvivableQty(it),
                                                null,
                                                it.shelfLifeSts
                                        ))
                                }
                                when {
                                    locs.isEmpty() -> showMsg(Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC))
                                    // A single match is chosen automatically and its quantities
                                    // and listeners are set up; with several matches the user
                                    // picks on SELECT_LOC, and the confirm handlers are reset to
                                    // no-ops.
                                    locs.size == 1 -> {
                                        locSelected = locs[0]
                                        editAt("confirm_loc", confirmLocListener(locSelected))
                                        editAt("confirm_lpn",confirmLpnListener(locSelected))
                                        idAt("onHandQty")?.setValue(locSelected?.onHandQty?.display())
                                        Dats.unitsAt(this@ReplishF, current?.detail?.warehouseSkuId,
                                                unitsListener(this@ReplishF, locSelected))
                                        idAt("plantedQty")?.setValue(convertQTY( current))
                                        editAt("pickQty",pickQtyListener(this@ReplishF))
                                    }
                                    else -> {
                                        loc2Select = locs
                                        editAt("confirm_loc") {}
                                        editAt("confirm_lpn") {}
                                        startTo(SELECT_LOC)
                                    }
                                }
                            }
                            else -> showMsg(t.message, responseMsg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })
    }

    /**
     * Available quantity is on hand minus allocated minus frozen, with null read as zero; e.g. 10
     * on hand, 3 allocated and 2 frozen gives 5.
     */
    fun caculateAvivableQty(data: InvInfoData) = (data.onHandQty ?: BigDecimal.ZERO)
            .subtract(data.allocatedQty ?: BigDecimal.ZERO)
            .subtract(data.frozenQty ?: BigDecimal.ZERO)

    /**
     * Keeps only inventory with the same SKU, inventory status and warehouse company as the
     * current task, not the task's own source inventory, and with a positive available quantity.
     */
    fun filterInv(inv: InvInfoData): Boolean {
        val task = current?.detail
        //skuId， 库存状态， 不能和来源库存一样
        if (task?.warehouseSkuId != inv.warehouseSkuId || task?.inventorySts != inv.inventorySts ||
                task?.fromInvId == inv.id || task?.warehouseCompanyId != inv.warehouseCompanyId)
            return false
        //可用库存不能为0
        if (BigDecimal.ZERO.add(inv.onHandQty ?: BigDecimal.ZERO)
                        .subtract(inv.frozenQty ?: BigDecimal.ZERO)
                        .subtract(inv.allocatedQty ?: BigDecimal.ZERO)
                        .compareTo(BigDecimal.ZERO) <= 0)
            return false
        // Wave menus also need the attribute set to match the task exactly.
        if (WAVE_IDS.contains(menuId())) {
            if (task?.attributeId != inv.attributeId) return false
        }

        return true
    }

    fun withLoc(loc: String, ignoreError: Boolean, func: (loc: String, lpn: String?) -> Unit) {
        // Only locations with trackLpn "YES" read the LPN field; otherwise it is cleared and the
        // callback gets a null LPN.
        if (locInfo?.trackLpn == "YES") {
            getWidgetValueById(false, "confirm_lpn",
                    withLocValueListener(ignoreError, this, func, loc))
        } else {
            idAt("confirm_lpn")?.setValue("")
            func(loc, null)
        }
    }

    fun doSelectLpn() {
        val widget = idAt("edit_lpn")
        if (widget == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
        } else {
            val lpn = widget.valueAsString()
            // The input is cleared before checking, so a rejected scan must be entered again.
            widget.setValue("")
            if (lpn.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            } else {
                var first: String? = null
                var find = false
                for (it in toPutTasks) {
                    // LPN matching ignores case, and the first task found decides the SKU used for
                    // the SN check.
                    if (lpn.equals(it.detail?.transferLpn, true)) {
                        first = it.detail?.warehouseSkuId
                        find = true
                        break
                    }
                }

                if (find) {
                    pick_lpn = lpn
                    // If the matched task has no SKU, an empty string is passed on.
                    snWhole(first ?: "",
                            { startTo(PUT_TASK_SN) },
                            { startTo(PUT_TASK) }
                    )
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_LPN))
                }
            }
        }
    }

    fun askApi2ConfirmWavePut() {
        // An index outside the filtered task list shows the task-empty message instead of
        // confirming.
        get_toPutTasks().getOrNull(index)?.also { detail ->
            snWhole(detail.detail?.warehouseSkuId ?: "",
                    {
                        val collectedQty = snCollectedQty ?: BigDecimal.ZERO
                        // With SN collection, the collected count must equal the task total
                        // exactly; a missing total counts as zero.
                        if (collectedQty.compareTo(detail.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                            doActualConfirmPut(detail)
                        } else {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
                        }
                    },
                    { doActualConfirmPut(detail) })

        } ?: showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))

    }

    fun doActualConfirmPut(task: PickTaskData) {
        val url = if (WAVE_IDS.contains(menuId()))
            Api.REPLISH.WAVE_PUT_CONFIRM
        else Api.REPLISH.LEISURE_PUT_CONFIRM


        Net.post().url(url).byF(this).loadPamaras(confirmPutParams(task, this))
                .execute(object : Callback<ListStringEntity>() {
                    override fun onComplete(t: ListStringEntity?, responseMsg: String) {
                        when {
                            t == null -> showMsg(responseMsg)
                            // Here code is compared as a number, unlike the InvInfo response,
                            // which uses the string "0".
                            t.code != 0 -> {
                                showMsg(t._msg(), responseMsg)
                                // On failure the SN step is offered again for the current task's
                                // SKU, with nothing run on cancel.
                                snWhole(current?.detail?.warehouseSkuId ?: "",
                                        confirmSnListener(t, this@ReplishF),
                                        Util.Func.NOTHING)
                            }
                            else -> {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                // Removes from the filtered list by position first, then from the
                                // shared list by object, so both lists lose the same confirmed
                                // task; the order matters because removeAt needs index to still
                                // point at it.
                                get_toPutTasks().removeAt(index)
                                toPutTasks.remove(task)
                                // An empty shared list means every put task is done. An empty
                                // filtered list while others remain closes only this screen.
                                if (toPutTasks.isEmpty()) {
                                    ids(emptyListListener(this@ReplishF))
                                } else {
                                    if (get_toPutTasks().isEmpty()) {
                                        close()
                                    } else {
                                        // Wraps the index back to the front when the removed task
                                        // was the last one; e.g. size 3 with index 3 becomes index
                                        // 0. It stays unchanged when still in range.
                                        if (index >= get_toPutTasks().size) index %= get_toPutTasks().size
                                        val detail = get_toPutTasks()[index]
                                        snWhole(detail.detail?.warehouseSkuId ?: "",
                                                nextSnListener(this@ReplishF),
                                                nextCancelListener(this@ReplishF))
                                    }
                                    // Only sent while tasks remain, so other observers refresh
                                    // their LPN view after each partial confirm.
                                    bus.notify("event_refresh_lpn", this, "")
                                }
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
    }

    /**
     * Shared between instances of this screen, so the current task, selection and task list remain
     * after the fragment is recreated.
     */
    companion object {
        var current: PickTaskData? = null
        var locSelected: PickInvDataEntity? = null
        var pick_lpn: String? = null

        /**
         * Must be set before filterInv or doActualConfirmPut runs, or reading it throws.
         */
        lateinit var WAVE_IDS: Set<String>

        val toPutTasks: MutableList<PickTaskData> = ArrayList()
    }
}
