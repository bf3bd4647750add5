/*
 * Runs a multi-page picking flow. One fragment class serves every page: task-code entry, task,
 * serial-number collection, change location (with or without serials), location selection and the
 * scanned-serial list. It chooses its behaviour in init, link and onDetach by comparing
 * thisPage()?.id. The pages share the loaded task list, the current detail and the chosen location
 * through companion-object fields, and they send location choices and serial-list changes back to
 * the page below through the bus. User actions arrive as link conventions and run chained
 * callbacks (location, LPN, SKU, quantity), where each check calls the next only when it passes.
 * The chain ends in a server post: confirm, override from another location, short pick or skip.
 * After a successful post the task is reloaded by code, and the flow moves on to the first
 * remaining detail or goes back out.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.round6
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.inv.InvInfo
import com.obvetix.wms.saas.entity.inv.InvInfoData
import com.obvetix.wms.saas.entity.pick.PickInvData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskDetail
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.TreeSet

/**
 * Implements Observer so that the change-location and collect-serial pages can receive
 * EVENT_LOC_SELECTED and EVENT_SNS_CHANGED in onEvent. Several of the confirm, skip and short-pick
 * steps are open functions, so a subclass can replace them.
 */
open class PickF : BaseFragmentV1(), Observer {

    /**
     * Each page is a separate PickF instance, so state that must survive moving between pages
     * lives here. Only the entry page's clear() resets it.
     */
    companion object {
        /**
         * Sent by the location-select page after the user picks a row. Every non-serial event
         * reaching onEvent is treated as this one.
         */
        val EVENT_LOC_SELECTED = "event_loc_selected"
        /**
         * Sent with notifyLast from the serial-list page's onDetach. The receiving page then
         * copies the stashed _snCache, _snCollectedQty and _recordedSns into its own fields.
         */
        val EVENT_SNS_CHANGED = "event_sns_changed"

        /**
         * Page ids, compared with thisPage()?.id. The PICK_CODE page is the entry point, and its
         * init wipes all shared state.
         */
        val PICK_CODE = "pick_code"
        val PICK_TASK = "pick_task"
        val PICK_CHANGE_LOC = "pick_changeloc"
        val PICK_SELECT_LOC = "pick_select_loc"
        val PICK_COLLECT_SN = "pick_collect_sn"

        /**
         * Change-location page used when the current detail collects serial numbers. It listens
         * for both location and serial events, so onDetach unregisters both.
         */
        val PICK_CHANGELOC_WITH_SN = "pick_changeloc_with_sn"
        val PICK_SNS_LIST = "pick_sns_list"

        /**
         * One lazily created bus for all pages. A page registers in init and unregisters in
         * onDetach, so a registration lasts only while that page is attached.
         */
        val bus: Bus by lazy { Bus() } // 接收用户选定loc事件

        /**
         * 传递数据
         */
        var pickTasks: MutableList<PickTaskData>? = null // 记录所有详情数据
        /**
         * Set to the first entry of pickTasks by init on the task pages and again after each
         * successful confirm reload. It is null when no tasks are loaded.
         */
        var current: PickTaskData? = null // 当前正在过账的详情数据

        /**
         * 选择loc时传递数据
         */
        var loc2Select: List<PickInvDataEntity>? = null
        /**
         * Set either by confirmBySelectLoc or directly by askApi2QueryInvs when exactly one
         * inventory row matches. askApi2ConfirmByChangeLoc needs it for the inventoryId it posts,
         * and doReallyRecord prefers its inventoryId over the detail's fromInvId.
         */
        var locSelected: PickInvDataEntity? = null // 选择到的数据

    }

    /**
     * Switched by the "anti_scan" convention. While true, loadSns removes scanned serials instead
     * of recording them.
     */
    var antiScan = false

    /**
     * Code of the unit the typed pickQty is in. getPickQty multiplies the typed number by the
     * unitQty of the packing unit that has this code. The change-location init starts it at the
     * detail's qtyUM.
     */
    var currentUnit: String? = null

    /**
     * Position "confirmBySelectLoc" falls back to when the list click carries no row number.
     */
    var index = 0

    /**
     * The last location returned by the location check. askApi2CheckLocOrQueryInv skips the server
     * call when confirm_loc equals its code (ignoring case), and withLoc reads trackLpn from it.
     */
    var locInfo: LocInfoData? = null

    /**
     * Undoes the bus registrations that init made for the same page id, and drops a pending
     * location choice so the next change-location visit starts without one.
     */
    override fun onDetach() {
        if (thisPage()?.id == PICK_CHANGE_LOC) {
            bus.unRegister(EVENT_LOC_SELECTED, this)
            // 主要用于缓存 loc 选择事件
            locSelected = null
        } else if (thisPage()?.id == PICK_CHANGELOC_WITH_SN) {
            bus.unRegister(EVENT_LOC_SELECTED, this)
            bus.unRegister(EVENT_SNS_CHANGED, this)
            locSelected = null
        } else if (thisPage()?.id == PICK_COLLECT_SN) {
            bus.unRegister(EVENT_SNS_CHANGED, this)
        } else if (thisPage()?.id == PICK_SNS_LIST) {
            /**
             * 返回收集序列号界面， 此时应该通知之前的界面， 刷新序列号数据
             */
            _snCache = snCache
            _snCollectedQty = snCollectedQty
            _recordedSns = recordedSns
            // This goes out while the list page is still attached, so the collect page receives
            // its restored count and rows as soon as the list page closes.
            bus.notifyLast(EVENT_SNS_CHANGED, this, null)
        }
        // The parent's onDetach runs only after this page's own cleanup.
        super.onDetach()
    }

    /**
     * Sets up the page according to its id. A null page id becomes "" and matches no branch, so
     * nothing is initialised.
     */
    override fun init() {
        val id = thisPage()?.id ?: ""
        if (id == PICK_CODE) {
            // 代表是入口， 应该清空数据
            clear()
        } else if (id == PICK_COLLECT_SN ||
            id == PICK_TASK
        ) {
            // The task and collect-serial pages always work on the first detail of the loaded
            // list. A reload after confirm or skip replaces the list, so the next line moves to
            // index 0.
            current = pickTasks?.getOrNull(0)
            // Removes the item decoration when the list widget is a ListImpl; other widget types
            // are left untouched.
            idAt("list")?.apply {
                if (this is ListImpl) removeItemDecoration()
            }
            // Only the collect-serial page listens here, so that coming back from the serial list
            // refreshes its count and rows.
            if (thisPage()?.id == PICK_COLLECT_SN) {
                bus.register(EVENT_SNS_CHANGED, this)
            }
            updateUi()
        }
        else if (id == PICK_CHANGELOC_WITH_SN ||
            id == PICK_CHANGE_LOC
        ) {
            // Registers before anything else and clears earlier search results and any earlier
            // choice, so a row from a previous visit can't be confirmed by mistake.
            bus.register(EVENT_LOC_SELECTED, this)
            loc2Select = null
            // 初始化 下个界面的 选择 loc 查询结果
            locSelected = null  // 初始化 选则结果
            // Shows the SKU and the planned quantity (broken down by convertQTY) for the detail
            // being moved to another location.
            idAt("skuCode")?.setValue(current?.detail?.skuCode)
            idAt("skuName")?.setValue(current?.detail?.skuName)
            idAt("plantedQty")?.setValue(convertQTY())
            // 设置提示语
            idAt("loc_notice")?.setValue("${Translate.translate(Constant.TrasnKey.RF_CONFIRM_LOC)} (${current?.detail?.fromLocCode})")
            // The LPN prompt is set only when the detail has a non-empty fromLpn; otherwise
            // lpn_notice keeps whatever it held.
            current?.detail?.fromLpn?.also { if (it.isNotEmpty()) idAt("lpn_notice")?.setValue("${Translate.translate(Constant.TrasnKey.RF_CONFIRM_LPN)} (${current?.detail?.fromLpn})") }
            (idAt("plantedQty") as? EditImpl)?.typeNum()

            // The spinner lists the names of the SKU's packing units; null units are left out.
            spinnerAt("pickUnit") { spinner ->
                val units = ArrayList<SkuUnitData>()
                // Unit conversion in getPickQty starts from the detail's own unit of measure, so
                // the typed number is read in that unit until the user picks another one.
                currentUnit = current?.detail?.qtyUM
                // Null packing units are skipped, so the spinner and the units list have the same
                // entries in the same order.
                current?.skuPackingUnits?.forEach { it?.apply { units.add(this) } }
                val destination = ArrayList<String>()
                // A unit without a name still takes a place in the spinner, shown as an empty
                // string.
                units.forEach { destination.add(it.unitName ?: "") }
                spinner.setValue(destination)
                // Finds the packing unit whose code equals the detail's unit, preselects it and
                // puts the planned quantity, expressed in that unit, into the pickQty hint.
                for (u in units) {
                    if (u.unitCode == currentUnit) {
                        // 初始化 拣货单位
                        spinner.setSelected(u.unitName)
                        // Example: with totalQty 24 and a unit whose unitQty is 12, the hint is 24
                        // / 12 = 2.
                        setPickedQtyHint(u)
                        editAt("pickQty") { edit: EditImpl ->
                            if (u.unitCode != "EA") edit.typeNum()
                        }
                        // Only the first unit with a matching code is applied.
                        break
                    }
                }
                // The listener gets the chosen unit's name: the spinner's positions shift as it
                // leaves the shown unit out of its list.
                spinner.setOnSelectListener(InitUnitNameSelect(units, this))
            }

            // Shows the quantity in base units as it is typed, for example 3 in a unit with
            // unitQty 12 shows "36 ( Each )" (InitQtyTextChanged).
            Dats.unitsAt(this, current?.detail?.warehouseSkuId) { units ->
                val display = idAt("pickQtyForEA") ?: return@unitsAt
                // The live base-unit display is bound only when the page has a pickQtyForEA
                // widget; otherwise the units callback returns without binding.
                editAt("pickQty", InitEditSetup(display, units, this))
            }
            // The serial-collecting variant also listens for serial changes coming back from the
            // scanned-serial list.
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN) {
                bus.register(EVENT_SNS_CHANGED, this)
            }
        } else if (id == PICK_SELECT_LOC) {
            // 选择 loc 界面 推进 list 等待用户选择
            val temp = loc2Select
            // A select page without a list widget returns at once and shows nothing.
            val widget = idAt("list") ?: return
            // With no candidate rows there is nothing to choose from, so the page reports it and
            // pops itself.
            if (temp == null || temp.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC))
                back()
            } else if (widget is ListImpl) {
                // Builds a map from attribute code to label, using anotherName when it is
                // non-empty and name otherwise. displayName then prefers these configured labels
                // over the fixed translations.
                Dats.attributeAt(this, current?.detail?.warehouseSkuId ?: "") { attr ->
                    val map = LinkedHashMap<String, String>()
                    attr.data?.forEach {
                        it?.also {
                            val mapKey = it.code ?: ""
                            map[mapKey] =
                                if (it.anotherName.isNullOrEmpty()) it.name ?: "" else it.anotherName
                        }
                    }

                    // One row per candidate, in loc2Select order. confirmBySelectLoc depends on
                    // this order to map the chosen row back to the same loc2Select index.
                    val dats = ArrayList<Map<String, String>>(); // 用于listview初始化

                    // The rows are built and handed to the list inside this callback. The
                    // callback's own value is not read here.
                    Dats.inventoryStsAt(this) {
                        temp.forEach { loc ->
                            dats.add(
                                mapOf(
                                    displayName("locationCode", map) to (loc.locationCode ?: ""),
                                    displayName("lot", map) to (loc.lot ?: ""),
                                    displayName("expirationDate", map) to (subStringDate(loc.expirationDate) ?: ""),
                                    displayName("onHandQty", map) to (loc.onHandQty?.display() ?: "")
                                )
                            )
                        }
                        widget.setCmdValue(dats)
                    }
                }
            }
        } else if (id == PICK_SNS_LIST) {
            // The serial-list page starts with copies of the collect page's cached serials,
            // recorded rows and count.
            idAt("skuCode")?.setValue(current?.detail?.skuCode)
            idAt("skuName")?.setValue(current?.detail?.skuName)
            snCache.putAll(_snCache ?: emptyMap())
            recordedSns.addAll(_recordedSns ?: emptyList())
            snCollectedQty = _snCollectedQty
            updateSnIndex("pickQty")
            listAt("list")?.setCmdValue(recordedSns)
            // On this page, recording or removing a serial only redraws the list. This replaces
            // the default _afterRecord, which would confirm the pick once the count is reached.
            afterRecord = {
                listAt("list")?.setCmdValue(recordedSns)
            }
        }
    }

    /**
     * Returns the part before the first space. A null or empty value, or one without a space,
     * comes back unchanged.
     */
    fun subStringDate(str: String?): String? {
        if (str.isNullOrEmpty()) {
            return str
        }
        if (str.contains(" ")) {
            // 2020/02/03 00:00:00
            return str.split(" ").getOrNull(0)
        }
        return str
    }


    /**
     * Refreshes the task or collect page for the current detail. The work runs inside
     * Dats.config's callback so that the location and SKU check flags are loaded first.
     */
    open fun updateUi() {
        // Captures the companion's current at call time, so the callbacks below use that detail
        // even if the shared field changes while they wait.
        val current = current
        Dats.config(this) {
            if (Dats.checkLoc()) {
                // With location checking on, the expected location appears only as a hint and must
                // be scanned. Without it the field is filled and disabled, and checkLoc then
                // passes straight through because it calls func for a disabled EditImpl.
                setAsHint("edit_loc", current?.detail?.fromLocCode)
            } else {
                setValueAndChaneEnable("edit_loc", current?.detail?.fromLocCode, false)
            }
            // 动态控制输入框
            if (!collectSn(current)) {
                // sku 校验
                if (Dats.checkSku()) {
                    // The same hint-or-disable scheme applies to the SKU field, but only for
                    // details that don't collect serials. For those, checkSku skips validation
                    // entirely.
                    setAsHint("edit_sku", current?.detail?.skuCode)
                } else {
                    setValueAndChaneEnable("edit_sku", current?.detail?.skuCode, false)
                }
            }
            idAt("skuName")?.setValue(current?.detail?.skuName)
            // Without a fromLpn the LPN input is hidden, and checkLpn likewise passes at once.
            if (current?.detail?.fromLpn.isNullOrEmpty()) {
                nvhAt("lpnContainer")?.gone()
            } else {
                nvhAt("lpnContainer")?.visible()
                // LPN verification follows the location-check flag, not a separate LPN flag.
                if (Dats.checkLoc()) {
                    setAsHint("edit_lpn", current?.detail?.fromLpn)
                } else {
                    setValueAndChaneEnable("edit_lpn", current?.detail?.fromLpn, false)
                }
            }
            // The planned quantity is shown broken down into packing units by convertQTY.
            idAt("plantedQty")?.setValue(convertQTY())
            // Clears the quantity typed for the previous detail so it is not posted for the new
            // one.
            editAt("pickQty") { edit: EditImpl -> edit.setValue("") }
            // The unit chosen here is the one getPickQty converts the typed quantity from.
            spinnerAt("pickUnit", PickFUpdateUiSpinnerLambda(this, current))
            (idAt("moreMenu") as? MoreMenuImpl)?.apply {
                // Removes the short-pick and override entries from the menu when their settings
                // are off.
                if (!Dats.shortPick()) {
                    removeFieldAt(Dats.id_shortPick())
                }
                if (!Dats.overridePick()) {
                    removeFieldAt(Dats.id_overridePick())
                }
                just()
            }
            // 切换属性
            (idAt("list"))?.apply {
                // Fills the list with one row per SKU attribute: the label under "key" and the
                // attribute code under "id".
                if (this is ListImpl) {
                    Dats.attributeAt(
                        this@PickF,
                        current?.detail?.warehouseSkuId ?: ""
                    ) { attr ->
                        val rows = ArrayList<Map<String, String>>()
                        attr.data?.forEach { item ->
                            item?.also {
                                rows.add(
                                    mapOf(
                                        "key" to (if (it.anotherName.isNullOrEmpty()) it.name ?: "" else it.anotherName ?: ""),
                                        "id" to (it.code ?: "")
                                    )
                                )
                            }
                        }
                        setCmdValue(rows)
                    }
                }
            }
            // Runs after all fields are set up so the page can place the input focus.
            onPageHasFocus()
        }
        // Same base-unit conversion as on the change-location page, as the quantity is typed. The
        // unit factor comes from the spinner's currentUnit.
        Dats.unitsAt(this, current?.detail?.warehouseSkuId) { units ->
            val display = idAt("pickQtyForEA") ?: return@unitsAt
            editAt("pickQty", PickFUpdateUiBindLambda(display, units, this))
        }
        // Serial details start each refresh at a count of zero, shown in pickQty with the EA unit
        // name. Other details get numeric input for the typed quantity.
        if (collectSn(current)) {
            // 序列号初始化
            snCollectedQty = BigDecimal.ZERO
            updateSnIndex("pickQty")
        } else {
            editAt("pickQty") { edit: EditImpl -> edit.typeNum() }
        }
    }

    /**
     * Column label for an inventory field. A configured attribute label wins; otherwise a fixed
     * translated label is used for the known keys, and any other key gives "".
     */
    fun displayName(key: String, map: Map<String, String>): String {
        val tmp = map[key]
        if (!tmp.isNullOrEmpty()) {
            return tmp
        }
        when (key) {
            "inventorySts" -> {
                return Translate.translate(Constant.TrasnKey.RF_INVENTORYSTS)
            }
            "expirationDate" -> {
                return Translate.translate(Constant.TrasnKey.RF_EXPIRATIONDATE)
            }
            "locationCode" -> {
                return Translate.translate(Constant.TrasnKey.RF_LOCATION)
            }
            "lot" -> {
                return Translate.translate(Constant.TrasnKey.RF_LOT)
            }
            "manufactureDate" -> {
                return Translate.translate(Constant.TrasnKey.RF_MANUFACTUREDATE)
            }
            "agingDate" -> {
                return Translate.translate(Constant.TrasnKey.RF_AGINGDATE)
            }
            "onHandQty" -> {
                return Translate.translate(Constant.TrasnKey.RF_AVAILIABLEQTY)
            }
            else -> {
                return ""
            }
        }
    }

    /**
     * Shows the planned quantity converted into unit u. It divides totalQty by u.unitQty (a null
     * unitQty counts as 1) to six decimals with HALF_UP. Example: 30 with unitQty 12 gives
     * 2.500000 before display(). A null or zero total leaves the hint empty.
     */
    fun setPickedQtyHint(u: SkuUnitData) {
        val qty = current?.detail?.totalQty
        if (qty == null || qty.compareTo(BigDecimal.ZERO) == 0) {
            setAsHint("pickQty", "")
            return
        }
        val toUnit = qty.divide(u.unitQty ?: BigDecimal.ONE, 6, RoundingMode.HALF_UP)
        setAsHint("pickQty", toUnit.display())
    }

    /**
     * Breaks totalQty down into whole packing units from the largest down, starting at the
     * detail's own unit. Index 0 of skuPackingUnits is used as the unit the totals are counted in.
     * Example: units [EA 1 "Each", BOX 12 "Box"], qtyUM BOX, total 30. BOX gives 30 / 12 = 2.5,
     * truncated to 2, so "2Box" is appended and the remainder is 6. EA is skipped in the loop. The
     * result is 2Box, then 6 with Each, then (30Each).
     */
    fun convertQTY(): String {
        val total = current?.detail?.totalQty
        // A zero or missing total is shown as 0 with the base unit name and a space before the
        // bracket.
        if (total == null || total.compareTo(BigDecimal.ZERO) == 0) {
            return "0 (${current?.skuPackingUnits?.getOrNull(0)?.unitName})"
        }
        // A detail already counted in EA needs no breakdown.
        if (current?.detail?.qtyUM == "EA") {
            return "${total.display()} (${current?.skuPackingUnits?.getOrNull(0)?.unitName})"
        }
        // 根据单位数量格式化
        val sb = StringBuffer()
        var remain: BigDecimal = total
        // 切换单位, 跳过当前单位
        var start = false
        // 先从换算单位最大的单位进行转换
        current?.skuPackingUnits?.reversed()?.forEach {
            // Walking from the largest unit, every unit bigger than the detail's own unit is
            // skipped until that unit is reached.
            if (!start) {
                if (current?.detail?.qtyUM != it?.unitCode) {
                    return@forEach
                } else {
                    start = true
                }
            }
            // EA is left out of the loop; any quantity still left is written afterwards as the
            // remainder in the base unit.
            if (start && it?.unitCode == "EA") {
                // 单独进行转换
            } else {
                val qty = it?.unitQty ?: BigDecimal.ZERO
                // A unit with zero unitQty is skipped, which also avoids dividing by zero. A unit
                // larger than what remains adds nothing.
                if (remain >= qty && qty.compareTo(BigDecimal.ZERO) != 0) {
                    // 换算
                    val _qty = remain.divide(qty, 6, RoundingMode.HALF_UP).toInt()
                    // toInt() truncates, so 2.5 boxes counts as 2 boxes and the half box stays in
                    // remain for the smaller units.
                    sb.append(_qty)
                    sb.append(it?.unitName)
                    remain = remain.subtract(qty.multiply(BigDecimal.valueOf(_qty.toLong())))
                }
            }
        }
        // Whatever no larger unit could absorb is written once, in the base unit.
        if (remain.compareTo(BigDecimal.ZERO) != 0) {
            sb.append(remain.display())
            sb.append(current?.skuPackingUnits?.getOrNull(0)?.unitName)
        }
        sb.append("(")
        sb.append(total.display())
        sb.append(current?.skuPackingUnits?.getOrNull(0)?.unitName)
        sb.append(")")
        return sb.toString()
    }


    /**
     * 查询主界面调用汇总接口
     */
    fun askApi2QuerySummaryTask() {
        // Reads the scanned task code and empties the field before validating, so the scanner
        // field is clear for the next scan even when the lookup fails.
        val widget = idAt("edit_taskCode")
        if (widget == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val taskCode = widget.valueAsString()
        widget.setValue("")
        if (taskCode.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL))
            return
        }
        askApi2QuerySummaryTask(taskCode) {
            // The next page is chosen by the first detail: the collect-serial page for serial
            // details, the task page otherwise.
            startTo(if (collectSn(pickTasks?.getOrNull(0))) PICK_COLLECT_SN else PICK_TASK)
        }
    }

    /**
     * Loads a task's details by code. pickTasks is replaced, without its null entries, only when
     * the reply has code "0" and non-empty data. Otherwise a message is shown and func is not
     * called.
     */
    fun askApi2QuerySummaryTask(
        taskCode: String,
        func: () -> Unit
    ) {
        Net.post().url(Api.PICK.GET_SUMMARY_TASK_BY_CODE).byF(this)
            .loadPamara("value", taskCode)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(
                    t: PickTaskEntity?,
                    responseMsg: String
                ) {
                    // A missing reply, a non-"0" code and an empty detail list all stop the flow
                    // with a message.
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        "0" != t.code -> {
                            showMsg(t.message, responseMsg)
                        }
                        t.data.isNullOrEmpty() -> showMsg(responseMsg)
                        else -> {
                            pickTasks = t.data?.filterNotNull()?.toMutableList()
                            func()
                        }
                    }
                }
            })
    }

    /**
     * 校验库位输入, ignoreError 为 true 时不提示错误信息
     */
    fun checkLoc(ignoreError: Boolean, func: () -> Unit) {
        // A missing widget ends the check without calling func.
        val widget = idAt("edit_loc")
        if (widget == null) {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
            return
        }
        // A disabled location field means location checking is off (updateUi filled and disabled
        // it), so the check passes without comparing anything.
        if (widget is EditImpl) {
            if (!widget.isEnabled) {
                func()
                return
            }
        }
        // With ignoreError true, an empty or wrong location gives no message; the field is only
        // refocused, or cleared and refocused.
        val loc = widget.valueAsString()
        if (loc.isNullOrEmpty()) {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            }
            if (widget is EditImpl) {
                widget.tryRequestFocus()
            }
            return
        }
        // The scanned location must equal the detail's fromLocCode, ignoring case.
        if (loc.equals(current?.detail?.fromLocCode, ignoreCase = true)) {
            func()
        } else {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_VERIFY_ERROR))
            }
            // A wrong scan is erased so the next scan replaces it instead of being appended to it.
            widget.setValue("")
            if (widget is EditImpl) {
                widget.tryRequestFocus()
            }
        }
    }

    fun checkSku(
        ignoreError: Boolean,
        ignoreEmpty: Boolean,
        func: () -> Unit
    ) {
        // Serial details never check the SKU field; their scans are validated when each serial is
        // recorded.
        if (collectSn(current)) {
            // sn 的输入错误判断在添加的时候才添加， 这里不添加
            func()
            return
        }
        // A missing SKU widget ends the check without calling func.
        val widget = idAt("edit_sku")
        if (widget == null) {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
            return
        }
        // A disabled SKU field was filled by updateUi because SKU checking is off, so the check
        // passes.
        if (widget is EditImpl) {
            if (!widget.isEnabled) {
                func()
                return
            }
        }
        val skuCode = widget.valueAsString()
        // The scan is first run through the company's parse rules. When they yield a barcode, that
        // barcode is checked instead of the raw scan text.
        Dats.companyParseRules(this, current?.detail?.companyId) {
            val parsed = parseSku(skuCode, it)
            if (parsed?.barcode.isNullOrEmpty())
                checkAsSku(widget, ignoreError, ignoreEmpty, skuCode, func)
            else
                checkAsSku(widget, ignoreError, ignoreEmpty, parsed?.barcode, func)
        }
    }

    /**
     * Accepts skuCode when it equals the detail's skuCode or any of current.barcodes, ignoring
     * case. An empty code passes only with ignoreEmpty. Any other code clears and refocuses the
     * field.
     */
    fun checkAsSku(widget: IWidget, ignoreError: Boolean, ignoreEmpty: Boolean, skuCode: String?, func: () -> Unit) {
        if (skuCode.isNullOrEmpty()) {
            if (ignoreEmpty) {
                func()
            } else {
                if (!ignoreError) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SKU_CODE_CANT_BE_NULL))
                }
                if (widget is EditImpl) {
                    widget.tryRequestFocus()
                }
            }
            return
        }
        val v = widget.valueAsString()
        // The widget's text v may be a raw label scan, while skuCode may be the barcode parsed out
        // of it.
        if (skuCode.equals(current?.detail?.skuCode, ignoreCase = true)) {
            // The matched code is written back only when it differs, so the field shows the code
            // that passed rather than the raw scan.
            if (!equals(v, skuCode, ignoreCase = true)) {
                widget.setValue(skuCode)
            }
            func()
        }
        else {
            // 条码的错误判断
            val barcodes = current?.barcodes ?: emptyList()
            // return inside this inline forEach leaves checkAsSku itself, so func runs once for
            // the first matching barcode and the error branch is skipped.
            barcodes.forEach {
                if (skuCode.equals(it?.barcode, ignoreCase = true)) {
                    if (!equals(v, skuCode, ignoreCase = true)) {
                        widget.setValue(skuCode)
                    }
                    func()
                    return
                }
            }
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SKU_VERIFY_ERROR))
            }
            widget.setValue("")
            if (widget is EditImpl) {
                widget.tryRequestFocus()
            }
        }
    }

    fun checkLpn(ignoreError: Boolean, func: () -> Unit) {
        // Details without a fromLpn have nothing to verify, so the check passes at once.
        val lpn = current?.detail?.fromLpn
        if (lpn.isNullOrEmpty()) {
            func()
            return
        }
        // Runs after the config is loaded, because whether the LPN is checked depends on the
        // location-check flag.
        Dats.config(this) {
            if (Dats.checkLoc()) {
                val widget = idAt("edit_lpn")
                if (widget == null) {
                    if (!ignoreError) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                    }
                    return@config
                }
                // A disabled LPN field was filled by updateUi because checking is off, so the
                // check passes.
                if (widget is EditImpl) {
                    if (!widget.isEnabled) {
                        func()
                        return@config
                    }
                }
                val _lpn = widget.valueAsString()
                if (_lpn.isNullOrEmpty()) {
                    if (!ignoreError) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                    }
                    if (widget is EditImpl) {
                        widget.tryRequestFocus()
                    }
                    return@config
                }
                // The scanned LPN must equal the detail's fromLpn, ignoring case. A mismatch
                // clears and refocuses the field.
                if (equals(_lpn, lpn, ignoreCase = true)) {
                    func()
                } else {
                    if (!ignoreError) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_VERIFY_ERROR))
                    }
                    widget.setValue("")
                    if (widget is EditImpl) {
                        widget.tryRequestFocus()
                    }
                }
            } else {
                // With location checking off the LPN is not compared at all.
                func()
                return@config
            }
        }
    }

    override fun link(
        conventions: String,
        id: String,
        event: String,
        from: Any,
        value: String?
    ): Boolean {
        // The base class gets the first chance at every convention; only the ones it doesn't
        // handle reach the branches below.
        if (super.link(conventions, id, event, from, value)) {
            return true
        }
        if (conventions == "switch_changed") {
            // A switch toggled on the page is stored as a config value under the widget id; a null
            // value is stored as "".
            Dats.saveConfig(null, id, value ?: "")
            return true
        } else if (conventions == "askApi2QuerySummaryTask") {
            askApi2QuerySummaryTask()
            return true
        } else if (conventions == "checkLoc") {
            // 去分配详情的二次扫描拣货的逻辑
            checkLoc(false) {
                checkLpn(true) {
                    if (collectSn(current)) {
                        requestFocus("edit_sn")
                    } else {
                        requestFocus("edit_sku")
                    }
                }
            }
            return true
        } else if (conventions == "checkLpn") {
            // After the LPN passes, serial details go to the serial input. Other details run a
            // silent SKU check and, if it passes, move to the quantity.
            checkLpn(false) {
                if (collectSn(current)) {
                    requestFocus("edit_sn")
                } else {
                    checkSku(true, false) {
                        requestFocus("pickQty")
                    }
                }
            }
            return true
        } else if (conventions == "checkSku") {
            // A scanned SKU is checked with messages shown, and an empty SKU is not accepted.
            checkSku(false, false) {
                requestFocus("pickQty")
            }
            return true
        } else if (conventions == "confirmPick") {
            doConfirm()
            return true
        } else if (conventions == "doSkip") {
            askApi2Skip()
            return true
        } else if (conventions == "doChangeLoc") {
            // Anything collected for the old location is dropped before switching: clearSns() and
            // a zero count on the collect page, or an empty pickQty elsewhere.
            if (thisPage()?.id == PICK_COLLECT_SN) {
                clearSns()
                updateSnIndex("pickQty")
            } else {
                idAt("pickQty")?.setValue("")
            }
            // The change-location variant is chosen by whether the current detail collects
            // serials.
            startTo(if (collectSn(current)) PICK_CHANGELOC_WITH_SN else PICK_CHANGE_LOC)
            return true
        } else if (conventions == "doShortPick") {
            askApi2ShortPick()
            return true
        } else if (conventions == "confirmByChangeLoc") {
            askApi2ConfirmByChangeLoc()
            return true
        } else if (conventions == "confirmBySelectLoc") {
            val widget = idAt("list")
            if (widget == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            } else if (widget is ListImpl) {
                // A numeric value is the clicked row, mapped through widget.mSelectedAt; otherwise
                // index is used. A position outside loc2Select gives null and the select-location
                // message.
                val selected = loc2Select?.getOrNull(value?.toIntOrNull()?.let { widget.mSelectedAt(it) } ?: index)
                if (selected == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
                } else {
                    // The order matters. The choice is stored first, back() returns to the
                    // change-location page, and only then does notify reach that page's onEvent,
                    // which reads locSelected to fill confirm_loc, confirm_lpn and onHandQty.
                    locSelected = selected
                    back()
                    bus.notify(EVENT_LOC_SELECTED, this, null)
                }
            } else {
                // 显示逻辑有问题
                showMsg(Translate.translate(Constant.TrasnKey.RF_WIDGET_ERROR))
                Logger.log("控件异常 list 不是列表")
            }
        }
        // A second, separate chain of checks. Conventions handled above have already returned
        // true, and the select-location branch falls through to here and then returns false.
        if (conventions == "select_loc") {
            askApi2QueryInventory2Select()
            return true
        } else if (conventions == "askApi2CheckLocOrQueryInv") {
            // The location is checked and, if the location tracks LPNs, an LPN is required, with
            // the empty-LPN message suppressed. The inventory search then runs with those values.
            askApi2CheckLocOrQueryInv(true) { loc, lpn ->
                askApi2QueryInvs(loc, lpn)
            }
            return true
        } else if (conventions == "askApi2QuieryInv") {
            askApi2QuieryInv()
            return true
        } else if (conventions == "loadSns") {
            // On the serial change-location page a serial can be recorded only after a location is
            // chosen, because doReallyRecord then takes the inventoryId from locSelected.
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN) {
                if (locSelected == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
                    clearInput()
                } else {
                    loadSns()
                }
            }
            else
                loadSns()
            return true
        } else if (conventions == "anti_scan") {
            // Any value other than "true", null included, turns reverse scanning off.
            antiScan = value == "true"
            return true
        } else if (conventions == "showScandedSns") {
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN && locSelected == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
                return true
            }
            // Stashes the live serial state for the list page, whose init copies it in, and whose
            // onDetach sends it back.
            _snCache = snCache
            _snCollectedQty = snCollectedQty
            _recordedSns = recordedSns
            startTo(PICK_SNS_LIST)
            return true
        }
        return false
    }

    open fun loadSns() {
        // The serial field is emptied before recording, both when the scan is empty and inside the
        // parse-rule callback, so each scan starts in an empty field.
        getWidgetValueById(true, "edit_sn") { sn ->
            if (sn.isNullOrEmpty()) {
                idAt("edit_sn")?.setValue("")
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            } else {
                Dats.companyParseRules(this, current?.detail?.companyId) { rules ->
                    idAt("edit_sn")?.setValue("")
                    // The scan is parsed with the company's rules; a null result means the raw
                    // text is treated as a single serial.
                    val attr = parseSku(sn, rules)
                    // 反扫时删除, 否则记录
                    if (antiScan) unRecordSn(attr, sn) else doReallyRecord(attr, sn)
                }
            }
        }
    }

    /**
     * 识别过就一定要录上去
     * 逐号记录
     */
    fun doReallyRecord(attr: BaseFragmentV1.Attr?, str: String) {
        // Collects the serials one scan adds. A raw scan is a single serial, and it is rejected if
        // already cached. A parsed scan contributes every serial it carries that isn't cached yet;
        // the TreeSet drops repeats within the scan ignoring case. If nothing new remains, the
        // repeat message is shown.
        val list = ArrayList<String>()
        if (attr == null) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                return
            } else {
                list.add(str)
            }
        } else {
            val l = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            val serialNumbers = attr.serialNumbers()
            if (serialNumbers.isNullOrEmpty()) {
                if (snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                    return
                } else l.add(str)
            } else {
                serialNumbers.forEach {
                    if (!snCache.containsKey(it))
                        l.add(it)
                }
            }
            if (l.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                return
            }
            /**
             * 可以接受一次性输入标签上的所有数据
             */
            list.addAll(l)
        }

        // On a change-location page the chosen location's inventory is used; otherwise the
        // detail's own fromInvId.
        val inventoryId = locSelected?.inventoryId
            ?: current?.detail?.fromInvId
        val warehouseCompanyId = current?.detail?.warehouseCompanyId
        val warehouseSkuId = current?.detail?.warehouseSkuId
        val warehouseId = current?.detail?.warehouseId

        // checkExistSns hands back the serial details to record. If adding all of them would
        // exceed the planned quantity, none are recorded. Example: total 10, already 8, new
        // serials of unitQty 1 and 2 reach 9 and then 11, so the whole scan is refused.
        checkExistSns(
            list,
            inventoryId,
            warehouseCompanyId,
            warehouseSkuId,
            warehouseId
        ) { _list ->
            if (checkNumOutOf(_list)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT))
            } else {
                // Each serial adds its unitQty to the count and gets a row. The unitQty is kept as
                // text, and unRecordSn parses it back to recompute the count.
                _list.forEach {
                    snCollectedQty = (snCollectedQty
                        ?: BigDecimal.ZERO).add(it.unitQty ?: BigDecimal.ZERO)
                    val map = mapOf(
                        "key" to (it.serialNumber ?: ""),
                        "id" to (it.unitDisplayName ?: ""),
                        "unitCode" to (it.qtyUM ?: ""),
                        "unitQty" to (it.unitQty?.display() ?: "0")
                    )
                    recordedSns.add(map)
                    snCache[it.serialNumber ?: ""] = map
                }

                updateSnIndex("pickQty")
                // The hook runs unless it is Util.Func.NOTHING. By default it is _afterRecord,
                // which confirms automatically once the count reaches the planned quantity.
                if (afterRecord != Util.Func.NOTHING) afterRecord()
            }
        }

    }

    /**
     * 判断是否超出 应拣货数量
     */
    fun checkNumOutOf(list: List<SnDetail>): Boolean {
        // Starts from the count already collected, so the new serials are checked on top of it.
        var qty = snCollectedQty ?: BigDecimal.ZERO
        list.forEach {
            qty = qty.add(it.unitQty ?: BigDecimal.ZERO)
            // Only going above totalQty fails, so reaching it exactly is allowed. A missing
            // totalQty counts as zero, so any positive unitQty is over.
            if (qty > (current?.detail?.totalQty ?: BigDecimal.ZERO)) return true
        }
        return false
    }

    /**
     * 更新序列号的信息
     */
    fun updateSnIndex(id: String) {
        // No widget with this id means nothing to update.
        val widget = idAt(id) ?: return
        Dats.unitsAt(
            this,
            current?.detail
                ?.warehouseSkuId
        ) { units ->
            val unit = units.firstOrNull { it.unitCode == "EA" }
            // Shows the count with the name of the SKU's EA unit, or with no name if the SKU has
            // no EA unit.
            widget.setValue("${(snCollectedQty ?: BigDecimal.ZERO).display()} ${unit?.unitName ?: ""}")
        }
    }

    /**
     * compareTo makes 5 and 5.00 equal, so the automatic confirm also fires when the scales
     * differ.
     */
    val _afterRecord: () -> Unit = {
        if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(
                current?.detail?.totalQty
                    ?: BigDecimal.ZERO
            ) == 0
        ) {
            // 达到数量
            when (thisPage()?.id ?: "") {
                // The task and collect pages confirm the normal pick; the change-location pages
                // confirm from the chosen location. On any other page nothing happens.
                PICK_TASK, PICK_COLLECT_SN -> doConfirm()
                PICK_CHANGE_LOC, PICK_CHANGELOC_WITH_SN -> askApi2ConfirmByChangeLoc()
            }
        }
    }


    /**
     * Pages can replace this hook, as the serial-list page does in init.
     */
    var afterRecord: () -> Unit = _afterRecord

    /**
     * 逐个删除
     */
    fun unRecordSn(attr: BaseFragmentV1.Attr?, str: String) {
        // For a parsed scan, every serial on the label (or the raw text if it carries none) is
        // removed together, provided at least one of them is recorded. The count is then rebuilt
        // from the remaining rows instead of being decremented.
        if (attr != null) {
            val list = attr.serialNumbers()
            val set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            if (list.isNullOrEmpty()) {
                set.add(str)
            } else {
                list.forEach {
                    set.add(it)
                }
            }
            var find = false
            // return@forEach only moves on to the next element, so the loop runs to the end; find
            // is true as soon as any serial is cached.
            set.forEach {
                if (snCache.containsKey(it)) {
                    find = true
                    return@forEach
                }
            }

            if (find) {
                set.forEach { snCache.remove(it) }
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST))
                return
            }

            val l = ArrayList<Map<String, String>>()
            var unitQty: String
            // The count is recomputed from scratch. Example: rows with unitQty "1", "2" and "1",
            // minus the middle one, give 2.
            snCollectedQty = BigDecimal.ZERO
            recordedSns.forEach {
                unitQty = "0"
                if (!set.contains(it["key"] ?: "")) {
                    l.add(it)
                    unitQty = it["unitQty"] ?: "0"
                    // The stored unitQty text is parsed back into a BigDecimal; a row without it
                    // adds "0".
                    snCollectedQty = snCollectedQty?.add(BigDecimal(unitQty))
                }
            }
            // The kept rows are copied back into the same recordedSns list object rather than into
            // a new one.
            recordedSns.clear()
            recordedSns.addAll(l)
            updateSnIndex("pickQty")

            if (afterRecord != Util.Func.NOTHING) afterRecord()

            return
        }

        // A raw scan removes a single serial. The cache key must match exactly, while the rows are
        // filtered ignoring case.
        if (snCache.containsKey(str)) {
            snCache.remove(str)
            val l = ArrayList<Map<String, String>>()
            snCollectedQty = BigDecimal.ZERO
            recordedSns.forEach {
                if (!str.equals(it["key"] ?: "", ignoreCase = true)) {
                    l.add(it)
                    snCollectedQty = snCollectedQty?.add(BigDecimal(it["unitQty"] ?: "0"))
                }
            }
            recordedSns.clear()
            recordedSns.addAll(l)
            updateSnIndex("pickQty")

            if (afterRecord != Util.Func.NOTHING) afterRecord()
        } else {
            showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST))
        }
    }

    /**
     * 送人头过账 查询
     *
     * 1 查询结果为 1 条，直接选择
     * 2 查询结果为 0 条，提示用户不能操作
     * 3 查询结果大于 1 条，从查询界面进行选择
     */
    fun askApi2QueryInvs(loc: String, lpn: String?) {
        // Earlier results and both confirm fields are cleared first and focus goes to confirm_loc,
        // so a failed or empty search leaves the user ready to scan a location again.
        locSelected = null
        idAt("onHandQty")?.setValue("")
        // 先进行置空处理
        idAt("confirm_lpn")?.setValue("")
        idAt("confirm_loc")?.setValue("")
        editAt("confirm_loc") {
            lastFocus = it
            it.requestFocus()
        }
        // The search is by location, SKU and inventory status. The LPN is added only when one was
        // given, such as when the location tracks LPNs.
        val map = LinkedHashMap<String, String>()
        map["locationCode"] = loc
        if (!lpn.isNullOrEmpty()) {
            map["lpn"] = lpn
        }
        map["skuCode"] = current?.detail?.skuCode ?: ""
        map["inventorySts"] = current?.detail?.inventorySts ?: ""
        Net.post().url(Api.INV.FIND_INVS).loadPamaras(map).byF(this)
            .execute(object : Callback<InvInfo>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(t: InvInfo?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        "0" != t.code -> {
                            showMsg(t.message, responseMsg)
                        }
                        else -> {
                            val locs = ArrayList<PickInvDataEntity>()
                            t.data?.forEach {
                                if (it != null) {
                                    // Keeps rows of the same warehouse SKU, status and warehouse
                                    // company, but excludes the detail's own fromInvId, so the
                                    // inventory already allocated is not offered as an
                                    // alternative.
                                    if (current?.detail?.warehouseSkuId == it.warehouseSkuId
                                        && it.inventorySts == current?.detail?.inventorySts
                                        && it.id != current?.detail?.fromInvId
                                        && it.warehouseCompanyId == current?.detail?.warehouseCompanyId
                                    ) {
                                        // A row is also dropped when checkInvQty finds no usable
                                        // quantity on it.
                                        if (checkInvQty(it)) {
                                            // onHandQty is replaced by the available quantity (on
                                            // hand minus allocated minus frozen), so the select
                                            // list and the onHandQty field show what can still be
                                            // picked.
                                            locs.add(
                                                PickInvDataEntity(
                                                    agingDate = it.agingDate,
                                                    attribute1 = it.attribute1,
                                                    attribute2 = it.attribute2,
                                                    attribute3 = it.attribute3,
                                                    attribute4 = it.attribute4,
                                                    attribute5 = it.attribute5,
                                                    attribute6 = it.attribute6,
                                                    attribute7 = it.attribute7,
                                                    attribute8 = it.attribute8,
                                                    attribute9 = it.attribute9,
                                                    attribute10 = it.attribute10,
                                                    attribute11 = it.attribute11,
                                                    attribute12 = it.attribute12,
                                                    attribute13 = it.attribute13,
                                                    attribute14 = it.attribute14,
                                                    attribute15 = it.attribute15,
                                                    attribute16 = it.attribute16,
                                                    attribute17 = it.attribute17,
                                                    attribute18 = it.attribute18,
                                                    attribute19 = it.attribute19,
                                                    attribute20 = it.attribute20,
                                                    attribute21 = it.attribute21,
                                                    attribute22 = it.attribute22,
                                                    attribute23 = it.attribute23,
                                                    attribute24 = it.attribute24,
                                                    attribute25 = it.attribute25,
                                                    attribute26 = it.attribute26,
                                                    attribute27 = it.attribute27,
                                                    attribute28 = it.attribute28,
                                                    attribute29 = it.attribute29,
                                                    attribute30 = it.attribute30,
                                                    attributeId = it.attributeId,
                                                    expirationDate = it.expirationDate,
                                                    id = it.id,
                                                    locationCode = it.locationCode,
                                                    lot = it.lot,
                                                    lpn = it.lpn,
                                                    manufactureDate = it.manufactureDate,
                                                    onHandQty = caculateAvivableQty(it),
                                                    inventoryId = it.id,
                                                    shelfLifeSts = it.shelfLifeSts
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                            if (locs.isEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC))
                            } else if (locs.size == 1) {
                                // A single match is selected without the select page. Its
                                // location, LPN and quantity are filled in and focus moves to the
                                // serial or quantity input.
                                locSelected = locs[0]
                                val loc = locSelected
                                // 此时原来的 loc, lpn 已经不需要了
                                editAt("confirm_loc") { edit: EditImpl -> edit.setValue(loc?.locationCode) }
                                editAt("confirm_lpn") { edit: EditImpl -> edit.setValue(loc?.lpn) }
                                idAt("onHandQty")?.setValue(loc?.onHandQty?.display())
                                // Here the planned quantity is shown as the plain total, not the
                                // unit breakdown that onEvent shows after a selection from the
                                // list.
                                idAt("plantedQty")?.setValue(current?.detail?.totalQty?.display())
                                if (collectSn(current)) {
                                    editAt("edit_sn") { edit: EditImpl ->
                                        lastFocus = edit
                                        edit.requestFocus()
                                    }
                                } else {
                                    editAt("pickQty") { edit: EditImpl ->
                                        lastFocus = edit
                                        edit.requestFocus()
                                    }
                                }
                            } else {
                                // loc2Select must be set before startTo, because the select page's
                                // init reads it to build its rows.
                                loc2Select = locs
                                editAt("confirm_loc") { edit: EditImpl -> edit.setValue("") }
                                editAt("confirm_lpn") { edit: EditImpl -> edit.setValue("") }
                                startTo(PICK_SELECT_LOC)
                            }
                        }
                    }
                }

            })
    }

    /**
     * Example: on hand 10, allocated 3, frozen 2 gives 5. Missing values count as zero, so the
     * result can be negative.
     */
    fun caculateAvivableQty(it: InvInfoData?): BigDecimal? {
        if (it == null) {
            return null
        }
        return (it.onHandQty ?: BigDecimal.ZERO)
            .subtract(it.allocatedQty ?: BigDecimal.ZERO)
            .subtract(it.frozenQty ?: BigDecimal.ZERO)
    }

    /**
     * Uses the same available-quantity sum as caculateAvivableQty, and rejects zero or negative.
     */
    fun checkInvQty(it: InvInfoData): Boolean {
        val bd = (BigDecimal.ZERO).add(it.onHandQty ?: BigDecimal.ZERO)
            .subtract(it.frozenQty ?: BigDecimal.ZERO)
            .subtract(it.allocatedQty ?: BigDecimal.ZERO)
        if (bd.compareTo(BigDecimal.ZERO) <= 0) {
            return false
        }
        // Example: available 5 against a total of 8 is dropped under labelPick and kept for any
        // other menu.
        if (menuId() == "labelPick") {
            // labelPick 时可用量不能小于明细总量
            return bd >= (current?.detail?.totalQty ?: BigDecimal.ZERO)
        }
        return true
    }

    /**
     * 检查 loc 是否符合要求
     */
    fun askApi2CheckLocOrQueryInv(
        ignoreError: Boolean,
        func: (String, String?) -> Unit
    ) {
        // Reads confirm_loc. An empty value shows its message even when ignoreError is true. A
        // code equal to the cached locInfo skips the server call; otherwise the location is
        // checked and cached in locInfo before withLoc runs.
        getWidgetValueById(
            false,
            "confirm_loc"
        ) { loc ->
            if (loc.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            } else if (loc.equals(locInfo?.code, ignoreCase = true)) {
                // 如果验证过这个库位
                withLoc(loc, ignoreError, func)
            } else
                Net.post().url(Api.CHECK_LOC + "?code=$loc").loadPamara("value", loc)
                    .byF(this).execute(object : Callback<LocInfo>() {
                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }

                        override fun onComplete(t: LocInfo?, responseMsg: String) {
                            when {
                                t == null -> {
                                    showMsg(responseMsg)
                                }
                                "0" != t.code -> {
                                    showMsg(t.message, responseMsg)
                                }
                                else -> {
                                    // The cached location decides in withLoc whether an LPN is
                                    // required.
                                    locInfo = t.data
                                    withLoc(loc, ignoreError, func)
                                }
                            }
                        }
                    })
        }
    }

    fun withLoc(loc: String, ignoreError: Boolean, func: (String, String?) -> Unit) {
        // Only a location whose trackLpn is exactly "YES" requires an LPN. An empty LPN then stops
        // the chain, with a message only when ignoreError is false.
        if ("YES" == locInfo?.trackLpn) {
            getWidgetValueById(
                false,
                "confirm_lpn"
            ) { lpn ->
                if (lpn.isNullOrEmpty()) {
                    if (!ignoreError) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                    }
                } else {
                    func(loc, lpn)
                }
            }
        } else {
            // For a location without LPN tracking, a leftover LPN is erased and null is passed, so
            // the inventory search does not filter by it.
            idAt("confirm_lpn")?.setValue("")
            func(loc, null)
        }
    }

    /**
     * 重新查询库存, 需要校验当前库位是否是正常库
     */
    fun askApi2QuieryInv() {
        // Same chain as the askApi2CheckLocOrQueryInv convention, but an empty LPN is reported
        // with a message.
        askApi2CheckLocOrQueryInv(false) { loc, lpn ->
            askApi2QueryInvs(loc, lpn)
        }
    }

    /**
     * 送人头拣货过账
     */
    open fun askApi2ConfirmByChangeLoc() {
        val loc = locSelected
        // A chosen location is required, because its inventoryId is what gets posted.
        if (loc == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
        } else getPickQty(false) {
            // getPickQty has already checked and converted the quantity, so the field is cleared
            // before posting.
            idAt("pickQty")?.setValue("")
            // Posts the batch, one entry that maps the chosen inventoryId to the quantity in base
            // units, and the recorded serials. An inventoryId of null is posted as "".
            Net.post().url(Api.PICK.OVERRIDE).withAction(Dats.id_overridePick())
                .byF(this)
                .loadPamara("batchId", current?.detail?.batchId)
                // 需要一个分配明细一个 inventoryId
                .loadPamara(
                    "confirmInvIds",
                    mapOf((loc.inventoryId ?: "") to it)
                )
                .loadPamara(
                    "serialNumberList",
                    toPickSerialNumbers()
                )
                // After success, reloads the task: none left returns to the entry page, otherwise
                // the next line's page replaces every page above the entry page.
                .execute(ConfirmChangeLocCallback(this))
        }
    }

    /**
     * 短拣
     */
    open fun askApi2ShortPick() {
        // Short pick requires the location and LPN checks to pass (with messages) before
        // ShortPickQtyRequest is built with this page and invoked.
        checkLoc(false) {
            checkLpn(false) {
                ShortPickQtyRequest(this)()
            }
        }
    }

    /**
     * 送人头查询时给界面提供库存选择数据
     */
    fun askApi2QueryInventory2Select() {
        // Asks for inventory that can replace the detail's allocation, filtered by zone, original
        // inventory, warehouse company, SKU and status.
        Net.post().url(Api.PICK.FIND_AVIVALE_INVENTORY).byF(this)
            .loadPamara("zoneCode", current?.detail?.fromZoneCode)
            .loadPamara("invId", current?.detail?.fromInvId)
            .loadPamara("warehouseCompanyId", current?.detail?.warehouseCompanyId)
            .loadPamara("warehouseSkuId", current?.detail?.warehouseSkuId)
            .loadPamara("inventorySts", current?.detail?.inventorySts)

            .execute(object : Callback<PickInvData>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(t: PickInvData?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        "0" != t.code -> {
                            showMsg(t.message, responseMsg)
                        }
                        else -> {
                            // 分类型数量过滤
                            if (menuId() == "labelPick") {
                                // 只添加可拣货数量不小于当前明细量的库位
                                val temp = ArrayList<PickInvDataEntity>()
                                // loc2Select refers to the same list that is filled below, so
                                // assigning it before the loop still leaves it with all the kept
                                // rows.
                                loc2Select = temp
                                val total =
                                    current?.detail?.totalQty ?: BigDecimal.ZERO
                                t.data?.forEach {
                                    if (it != null) {
                                        // Under labelPick a row must hold at least the full total
                                        // in onHandQty. Other menus take every non-null row.
                                        if ((it.onHandQty ?: BigDecimal.ZERO) >= total ) {
                                            temp.add(it)
                                        }
                                    }
                                }
                            } else loc2Select = t.data?.filterNotNull()

                            // With rows to choose from, the confirm fields are emptied and the
                            // select page opens; its init builds the list from loc2Select.
                            if (loc2Select == null || loc2Select!!.isEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC))
                            } else {
                                editAt("confirm_loc") { edit: EditImpl -> edit.setValue("") }
                                editAt("confirm_lpn") { edit: EditImpl -> edit.setValue("") }
                                startTo(PICK_SELECT_LOC)
                            }
                        }
                    }
                }

            })
    }

    fun auto2Next() {
        // Serials collected for the finished detail are cleared before moving to the next.
        clearSns()
        // If the new current detail needs the other page type, closeThisAndStart swaps the page;
        // otherwise the same page is refreshed. Example: a serial detail followed by a plain one
        // replaces PICK_COLLECT_SN with PICK_TASK.
        if (collectSn(current)) {
            if (thisPage()?.id == PICK_COLLECT_SN) {
                updateUi()
            } else (activity as BaseActivity).closeThisAndStart(
                this,
                PICK_COLLECT_SN
            )
        } else {
            if (thisPage()?.id == PICK_TASK) {
                updateUi()
            } else {
                (activity as BaseActivity).closeThisAndStart(
                    this,
                    PICK_TASK
                )
            }
        }
    }


    open fun askApi2Skip() {
        // Skips the current detail by its batch id.
        Net.post().url(Api.PICK.SKIP).byF(this)
            .loadPamara("value", current?.detail?.batchId)
            .execute(object : Callback<BaseEntity>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        // This reply's code is compared with the number 0, unlike the text "0"
                        // checked for the task and inventory replies.
                        0 != t.code -> {
                            showMsg(t._msg(), responseMsg)
                        }
                        else -> {
                            // Reloads by task code after the skip and continues, with the input
                            // cleared, with the first detail of the new list.
                            askApi2QuerySummaryTask(current?.detail?.taskCode ?: "", SkipCompleteClear(this@PickF))
                        }
                    }
                }
            })
    }

    /**
     * Checks run in a fixed order: location, LPN, SKU, quantity. Each one calls the next only when
     * it passes; the input is cleared before the pick is confirmed, so the next line is scanned
     * afresh.
     */
    open fun doConfirm() {
        checkLoc(false) {
            checkLpn(false, ConfirmSnCheck(this))
        }
    }

    /**
     * The location and LPN fields are cleared only when location checking is on. With it off they
     * hold the expected values in disabled fields set by updateUi, and they must keep them.
     */
    fun clearInput() {
        if (Dats.checkLoc()) {
            idAt("edit_loc")?.setValue("")
        }
        if (Dats.checkLoc()) {
            idAt("edit_lpn")?.setValue("")
        }
        if (Dats.checkSku()) {
            idAt("edit_sku")?.setValue("")
        }
        // The change-location fields are always cleared.
        idAt("confirm_loc")?.setValue("")
        idAt("confirm_lpn")?.setValue("")
        idAt("onHandQty")?.setValue("")
    }

    /**
     * Works out the pick quantity in base units and passes it, after round6(), to func. Zero
     * passes only for a short pick. A short pick must be strictly below totalQty, while a normal
     * pick may equal it. Example: 2 boxes of 12 against a total of 30 gives 24, which passes both;
     * 3 boxes give 36, which is refused.
     */
    fun getPickQty(shortPick: Boolean, func: (BigDecimal) -> Unit) {
        if (collectSn(current)) {
            // Serial details use the collected count instead of the typed field.
            val qty = snCollectedQty ?: BigDecimal.ZERO
            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                if (shortPick)
                    func(qty.round6())
                else
                showMsg(Translate.translate(Constant.TrasnKey.RF_PICKQTY_CANT_BE_ZERO))
            } else if (qty.compareTo(current?.detail?.totalQty) > 0) {
                // More serials than planned can't be posted.
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT))
            }
            else {
                func(qty.round6())
            }
            return
        }
        val widget = idAt("pickQty")
        if (widget == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        // Text that can't be parsed throws inside the try and is answered with the illegal-input
        // message, a cleared field and focus.
        val qty = widget.valueAsString()
        if (qty.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
            if (widget is EditImpl) {
                widget.tryRequestFocus()
            }
        } else {
            try {
                val _qty = BigDecimal(qty)
                // compareTo treats 0, 0.0 and 0.00 alike as zero.
                if (_qty.compareTo(BigDecimal.ZERO) == 0) {
                    if (shortPick)
                        func(_qty.round6())
                    else
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PICKQTY_CANT_BE_ZERO))
                    return
                }
                // The typed number is in currentUnit. Without a unit there is nothing to convert
                // from, so a message is shown.
                if (!currentUnit.isNullOrEmpty()) {
                    current?.skuPackingUnits?.forEach {
                        if (it?.unitCode == currentUnit) {
                            // Converts to base units with the unit's unitQty; a null unitQty
                            // counts as 1.
                            val _qty1 = _qty.multiply(it?.unitQty ?: BigDecimal.ONE)
                            if (shortPick)
                            {
                                // A short pick of the full quantity or more is refused and the
                                // field is cleared.
                                if (_qty1 >= current?.detail?.totalQty) {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY))
                                    widget.setValue("")
                                }
                                else
                                func(_qty1.round6())
                                return
                            }
                            // A normal pick may equal the planned total but not exceed it.
                            if (_qty1 <= current?.detail?.totalQty) {
                                func(_qty1.round6())
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT))
                                widget.setValue("")
                            }
                            return
                        }
                    }
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT))
                }
            } catch (e: Exception) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                widget.setValue("")
                if (widget is EditImpl) {
                    widget.tryRequestFocus()
                }
            }
        }
    }

    /**
     * Reloads the task by code after a post. Unlike askApi2QuerySummaryTask, a non-"0" code or an
     * empty list means the task is finished rather than an error, and finished runs.
     */
    open fun autoQueryNext(finished: () -> Unit, next: () -> Unit) {
        Net.post().url(Api.PICK.GET_SUMMARY_TASK_BY_CODE).byF(this)
            .loadPamara("value", current?.detail?.taskCode)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(
                    t: PickTaskEntity?,
                    responseMsg: String
                ) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        "0" != t.code -> {
                            // 如果没有数据了，返回查询界面
                            finished()
                        }
                        t.data.isNullOrEmpty() -> {
                            finished()
                        }
                        else -> {
                            // Replaces the shared list; next is then expected to pick the new
                            // first detail.
                            pickTasks = t.data?.filterNotNull()?.toMutableList()
                            next()
                        }
                    }
                }
            })
    }

    open fun doConfirmActually(_qty: BigDecimal) {
        // Posts the batch, the quantity in base units and the recorded serials.
        Net.post().url(Api.PICK.CONFIRM).loadPamara("batchId", current?.detail?.batchId)
            .loadPamara("qty", _qty)
            .loadPamara(
                "serialNumberList",
                toPickSerialNumbers()
            )
            .byF(this).execute(object : Callback<BaseEntity>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(
                    t: BaseEntity?,
                    responseMsg: String
                ) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        0 != t.code -> {
                            showMsg(t._msg(), responseMsg)
                        }
                        else -> {
                            // After success the task is reloaded. If nothing is left, the page
                            // goes back. Otherwise current becomes the first detail of the new
                            // list and auto2Next chooses the page for it.
                            showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                            autoQueryNext({ back() }, {
                                current = pickTasks?.getOrNull(0)
                                auto2Next()
                            })
                        }
                    }
                }
            })
    }

    override fun onEvent(event: String, from: Any, value: String?) {
        // The serial list sent its stash back. The live state is replaced by it, and the stash is
        // then nulled so it can't be applied a second time.
        if (event == EVENT_SNS_CHANGED) {
            /**
             * 此时 _snCache, _snCollectedQty, _recordedSns 应该不会为 null
             */
            snCache.clear()
            // A missing stash leaves the cache and rows empty.
            snCache.putAll(_snCache ?: emptyMap())
            snCollectedQty = _snCollectedQty
            recordedSns.clear()
            recordedSns.addAll(_recordedSns ?: emptyList())
            updateSnIndex("pickQty")
            _snCollectedQty = null
            _recordedSns = null
            _snCache = null
        } else {
            // Any other event is a location choice. The confirm fields, the available quantity and
            // the planned breakdown are filled from locSelected, and focus goes to the next input.
            val loc = locSelected
            editAt("confirm_loc") { edit: EditImpl -> edit.setValue(loc?.locationCode) }
            editAt("confirm_lpn") { edit: EditImpl -> edit.setValue(loc?.lpn) }
            idAt("onHandQty")?.setValue(loc?.onHandQty?.display())
            // The available quantity is shown at once without a unit, then overwritten with the EA
            // unit name once the units arrive.
            Dats.unitsAt(this, current?.detail?.warehouseSkuId) {
                for (_it in it) {
                    if (_it.unitCode == "EA") {
                        idAt("onHandQty")?.setValue("${loc?.onHandQty?.display()} ${_it.unitName}")
                        break
                    }
                }
            }
            idAt("plantedQty")?.setValue(convertQTY())
            // Plain details continue at the quantity; serial details continue at the serial input.
            if (!collectSn(current)) {
                editAt("pickQty") {
                    lastFocus = it
                    onPageHasFocus()
                }
            } else {
                editAt("edit_sn") {
                    lastFocus = it
                    onPageHasFocus()
                }
            }
        }
    }

    /**
     * Run by the entry page's init, so a new task code starts without a previous task, a location
     * choice, serials, or cached attributes, units, config or parse rules.
     */
    fun clear() {
        current = null
        pickTasks = null
        loc2Select = null
        locSelected = null
        Dats.clearAttributeCache()
        Dats.clearUnitCache()
        Dats.clearConfig()
        Dats.clearAttrParseRules()
        clearSns()
    }

    /** The attribute text PickFUpdateUiAttrLambda built last; shown again when a build has no detail. */
    var extra: String? = null

    /** One line of the attribute text, "label: value"; a line without a value shows the label alone. */
    fun handlerDisplayStr(label: String, value: String): String = if (value.isEmpty()) label else "$label: $value"

    /**
     * What the user chose to show in a free line (0 or 9) of the attribute text, from the setting
     * "pickAttr<index>": "##" is the inventory status, a number picks an entry of the detail's lpnAttr.
     */
    fun getUserAttr(index: Int, detail: PickTaskDetail): String? = Dats.config["pickAttr$index"]

    /** The label of the lpnAttr entry [name] shown in line [slot] of the attribute text. */
    fun handlerName(slot: Int, name: String): String = "${Translate.translate("fm_attr")} $name"

}
