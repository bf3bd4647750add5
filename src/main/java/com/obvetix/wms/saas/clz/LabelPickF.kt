/*
 * Runs label-based picking on top of the shipment pick flow, with one fragment serving three pages
 * picked by the current page id: the task-code page, the change-location page and the quick SN
 * collection page. A scanned code loads `pickTasks`. Confirming then runs location, LPN and SN or
 * SKU checks, and the task's whole quantity goes either to the confirm endpoint or, when another
 * inventory location was chosen, to the override endpoint. The quick SN page copies its SN state
 * from `BaseFragmentV1`'s shared fields and confirms automatically once the collected count equals
 * the task total. A successful confirm from the quick SN or change-location page clears state and
 * pops back to `PICK_CODE`.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.pick.PickSpilteTaskEntity
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

/**
 * 标签拣货，同时处理变更库位页面与快速采集SN页面
 */
class LabelPickF : ShipmentPickF() {
    /**
     * Page id for the quick SN page, compared with `thisPage()?.id` in `init` and `loadSns`.
     */
    companion object {
        const val QUICK_COLLECT_SNS = "quick_collect_sns"
    }

    override
    fun init() {
        // A missing page maps to an empty id, so neither special branch matches and the parent
        // `init` runs.
        when (thisPage()?.id ?: "") {
            PICK_CHANGE_LOC -> {
                // Both selections are reset so one from an earlier visit isn't reused, and
                // `askApi2ConfirmByChangeLoc` shows `RF_PLEASE_SELECT_LOC` until a new location is
                // set.
                bus.register(EVENT_LOC_SELECTED, this)
                loc2Select = null
                locSelected = null

                idAt("skuCode")?.setValue(current?.detail?.skuCode)
                idAt("skuName")?.setValue(current?.detail?.skuName)
                idAt("plantedQty")?.setValue(convertQTY())

                // Shows the translated prompt followed by the expected source location in
                // parentheses, for example "text (A-01-02)".
                idAt("loc_notice")?.let { w ->
                    val txt = Translate.translate(Constant.TrasnKey.RF_CONFIRM_LOC)
                    w.setValue("$txt (${current?.detail?.fromLocCode})")
                }
                // The LPN notice is filled only when `fromLpn` is present and non-empty.
                current?.detail?.fromLpn?.let {
                    if (it.isNotEmpty()) {
                        idAt("lpn_notice")?.let { w ->
                            val txt = Translate.translate(Constant.TrasnKey.RF_CONFIRM_LPN)
                            w.setValue("$txt ($it)")
                        }
                    }
                }

                idAt("pickUnit")?.let { w ->
                    if (w is SpinnerImpl) {
                        // Null entries in `skuPackingUnits` are dropped, and a unit without a name
                        // shows as a blank spinner item.
                        val units = mutableListOf<SkuUnitData>()
                        currentUnit = current?.detail?.qtyUM
                        current?.skuPackingUnits?.forEach { u ->
                            u?.let { units.add(u) }
                        }
                        w.setValue(units.map { it.unitName?:"" })
                        // Selects the unit whose code equals the task's `qtyUM`, then sets the
                        // pick quantity to 1 with its `convertQTY` equivalent; if no code matches,
                        // nothing is selected and both quantities keep their old values.
                        for (u in units) {
                            if (u.unitCode == currentUnit) {
                                w.setSelected(u.unitName)
                                idAt("pickQty")?.setValue("1")
                                idAt("pickQtyForEA")?.setValue(convertQTY())
                                break
                            }
                        }
                        // An empty click listener on the spinner's left view keeps the task's unit
                        // from being changed here.
                        w.leftV.setOnClickListener {} // 拦截点击
                    }
                }
                // Returning here skips the parent `init` for this page.
                return
            }
            QUICK_COLLECT_SNS -> {
                idAt("skuCode")?.setValue(current?.detail?.skuCode)
                idAt("skuName")?.setValue(current?.detail?.skuName)
                // Copies SN state from the shared fields of `BaseFragmentV1`; a null source adds
                // nothing, while `snCollectedQty` is assigned directly and may become null.
                snCache.putAll(BaseFragmentV1._snCache?: mapOf())
                recordedSns.addAll(BaseFragmentV1._recordedSns?: listOf())
                snCollectedQty = BaseFragmentV1._snCollectedQty
                updateSnIndex("pickQty")
                listAt("list")?.setCmdValue(recordedSns)

                // After each SN is recorded the list is refreshed, and when the collected count
                // equals `totalQty` the task is confirmed and the page returns to `PICK_CODE`.
                // `compareTo` is used so that, for example, 5 and 5.00 count as equal, which
                // `equals` would not.
                afterRecord = {
                    listAt("list")?.setCmdValue(recordedSns)
                    if ((snCollectedQty?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty?: BigDecimal.ZERO) == 0) {
                        doConfirmActually {
                            clear()
                            (activity as BaseActivity).popTo(PICK_CODE)
                        }
                    }
                }
                return
            }
        }
        // Every page except the two above uses the parent setup.
        super.init()
        if (thisPage()?.id == PICK_CODE) {
            // The switch shows the saved `if_quick_pick` setting, and any value other than "true",
            // including a missing one, shows as "false".
            Dats.config(this) {
                if (it["if_quick_pick"] == "true") {
                    setSwitchValue("if_quick_pick", "true")
                } else {
                    setSwitchValue("if_quick_pick", "false")
                }
            }
        }
    }

    override
    fun loadSns() {

        // On the quick SN page, a count that already matches the total goes straight to
        // `afterRecord`, which confirms, instead of loading more SNs.
        if (thisPage()?.id == QUICK_COLLECT_SNS) {
            if ((snCollectedQty?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty?: BigDecimal.ZERO) == 0) {
                afterRecord()
                return
            }
            super.loadSns()
        } else {
            super.loadSns()
        }
    }

    /**
     * Returns true for each convention handled here and passes any other convention to the parent.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        return when (conventions) {

            "askApi2QueryLabelTask" -> {
                askApi2QueryShipmentTask()
                true
            }

            "single_switch_changed" -> {
                // Saves the switch value under the widget id, with null stored as an empty string;
                // for `if_quick_pick` that empty value reads back as "false" in `init`.
                Dats.saveConfig(this@LabelPickF, id, value?: "")
                true
            }

            "checkSku" -> {
                // A SKU check that passes leads to the full `doConfirm` chain.
                checkSku(false, false) { doConfirm() }
                true
            }

            "confirmAtQuickCollectSns" -> {
                // A manual confirm on the quick SN page needs an exact match, for example 5 of 5.
                // With 3 of 5 it only shows `RF_QTY_NOT_MATCH`.
                if ((snCollectedQty?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty?: BigDecimal.ZERO) == 0) {
                    afterRecord()
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
                }
                true
            }
            else -> super.link(conventions, id, event, from, value)
        }
    }

    override fun updateUi() {
        // The layout is built inside the `Dats.config` callback, so the check flags below read the
        // loaded configuration.
        Dats.config (this) {
            when {
                // With location checking on, the expected code is only a hint and the user must
                // scan it. With checking off, the field is filled and disabled.
                Dats.checkLoc() -> setAsHint("edit_loc", current?.detail?.fromLocCode)
                else -> setValueAndChaneEnable("edit_loc", current?.detail?.fromLocCode, false)
            }
            when {
                Dats.checkSku() -> setAsHint("edit_sku", current?.detail?.skuCode)
                else -> setValueAndChaneEnable("edit_sku", current?.detail?.skuCode, false)
            }
            idAt("skuName")?.setValue(current?.detail?.skuName)

            val lpn = current?.detail?.fromLpn
            when {
                // The LPN row is hidden when the task has no LPN. A shown LPN follows the
                // location-check flag, not a flag of its own.
                lpn.isNullOrEmpty() -> nvhAt("lpnContainer")?.gone()
                else -> {
                    nvhAt("lpnContainer")?.visible()
                    when {
                        Dats.checkLoc() -> setAsHint("edit_lpn", lpn)
                        else -> setValueAndChaneEnable("edit_lpn", lpn, false)
                    }
                }
            }

            idAt("plantedQty")?.setValue(convertQTY())
            idAt("pickQty")?.setValue("1")

            idAt("pickUnit")?.let { w ->
                if (w is SpinnerImpl) {
                    val units = mutableListOf<SkuUnitData>()
                    currentUnit = current?.detail?.qtyUM
                    current?.skuPackingUnits?.forEach { u ->
                        u?.let { units.add(u) }
                    }
                    w.setValue(units.map { it.unitName?:"" })
                    for (u in units) {
                        if (u.unitCode == currentUnit) {
                            w.setSelected(u.unitName)
                            // The value returned here is discarded, and `pickQtyForEA` is set
                            // after the loop instead.
                            convertQTY()
                            break
                        }
                    }
                    w.leftV.setOnClickListener {} // 拦截点击
                    idAt("pickQtyForEA")?.setValue(convertQTY())
                }
            }

            idAt("moreMenu")?.let {
                if (it is MoreMenuImpl) {
                    // The override entry is removed from the menu when override picking is off.
                    if (!Dats.overridePick()) {
                        it.removeFieldAt(Dats.id_overridePick())
                    }
                    it.just()
                }
            }

            idAt("list")?.let { l ->
                if (l is ListImpl) {
                    // Loads SKU attributes for the list by `warehouseSkuId`, using an empty id
                    // when it is absent.
                    Dats.attributeAt(this@LabelPickF, current?.detail?.warehouseSkuId?: "", LabelPickFUpdateUiLambda(this@LabelPickF, l))
                }
            }
            onPageHasFocus()
        }
    }

    /**
     *  必须传递单号
     */
    override
    fun askApi2QueryShipmentTask() {
        // Shows an error and stops if the task-code field is missing.
        val edit = idAt("edit_taskCode") ?: run {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val value = edit.valueAsString() ?: ""
        // The field is cleared before validation, so it is empty for the next scan whether or not
        // this one succeeds.
        edit.setValue("")
        if (value.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            return
        }
        // The `LabelPickFQueryShipmentLambda` callback runs only after a query that succeeded and
        // returned tasks.
        askApi2QueryShipmentTask(value) {
            Dats.config(this, LabelPickFQueryShipmentLambda(this))
        }
    }

    override
    fun askApi2QueryShipmentTask(code: String, func: () -> Unit) {
        // Posts the code as "value" to the label-pick endpoint. Success needs response code "0"
        // and non-empty data.
        Net.post().url(Api.PICK.LABLE_PICK)
                .byF(this)
                .loadPamara("value", code)
                .execute(object : Callback<PickTaskEntity>() {

                    override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                        when (t) {
                            null -> showMsg(responseMsg)
                            else -> when {
                                t.code != "0" -> showMsg(t.message, responseMsg)
                                else -> when {
                                    t.data.isNullOrEmpty() -> showMsg(responseMsg)
                                    else -> {

                                        // Null tasks are filtered out before the list replaces
                                        // `pickTasks`.
                                        pickTasks = t.data?.filterNotNull()?.toMutableList()
                                        func()
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })

    }

    override
    fun doConfirm(){
        // The checks run in order: location, then LPN, then the collected SN count or the SKU,
        // and the whole quantity is confirmed. Each step starts only after the previous one passes.
        checkLoc(false) {
            checkLpn(false, LabelPickFDoConfirmLambda(this))
        }
    }

    /**
     * 变更库位 直接更新
     */
    override fun askApi2ConfirmByChangeLoc() {
        // With no location chosen, only `RF_PLEASE_SELECT_LOC` is shown.
        locSelected?.let { inventory ->
            if (collectSn(current)) {  // 需要确认SN
                val collected = snCollectedQty?: BigDecimal.ZERO
                val total = current?.detail?.totalQty?: BigDecimal.ZERO

                // For a task that needs SNs, the collected count must equal the total; 3 collected
                // of 5 stops here with a message.
                if (collected.compareTo(total) != 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUM_MUST_SAME_WITH_SYS))
                    return
                }
            }
            // Sends the whole `totalQty` as a single-entry map keyed by the chosen inventory id,
            // which is empty when `inventoryId` is null, together with the collected serial
            // numbers.
            Net.post().url(Api.PICK.SHIPMENT_OVERRIDE)
                    .withAction(Dats.id_overridePick())
                    .byF(this)
                    .loadPamara("id", current?.detail?.id)
                    .loadPamara("confirmInvIds", mapOf((inventory.inventoryId?: "") to current?.detail?.totalQty))
                    .loadPamara("serialNumberList", toPickSerialNumbers())
                    .execute(object: Callback<BaseEntity>() {
                        override fun onComplete(t: BaseEntity?, responseMsg: String) {
                            when (t) {
                                null -> showMsg(responseMsg)
                                else -> when (t.code) {
                                    // This response's code is compared as the number 0, unlike the
                                    // string "0" checked on the other responses.
                                    0 -> {
                                        showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                        clear()
                                        // 直接更新 完成之后到主界面
                                        (activity as BaseActivity).popTo(PICK_CODE)
                                    }
                                    else -> showMsg(t._msg(), responseMsg)
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
        } ?: showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
    }

    /**
     * Confirms the task's whole `totalQty` with the collected serial numbers. `func` runs only on
     * response code "0", so the caller decides what happens after a successful confirm.
     */
    fun doConfirmActually(func: () -> Unit) {
        Net.post().url(Api.PICK.SHIPMENT_CONFIRM)
                .loadPamara("id", current?.detail?.id)
                .loadPamara("qty", current?.detail?.totalQty)
                .loadPamara("serialNumberList", toPickSerialNumbers())
                .byF(this)
                .execute(object : Callback<PickSpilteTaskEntity>() {

                    override fun onComplete(t: PickSpilteTaskEntity?, responseMsg: String) {
                        when (t) {
                            null -> showMsg(responseMsg)
                            else -> when {
                                // On an error code, `t.message` is shown together with
                                // `responseMsg`, and `func` is not called.
                                t.code != "0" -> showMsg(t.message, responseMsg)
                                else -> {

                                    func()
                                }
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })
    }
}
