/*
 * Runs a multi-page pick-and-distribute flow on a scanner device: one fragment class serves
 * several pages, and init, onDetach, link and onEvent each branch on the page id from thisPage().
 * Page instances share their state through companion-object fields: the current task, the task
 * list, candidate and chosen inventory rows, the job mode and the scanned plaid code.
 * Serial-number state is copied into the underscore-prefixed sn fields before the list page opens
 * and copied back on EVENT_SNS_CHANGED. Operator actions arrive in link() as convention strings,
 * pass chained location, LPN and SKU checks that call their continuation only on success, then
 * post to the pick APIs. A successful confirm ends in autoQueryNext, which reloads tasks or closes
 * the flow.
 */
package com.obvetix.wms.saas.clz

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.display
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.round6
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.SwitchImpl
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ACTION_SUCCESS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_AGINGDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_AVAILIABLEQTY
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_PICK_OUT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_SKIP_LOCAL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONFIRM_LOC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONFIRM_LPN
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_EXPIRATIONDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ILLEGAL_INPUT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_INVENTORYSTS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LOC_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LOC_VERIFY_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LOCATION
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LOT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LPN_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LPN_VERIFY_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_MANUFACTUREDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PARSE_FAILED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PICKQTY_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PICK_TASK_COMPLETE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PLAID_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PLEASE_SELECT_LOC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SCAN_PLAID
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SCAN_PLAID_ARTI
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SCAN_PLAID_SYS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SCAN_TASK_CODE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SKU_CODE_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SKU_VERIFY_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SN_REPEATED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_WIDGET_ERROR
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.inv.InvInfo
import com.obvetix.wms.saas.entity.pick.PickDistributeData
import com.obvetix.wms.saas.entity.pick.PickDistributeEntity
import com.obvetix.wms.saas.entity.pick.PickInvData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal
import java.math.BigDecimal.ONE
import java.math.BigDecimal.ZERO
import java.math.RoundingMode
import java.util.TreeSet

class PickDistributeF : BaseFragmentV1(), Observer {

    /**
     * When true, loadSns removes the scanned serials instead of recording them; link sets it from
     * the "anti_scan" convention, and only the exact text "true" turns it on.
     */
    var antiScan = false

    /**
     * Unit code that the typed pick quantity is counted in. getPickQty multiplies by this unit's
     * unitQty to reach base units, and the change-location page seeds it from the task's qtyUM.
     */
    var currentUnit: String? = null

    /**
     * Position of current inside pickTasks. init re-derives it when a task page opens, and
     * doSkipLocal advances it and wraps it to the list size.
     */
    var index = 0

    /**
     * Last location returned by the CHECK_LOC call. askApi2CheckLocOrQueryInv skips the request
     * when the scanned code matches its code case-insensitively, and withLoc reads trackLpn from
     * it.
     */
    var locInfo: LocInfoData? = null

    // once all serial numbers are collected, confirm automatically
    val _afterRecord: () -> Unit = {
        if ((snCollectedQty ?: ZERO).compareTo(current?.detail?.totalQty ?: ZERO) == 0) {
            // compareTo ignores BigDecimal scale, so a collected 10 and a totalQty of 10.00 still
            // count as complete; a missing value on either side is treated as zero.
            val pageId = thisPage()?.id ?: ""
            // Task pages confirm through doConfirm, which first re-checks location, LPN and SKU.
            // Change-location pages confirm against the chosen inventory row instead.
            if (pageId == PICK_DISTRBUTE_TASK || pageId == PICK_COLLECT_SN) {
                doConfirm()
            } else if (pageId == PICK_DISTRIBUTE_CHANGE_LOC || pageId == PICK_CHANGELOC_WITH_SN) {
                confirmByChangeLoc()
            }
        }
    }

    /**
     * Called after every successful record or unrecord of serials. The serial list page swaps it
     * for a lambda that only redraws the list, so removing entries there never triggers a confirm.
     */
    var afterRecord: () -> Unit = _afterRecord

    /**
     * The order of these entries matters: the dialog reports the picked row as "0", "1" or "2",
     * and link maps those to ARTI, SYS and task-code mode in this same order.
     */
    private val jobModes: List<String> by lazy {
        listOf(
            Translate.translate(RF_SCAN_PLAID_ARTI),
            Translate.translate(RF_SCAN_PLAID_SYS),
            Translate.translate(RF_SCAN_TASK_CODE)
        )
    }

    /**
     * Builds a column header for an inventory field key. A non-empty name from keyName, which
     * comes from the SKU attribute setup, wins. Otherwise a translated default is used for the
     * seven known keys, and any other key gives an empty string.
     */
    fun displayName(key: String, keyName: Map<String, String>): String {
        val tmp = keyName[key]
        if (!tmp.isNullOrEmpty()) {
            return tmp
        }
        return when (key) {
            "onHandQty" -> {
                Translate.translate(RF_AVAILIABLEQTY)
            }
            "lot" -> {
                Translate.translate(RF_LOT)
            }
            "locationCode" -> {
                Translate.translate(RF_LOCATION)
            }
            "inventorySts" -> {
                Translate.translate(RF_INVENTORYSTS)
            }
            "agingDate" -> {
                Translate.translate(RF_AGINGDATE)
            }
            "manufactureDate" -> {
                Translate.translate(RF_MANUFACTUREDATE)
            }
            "expirationDate" -> {
                Translate.translate(RF_EXPIRATIONDATE)
            }
            else -> ""
        }
    }

    /**
     * Undoes, for each page, the bus registrations that init made, so a closed page stops
     * receiving events.
     */
    override fun onDetach() {
        val pageName = thisPage()?.id
        if (pageName == PICK_DISTRIBUTE_CHANGE_LOC || pageName == PICK_CHANGELOC_WITH_SN) {
            bus.unRegister(EVENT_LOC_SELECTED, this)
            bus.unRegister(EVENT_SNS_CHANGED, this)
            // Clearing the chosen row stops the next change-location page from confirming against
            // an old location.
            locSelected = null
        } else if (pageName == PICK_COLLECT_SN || pageName == PICK_DISTRBUTE_TASK) {
            bus.unRegister(EVENT_UPDATE, this)
            bus.unRegister(EVENT_SNS_CHANGED, this)
        } else if (pageName == PICK_DISTRIBUTE) {
            distributeDatas = null
        } else if (pageName == PICK_SNS_LIST) {
            // The list page hands its working serial state back: it snapshots the state into the
            // underscore fields, and the notify lets the page below restore it in onEvent.
            _snCache = snCache
            _snCollectedQty = snCollectedQty
            _recordedSns = recordedSns
            bus.notifyLast(EVENT_SNS_CHANGED, this, null)
        }
        super.onDetach()
    }

    /**
     * Prepares whichever page this instance shows. Task pages pick the current task and register
     * for updates. Change-location pages register for location picks, and the select page lists
     * loc2Select. The code page resets all shared state and sets the job mode, the distribute page
     * lists per-position quantities, and the serial list page loads the snapshot.
     */
    override fun init() {
        val pageName = thisPage()?.id ?: ""
        if (pageName == PICK_COLLECT_SN || pageName == PICK_DISTRBUTE_TASK) {
            // Keeps index in line with current when current is still in pickTasks, matched by ==.
            // For example, with tasks [A, B, C] and current B, index becomes 1. If current is gone
            // or null, the first task becomes current.
            if (current != null) {
                var find = false
                val taskSize = pickTasks?.size ?: 0
                for (i in 0 until taskSize) {
                    if (pickTasks?.getOrNull(i) == current) {
                        index = i
                        find = true
                        break
                    }
                }
                if (find.not()) {
                    index = 0
                    current = pickTasks?.getOrNull(index)
                }
            } else {
                index = 0
                current = pickTasks?.getOrNull(index)
            }
            // Every task page starts with an empty serial collection, even when it reopens on the
            // same task.
            clearSns()
            (idAt("list") as? ListImpl)?.removeItemDecoration()
            updateUi()
            // These packing units are what formatterUnit uses on the distribute page.
            units = current?.skuPackingUnits?.filterNotNull()
            bus.register(EVENT_UPDATE, this)
            // Only the serial-collecting page listens for serial changes, because only it opens
            // the serial list page.
            if (thisPage()?.id == PICK_COLLECT_SN) {
                bus.register(EVENT_SNS_CHANGED, this)
            }
        } else if (pageName == PICK_CHANGELOC_WITH_SN || pageName == PICK_DISTRIBUTE_CHANGE_LOC) {
            bus.register(EVENT_LOC_SELECTED, this)
            // Both the candidate list and the chosen row are reset, so confirmByChangeLoc refuses
            // until a new location is looked up and picked.
            loc2Select = null
            locSelected = null
            val skuCodeWidget = idAt("skuCode")
            skuCodeWidget?.setValue(current?.detail?.skuCode)
            val skuNameWidget = idAt("skuName")
            skuNameWidget?.setValue(current?.detail?.skuName)
            val plantedQtyWidget = idAt("plantedQty")
            plantedQtyWidget?.setValue(convertQTY())
            // The prompt shows the task's expected source location in parentheses, and the LPN
            // prompt is only set when the task has a source LPN.
            idAt("loc_notice")?.setValue(Translate.translate(RF_CONFIRM_LOC) + " (" +
                    current?.detail?.fromLocCode + ")")
            if (current?.detail?.fromLpn.isNullOrEmpty().not()) {
                idAt("lpn_notice")?.setValue(Translate.translate(RF_CONFIRM_LPN) + " (" +
                        current?.detail?.fromLpn + ")")
            }
            (plantedQtyWidget as? EditImpl)?.typeNum()
            val pickUnitWidget = idAt("pickUnit")
            // Fills the unit spinner from the task's packing units and preselects the task's
            // qtyUM. It also sets the quantity hint for that unit and empties any typed quantity.
            // The listener takes over when the selection changes.
            if (pickUnitWidget is SpinnerImpl) {
                val tmpUnits = ArrayList<SkuUnitData>()
                currentUnit = current?.detail?.qtyUM
                current?.skuPackingUnits?.filterNotNull()?.let { tmpUnits.addAll(it) }
                pickUnitWidget.setValue(tmpUnits.map { it.unitName ?: "" })
                for (us in tmpUnits) {
                    if (us.unitCode == currentUnit) {
                        pickUnitWidget.setSelected(us.unitName)
                        setPickedQtyHint(us)
                        editAt("pickQty") { it.setValue("") }
                        break
                    }
                }
                pickUnitWidget.setOnSelectListener(UnitSelectHandler(tmpUnits, this))
            }
            // Once the SKU units load, pickQtyForEA shows the typed quantity converted to base
            // units. For example, 3 typed in a unit with unitQty 12 shows 36. If the current unit
            // is not found the factor is 1, and an empty or non-numeric entry shows "".
            Dats.unitsAt(this, current?.detail?.warehouseSkuId) { skuUnits ->
                val pickQtyForEAWidget = idAt("pickQtyForEA") ?: return@unitsAt
                editAt("pickQty") { edit ->
                    val unitQty = skuUnits.firstOrNull { it.unitCode == currentUnit }?.unitQty ?: ONE
                    val qty = edit.valueAsString()?.toBigDecimalOrNull()
                    pickQtyForEAWidget.setValue(qty?.multiply(unitQty)?.display() ?: "")
                }
            }
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN) {
                bus.register(EVENT_SNS_CHANGED, this)
            }
        } else if (pageName == PICK_DISTRIBUTE_SELECT_LOC) {
            // The select page depends on loc2Select having been filled by the page before it. If
            // the list is empty it shows a message and goes straight back.
            val tmpLoc2Select = loc2Select
            val list = idAt("list") ?: return
            if (tmpLoc2Select.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_NO_AVIVABLE_INV_LOC))
                back()
            } else if (list is ListImpl) {
                // Column headers prefer each attribute's anotherName over its name, keyed by the
                // attribute code.
                Dats.attributeAt(this, current?.detail?.warehouseSkuId ?: "") { attributes ->
                    val keyName = mutableMapOf<String, String>()
                    for (at in attributes.data ?: emptyList()) {
                        if (at != null) {
                            val k = at.code ?: ""
                            val v = if (at.anotherName.isNullOrEmpty()) {
                                at.name ?: ""
                            } else {
                                at.anotherName.toString()
                            }
                            keyName[k] = v
                        }
                    }
                    val datas = ArrayList<Map<String, String>>()
                    // Each row is a LinkedHashMap, so the columns keep the order location, lot,
                    // expiration date, available quantity. The expiration value is cut to its part
                    // before the first space.
                    Dats.inventoryStsAt(this) {
                        for (loc in tmpLoc2Select) {
                            val row = LinkedHashMap<String, String>()
                            row[displayName("locationCode", keyName)] = loc.locationCode ?: ""
                            row[displayName("lot", keyName)] = loc.lot ?: ""
                            row[displayName("expirationDate", keyName)] = subStringDate(loc.expirationDate) ?: ""
                            row[displayName("onHandQty", keyName)] = loc.onHandQty?.display() ?: ""
                            datas.add(row)
                        }
                        list.setValue(datas)
                    }
                }
            }
        } else if (pageName == PICK_DISTRIBUTE_CODE) {
            // Opening the code page wipes all shared flow state. A missing or unknown saved job
            // mode opens the mode chooser with its back button hidden, so a mode must be picked. A
            // known mode is restored without being saved again.
            clear()
            Dats.config(this) { config ->
                val jobMode = config[PICK_JOB_MODE]
                if (jobMode.isNullOrEmpty()) {
                    doChangeJobMode(true)
                } else if (jobMode == TYPE_TASK_BY_PLAID_ARTI ||
                    jobMode == TYPE_TASK_BY_PLAID_SYS ||
                    jobMode == TYPE_TASK_BY_PICK_TASK_CODE
                ) {
                    taskType = jobMode
                    updateJobMode(false)
                    idAt(jobMode)?.setValue(true)
                } else {
                    doChangeJobMode(true)
                }
            }
        } else if (pageName == PICK_DISTRIBUTE) {
            idAt("skuCode")?.setValue(skuCode)
            idAt("skuName")?.setValue(skuName)
            val listWidget = idAt("list")
            if (listWidget == null) {
                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            } else if (listWidget is ListImpl) {
                // Each distribution row pairs a position code with its total quantity, formatted
                // with the packing units captured in init.
                val datas = ArrayList<Map<String, String>>()
                for (d in (distributeDatas ?: emptyList())) {
                    val tmp = LinkedHashMap<String, String>()
                    datas.add(tmp)
                    tmp["key"] = d.posCode ?: ""
                    tmp["value"] = formatterUnit(d.totalQty, units)
                }
                listWidget.setValue(datas)
            }
        } else if (pageName == PICK_SNS_LIST) {
            idAt("skuCode")?.setValue(current?.detail?.skuCode)
            idAt("skuName")?.setValue(current?.detail?.skuName)
            // Adds the snapshot into the working serial state, then replaces afterRecord so that
            // scans on this page only redraw the list.
            snCache.putAll(_snCache ?: emptyMap())
            recordedSns.addAll(_recordedSns ?: emptyList())
            snCollectedQty = _snCollectedQty
            updateSnIndex("pickQty")
            listAt("list")?.setCmdValue(recordedSns)
            afterRecord = {
                listAt("list")?.setCmdValue(recordedSns)
            }
        }
    }

    /**
     * Returns the text before the first space, so "A B" gives "A". Null, empty and space-free
     * strings come back unchanged.
     */
    fun subStringDate(str: String?): String? {
        if (str.isNullOrEmpty()) {
            return str
        }
        if (str.contains(" ")) {
            return str.split(" ").getOrNull(0)
        }
        return str
    }

    /**
     * Fills the task page for the task captured at call time. With checking on in the config, the
     * expected location, SKU and LPN appear only as hints, so the operator must scan them. With
     * checking off they are prefilled and disabled, which makes the matching check pass at once.
     */
    private fun updateUi() {
        val task = current
        Dats.config(this) {
            if (Dats.checkLoc()) {
                setAsHint("edit_loc", task?.detail?.fromLocCode)
            } else {
                setValueAndChaneEnable("edit_loc", task?.detail?.fromLocCode, false)
            }
            // The SKU field is left alone for serial-collecting tasks, because checkSku lets those
            // through without reading it.
            if (!task.collectSn()) {
                if (Dats.checkSku()) {
                    setAsHint("edit_sku", task?.detail?.skuCode)
                } else {
                    setValueAndChaneEnable("edit_sku", task?.detail?.skuCode, false)
                }
            }
            idAt("skuName")?.setValue(task?.detail?.skuName)
            // The LPN container is hidden only when fromLpn is an empty string; a null fromLpn
            // leaves it visible and prepared.
            if (task?.detail?.fromLpn?.isEmpty() == true) {
                nvhAt("lpnContainer")?.gone()
            } else {
                nvhAt("lpnContainer")?.visible()
                if (Dats.checkLoc()) {
                    setAsHint("edit_lpn", task?.detail?.fromLpn)
                } else {
                    setValueAndChaneEnable("edit_lpn", task?.detail?.fromLpn, false)
                }
            }
            idAt("plantedQty")?.setValue(convertQTY())
            editAt("pickQty") { it.typeNum() }
            spinnerAt("pickUnit", PickDistributeFInitUnitSpinnerLambda(this, task))
            val moreMenu = idAt("moreMenu")
            if (moreMenu is MoreMenuImpl) {
                // Menu entries for short pick and override pick are removed when the config turns
                // those features off.
                if (!Dats.shortPick()) {
                    moreMenu.removeFieldAt(Dats.id_shortPick())
                }
                if (!Dats.overridePick()) {
                    moreMenu.removeFieldAt(Dats.id_overridePick())
                }
                moreMenu.just()
            }
            val list = idAt("list")
            if (list is ListImpl) {
                // The attribute list shows each configured attribute's name against its code.
                Dats.attributeAt(this, task?.detail?.warehouseSkuId ?: "") { attributes ->
                    val datas = ArrayList<Map<String, String>>()
                    for (at in attributes.data ?: emptyList()) {
                        if (at != null) {
                            datas.add(mapOf("key" to (at.name ?: ""), "value" to (at.code ?: "")))
                        }
                    }
                    list.setValue(datas)
                }
            }
            onPageHasFocus()
        }
        Dats.unitsAt(this, task?.detail?.warehouseSkuId) { skuUnits ->
            val pickQtyForEAWidget = idAt("pickQtyForEA") ?: return@unitsAt
            editAt("pickQty") { edit ->
                val unitQty = skuUnits.firstOrNull { it.unitCode == currentUnit }?.unitQty ?: ONE
                val qty = edit.valueAsString()?.toBigDecimalOrNull()
                pickQtyForEAWidget.setValue(qty?.multiply(unitQty)?.display() ?: "")
            }
        }
        // For serial tasks pickQty shows the collected quantity, which starts at zero. Other tasks
        // get an empty field to type into.
        if (task.collectSn()) {
            snCollectedQty = ZERO
            updateSnIndex("pickQty")
        } else {
            editAt("pickQty") { it.setValue("") }
        }
    }

    /**
     * Routes widget conventions to actions. super.link gets the first chance, and true means the
     * convention was handled here.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        if (super.link(conventions, id, event, from, value)) {
            return true
        }
        if (conventions == "switch_changed") {
            Dats.saveConfig(null, id, value ?: "")
            return true
        }
        if (conventions == "checkLoc") {
            // After a location scan the LPN and SKU checks run with messages suppressed, so they
            // only move focus to the next field that still needs input. Focus ends on the serial
            // field for serial tasks and on pickQty for others.
            checkLoc(false) {
                checkLpn(true) {
                    if (current.collectSn()) {
                        requestFocus("edit_sn")
                    } else {
                        checkSku(true, false) {
                            requestFocus("pickQty")
                        }
                    }
                }
            }
            return true
        }
        if (conventions == "checkLpn") {
            checkLpn(false) {
                if (current.collectSn()) {
                    requestFocus("edit_sn")
                } else {
                    checkSku(true, false) {
                        requestFocus("pickQty")
                    }
                }
            }
            return true
        }
        if (conventions == "checkSku") {
            checkSku(false, false) {
                requestFocus("pickQty")
            }
            return true
        }

        // On the serial change-location page no serial can be recorded until a location is chosen,
        // because the server check in doReallyRecord uses the chosen row's inventory id.
        if (conventions == "loadSns") {
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN) {
                if (locSelected == null) {
                    idAt("edit_sn")?.setValue("")
                    showMsg(Translate.translate(RF_PLEASE_SELECT_LOC))
                } else {
                    loadSns()
                }
            } else {
                loadSns()
            }
            return true
        }
        if (conventions == "anti_scan") {
            antiScan = value == "true"
            return true
        }
        if (conventions == "confirmPick") {
            doConfirm()
            return true
        }
        if (conventions == "doSkipLocal") {
            doSkipLocal()
            return true
        }
        // Resets the collected serials or the typed quantity first. It then opens the
        // change-location page that fits the task, the serial version for tasks that collect
        // serials.
        if (conventions == "doChangeLoc") {
            if (thisPage()?.id == PICK_COLLECT_SN) {
                clearSns()
                updateSnIndex("pickQty")
            } else {
                idAt("pickQty")?.setValue("")
            }
            startTo(if (current.collectSn()) PICK_CHANGELOC_WITH_SN else PICK_DISTRIBUTE_CHANGE_LOC)
            return true
        }
        if (conventions == "doShortPick") {
            doShortPick()
            return true
        }
        if (conventions == "confirmByChangeLoc") {
            confirmByChangeLoc()
            return true
        }
        if (conventions == "confirmBySelectLoc") {
            val list = idAt("list")
            if (list == null) {
                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            } else if (list is ListImpl) {
                // value is a list row number mapped through mSelectedAt. If value is absent or not
                // numeric, this fragment's index field is used instead. An index outside
                // loc2Select leaves selected null and shows the select-location message.
                val selected = loc2Select?.getOrNull(value?.toIntOrNull()?.let { list.mSelectedAt(it) } ?: index)
                if (selected == null) {
                    showMsg(Translate.translate(RF_PLEASE_SELECT_LOC))
                } else {
                    locSelected = selected
                    // The change-location page below registered for EVENT_LOC_SELECTED in init,
                    // and its onEvent fills the confirm fields from locSelected.
                    back()
                    bus.notify(EVENT_LOC_SELECTED, this, null)
                }
            } else {
                showMsg(Translate.translate(RF_WIDGET_ERROR))
                Logger.log("控件异常 list 不是列表")
            }
        }
        if (conventions == "select_loc") {
            askApi2QueryInventory2Select()
            return true
        }
        if (conventions == CONVENTIONS_DIALOG_SELECTED) {
            // Maps the chooser row to a job mode and saves it; any other value changes nothing,
            // but the dialog is still dismissed.
            when (value) {
                "0" -> {
                    taskType = TYPE_TASK_BY_PLAID_ARTI
                    updateJobMode(true)
                }
                "1" -> {
                    taskType = TYPE_TASK_BY_PLAID_SYS
                    updateJobMode(true)
                }
                "2" -> {
                    taskType = TYPE_TASK_BY_PICK_TASK_CODE
                    updateJobMode(true)
                }
            }

            dialog().dismiss()
            return true
        }
        if (conventions == "askApi2QueryDistributeTask") {
            askApi2QueryDistributeTask()
            return true
        }
        if (conventions == "single_switch_changed") {
            singleSwitchChanged(id, value ?: "")
            return true
        }
        if (conventions == "distribute_bind_task2Cart") {
            askApi2BindTask2Cart()
            return true
        }
        if (conventions == "finish") {
            if (pickTasks.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_PICK_TASK_COMPLETE))
            }
            finish()
            return true
        }
        if (conventions == "askApi2CheckLocOrQueryInv") {
            // Passing true lets a location that tracks LPNs continue when no LPN was scanned.
            // askApi2QuieryInv passes false, which makes the LPN required.
            askApi2CheckLocOrQueryInv(true) { loc, lpn ->
                askApi2QueryInvs(loc, lpn)
            }
            return true
        }
        if (conventions == "askApi2QuieryInv") {
            askApi2QuieryInv()
            return true
        }
        if (conventions == "showScandedSns") {
            if (thisPage()?.id == PICK_CHANGELOC_WITH_SN && locSelected == null) {
                showMsg(Translate.translate(RF_PLEASE_SELECT_LOC))
            } else {
                // Snapshots the working serial state, because the list page instance reads it from
                // the underscore fields in its init.
                _snCache = snCache
                _snCollectedQty = snCollectedQty
                _recordedSns = recordedSns
                startTo(PICK_SNS_LIST)
            }
            return true
        }
        return false
    }

    /**
     * Reads the scanned serial text and parses it with the task company's parse rules. It then
     * records or removes it depending on antiScan, and clears the field for the next scan. Empty
     * input only shows a message.
     */
    fun loadSns() {
        getWidgetValueById(true, "edit_sn") { sn ->
            if (sn.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_CANT_BE_NULL))
            } else {
                Dats.companyParseRules(this, current?.detail?.companyId) {
                    val attr = parseSku(sn, it)
                    if (antiScan) {
                        unRecordSn(attr, sn)
                    } else {
                        doReallyRecord(attr, sn)
                    }
                    idAt("edit_sn")?.setValue("")
                }
            }
        }
    }

    /**
     * Turns one scan into candidate serials. A raw string is used when nothing parses. When the
     * parse finds no serial list, the scanned text is the candidate. Otherwise the parsed serials
     * not yet cached are used. A scan whose serials are all cached already is rejected as
     * repeated.
     */
    fun doReallyRecord(attr: BaseFragmentV1.Attr?, str: String) {
        val sns = ArrayList<String>()
        if (attr == null) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(RF_SN_REPEATED))
                return
            }
            sns.add(str)
        } else {
            // The case-insensitive set counts "abc" and "ABC" from the same scan as one serial.
            val tmps = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            val serialNumbers = attr.serialNumbers()
            if (serialNumbers.isNullOrEmpty()) {
                if (snCache.containsKey(str)) {
                    showMsg(Translate.translate(RF_SN_REPEATED))
                    return
                }
                tmps.add(str)
            } else {
                for (s in serialNumbers) {
                    if (snCache.containsKey(s).not()) {
                        tmps.add(s)
                    }
                }
            }
            if (tmps.isEmpty()) {
                showMsg(Translate.translate(RF_SN_REPEATED))
                return
            }
            sns.addAll(tmps)
        }
        if (sns.isEmpty()) {
            showMsg(Translate.translate(RF_PARSE_FAILED))
        } else {
            // The server checks the serials against the chosen row's inventory when there is one,
            // and otherwise against the task's source inventory.
            checkExistSns(
                sns,
                locSelected?.inventoryId ?: current?.detail?.fromInvId,
                current?.detail?.warehouseCompanyId,
                current?.detail?.warehouseSkuId,
                current?.detail?.warehouseId
            ) {
                // All or nothing: if the batch would take the total above the task's quantity,
                // none of it is recorded. For example, with a total of 10, 8 collected and three
                // serials of unitQty 1, nothing is added.
                if (checkNumOutOf(it)) {
                    showMsg(Translate.translate(RF_CANT_PICK_OUT))
                } else {
                    for (serialNumber in it) {
                        // Each serial adds its own unitQty, so a serial that stands for a packed
                        // unit adds more than one to the count.
                        snCollectedQty = (snCollectedQty ?: ZERO).add(serialNumber.unitQty ?: ZERO)
                        val record = mapOf(
                            "key" to (serialNumber.serialNumber ?: ""),
                            "id" to (serialNumber.unitDisplayName ?: ""),
                            "unitCode" to (serialNumber.qtyUM ?: ""),
                            "unitQty" to (serialNumber.unitQty?.display() ?: "0")
                        )
                        recordedSns.add(record)
                        // snCache is keyed by the serial text, and it is what the repeat checks
                        // and unRecordSn look up.
                        snCache[serialNumber.serialNumber ?: ""] = record
                    }
                    updateSnIndex("pickQty")
                    if (afterRecord != Util.Func.NOTHING) {
                        afterRecord()
                    }
                }
            }
        }
    }

    /**
     * Adds the batch's unitQty values to the collected total one by one and returns true at the
     * first step that goes above totalQty. Reaching the total exactly is allowed; a missing total
     * counts as zero.
     */
    fun checkNumOutOf(list: List<SnDetail>): Boolean {
        var now = snCollectedQty ?: ZERO
        for (serialNumber in list) {
            now = now.add(serialNumber.unitQty ?: ZERO)
            if (now > (current?.detail?.totalQty ?: ZERO)) {
                return true
            }
        }
        return false
    }

    /**
     * Removes scanned serials from the working state. At least one of them must be cached, and
     * uncached ones are ignored. The collected quantity is rebuilt from the unitQty strings of the
     * records that remain rather than reduced by subtraction, so it always matches recordedSns.
     */
    fun unRecordSn(attr: BaseFragmentV1.Attr?, str: String) {
        if (attr != null) {
            val serialNumbers = attr.serialNumbers()
            val ths = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            if (serialNumbers.isNullOrEmpty()) {
                ths.add(str)
            } else {
                for (s in serialNumbers) {
                    ths.add(s)
                }
            }
            var find = false
            for (it in ths) {
                if (snCache.containsKey(it)) {
                    find = true
                    break
                }
            }
            if (find.not()) {
                showMsg(Translate.translate(RF_SERIAL_NUMBER_NOT_EXIST))
            } else {
                for (it in ths) {
                    snCache.remove(it)
                }
                val tmpRecordedSns = ArrayList<Map<String, String>>()
                snCollectedQty = ZERO
                for (rcd in recordedSns) {
                    // ths uses case-insensitive order, so a record is dropped even when its key
                    // differs from the scan only in letter case.
                    if (ths.contains(rcd["key"] ?: "").not()) {
                        tmpRecordedSns.add(rcd)
                        snCollectedQty = snCollectedQty?.add(BigDecimal(rcd["unitQty"] ?: "0"))
                    }
                }
                recordedSns.clear()
                recordedSns.addAll(tmpRecordedSns)
                updateSnIndex("pickQty")
                if (afterRecord != Util.Func.NOTHING) {
                    afterRecord()
                }
            }
        } else {
            if (snCache.containsKey(str)) {
                snCache.remove(str)
                val tmpRecordedSns = ArrayList<Map<String, String>>()
                snCollectedQty = ZERO
                for (rcd in recordedSns) {
                    // A raw scan is matched against record keys with the imported equals helper,
                    // passing true as its third argument.
                    if (equals(str, rcd["key"] ?: "", true).not()) {
                        tmpRecordedSns.add(rcd)
                        snCollectedQty = snCollectedQty?.add(BigDecimal(rcd["unitQty"] ?: "0"))
                    }
                }
                recordedSns.clear()
                recordedSns.addAll(tmpRecordedSns)
                updateSnIndex("pickQty")
                if (afterRecord != Util.Func.NOTHING) {
                    afterRecord()
                }
            } else {
                showMsg(Translate.translate(RF_SERIAL_NUMBER_NOT_EXIST))
            }
        }
    }

    /**
     * Writes the collected serial quantity, formatted with the SKU's units, into the widget with
     * the given id once the units load. If that widget is missing nothing happens.
     */
    fun updateSnIndex(id: String) {
        val pickQtyWidget = idAt(id) ?: return
        Dats.unitsAt(this, current?.detail?.warehouseSkuId) { skuUnits ->
            pickQtyWidget.setValue(formatterUnit(snCollectedQty ?: ZERO, skuUnits))
        }
    }

    /**
     * Shows the scan prompt that fits the mode and turns on the switch whose id equals taskType.
     * When savePref is set, it writes the mode to both the in-memory config map and the saved
     * config.
     */
    private fun updateJobMode(savePref: Boolean) {
        if ((taskType ?: "") == TYPE_TASK_BY_PICK_TASK_CODE) {
            idAt("jobModeTv")?.setValue(Translate.translate(RF_SCAN_TASK_CODE))
        } else if ((taskType ?: "") == TYPE_TASK_BY_PLAID_SYS || (taskType
                ?: "") == TYPE_TASK_BY_PLAID_ARTI
        ) {
            idAt("jobModeTv")?.setValue(Translate.translate(RF_SCAN_PLAID))
        }
        idAt(taskType ?: "")?.setValue(true)
        if (savePref) {
            Dats.config(null) {
                it[PICK_JOB_MODE] = taskType ?: ""
                Dats.saveConfig(this, PICK_JOB_MODE, taskType ?: "")
            }
        }
    }

    /**
     * The hint is the task total in base units divided by the chosen unit's unitQty, rounded half
     * up to 6 places. For example, 30 with unitQty 12 gives 2.5. A missing unitQty counts as 1,
     * and a null or zero total gives an empty hint.
     */
    fun setPickedQtyHint(us: SkuUnitData) {
        val totalQty = current?.detail?.totalQty
        if (totalQty != null && totalQty.compareTo(ZERO) != 0) {
            val pickedQty = totalQty.divide(us.unitQty ?: ONE, 6, RoundingMode.HALF_UP)
            setAsHint("pickQty", pickedQty.display())
        } else {
            setAsHint("pickQty", "")
        }
    }

    /**
     * Shows the job-mode chooser: it closes the right drawer if open, fills the adapter with
     * jobModes only once and makes the dialog non-cancelable. When hiddenBtn is true, the dialog's
     * back button is hidden, so the only way out is to choose a mode.
     */
    private fun doChangeJobMode(hiddenBtn: Boolean) {
        val tmp = drawer()
        if (tmp != null && tmp.isDrawerOpen(Gravity.RIGHT)) {
            drawer()?.closeDrawer(Gravity.RIGHT)
        }
        if (adapter().l.size == 0) {
            adapter().set(jobModes.toMutableList())
        }
        showDialog()
        dialog().setCancelable(false)
        val dialogBackBtn = dialog().findViewById<TextView>(R.id.btn)
        if (hiddenBtn) {
            if (dialogBackBtn.visibility != View.GONE) {
                dialogBackBtn.visibility = View.GONE
            }
        } else {
            if (dialogBackBtn.visibility != View.VISIBLE) {
                dialogBackBtn.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Confirms the pick from the chosen inventory row. It requires a chosen row and takes a
     * non-zero quantity in base units from getPickQty. The request sends a one-entry map from that
     * row's inventory id to the quantity, plus the serial list.
     */
    private fun confirmByChangeLoc() {
        val loc = locSelected
        if (loc == null) {
            showMsg(Translate.translate(RF_PLEASE_SELECT_LOC))
            return
        }
        getPickQty(false) { pickQty ->
            idAt("pickQty")?.setValue("")
            Net.post()
                .url(Api.PICK.OVERRIDE)
                .withAction(Dats.id_overridePick())
                .byF(this)
                .loadPamara("batchId", current?.detail?.batchId)
                .loadPamara("confirmInvIds", mapOf((loc.inventoryId ?: "") to pickQty))
                .loadPamara("serialNumberList", toPickSerialNumbers())
                .execute(ConfirmByChangeLocCallback(this, pickQty))
        }
    }

    /**
     * The short-pick flow starts only after the location and LPN checks pass, with their messages
     * shown.
     */
    private fun doShortPick() {
        checkLoc(false) {
            checkLpn(false) {
                ShortPickStart(this)()
            }
        }
    }

    /**
     * Asks the server for other inventory that fits the task's zone, source inventory, company,
     * SKU and status. Null entries are dropped. An empty result only shows a message; otherwise
     * the confirm fields are cleared and the select page opens, reading loc2Select.
     */
    private fun askApi2QueryInventory2Select() {
        Net.post().url(Api.PICK.FIND_AVIVALE_INVENTORY)
            .byF(this)
            .loadPamara("zoneCode", current?.detail?.fromZoneCode)
            .loadPamara("invId", current?.detail?.fromInvId)
            .loadPamara("warehouseCompanyId", current?.detail?.warehouseCompanyId)
            .loadPamara("warehouseSkuId", current?.detail?.warehouseSkuId)
            .loadPamara("inventorySts", current?.detail?.inventorySts)
            .execute(object : Callback<PickInvData>() {
                override fun onComplete(t: PickInvData?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t?.code != "0") {
                        showMsg(t?.message, responseMsg)
                    } else {
                        loc2Select = t?.data?.filterNotNull()
                        if (loc2Select.isNullOrEmpty()) {
                            showMsg(Translate.translate(RF_NO_AVIVABLE_INV_LOC))
                        } else {
                            editAt("confirm_loc") { it.setValue("") }
                            editAt("confirm_lpn") { it.setValue("") }
                            startTo(PICK_DISTRIBUTE_SELECT_LOC)
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Each check calls the next only when it passes, so a failure stops the chain at that step and
     * no request is sent. Zero quantities are refused because short pick is not allowed here.
     */
    private fun doConfirm() {
        checkLoc(false) {
            checkLpn(false) {
                checkSku(false, false) {
                    getPickQty(false) { pickQty ->
                        doConfirmActually(pickQty)
                    }
                }
            }
        }
    }

    /**
     * With one task or none, skipping is refused: a short progress spinner is shown, then the
     * message. Otherwise the server is told to skip the current batch.
     */
    private fun doSkipLocal() {
        val taskSize = pickTasks?.size ?: 0
        if (taskSize <= 1) {
            val p = showProgress()
            delay(50) {
                runOnUi {
                    p.dismiss()
                    showMsg(Translate.translate(RF_CANT_SKIP_LOCAL))
                }
            }
        } else {
            Net.post()
                .url(Api.PICK.SKIP)
                .byF(this)
                .loadPamara("value", current?.detail?.batchId)
                .execute(object : Callback<BaseEntity>() {
                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                        } else if (t?.code != 0) {
                            showMsg(t?._msg(), responseMsg)
                        } else {
                            // Moves to the next task and wraps around: with three tasks, index 2
                            // becomes 3 and then 0. taskSize was read before the request, so it is
                            // the list size at call time.
                            ++index
                            if (index >= taskSize && taskSize != 0) {
                                index %= taskSize
                            }
                            current = pickTasks?.getOrNull(index)
                            clearSns()
                            units = current?.skuPackingUnits?.filterNotNull()
                            clearInput()
                            onPageHasFocus()
                            auto2Next()
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
        }
    }

    /**
     * Shows the new current task on the right page. If the page fits the task type it only
     * refreshes; otherwise closeThisAndStart replaces it with the page that fits.
     */
    private fun auto2Next() {
        clearSns()
        if (current.collectSn()) {
            if (thisPage()?.id == PICK_COLLECT_SN) {
                updateUi()
            } else {
                (activity as BaseActivity).closeThisAndStart(this, PICK_COLLECT_SN)
            }
        } else {
            if (thisPage()?.id == PICK_DISTRBUTE_TASK) {
                updateUi()
            } else {
                (activity as BaseActivity).closeThisAndStart(this, PICK_DISTRBUTE_TASK)
            }
        }
    }

    /**
     * Scan fields are cleared only when the config asks for them to be scanned. Otherwise they
     * hold the prefilled expected values that updateUi set and disabled.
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
        idAt("pickQty")?.setValue("")
        idAt("confirm_loc")?.setValue("")
        idAt("confirm_lpn")?.setValue("")
        idAt("onHandQty")?.setValue("")
    }

    /**
     * Delivers the pick quantity in base units, rounded to 6 places, to handle. A serial task uses
     * the collected quantity; other tasks multiply the typed value by the current unit's unitQty,
     * so 2 in a unit of 12 gives 24. Zero passes only when allowShortPick is set. Every failure
     * shows a message and handle is not called.
     */
    fun getPickQty(allowShortPick: Boolean, handle: (BigDecimal) -> Unit) {
        if (current.collectSn()) {
            val pickQty = snCollectedQty ?: ZERO
            if (pickQty.compareTo(ZERO) == 0) {
                if (allowShortPick) {
                    handle(pickQty.round6())
                } else {
                    showMsg(Translate.translate(RF_PICKQTY_CANT_BE_ZERO))
                }
            } else if (pickQty > (current?.detail?.totalQty ?: ZERO)) {
                showMsg(Translate.translate(RF_CANT_PICK_OUT))
            } else {
                handle(pickQty.round6())
            }
        } else {
            val pickQtyWidget = idAt("pickQty")
            if (pickQtyWidget == null) {
                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            } else {
                val pickQty = pickQtyWidget.valueAsString()
                if (pickQty.isNullOrEmpty()) {
                    showMsg(Translate.translate(RF_QTY_CANT_BE_NULL))
                    if (pickQtyWidget is EditImpl) {
                        pickQtyWidget.tryRequestFocus()
                    }
                } else {
                    try {
                        val qty = BigDecimal(pickQty)
                        if (qty.compareTo(ZERO) == 0) {
                            if (allowShortPick) {
                                handle(qty.round6())
                            } else {
                                showMsg(Translate.translate(RF_PICKQTY_CANT_BE_ZERO))
                            }
                        } else {
                            if (currentUnit.isNullOrEmpty()) {
                                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_UNIT))
                            } else {
                                val tmpUnit =
                                    current?.skuPackingUnits?.firstOrNull { it?.unitCode == currentUnit }
                                        ?: return
                                // A short pick must stay strictly below the task total, while a
                                // normal pick may equal it.
                                val totalQty = qty.multiply(tmpUnit.unitQty ?: ONE)
                                if (allowShortPick) {
                                    if (totalQty >= (current?.detail?.totalQty ?: ZERO)) {
                                        showMsg(Translate.translate(RF_SHORTPICKQTY_MUST_LESS_THAN_SYSQTY))
                                        pickQtyWidget.setValue("")
                                    } else {
                                        handle(totalQty.round6())
                                    }
                                } else {
                                    if (totalQty > (current?.detail?.totalQty ?: ZERO)) {
                                        showMsg(Translate.translate(RF_CANT_PICK_OUT))
                                        pickQtyWidget.setValue("")
                                    } else {
                                        handle(totalQty.round6())
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        showMsg(Translate.translate(RF_ILLEGAL_INPUT))
                        pickQtyWidget.setValue("")
                        if (pickQtyWidget is EditImpl) {
                            pickQtyWidget.tryRequestFocus()
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides what follows a successful confirm. Task-code and manual cart modes reload tasks from
     * the server. In system cart mode a full pick removes the current task locally, and a partial
     * pick reloads. func runs when no tasks are left and func2 when some remain.
     */
    fun autoQueryNext(qty: BigDecimal, func: () -> Unit, func2: () -> Unit) {
        if (taskType == TYPE_TASK_BY_PICK_TASK_CODE) {
            doQuery(Api.PICK.FIND_DISTRIBUTE_BY_TASKCODE, func, func2)
        } else if (taskType == TYPE_TASK_BY_PLAID_ARTI) {
            doQuery(Api.PICK.FIND_MANUAL_DISTRIBUTE_BY_CARTCODE, func, func2)
        } else if (taskType == TYPE_TASK_BY_PLAID_SYS) {
            if (qty.compareTo(current?.detail?.totalQty ?: ZERO) == 0) {
                // The cast needs pickTasks to hold a mutable list; doQuery and
                // askApi2BindTask2Cart store one through toMutableList.
                pickTasks?.let { (it as MutableCollection<PickTaskData?>).remove(current) }
                if (pickTasks.isNullOrEmpty()) {
                    index = 0
                    pickTasks = null
                    func()
                } else {
                    func2()
                }
            } else {
                doQuery(Api.PICK.FIND_SYS_DISTRIBUTE_BY_CARTCODE, func, func2)
            }
        }
    }

    /**
     * Reloads the task list for the stored plaid code. Any non-success code, like an empty list,
     * counts as no tasks left and runs func. A null response only shows a message and calls
     * neither callback.
     */
    private fun doQuery(api: String, func: () -> Unit, func2: () -> Unit) {
        Net.post().url(api)
            .byF(this)
            .loadPamaras { it["code"] = plaid ?: "" }
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t?.code != "0") {
                        index = 0
                        pickTasks = null
                        func()
                    } else {
                        index = 0
                        if (t.data.isNullOrEmpty()) {
                            pickTasks = null
                            func()
                        } else {
                            pickTasks = t.data?.filterNotNull()?.toMutableList()
                            func2()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Posts the confirm for the current batch with the quantity and serial list. On success it
     * reports completion and hands the same quantity to autoQueryNext to pick the next step.
     */
    fun doConfirmActually(qty: BigDecimal) {
        Net.post()
            .url(Api.PICK.CONFIRM)
            .loadPamara("batchId", current?.detail?.batchId)
            .loadPamara("qty", qty)
            .loadPamara("serialNumberList", toPickSerialNumbers())
            .byF(this)
            .execute(object : Callback<PickDistributeEntity>() {
                override fun onComplete(t: PickDistributeEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t?.code != "0") {
                        showMsg(t?.message, responseMsg)
                    } else {
                        showMsg(Translate.translate(RF_ACTION_SUCCESS))
                        autoQueryNext(qty, DoConfirmActuallyCloseAction(t, this@PickDistributeF), DoConfirmActuallyReloadAction(t, this@PickDistributeF))
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Reacts to bus events posted by other page instances of this flow.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == EVENT_SNS_CHANGED) {
            // Replaces the working serial state with the snapshot and then empties the snapshot,
            // so a later event with no new snapshot leaves the working state empty.
            snCache.clear()
            snCache.putAll(_snCache ?: emptyMap())
            snCollectedQty = _snCollectedQty
            recordedSns.clear()
            recordedSns.addAll(_recordedSns ?: emptyList())
            updateSnIndex("pickQty")
            _snCollectedQty = null
            _recordedSns = null
            _snCache = null
        } else if (event == EVENT_LOC_SELECTED) {
            val loc = locSelected
            editAt("confirm_loc") { it.setValue(loc?.locationCode) }
            editAt("confirm_lpn") { it.setValue(loc?.lpn) }
            idAt("onHandQty")?.setValue(loc?.onHandQty?.display())
            // When the SKU's units include one coded "EA", its name is appended to the on-hand
            // quantity.
            Dats.unitsAt(this, current?.detail?.warehouseSkuId) {
                for (unit in it) {
                    if (unit.unitCode == "EA") {
                        idAt("onHandQty")?.setValue(loc?.onHandQty?.display() + " " + unit.unitName)
                        break
                    }
                }
            }
            idAt("plantedQty")?.setValue(convertQTY())
            // Puts lastFocus on pickQty for tasks without serials and on edit_sn for serial tasks,
            // before onPageHasFocus runs.
            if (current.collectSn().not()) {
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
        } else if (event == EVENT_UPDATE) {
            updateUi()
            idAt("plantedQty")?.setValue(convertQTY())
        }
    }

    /**
     * Resets all companion state and the attribute and unit caches, so a new plaid code or task
     * code starts clean.
     */
    private fun clear() {
        pickTasks = null
        Dats.clearAttributeCache()
        Dats.clearUnitCache()
        loc2Select = null
        locSelected = null
        taskType = null
        plaid = null
        distributeDatas = null
        clearSns()
    }

    /**
     * Formats a base-unit total as the total plus the first unit's name. Breakdowns into larger
     * units, scanned from the end of the list, follow in parentheses. Each unit other than EA that
     * fits at least once takes its count, and any remainder is shown in the first unit's name. The
     * parentheses appear only if some unit fitted.
     */
    fun formatterUnit(total: BigDecimal?, units: List<SkuUnitData>?): String {
        if (total == null) {
            return ""
        } else if (units.isNullOrEmpty()) {
            return total.display()
        } else {
            val tmp = StringBuffer()
            tmp.append(total.display())
            tmp.append(" ")
            tmp.append(units.getOrNull(0)?.unitName)
            val tmp2 = StringBuffer()
            var remnant: BigDecimal = total
            for (unit in units.reversed()) {
                val unitQty = unit.unitQty
                if (unitQty != null && ZERO.compareTo(unitQty) != 0 &&
                    remnant.compareTo(unitQty) >= 0 && unit.unitCode != "EA"
                ) {
                    // For example, with units EA 1, Box 12, Case 48 and a total of 100: Case gives
                    // 2 with 4 left, Box does not fit and EA is skipped. The result is "100 EA ( 2
                    // Case" followed by the remnant 4 and "EA )".
                    val v = remnant.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                    tmp2.append(" ").append(v).append(" ").append(unit.unitName)
                    remnant = remnant.subtract(unitQty.multiply(v.toBigDecimal()))
                }
            }
            if (tmp2.isNotEmpty()) {
                if (remnant.compareTo(ZERO) != 0) {
                    tmp2.append(remnant.display())
                    tmp2.append(units.getOrNull(0)?.unitName)
                }
                tmp.append(" (")
                tmp.append(tmp2)
                tmp.append(" )")
            }
            return tmp.toString()
        }
    }

    /**
     * Describes the task total for the planned-quantity field. For EA tasks it is the total with
     * the first unit's name. Otherwise units are scanned from the end of the list, skipping those
     * before the task's qtyUM, and the total is split into whole counts of each unit from there
     * on, EA excluded. A base remainder and the full total in parentheses follow.
     */
    private fun convertQTY(): String {
        val total = current?.detail?.totalQty
        if (total != null && total.compareTo(ZERO) != 0) {
            if (current?.detail?.qtyUM == "EA") {
                return "${total.display()} (${current?.skuPackingUnits?.getOrNull(0)?.unitName})"
            }
            val tmp = StringBuffer()
            var left: BigDecimal = total
            var find = false
            for (unit in current?.skuPackingUnits?.reversed() ?: emptyList()) {
                if (find.not()) {
                    if (current?.detail?.qtyUM != unit?.unitCode) {
                        continue
                    }
                    find = true
                }
                if (find && unit?.unitCode != "EA") {
                    val unitQty = unit?.unitQty ?: ZERO
                    if (left >= unitQty && unitQty.compareTo(ZERO) != 0) {
                        // The quotient is rounded to 6 places and then cut by toInt. With Box 12
                        // and a total of 30, 2.5 gives 2 Box and 6 left, so the result reads
                        // 2Box6EA(30EA) when the first unit is EA.
                        val value = left.divide(unitQty, 6, RoundingMode.HALF_UP).toInt()
                        tmp.append(value).append(unit?.unitName)
                        left = left.subtract(unitQty.multiply(value.toBigDecimal()))
                    }
                }
            }
            if (left.compareTo(ZERO) != 0) {
                tmp.append(left.display())
                tmp.append(current?.skuPackingUnits?.getOrNull(0)?.unitName)
            }
            tmp.append("(")
            tmp.append(total.display())
            tmp.append(current?.skuPackingUnits?.getOrNull(0)?.unitName).append(")")
            return tmp.toString()
        }
        return "0 (${current?.skuPackingUnits?.getOrNull(0)?.unitName})"
    }

    /**
     * Checks that the scanned location equals the task's source location, ignoring case, and calls
     * func only then. A missing widget stops silently or with a message. A disabled field passes
     * because it holds the prefilled value. An empty or wrong entry refocuses the field, and a
     * wrong one is also cleared. ignoreSpec only suppresses messages.
     */
    private fun checkLoc(ignoreSpec: Boolean, func: () -> Unit) {
        val widget = idAt("edit_loc")
        if (widget == null) {
            if (!ignoreSpec) {
                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
            return
        }
        if (widget is EditImpl) {
            if (!widget.isEnabled) {
                func()
                return
            }
        }
        val v = widget.valueAsString()
        if (v.isNullOrEmpty()) {
            if (!ignoreSpec) {
                showMsg(Translate.translate(RF_LOC_CANT_BE_NULL))
            }
            if (widget is EditImpl) {
                widget.tryRequestFocus()
            }
        } else {
            if (v.equals(current?.detail?.fromLocCode, true)) {
                func()
            } else {
                if (!ignoreSpec) {
                    showMsg(Translate.translate(RF_LOC_VERIFY_ERROR))
                }
                widget.setValue("")
                if (widget is EditImpl) {
                    widget.tryRequestFocus()
                }
            }
        }
    }

    /**
     * Serial tasks skip the SKU check. For others the scanned text is parsed with the company
     * rules: a parsed barcode is checked if present, and the raw text otherwise. ignoreEmptyEx
     * lets an empty field pass.
     */
    fun checkSku(ignoreSpec: Boolean, ignoreEmptyEx: Boolean, func: () -> Unit) {
        if (current.collectSn()) {
            func()
            return
        }
        val widget = idAt("edit_sku")
        if (widget == null) {
            if (!ignoreSpec) {
                showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
            return
        }
        if (widget is EditImpl) {
            if (!widget.isEnabled) {
                func()
                return
            }
        }
        val origin = widget.valueAsString()
        Dats.companyParseRules(this, current?.detail?.companyId) {
            val skuBarcode = parseSku(origin, it)
            if (skuBarcode?.barcode.isNullOrEmpty()) {
                checkAsSku(widget, ignoreSpec, ignoreEmptyEx, origin, func)
            } else {
                checkAsSku(widget, ignoreSpec, ignoreEmptyEx, skuBarcode?.barcode, func)
            }
        }
    }

    /**
     * Accepts the task's SKU code or any of the task's barcodes, ignoring case. When the accepted
     * code differs from the field text, for example after parsing, the field is rewritten to it. A
     * mismatch clears and refocuses the field, and empty input passes only with ignoreEmpty.
     */
    fun checkAsSku(
        widget: IWidget,
        ignoreError: Boolean,
        ignoreEmpty: Boolean,
        skuCode: String?,
        func: () -> Unit
    ) {
        if (skuCode.isNullOrEmpty()) {
            if (ignoreEmpty) {
                func()
            } else {
                if (!ignoreError) {
                    showMsg(Translate.translate(RF_SKU_CODE_CANT_BE_NULL))
                }
                if (widget is EditImpl) {
                    widget.tryRequestFocus()
                }
            }
        } else {
            val origin = widget.valueAsString()
            if (skuCode.equals(current?.detail?.skuCode, true)) {
                if (equals(origin, skuCode, true).not()) {
                    widget.setValue(skuCode)
                }
                func()
            } else {
                for (barcode in current?.barcodes ?: emptyList()) {
                    if (skuCode.equals(barcode?.barcode, true)) {
                        if (equals(origin, skuCode, true).not()) {
                            widget.setValue(skuCode)
                        }
                        func()
                        return
                    }
                }
                if (!ignoreError) {
                    showMsg(Translate.translate(RF_SKU_VERIFY_ERROR))
                }
                widget.setValue("")
                if (widget is EditImpl) {
                    widget.tryRequestFocus()
                }
            }
        }
    }

    /**
     * Tasks with no source LPN pass straight away. The LPN is checked only when the config's
     * location check is on, so the same flag covers both fields.
     */
    private fun checkLpn(ignoreSpec: Boolean, func: () -> Unit) {
        val lpn1 = current?.detail?.fromLpn
        if (lpn1.isNullOrEmpty()) {
            func()
        } else {
            Dats.config(this) {
                if (Dats.checkLoc()) {
                    val widget = idAt("edit_lpn")
                    if (widget == null) {
                        if (!ignoreSpec) {
                            showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
                        }
                    } else {
                        if (widget is EditImpl) {
                            if (!widget.isEnabled) {
                                func()
                                return@config
                            }
                        }
                        val v = widget.valueAsString()
                        if (v.isNullOrEmpty()) {
                            if (!ignoreSpec) {
                                showMsg(Translate.translate(RF_LPN_CANT_BE_NULL))
                            }
                            if (widget is EditImpl) {
                                widget.tryRequestFocus()
                            }
                        } else {
                            if (equals(v, lpn1, true)) {
                                func()
                            } else {
                                if (!ignoreSpec) {
                                    showMsg(Translate.translate(RF_LPN_VERIFY_ERROR))
                                }
                                widget.setValue("")
                                if (widget is EditImpl) {
                                    widget.tryRequestFocus()
                                }
                            }
                        }
                    }
                } else {
                    func()
                }
            }
        }
    }

    /**
     * Checks the confirm location on the server unless it matches the cached locInfo. Then it
     * hands the location and optional LPN to func through withLoc. Server errors refocus the
     * location field, and an empty location only shows a message.
     */
    fun askApi2CheckLocOrQueryInv(ignoreError: Boolean, func: (String, String?) -> Unit) {
        getWidgetValueById(false, "confirm_loc") { loc ->
            if (loc.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_LOC_CANT_BE_NULL))
            } else {
                if (loc.equals(locInfo?.code, true)) {
                    withLoc(loc, ignoreError, func)
                } else {
                    Net.post().url(Api.CHECK_LOC + "?code=" + loc)
                        .loadPamara("value", loc)
                        .byF(this)
                        .execute(object : Callback<LocInfo>() {
                            override fun onComplete(t: LocInfo?, responseMsg: String) {
                                if (t == null) {
                                    showMsg(responseMsg)
                                    requestFocus("confirm_loc")
                                } else {
                                    if (t?.code != "0") {
                                        showMsg(t?.message, responseMsg)
                                        requestFocus("confirm_loc")
                                    } else {
                                        locInfo = t?.data
                                        withLoc(loc, ignoreError, func)
                                    }
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }
                        })
                }
            }
        }
    }

    /**
     * An LPN is asked for only when the location reports trackLpn "YES". Otherwise the LPN field
     * is cleared and func gets null. With ignoreError true, a missing LPN also continues with null
     * instead of stopping.
     */
    fun withLoc(loc: String, ignoreError: Boolean, func: (String, String?) -> Unit) {
        if (locInfo?.trackLpn == "YES") {
            getWidgetValueById(false, "confirm_lpn") { lpn ->
                if (lpn.isNullOrEmpty()) {
                    if (ignoreError) {
                        func(loc, null)
                    } else {
                        showMsg(Translate.translate(RF_LPN_CANT_BE_NULL))
                        requestFocus("confirm_lpn")
                    }
                } else {
                    func(loc, lpn)
                }
            }
        } else {
            idAt("confirm_lpn")?.setValue("")
            func(loc, null)
        }
    }

    private fun askApi2QuieryInv() {
        askApi2CheckLocOrQueryInv(false) { loc, lpn ->
            askApi2QueryInvs(loc, lpn)
        }
    }

    /**
     * Looks up other stock for the task's SKU and status at the scanned location and LPN. The
     * current choice and the confirm fields are cleared first, and focus returns to the location
     * field.
     */
    fun askApi2QueryInvs(loc: String, lpn: String?) {
        locSelected = null
        idAt("onHandQty")?.setValue("")
        idAt("confirm_lpn")?.setValue("")
        idAt("confirm_loc")?.setValue("")
        editAt("confirm_loc") {
            lastFocus = it
            it.requestFocus()
        }
        val tmps = mutableMapOf<String, String>()
        tmps["locationCode"] = loc
        if (lpn.isNullOrEmpty().not()) {
            tmps["lpn"] = lpn ?: ""
        }
        tmps["skuCode"] = current?.detail?.skuCode ?: ""
        tmps["inventorySts"] = current?.detail?.inventorySts ?: ""
        Net.post().url(Api.INV.FIND_INVS)
            .loadPamaras(tmps)
            .byF(this)
            .execute(object : Callback<InvInfo>() {
                override fun onComplete(t: InvInfo?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                    } else {
                        if (t?.code != "0") {
                            showMsg(t?.message, responseMsg)
                        } else {
                            val locs = ArrayList<PickInvDataEntity>()
                            for (at in t?.data ?: emptyList()) {
                                if (at != null &&
                                    current?.detail?.warehouseSkuId == at.warehouseSkuId &&
                                    at.inventorySts == current?.detail?.inventorySts &&
                                    at.id != current?.detail?.fromInvId &&
                                    at.warehouseCompanyId == current?.detail?.warehouseCompanyId
                                ) {
                                    // Available stock is on hand minus frozen minus allocated, so
                                    // 10 − 2 − 3 gives 5 and is kept, while 10 − 4 − 6 gives 0 and
                                    // is dropped. Rows must also match the task's SKU, status and
                                    // company, and their id must differ from the task's source
                                    // inventory.
                                    val avlCnt = ZERO.add(at.onHandQty ?: ZERO)
                                        .subtract(at.frozenQty ?: ZERO)
                                        .subtract(at.allocatedQty ?: ZERO)
                                    if (avlCnt > ZERO) {
                                        val entity = PickInvDataEntity(
                                            at.agingDate,
                                            at.attribute1,
                                            at.attribute2,
                                            at.attribute3,
                                            at.attribute4,
                                            at.attribute5,
                                            at.attribute6,
                                            at.attribute7,
                                            at.attribute8,
                                            at.attribute9,
                                            at.attribute10,
                                            at.attribute11,
                                            at.attribute12,
                                            at.attribute13,
                                            at.attribute14,
                                            at.attribute15,
                                            at.attribute16,
                                            at.attribute17,
                                            at.attribute18,
                                            at.attribute19,
                                            at.attribute20,
                                            at.attribute21,
                                            at.attribute22,
                                            at.attribute23,
                                            at.attribute24,
                                            at.attribute25,
                                            at.attribute26,
                                            at.attribute27,
                                            at.attribute28,
                                            at.attribute29,
                                            at.attribute30,
                                            at.attributeId,
                                            at.expirationDate,
                                            at.id,
                                            at.locationCode,
                                            at.lot,
                                            at.lpn,
                                            at.manufactureDate,
                                            avlCnt,
                                            at.id,
                                            at.shelfLifeSts
                                        )
                                        locs.add(entity)
                                    }
                                }
                            }
                            // A single match is chosen at once and focus moves to the next input.
                            // Zero or several matches go to the select page, which itself goes
                            // back with a message when the list is empty.
                            if (locs.size == 1) {
                                locSelected = locs[0]
                                val selected = locSelected
                                editAt("confirm_loc") { it.setValue(selected?.locationCode) }
                                editAt("confirm_lpn") { it.setValue(selected?.lpn) }
                                idAt("onHandQty")?.setValue(selected?.onHandQty?.display())
                                idAt("plantedQty")?.setValue(current?.detail?.totalQty?.display())
                                if (current.collectSn()) {
                                    editAt("edit_sn") {
                                        lastFocus = it
                                        onPageHasFocus()
                                    }
                                } else {
                                    editAt("pickQty") {
                                        lastFocus = it
                                        onPageHasFocus()
                                    }
                                }
                            } else {
                                loc2Select = locs
                                editAt("confirm_loc") { it.setValue("") }
                                editAt("confirm_lpn") { it.setValue("") }
                                startTo(PICK_DISTRIBUTE_SELECT_LOC)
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
     * Binds a task code to the current plaid code. The field is cleared once it is read. When the
     * server returns no tasks its message is shown; otherwise the task page opens with the
     * returned list.
     */
    private fun askApi2BindTask2Cart() {
        val w = idAt("edit_taskCode")
        if (w == null) {
            showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
        } else {
            val v = w.valueAsString()

            if (v.isNullOrEmpty()) {
                showMsg(Translate.translate(RF_TASK_CODE_CANT_BE_NULL))
            } else {
                w.setValue("")

                Net.post().url(Api.PICK.FIND_DISTRIBUTE_BY_TASKCODE)
                    .byF(this)
                    .loadPamara("taskCode", v)
                    .loadPamara("cartCode", plaid)
                    .execute(object : Callback<PickTaskEntity>() {
                        override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                            } else {
                                if (t?.code != "0") {
                                    showMsg(t?.message, responseMsg)
                                } else {
                                    pickTasks = t?.data?.filterNotNull()?.toMutableList()
                                    if (pickTasks.isNullOrEmpty()) {
                                        showMsg(responseMsg)
                                    } else {
                                        startTo(PICK_DISTRBUTE_TASK)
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
    }

    /**
     * Makes the three mode switches act as one choice. Turning one on turns all off, and
     * updateJobMode then turns the chosen one back on and saves it. If turning one off leaves none
     * on, the switch states are reloaded from the config.
     */
    private fun singleSwitchChanged(id: String, cmd: String) {
        val tp = listOf(TYPE_TASK_BY_PICK_TASK_CODE, TYPE_TASK_BY_PLAID_ARTI, TYPE_TASK_BY_PLAID_SYS)
        if (cmd == "true") {
            if (id == TYPE_TASK_BY_PICK_TASK_CODE) {
                if (cmd == "true") {
                    for (t in tp) {
                        idAt(t)?.setValue(false)
                    }
                    taskType = TYPE_TASK_BY_PICK_TASK_CODE
                    updateJobMode(true)
                }
            } else if (id == TYPE_TASK_BY_PLAID_ARTI) {
                if (cmd == "true") {
                    for (t in tp) {
                        idAt(t)?.setValue(false)
                    }
                    taskType = TYPE_TASK_BY_PLAID_ARTI
                    updateJobMode(true)
                }
            } else if (id == TYPE_TASK_BY_PLAID_SYS) {
                if (cmd == "true") {
                    for (t in tp) {
                        idAt(t)?.setValue(false)
                    }
                    taskType = TYPE_TASK_BY_PLAID_SYS
                    updateJobMode(true)
                }
            }
        } else {
            var count = 0
            for (t in tp) {
                val ele = idAt(t)
                if (ele != null && ele is SwitchImpl) {
                    if (ele.value()) count++
                }
            }
            if (count == 0) {
                Dats.config(this) {
                    for (t in tp) {
                        val ele = idAt(t)
                        if (ele != null && ele is SwitchImpl) {
                            ele.setValue(it[t] == "false")
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the scanned code and clears the field whether or not it is empty. The empty-input
     * message depends on whether the mode expects a task code or a plaid code. plaid is stored
     * only after a successful response.
     */
    private fun askApi2QueryDistributeTask() {
        val w = idAt("edit_taskCode")
        if (w == null) {
            showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
        } else {
            val v = w.valueAsString()
            w.setValue("")
            if (v.isNullOrEmpty()) {
                showMsg(if (taskType == TYPE_TASK_BY_PICK_TASK_CODE) Translate.translate(RF_TASK_CODE_CANT_BE_NULL) else Translate.translate(
                    RF_PLAID_CANT_BE_NULL
                ))
            } else {
                askApi2QueryDistributeTask(v, false) { data ->
                    if (data != null) {
                        plaid = v
                        TaskDistributeHandler(v, this)(data)
                    }
                }
            }
        }
    }

    /**
     * Picks the lookup endpoint from taskType, and with no mode set reopens the chooser with its
     * back button. plaid is cleared before the request. ignoreToast turns every failure into
     * func(null) instead of a message, so with false, func runs only on success.
     */
    private fun askApi2QueryDistributeTask(code: String, ignoreToast: Boolean, func: (PickTaskEntity?) -> Unit) {
        plaid = null
        val url = if (taskType == TYPE_TASK_BY_PICK_TASK_CODE) {
            Api.PICK.FIND_DISTRIBUTE_BY_TASKCODE
        } else if (taskType == TYPE_TASK_BY_PLAID_SYS) {
            Api.PICK.FIND_SYS_DISTRIBUTE_BY_CARTCODE
        } else if (taskType == TYPE_TASK_BY_PLAID_ARTI) {
            Api.PICK.FIND_MANUAL_DISTRIBUTE_BY_CARTCODE
        } else {
            ""
        }
        if (url.isNullOrEmpty()) {
            doChangeJobMode(false)
            return
        }
        Net.post()
            .url(url)
            .loadPamaras { it["code"] = code }
            .value(code)
            .byF(this)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        if (ignoreToast) {
                            func(null)
                        } else {
                            showMsg(responseMsg)
                        }
                    } else {
                        if (t?.code == "0") {
                            func(t)
                        } else {
                            if (ignoreToast) {
                                func(null)
                            } else {
                                showMsg(t?.message, responseMsg)
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    if (ignoreToast) {
                        func(null)
                    } else {
                        showMsg(msg)
                    }
                }
            })
    }

    /**
     * These fields outlive any single fragment instance, so every page of the flow reads and
     * writes the same task, location and mode state. The bus is created lazily and shared by every
     * instance.
     */
    companion object {
        var current: PickTaskData? = null
        var distributeDatas: List<PickDistributeData>? = null
        var loc2Select: List<PickInvDataEntity>? = null
        var locSelected: PickInvDataEntity? = null
        var pickTasks: List<PickTaskData>? = null
        var plaid: String? = null
        var skuCode: String? = null
        var skuName: String? = null
        var taskType: String? = null
        var units: List<SkuUnitData>? = null
        /**
         * Bus event names: a location was chosen, the task page should refresh, and the serial
         * snapshot is ready.
         */
        val EVENT_LOC_SELECTED = "event_loc_selected"
        val EVENT_UPDATE = "update"
        val EVENT_SNS_CHANGED = "event_sns_changed"
        /**
         * Page ids compared against thisPage()?.id to select each page's behavior.
         */
        val PICK_DISTRIBUTE_CODE = "pick_distribute_code"
        val PICK_DISTRIBUTE_TASKCODE = "pick_distribute_task_code"
        val PICK_DISTRBUTE_TASK = "pick_distribute_task"
        val PICK_DISTRIBUTE_CHANGE_LOC = "pick_distribute_changeloc"
        val PICK_DISTRIBUTE_SELECT_LOC = "pick_distribute_select_loc"
        val PICK_DISTRIBUTE = "pick_distribute"
        val PICK_COLLECT_SN = "pick_collect_sn"
        val PICK_SNS_LIST = "pick_sns_list"
        val PICK_CHANGELOC_WITH_SN = "pick_changeloc_with_sn"
        val bus: Bus by lazy { Bus() }
        /**
         * Config key under which the chosen job mode is saved, together with the three mode values
         * that also serve as the switch widget ids.
         */
        val PICK_JOB_MODE = "pickJobMode"
        val TYPE_TASK_BY_PLAID_ARTI = "TYPE_TASK_BY_PLAID_ARTI"
        val TYPE_TASK_BY_PLAID_SYS = "TYPE_TASK_BY_PLAID_SYS"
        val TYPE_TASK_BY_PICK_TASK_CODE = "TYPE_TASK_BY_PICK_TASK_CODE"
    }
}
