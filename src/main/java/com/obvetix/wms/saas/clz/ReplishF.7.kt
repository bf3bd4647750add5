package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api.REPLISH
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TreeSet

class ReplishF : BaseFragmentV1(), Observer {

    var afterRecord: () -> Unit = Util.Func.NOTHING

    /**
     * 根据任务码查询放货任务
     */
    fun askApi2GetPutTaskByCode() {
        val id = "editCode"
        val et = idAt(id)
        if (et == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val code = et.valueAsString()
        if (code.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_TASKCODE_LPN_CANT_BE_NULL) /*任务码不能为空*/)
            return
        }
        // The input is cleared before the request, so a failed lookup leaves the field empty and
        // the code must be scanned again.
        et.setValue("")// 清空原值

        Net.post()
            .url(if (WAVE_IDS.contains(menuId())) REPLISH.WAVE_PUT_GET_TASK else REPLISH.LEISURE_PUT_GET_TASK)
            .byF(this).value(code)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        this@ReplishF.showMsg(responseMsg)
                        return
                    }
                    if (t.code != "0") {
                        this@ReplishF.showMsg(t.message, responseMsg)
                        return
                    }

                    // Transfer LPNs are collected case-insensitively, so "abc" and "ABC" count as
                    // one LPN; the set size decides whether an LPN must be chosen.
                    val lpnSet = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)// 忽略大小写
                    val data = mutableListOf<PickTaskData>()
                    for (item in t.data ?: emptyList()) {
                        item ?: continue
                        data += item
                        // Each put task reuses the pick detail: the transfer LPN and target
                        // location become the source, so later put steps read fromLpn/fromLocCode.
                        item.detail?.fromLpn = item.detail?.transferLpn
                        item.detail?.fromLocCode = item.detail?.toLocCode
                        val lpn = item.detail?.transferLpn
                        if (lpn.isNullOrEmpty()) continue
                        lpnSet += lpn
                    }

                    // Every task lacked a transfer LPN (or the list was empty), so there is
                    // nothing to put.
                    if (lpnSet.size == 0) {
                        this@ReplishF.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY)/*数据错误-任务为空*/)
                        return
                    }
                    // Exactly one distinct LPN: skip the LPN selection page and go straight to the
                    // SN check for the first task's SKU.
                    if (1 == lpnSet.size) {// 能够直接进行放货操作
                        toPutTasks.clear()
                        toPutTasks.addAll(data)

                        pick_lpn = lpnSet.first()
                        val skuId = toPutTasks.getOrNull(0)?.detail?.warehouseSkuId ?: ""

                        snWhole(skuId, putTaskYes(), putTaskNo())

                        return
                    }
                    // Several LPNs: keep all tasks and let the user pick one on the selection
                    // page.
                    toPutTasks.clear()
                    toPutTasks.addAll(data)
                    startTo(SELECT_LPN)
                }

                override fun onFailed(msg: String) {
                    this@ReplishF.showMsg(msg)
                }
            })
    }

    /**
     * 请求查询下一个任务
     */
    fun askApi2QueryNextPick(code: String, func: (List<PickTaskData>) -> Unit) {
        Net.post()
            .url(if (WAVE_IDS.contains(menuId())) REPLISH.WAVE_PICK_GET_TASK_BY_CODE else REPLISH.LEISURE_PICK_GET_TASK_BY_CODE)
            .byF(this)
            .value(code)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        this@ReplishF.showMsg(responseMsg)
                        return
                    }
                    // A non-zero result code is treated as "no next task" and reported as an empty
                    // list instead of a message, so the caller decides what to do.
                    if (t.code != "0") {
                        func.invoke(emptyList())
                        return
                    }
                    func.invoke(t.data?.filterNotNull() ?: emptyList())
                }

                override fun onFailed(msg: String) {
                    this@ReplishF.showMsg(msg)
                }
            })
    }

    /*读取当前页面的编码后查询拣货任务*/
    fun askApi2GetTaskByCode() {
        getCode(true) { code ->
            Net.post()
                .url(if (WAVE_IDS.contains(menuId())) REPLISH.WAVE_PICK_GET_TASK_BY_CODE else REPLISH.LEISURE_PICK_GET_TASK_BY_CODE)
                .byF(this)
                .value(code)
                .execute(TaskByCodeCallback(this))
        }
    }

    // 更新 拣货数量 提示信息
    fun setPickedQtyHint(u: SkuUnitData) {
        val skuQty = current?.detail?.totalQty
        // Without a total quantity (null or zero) the hint is cleared rather than showing 0.
        if (skuQty == null || skuQty.compareTo(BigDecimal.ZERO) == 0) {
            setAsHint("pickQty", "")
            return
        }

        // A missing unit quantity counts as 1, so the hint is the base quantity. Example: total
        // 10, unit qty 4 gives 2.500000 before display formatting.
        val uQty = u.unitQty ?: BigDecimal.ONE
        val qty = skuQty.divide(uQty, 6, RoundingMode.HALF_UP)
        setAsHint("pickQty", display(qty))
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        if ("event_override_complete" == event) {
            val skuId = current?.detail?.warehouseSkuId ?: ""
            auto2Next(skuId)
        } else if ("event_refresh_lpn" == event) {
            if (toPutTasks.isEmpty()) {
                close()
            } else refreshLpnList()
        } else if ("event_sync_sns" == event) {
            /*同步 sns*/
            snCache.clear()
            // The staged SN values replace the live ones; the staging fields are then reset so a
            // repeated sync event cannot apply them twice.
            _snCache?.let { snCache.putAll(it) }
            snCollectedQty = _snCollectedQty

            recordedSns.clear()
            _recordedSns?.let { recordedSns.addAll(it) }

            _recordedSns = null
            _snCache = null
            _snCollectedQty = BigDecimal.ZERO

            // The SN put page and the pick page show the collected quantity through different
            // updaters.
            if (thisPage()?.id == PUT_TASK_SN) {
                updatePutSnQty("qty")
            } else {
                updateSnQty("qty")
            }

            val qty = snCollectedQty ?: BigDecimal.ZERO
            val recordQty = current?.detail?.totalQty ?: BigDecimal.ZERO
            // compareTo is used so 5 and 5.00 count as equal; the after-record action runs only
            // when the collected SN quantity matches the task total exactly.
            if (qty.compareTo(recordQty) == 0) {
                afterRecord()
            }
        } else {
            // Any other event rebuilds the location fields; focus is reset so the pick quantity
            // field wins over the SN field below.
            lastFocus = null
            val loc = locSelected
            idAt("confirm_loc")?.setValue(loc?.locationCode)
            idAt("confirm_lpn")?.setValue(loc?.lpn)
            idAt("onHandQty")?.setValue(loc?.onHandQty?.run { display(this) })

            Dats.unitsAt(this, current?.detail?.warehouseSkuId) { list ->
                for (it in list) {
                    // The on-hand quantity is shown with the EA unit's name; if the SKU has no EA
                    // unit, the plain number stays.
                    if (it.unitCode == "EA") {

                        val obs = loc?.onHandQty?.run { display(this) }
                        idAt("onHandQty")?.setValue("${obs} ${it.unitName}")
                        break
                    }
                }
            }

            idAt("plantedQty")?.setValue(convertQTY(current))

            editAt("pickQty") {
                lastFocus = it
                onPageHasFocus()
            }
            // The SN field only gets focus when there is no pick quantity field on the page.
            if (null != lastFocus) return
            editAt("edit_sn") {
                lastFocus = it
                onPageHasFocus()
            }
        }
    }

    /**
     * 清空已采集的 SN，并按 Sku 的 SN 控制继续下一步
     */
    fun auto2Next(id: String) {
        // Collected SNs are cleared first so the SN control check for the next step starts from
        // nothing.
        clearSns()
        val pageId = thisPage()?.id
        snWhole(
            id,
            auto2NextYes(pageId),
            auto2NextNo(pageId)
        )
    }

    fun snWhole(id: String, yes: () -> Unit, no: () -> Unit) {
        Dats.snControlCache(this, id, object : SnTraceCallback() {
            override fun onSucceed() {
                // 捕获了 所有的单元
                yes.invoke()
            }

            override fun onFailed() {
                // 没有捕获所有控制单元
                no.invoke()
            }

            // Unknown outcomes invoke neither callback, so the flow simply stops there.
            override fun onUnknown(msg: String) {
                // 未知错误
            }
        })
    }

    fun loadSns() {
        getWidgetValueById(true, "edit_sn") { code ->
            val p = thisPage()
            // On the change-location-with-SN page a location must be selected before any SN is
            // parsed.
            if (CHANGELOC_WITH_SN == p?.id && null == locSelected) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC) /*请先选择 货区*/)
                return@getWidgetValueById
            }
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL) /*不能为空*/)
                return@getWidgetValueById
            }

            // SN parsing follows the task company's rules, looked up by its company id.
            val compId = current?.detail?.companyId
            Dats.companyParseRules(this, compId, loadSnsRules(code))
        }
    }
}
