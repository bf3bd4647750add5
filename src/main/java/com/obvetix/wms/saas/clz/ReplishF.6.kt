package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api.REPLISH
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LPN_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData

import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode

class ReplishF : BaseFragmentV1(), Observer {
    var index = 0//采集作业的索引
    var afterRecord: () -> Unit = Util.Func.NOTHING


    /**
     * 波次拣货 & 闲时拣货 -> 更新数量
     */
    fun askApi2ConfirmWavePick() {
        getPickQty {
            // A null quantity is treated as zero and rejected before any request is sent.
            if (ZERO.compareTo(it ?: ZERO) == 0) {
                showMsg(Translate.translate(RF_QTY_CANT_BE_ZERO))
                return@getPickQty
            }
            with(Net.post()) {
                url(
                    if (WAVE_IDS.contains(menuId())) {
                        REPLISH.WAVE_PICK_CONFIRM
                    } else {
                        REPLISH.LEISURE_PICK_CONFIRM
                    }
                ).byF(this@ReplishF)
                    .loadPamaras(ConfirmWavePickParams(it, this@ReplishF))
                    .execute(ConfirmWavePickCallback(this@ReplishF))
            }
        }
    }

    fun doSkipPick() {
        Net.post().url(
            if (WAVE_IDS.contains(menuId())) {
                REPLISH.WAVE_PICK_SKIP
            } else {
                REPLISH.LEISURE_PICK_SKIP
            }
        ).byF(this)
            .value(current?.detail?.batchId ?: "")
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.code != 0) {
                        showMsg(t._msg(), responseMsg)
                        return
                    }
                    // The task is fetched again by code only after the skip succeeded (code 0), so
                    // a failed skip leaves the current task shown.
                    Net.post().url(
                        if (WAVE_IDS.contains(menuId())) {
                            REPLISH.WAVE_PICK_GET_TASK_BY_CODE
                        } else {
                            REPLISH.LEISURE_PICK_GET_TASK_BY_CODE
                        }
                    ).byF(this@ReplishF)
                        .value(current?.detail?.taskCode ?: "")
                        .execute(SkipTaskCallback(this@ReplishF))
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })

    }

    fun updatePutSnQty(id: String) {
        val widget = idAt(id) ?: return
        // getOrNull keeps an index past the end of toPutTasks from throwing; the task is then null
        // and the total counts as zero.
        val task = toPutTasks.getOrNull(index)
        Dats.unitsAt(
            f = this,
            skuId = task?.detail?.warehouseSkuId,
            callback = UpdatePutSnQtyCallback(widget, this, task)
        )
        listAt("snsList")?.setValue(getRecordedSns())
        val totalCount = task?.detail?.totalQty ?: ZERO//总数
        val finishCount = getSnCollectedQty() ?: ZERO
        // afterRecord fires only when collected equals the total exactly; compareTo ignores
        // BigDecimal scale, so 5 and 5.00 match.
        if (totalCount.compareTo(finishCount) == 0) {//采集结束
            afterRecord.invoke()
        }
    }

    fun updateSnQty(id: String) {
        val widget = idAt(id) ?: return
        Dats.unitsAt(
            this, current?.detail?.warehouseSkuId ?: "",
            UpdateSnQtyCallback(widget, this)
        )
        idAt("snsList")?.setValue(getRecordedSns())
    }

    /**
     * 更新任务UI界面
     */
    fun updateTaskUi(detail: PickTaskData) {
        idAt("loc")?.setValue(detail.detail?.fromLocCode)
        // The LPN row is hidden when the task has no source LPN and shown otherwise.
        if (detail.detail?.fromLpn.isNullOrEmpty()) {
            nvhAt("lpnContainer")?.gone()
        } else {
            nvhAt("lpnContainer")?.visible()
            idAt("lpn")?.setValue(detail.detail?.fromLpn)
        }
        idAt("skuCode")?.setValue(detail.detail?.skuCode)
        idAt("skuName")?.setValue(detail.detail?.skuName)
        idAt("plantedQty")?.setValue(convertQTY(detail))
        val list = idAt("list")
        // Lines load only when the widget is a ListImpl; any other widget type leaves the list
        // untouched.
        if (list is ListImpl) {
            load(detail, TaskUiLoadCallback(list))
        }
    }

    /**
     * Builds a display like "2Box3(15Box)" style text: whole counts of each packing unit from the
     * order quantity's unit downward, then the leftover, then the total in the first unit's name
     * in parentheses.
     */
    fun convertQTY(detail: PickTaskData?): String {
        if (detail == null) return ""

        val totalQty = detail.detail?.totalQty
        // Zero or missing totals short-circuit so the unit loop never runs on nothing to split.
        if (totalQty == null || totalQty.compareTo(ZERO) == 0) {
            return "0 (${detail.skuPackingUnits?.getOrNull(0)?.unitName})"
        }

        // Quantities already in EA are shown as a single figure with no breakdown.
        if (detail.detail?.qtyUM == "EA") {
            return "${display(totalQty)} (${detail.skuPackingUnits?.getOrNull(0)?.unitName})"
        }

        val builder = StringBuffer()
        var remainingQty = totalQty
        var flag = false
        // Units are walked in reverse list order, and nothing is emitted until the unit matching
        // qtyUM is reached, so larger units before it in that order are skipped.
        detail.skuPackingUnits?.reversed()?.forEach {
            if (!flag) {
                if (detail.detail?.qtyUM == it?.unitCode) {
                    flag = true
                }
            }
            // EA is never emitted as a whole-unit count; any remainder falls through to the
            // leftover step below.
            if (flag && it?.unitCode != "EA") {
                if (remainingQty.compareTo(it?.unitQty ?: ZERO) >= 0) {
                    val unitQty = it?.unitQty ?: ZERO
                    // A zero unitQty would make divide throw, so such units are skipped.
                    if (unitQty.compareTo(ZERO) != 0) {
                        // Dividing with scale 6 then truncating via intValue gives the whole
                        // count; e.g. remaining 25 with unitQty 12 gives 2, leaving 25 - 24 = 1.
                        val unitCount = remainingQty.divide(unitQty, 6, RoundingMode.HALF_UP).intValue()
                        builder.append(unitCount).append(it?.unitName)
                        remainingQty = remainingQty.subtract(unitQty.multiply(BigDecimal.valueOf(unitCount.toLong())))
                    }
                }

            }
        }
        // The leftover is appended only when non-zero, so an exact split shows no trailing
        // base-unit part.
        if (remainingQty.compareTo(ZERO) != 0) {
            builder.append(display(remainingQty)).append(detail.skuPackingUnits?.getOrNull(0)?.unitName)
        }
        builder.append("(").append(display(totalQty)).append(detail.skuPackingUnits?.getOrNull(0)?.unitName).append(")")
        return builder.toString()
    }


    /**
     * 校验LPN
     */

    fun checkLpn() {
        val WIDGET_ID = "edit_lpn"
        getWidgetValueById(true, WIDGET_ID) {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_LPN_CANT_BE_NULL))
                requestFocus(WIDGET_ID)
                return@getWidgetValueById
            }
            askApi2CheckLpn(it)
        }
    }

    fun askApi2CheckLpn(lpn: String) {
        Net.post().url(
            if (WAVE_IDS.contains(menuId())) {
                REPLISH.WAVE_PICK_CHECK_LPN
            } else {
                REPLISH.LEISURE_PICK_CHECK_LPN
            }
        ).byF(this)
            .value(lpn)
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.error()) {
                        showMsg(t._msg(), responseMsg)
                        return
                    }
                    // pick_lpn is stored only after the server accepts the LPN, before asking
                    // whether the SKU is serial-whole.
                    pick_lpn = lpn
                    snWhole(
                        current?.detail?.warehouseSkuId ?: "",
                        WholeYesCallback(this@ReplishF),
                        WholeNoCallback(this@ReplishF)
                    )
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * 获取任务编码
     */
    fun getCode(clear: Boolean, func: (String) -> Unit) {
        val WIDGET_ID = "edit_taskCode"
        val widget = idAt(WIDGET_ID)
        if (widget == null) {
            showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val value = widget.valueAsString()
        if (value.isNullOrEmpty()) {
            showMsg(Translate.translate(RF_TASK_CODE_CANT_BE_NULL))
            requestFocus(WIDGET_ID)
            return
        }
        // The field is cleared only after the value is read and validated, so an empty entry keeps
        // the input and focus for correction.
        if (clear) widget.setValue("")
        func.invoke(value)
    }


    companion object {
        /**
         * Held in the companion object, so current and toPutTasks are shared by every ReplishF
         * instance.
         */
        var current: PickTaskData? = null
        private val toPutTasks = mutableListOf<PickTaskData>()
    }


}
