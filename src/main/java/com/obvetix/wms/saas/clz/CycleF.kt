/*
 * Runs a cycle-count flow across several pages that share this one fragment class, choosing in
 * init and onDetach, by page id, which widgets to wire and which bus events to register or drop.
 * State that must survive moving from page to page sits in the companion object: the count id, the
 * location's task data, the selected LPN, the lookup maps, the parse rules, the add-stock inputs
 * and the double-underscore SN hand-off buffers. Serials collected on the current page live in
 * instance fields. The main path validates a count code, loads a location into cycleData, indexes
 * its lines into taskMap, barcodeMap and lpnSet, resolves a scanned code into cycleTasks, and then
 * confirms each task's quantity. Add-stock and serial-collection pages branch off that path. Pages
 * report back to the pages under them through the shared Bus, so each registration made in init
 * must be matched by an unRegister in onDetach for the same page id.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.entity.StringEntity
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.MoreMenuImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.WarehouseSkuData
import com.obvetix.wms.saas.entity.WarehouseSkuEntity
import com.obvetix.wms.saas.entity.cycle.CycleTaskData
import com.obvetix.wms.saas.entity.cycle.CycleTaskDetail
import com.obvetix.wms.saas.entity.cycle.CycleTaskEntity
import com.obvetix.wms.saas.entity.cycle.CycledDetailEntity
import com.obvetix.wms.saas.entity.cycle.CycledEntity
import com.obvetix.wms.saas.entity.cycle.LocInfoEntity
import com.obvetix.wms.saas.entity.cycle.SkuBarcode
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal
import java.util.TreeMap
import java.util.TreeSet

/**
 * Implements Observer so that onEvent receives the Bus events registered in init. A page only
 * reacts to the events its page id registered.
 */
class CycleF : BaseFragmentV1(), Observer {

    /**
     * The task line shown on the task pages. It is copied into the companion _current before the
     * add-stock or SN-list page opens, because those pages are new fragment instances and start
     * with current set to null.
     */
    var current: CycleTaskDetail? = null
    /**
     * Position of current in cycleTasks. doSkip moves it forward modulo the list size.
     * doRealConfirm steps it back by one after removing a confirmed line, so the line that slides
     * into the freed slot is shown next.
     */
    private var index = 0
    /**
     * Size of cycleTasks when the task page opened. It is not reduced as lines are confirmed, so
     * the progress label counts against the original total. Example: taskSize 3, 2 lines left,
     * index 0 gives "2 / 3".
     */
    private var taskSize = 0

    /**
     * Undoes, per page id, what init set up. Bus registrations are removed. The add-stock page
     * wipes its shared inputs. The serial list page copies its working serial state into the
     * hand-off buffers and notifies the page below it.
     */
    override fun onDetach() {
        when (thisPage()?.id ?: "") {
            CYCLE_LOC -> {
                bus.unRegister(EVENT_NEXT_LOC, this)
                bus.unRegister(EVENT_LPN_CYCLE_COMPLETE, this)
            }
            CYCLE_ITEM -> {
                bus.unRegister(EVENT_RESET, this)
                bus.unRegister(EVENT_ITEM_SELECT, this)
            }
            CYCLE_TASK_WITH_SN,
            CYCLE_TASK -> {
                bus.unRegister(EVENT_SN_CHANGED, this)
            }
            // Leaving the add-stock page resets every shared add-stock input and _current, so the
            // next visit starts empty and no longer refers to a task.
            CYCLE_ADD_STOCK -> {
                companyId = null
                invCode = null
                locInfo = null
                skuId = null
                _qty = null
                _lpn = null
                __snCache.clear()
                __scanded.clear()
                __snScandedQty = null
                _current = null
            }
            CYCLE_SNS_LIST -> {
                // The snapshot must be written before the notify below, because the receiving
                // page's EVENT_SN_CHANGED handler reads these buffers and then clears them.
                __scanded.clear(); __scanded.addAll(_scanded)
                __snCache.clear(); __snCache.putAll(_snCache)
                __snScandedQty = snCollectedQty

                _recordedSns = ArrayList(); _recordedSns?.addAll(recordedSns)

                // The payload is null because the data travels through the companion buffers. from
                // is this fragment.
                bus.notify(EVENT_SN_CHANGED, this, null)
            }
            // Nothing is passed back from the add-stock serial page. askApi2AddStock has already
            // sent the serials on success, so the buffers and typeTc are simply reset.
            CYCLE_ADD_STOCK_SNS_LIST -> {
                __snCache.clear()
                __scanded.clear()
                __snScandedQty = null
                _current = null
                typeTc = null
            }
        }
        super.onDetach()
    }

    override fun init() {
        when (thisPage()?.id ?: "") {
            // The entry page for the count code. clear() drops all companion state left over from
            // an earlier count before a new code is validated.
            CYCLE_CODE -> {
                clear()
            }
            CYCLE_LOC -> {
                // Without a count id from the code page, this page shows an error and closes. The
                // registrations below still run, and onDetach for this page id removes them.
                if (cycleId.isNullOrEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    close()
                }
                bus.register(EVENT_NEXT_LOC, this)
                bus.register(EVENT_LPN_CYCLE_COMPLETE, this)
            }
            CYCLE_ITEM -> {
                // The order matters here. initCache empties the maps and indexes barcodes,
                // resetLpn fills lpnSet and taskMap from cycleData, and only then can selectLpn
                // choose an LPN. Reversing these calls would select from an empty set.
                idAt("location")?.setValue(cycleData?.locationCode)
                initCache()
                bus.register(EVENT_RESET, this)
                bus.register(EVENT_ITEM_SELECT, this)
                resetLpn()
                selectLpn()
            }
            CYCLE_TASK_WITH_SN,
            CYCLE_TASK -> {
                // cycleTasks was filled by query or by EVENT_ITEM_SELECT just before this page was
                // started. An empty list means no line matched, so the page closes.
                val tasks = cycleTasks
                if (tasks.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    close()
                } else {
                    editAt("cycledQty") { it.setValue("") }
                    // index starts at 0 on a fresh fragment instance, so the first matching line
                    // is shown first.
                    current = tasks[index]
                    taskSize = tasks.size
                    updateTaskUi()
                }
                bus.register(EVENT_SN_CHANGED, this)
                // Only the serial variant points tryComplete at the confirm request. On CYCLE_TASK
                // it keeps the default Util.Func.NOTHING.
                if (thisPage()?.id == CYCLE_TASK_WITH_SN) {
                    tryComplete = { askApi2ConfirmCycle() }
                }
            }
            CYCLE_TODO -> {
                // Lists one row per SKU among this location's lines that belong to the selected
                // LPN. Lines with the same SKU code, compared ignoring case, are grouped together.
                listAt("list")?.let { wgt ->
                    val res = cycleData?.taskDetailList?.filterNotNull() ?: emptyList()
                    res.forEach {
                        // A line with no LPN becomes "", which matches an empty cycleLpn. So when
                        // no LPN is selected, only LPN-less lines are listed.
                        if (cycleLpn.equals(it.lpn ?: "", true)) {
                            todoCache.getOrPut(it.skuCode ?: "") { ArrayList() }
                                .add(it)
                        }
                    }
                    val dats = ArrayList<Map<String, String>>()
                    // tmpDats records the SKU code of each row in row order. doStartCycle maps the
                    // selected row position back to a SKU code through it.
                    val skuCodes = tmpDats
                    skuCodes.clear()
                    todoCache.entries.forEach { (_, v) ->
                        if (v.isNotEmpty()) {
                            mutableMapOf<String, String>().also {
                                it["skuCode"] = v.getOrNull(0)?.skuCode ?: ""
                                it["skuName"] = v.getOrNull(0)?.skuName ?: ""
                                dats.add(it)
                                skuCodes.add(v.getOrNull(0)?.skuCode ?: "")
                            }
                        }
                    }
                    wgt.setValue(dats)
                    // Tapping a row leaves the selection handling to the list widget. doStartCycle
                    // later reads the result with selected().
                    wgt.setOnClickListener { wgt.autoSelect(it, true) }
                }
            }
            CYCLE_DIFF -> {
                showDiff()
            }
            CYCLE_ADD_STOCK -> {
                ignoreVerifyRule = false
                editAt("cycledQty") { it.setValue("") }

                // Builds the owner spinner from company name to id. When two companies share a
                // name, the id seen last wins. Null or empty names are left out of the choices.
                Dats.company(this) { companies ->
                    val cache = mutableMapOf<String?, String?>()
                    for (t in companies) {
                        cache[t["warehouseCompany-company-name"]] = t["id"]
                    }
                    val l = mutableListOf<String>()
                    for ((k) in cache.entries) {
                        if (!k.isNullOrEmpty()) l.add(k)
                    }
                    spinnerAt("owner") { sp ->
                        sp.setValue(l)
                        sp.setOnSelectListener { name -> companyId = cache[name] }
                    }
                }
                // Selecting a status stores the code of the first status with that exact name.
                // invCode is sent as inventorySts when stock is added.
                Dats.inventoryStsAt(this) { invSts ->
                    spinnerAt("inventorysts") { sp ->
                        sp.setValue(invSts.map { it.name })
                        sp.setOnSelectListener { name -> invCode = invSts.firstOrNull { it.name == name }?.code }
                    }
                }
                ids {
                    // When the page ids from ids include a task page, location and LPN are
                    // prefilled from the count data. Otherwise cycleData is dropped and the
                    // location must be scanned and checked through checkLoc.
                    if (it.contains(CYCLE_TASK) || it.contains(CYCLE_TASK_WITH_SN)) {
                        editAt("edit_loc") { edit -> edit.setValue(cycleData?.locationCode) }
                        editAt("edit_lpn") { edit -> edit.setValue(cycleLpn) }
                    } else {
                        cycleData = null
                        editAt("edit_loc") { edit ->
                            edit.setOnEnterListener { checkLoc(false) { requestFocus("edit_skuCode") } }
                        }
                    }
                }
                // Enter on the LPN edit runs checkLpn, which only demands a value when the checked
                // location tracks LPN. Focus then moves to the SKU code.
                editAt("edit_lpn") { edit ->
                    edit.setOnEnterListener { checkLpn(false) { requestFocus("edit_skuCode") } }
                }
                editAt("edit_skuCode") { edit ->
                    edit.setOnEnterListener { askApi2QueryName(edit.valueAsString() ?: "") }
                }
                // Enter on the quantity runs the whole doAddStock chain: location, LPN, quantity,
                // serial control, then either the serial page or a direct add.
                editAt("cycledQty") { edit -> edit.setOnEnterListener { doAddStock() } }
                onPageHasFocus()
            }
            CYCLE_SNS_LIST,
            CYCLE_ADD_STOCK_SNS_LIST -> {
                if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST) {
                    ignoreVerifyRule = false
                }
                idAt("skuCode")?.setValue(_current?.skuCode)
                idAt("skuName")?.setValue(_current?.skuName)
                snCollectedQty = __snScandedQty
                recordedSns.addAll(_recordedSns ?: emptyList())
                listAt("list")?.setCmdValue(recordedSns)
                _scanded.addAll(__scanded)
                _snCache.putAll(__snCache)
                updateSnQty()
                // Shows the target quantity _qty, followed by the EA unit name with no space,
                // using the units of _current's SKU, or of current's SKU when _current is null.
                idAt("totalQty")?.let { widget ->
                    if (widget is TextImpl) {
                        val id = _current?.warehouseSkuId ?: current?.warehouseSkuId
                        Dats.unitsAt(this, id) { units ->
                            val ea = units.firstOrNull { u -> u.unitCode == "EA" }?.unitName ?: ""
                            widget.setValue((_qty ?: BigDecimal.ZERO).display() + ea)
                        }
                    }
                }
                // When the task's system quantity is zero, or there is no task, the unit spinner
                // is shown. checkSn then sends the chosen unit name as qtyUM with every serial.
                if (BigDecimal.ZERO.compareTo(current?.systemQty ?: BigDecimal.ZERO) == 0) {
                    nvhAt("unit")?.visible()
                    spinnerAt("spinner") { sp ->
                        val id = _current?.warehouseSkuId ?: current?.warehouseSkuId
                        Dats.unitsAt(this, id) { units -> sp.setValue(units.map { u -> u.unitName ?: "" }) }
                    }
                } else {
                    nvhAt("unit")?.gone()
                }
                if (thisPage()?.id == CYCLE_SNS_LIST) {
                    tryComplete = { close() }
                } else if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST) {
                    tryComplete = { close() }
                    // typeTc true turns the add-stock serial page into a tracking-code page.
                    // loadSnOrTc reads the same flag to choose the collect type.
                    if (typeTc == true) {
                        titleAt()?.setValue(Translate.translate(Constant.TrasnKey.RF_COLLECT_TC))
                        idAt("notice")?.setValue(Translate.translate(Constant.TrasnKey.RF_TRACKING_CODE))
                    } else {
                        titleAt()?.setValue(Translate.translate(Constant.TrasnKey.RF_COLLECT_SN))
                        idAt("notice")?.setValue(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER))
                    }
                }
            }
        }
    }

    /**
     * Builds one row per counted line, in cycledTasks order. Because of this, askApi2MakeRecycle
     * can use the selected row indexes directly as positions in cycledTasks.
     */
    private fun showDiff() {
        val wgt = listAt("list") ?: return
        wgt.setOnClickListener(ShowDiffSelectAction(wgt))
        val dats = ArrayList<Map<String, String>>()
        cycledTasks.forEach {
            mutableMapOf<String, String>().also { map ->
                map["skuCode"] = it.skuCode ?: ""
                map["skuName"] = it.skuName ?: ""
                map["countedQty"] = it.countedQty?.display() ?: ""
                map["systemQty"] = it.systemQty?.display() ?: ""
                dats.add(map)
            }
        }
        wgt.setValue(dats)
    }

    /**
     * A single match selects the SKU. With several matches SkuSpinnerSetup sets it. The typed code
     * is written back only when something was found.
     */
    private fun askApi2QueryName(skuCode: String) {
        // The SKU state and the code edit are cleared before the request. A failed or empty lookup
        // therefore leaves no SKU selected, and skuId stays null.
        skuList.clear()
        skuId = null
        idAt("edit_skuCode")?.setValue("")
        spinnerAt("skuName") { it.setValue(emptyList<String>()) }
        Net.post().url(Api.QUERY_SKUNAME_NAME_BY_ID + "?code=" + skuCode)
            .byF(this)
            .execute(
                object : Callback<WarehouseSkuEntity>() {
                    override fun onComplete(t: WarehouseSkuEntity?, responseMsg: String) {
                        t?.let {
                            if (it.code != "0") {
                                showMsg(it.message, responseMsg)
                            } else {
                                val l = mutableListOf<String>()
                                // Null entries are skipped in both lists, so skuList and the
                                // spinner labels in l stay index-aligned for SkuSpinnerSetup.
                                for (dl in it.data ?: emptyList()) {
                                    if (dl != null) {
                                        skuList.add(dl)
                                        l.add(dl.name ?: "")
                                    }
                                }
                                if (skuList.isEmpty()) {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE))
                                } else {
                                    if (1 == skuList.size) {
                                        spinnerAt("skuName") { sp ->
                                            sp.setValue(l)
                                            skuId = skuList.getOrNull(0)?.id
                                        }
                                        requestFocus("cycledQty")
                                    } else {
                                        spinnerAt("skuName", SkuSpinnerSetup(l, this@CycleF))
                                        requestFocus("cycledQty")
                                    }
                                    if (skuList.isNotEmpty()) {
                                        idAt("edit_skuCode")?.setValue(skuCode)
                                    }
                                    // lastFocus is cleared so that onPageHasFocus moves focus to
                                    // the first enabled, empty, non-spinner edit, normally
                                    // cycledQty now that the SKU is filled.
                                    lastFocus = null
                                    onPageHasFocus()
                                }
                            }
                        } ?: run {
                            showMsg(responseMsg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                }
            )
    }

    /**
     * Resets every companion field used by a count, plus the unit and attribute caches in Dats.
     * Callers that need to keep the count id, the blind and attribute flags or the parse rules
     * save them before this call and restore them after it.
     */
    private fun clear() {
        cycleId = null
        cycleData = null

        cycleLpn = ""
        taskMap.clear()
        barcodeMap.clear()
        lpnSet.clear()
        cycleTasks.clear()

        Dats.clearUnitCache()
        Dats.clearAttributeCache()
        attributeCount = null

        cycledTasks.clear()
        blindCount = null

        skuParseRules.clear()
        snsParseRules.clear()

        companyId = null
        invCode = null
        locInfo = null
        skuId = null
        _qty = null
        _lpn = null
        __scanded.clear()
        __snCache.clear()
        __snScandedQty = null
        _current = null
    }

    /**
     * func runs only when the location is accepted. A disabled edit is not checked at all. A code
     * equal to the already loaded locInfo, ignoring case, needs no request and goes on through
     * checkLpn. Any other code is looked up on the server.
     */
    private fun checkLoc(ignoreError: Boolean, func: () -> Unit) {
        idAt("edit_loc")?.let { wgt ->
            val loc = wgt.valueAsString()
            // A disabled location edit is treated as preset. func runs with whatever locInfo
            // already holds, and the LPN container is left as it is.
            if (wgt is EditImpl && !wgt.isEnabled) {
                func()
                return
            }
            // 重置
            nvhAt("lpn_container")?.gone()
            if (loc.isNullOrEmpty()) {
                if (!ignoreError) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
                }
                requestFocus("edit_loc")
            } else if (loc.equals(locInfo?.code, true)) {
                if (locInfo?.trackLpn == "YES") {
                    nvhAt("lpn_container")?.visible()
                    checkLpn(ignoreError, func)
                } else {
                    nvhAt("lpn_container")?.gone()
                    idAt("edit_lpn")?.setValue("")
                    func()
                }
            } else {
                // locInfo is cleared before the request, so a failed lookup leaves no stale
                // location that the equals shortcut above could match on the next Enter.
                locInfo = null
                Net.post().url(Api.CHECK_LOC + "?code=$loc")
                    .value(loc)
                    .byF(this)
                    .execute(object : Callback<LocInfo>() {
                        override fun onComplete(t: LocInfo?, responseMsg: String) {
                            t?.let {
                                if (it.code != "0") {
                                    showMsg(it.message, responseMsg)
                                    // A rejected location is wiped from the edit so the user
                                    // rescans it. func is not called.
                                    wgt.setValue("")
                                } else {
                                    idAt("edit_loc")?.setValue(loc)
                                    locInfo = it.data
                                    // After a fresh lookup, func runs without calling checkLpn.
                                    // doAddStock calls checkLpn right after checkLoc, so the LPN
                                    // is still enforced on that path.
                                    if (locInfo?.trackLpn == "YES") {
                                        nvhAt("lpn_container")?.visible()
                                        func()
                                    } else {
                                        nvhAt("lpn_container")?.gone()
                                        idAt("edit_lpn")?.setValue("")
                                        func()
                                    }
                                }
                            } ?: run {
                                showMsg(responseMsg)
                                wgt.setValue("")
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                            wgt.setValue("")
                        }
                    })
            }
        } ?: run {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
        }
    }

    private fun checkLpn(ignoreError: Boolean, func: () -> Unit) {
        // An LPN is only required when the checked location tracks LPN. Otherwise func runs at
        // once, even when locInfo is null.
        if (locInfo?.trackLpn == "YES") {
            idAt("edit_lpn")?.let { wgt ->
                val lpn = wgt.valueAsString()
                if (lpn.isNullOrEmpty()) {
                    if (!ignoreError) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                    }
                    // An empty LPN sends focus to the LPN edit and func does not run. ignoreError
                    // only suppresses the message, not the block.
                    if (wgt is EditImpl) {
                        if (wgt.valueAsString().isNullOrEmpty()) {
                            wgt.tryRequestFocus()
                        } else {
                            func()
                        }
                    }
                } else {
                    func()
                }
            } ?: run {
                if (!ignoreError) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                }
            }
        } else {
            func()
        }
    }

    /**
     * func gets the parsed quantity when it is non-empty and not zero. Negative values pass.
     * Example: "3.5" calls func with 3.5, "0" shows the zero message, and "abc" is only logged,
     * with no message and no call.
     */
    fun getAddStockQty(ignoreError: Boolean, func: (BigDecimal) -> Unit) {
        idAt("cycledQty")?.let { wgt ->
            val qty = wgt.valueAsString()
            if (qty.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
            } else {
                // This local shadows the companion _qty. The caller decides whether to store the
                // result there.
                var _qty: BigDecimal? = null
                try {
                    _qty = BigDecimal(qty)
                } catch (ex: Exception) {
                    Logger.log(ex)
                }
                if (_qty?.compareTo(BigDecimal.ZERO) == 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                } else if (_qty != null) {
                    func(_qty)
                }
            }
        } ?: run {
            if (!ignoreError) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
        }
    }

    /**
     * Maps action names from the page layout to methods. The base class gets the first chance, and
     * an unknown name returns false so other handlers can try it.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        if (super.link(conventions, id, event, from, value)) return true
        when (conventions) {
            "anti_scan" -> antiScan = value == "true"
            "startCycle" -> doStartCycle()
            "doSkip" -> doSkip(false)
            "doShowTodoItems" -> startTo(CYCLE_TODO)
            "querySku" -> doSelectSku()
            "resetAddStockInput" -> resetAddStockInput()
            "askApi2QueryTaskByLoc" -> askApi2QueryTaskByLoc()
            "doAddStockWithSns" -> {
                // The collected serial total must reach the typed quantity, and then it replaces
                // that quantity. Example: typed 5 and collected 6 sends 6. Collected 4 shows the
                // mismatch message.
                val curQty = snCollectedQty ?: BigDecimal.ZERO
                if (curQty.compareTo(_qty) >= 0) {
                    _qty = snCollectedQty
                    askApi2AddStock()
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
                }
            }
            "cycledDiffItems" -> askApi2QueryCycledDiffItems()
            "loadSnOrTc" -> loadSnOrTc()
            "reset" -> askApi2MakeRecycle()
            "loadSns" -> loadSns("SERIAL_NUMBER")
            "askApi2AddStock" -> doAddStock()
            "showScandedSns" -> {
                // Snapshots this page's serial state into the companion buffers, which
                // CYCLE_SNS_LIST restores in init and writes back in onDetach before notifying
                // EVENT_SN_CHANGED.
                __scanded.clear()
                __snCache.clear()
                __snScandedQty = snCollectedQty
                __scanded.addAll(_scanded)
                __snCache.putAll(_snCache)
                _recordedSns = ArrayList()
                _recordedSns?.addAll(recordedSns)
                _current = current
                startTo(CYCLE_SNS_LIST)
            }
            "askApi2ConfirmCycle" -> askApi2ConfirmCycle()
            "doAddStock" -> addStock()
            "askApi2ValidateCycleCode" -> askApi2ValidateCycleCode()
            "cycleAllAsZero" -> cycleAllAsZero()
            else -> return false
        }
        return true
    }

    private fun loadSnOrTc() {
        // typeTc true collects tracking codes. A null or false value collects serial numbers.
        loadSns(if (typeTc == true) "TRACKING_CODE" else "SERIAL_NUMBER")
    }

    /**
     * Reads the scanned code, loads the parse rules that apply, clears the edit and parses the
     * code. It then adds or removes the result depending on antiScan. The add-stock serial page
     * uses the rules of companyId only. Other pages fall back to the task's companyId.
     */
    fun loadSns(collectType: String) {
        getWidgetValueById(true, "edit_sn") { code ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            } else if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST) {
                Dats.warehouseCompanyParseRules(
                    this,
                    companyId
                ) { rules ->
                    idAt("edit_sn")?.setValue("")
                    val parsed = parseAttr(code, rules)
                    if (antiScan) doUnLoad(collectType, code, parsed) else doRealLoad(collectType, code, parsed)
                }
            } else {
                Dats.companyParseRules(
                    this,
                    companyId ?: current?.companyId
                ) { rules ->
                    idAt("edit_sn")?.setValue("")
                    val parsed = parseAttr(code, rules)
                    if (antiScan) doUnLoad(collectType, code, parsed) else doRealLoad(collectType, code, parsed)
                }
            }
        }
    }

    /**
     * Adds scanned codes after checking them for duplicates. With no parse result, the raw code is
     * one serial. With a result, its serial list is used, or the raw code when that list is empty.
     * Serials already in _scanded, compared ignoring case, are rejected. The SN control cache for
     * the SKU is loaded before the server check runs.
     */
    fun doRealLoad(collectType: String, code: String, parsed: BaseFragmentV1.Attr?) {
        if (null == parsed) {
            if (_scanded.contains(code)) { // already scanded
                if (collectType == "SERIAL_NUMBER") {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_TC_REPEATED))
                }
            } else {
                Dats.snControlCache(
                    this,
                    current?.warehouseSkuId ?: _current?.warehouseSkuId
                ) {
                    checkSn(collectType, listOf(code)) { details -> loadSns(details) }
                }
            }
        } else {
            val snsMap = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            val sns = parsed.serialNumbers()
            if (sns.isNullOrEmpty()) {
                // A raw code longer than TEXT_MAX_LENGTH gets the same "repeated" message as a
                // duplicate and is not sent.
                if ((_scanded.contains(code)) || code.length > Constant.Config.TEXT_MAX_LENGTH) {
                    if (collectType == "SERIAL_NUMBER") {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                    } else {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_TC_REPEATED))
                    }
                    return
                } else {
                    snsMap.add(code)
                }
            } else {
                // Parsed serials that are already scanned or too long are dropped one by one. The
                // remaining ones still go through, and the message appears only when none remain.
                for (sn in sns) {
                    if (!_scanded.contains(sn) && sn.length <= Constant.Config.TEXT_MAX_LENGTH) {
                        snsMap.add(sn)
                    }
                }
                if (snsMap.isEmpty()) {
                    if (collectType == "SERIAL_NUMBER") {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                    } else {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_TC_REPEATED))
                    }
                    return
                }
            }
            Dats.snControlCache(
                this,
                current?.warehouseSkuId ?: _current?.warehouseSkuId
            ) {
                // Tracking codes go through loadAsTc. Serial numbers go straight to checkSn. Both
                // add only what the server returns.
                if (collectType == "TRACKING_CODE") {
                    loadAsTc(snsMap.toList())
                } else {
                    checkSn(collectType, snsMap.toList()) { details -> loadSns(details) }
                }
            }
        }
    }

    /**
     * Runs checkSn for tracking codes from inside the spinnerAt block. checkSn reads the same
     * spinner again to get the unit.
     */
    fun loadAsTc(list: List<String>) {
        spinnerAt("spinner") {
            checkSn("TRACKING_CODE", list) { details -> loadSns(details) }
        }
    }

    /**
     * The reverse of loading: it drops the codes from _scanded, _snCache and recordedSns, and
     * subtracts each cached unitQty from snCollectedQty. Example: 3 collected, and removing a
     * serial cached with unitQty 1 leaves 2. A code not in _scanded shows the not-exist message.
     */
    fun doUnLoad(collectType: String, code: String, parsed: BaseFragmentV1.Attr?) {
        if (null == parsed) {
            if (_scanded.contains(code)) { // already scanded
                val it = _snCache.remove(code)
                snCollectedQty =
                    (snCollectedQty
                        ?: BigDecimal.ZERO)
                        .subtract(it?.unitQty ?: BigDecimal.ZERO)
                mutableListOf<Map<String, String>>().also { tmp ->
                    tmp.addAll(recordedSns)
                    recordedSns.clear()
                    tmp.forEach {
                        // The raw-code branch compares case-insensitively. The parsed branch below
                        // gets the same behaviour from snsMap, which is a case-insensitive
                        // TreeSet.
                        if (!code.equals(it["serialNumber"], true)) {
                            recordedSns.add(it)
                        }
                    }
                }
                _scanded.remove(code)
                load2List()
                updateSnQty()
            } else {
                if (collectType == "SERIAL_NUMBER") {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST))
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
                }
            }
        } else {
            val snsMap = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            val sns = parsed.serialNumbers()
            if (sns.isNullOrEmpty()) {
                if (_scanded.contains(code)) { // already scanded
                    snsMap.add(code)
                } else {
                    if (collectType == "SERIAL_NUMBER") {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST))
                    } else {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
                    }
                    return
                }
            } else {
                for (sn in sns) {
                    // Only parsed serials that were actually scanned are removed. Unknown ones are
                    // ignored unless none match, in which case nothing is removed.
                    if (_scanded.contains(sn)) snsMap.add(sn)
                }
                if (snsMap.isEmpty()) {
                    if (collectType == "SERIAL_NUMBER") {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUMBER_NOT_EXIST))
                    } else {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_TRACKING_CODE_NOT_EXIST))
                    }
                    return
                }
            }
            snsMap.forEach {
                val tmp = _snCache.remove(it)
                snCollectedQty =
                    (snCollectedQty
                        ?: BigDecimal.ZERO)
                        .subtract(tmp?.unitQty ?: BigDecimal.ZERO)
                _scanded.remove(it)
            }
            mutableListOf<Map<String, String>>().also { tmp ->
                tmp.addAll(recordedSns)
                recordedSns.clear()
                tmp.forEach {
                    if (!snsMap.contains(it["serialNumber"])) {
                        recordedSns.add(it)
                    }
                }
            }
            load2List()
            updateSnQty()
        }
    }

    /**
     * Commits the details confirmed by checkSn. They are checked first against the quantity cap,
     * and then the units are loaded so the total label can show the EA name. Details without a
     * serial number are skipped. Each one adds its unitQty to snCollectedQty.
     */
    fun loadSns(list: List<SnDetail>) {
        checkNumOutOf(list) {
            Dats.unitsAt(this, skuId ?: current?.warehouseSkuId ?: _current?.warehouseSkuId) {
                for (detail in list) {
                    val sn = detail.serialNumber ?: continue
                    _scanded.add(sn)
                    _snCache[sn] = detail
                    snCollectedQty =
                        (snCollectedQty ?: BigDecimal.ZERO).add(detail.unitQty ?: BigDecimal.ZERO)
                    recordedSns.add(mapOf("serialNumber" to sn))
                }
                load2List()
                updateSnQty()
            }
        }
    }

    /**
     * Only on task pages with a non-zero system quantity: the running total must not pass _qty, or
     * systemQty when _qty is null. The whole batch is rejected at the first overflow. Example:
     * system 10, 9 collected, two serials of 1 each: 10 passes, then 11 fails and neither is
     * added.
     */
    fun checkNumOutOf(list: List<SnDetail>, func: () -> Unit) {
        if (thisPage()?.id != CYCLE_ADD_STOCK_SNS_LIST && BigDecimal.ZERO.compareTo(
                current?.systemQty ?: BigDecimal.ZERO
            ) != 0
        ) {
            var tmp: BigDecimal? = snCollectedQty
            for (sn in list) {
                tmp = (tmp ?: BigDecimal.ZERO).add(sn.unitQty ?: BigDecimal.ZERO)
                if (tmp.compareTo(_qty ?: current?.systemQty) > 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                    return
                }
            }
        }
        func()
    }

    fun load2List() {
        // The serial task page shows no serial list, so recordedSns is only pushed to a list
        // widget on the other pages.
        if (thisPage()?.id != CYCLE_TASK_WITH_SN) {
            listAt("list")?.setCmdValue(recordedSns)
        }
    }

    /**
     * Sends the scanned codes to the server for validation. func gets the returned details only
     * when code is 0. On the add-stock serial page, or when the system quantity is zero, each code
     * carries the spinner's unit name as qtyUM, and no task detail id is sent.
     */
    fun checkSn(collectType: String, sns: List<String>, func: (List<SnDetail>) -> Unit) {
        val snsArray = mutableListOf<Map<String, String>>()
        val unitCache = mutableMapOf<String, SkuUnitData>()
        if (thisPage()?.id != CYCLE_ADD_STOCK_SNS_LIST && BigDecimal.ZERO.compareTo(
                current?.systemQty ?: BigDecimal.ZERO
            ) != 0
        ) {
            sns.forEach {
                snsArray.add(mapOf("serialNumber" to it))
            }
        } else {
            spinnerAt("spinner") { sp ->
                val unit = sp.valueAsString() ?: ""
                sns.forEach { sn -> snsArray.add(mapOf("serialNumber" to sn, "qtyUM" to unit)) }
            }
        }

        // On the add-stock serial page, the location is the one checked with checkLoc. Otherwise
        // it is the task's location, from current or the carried-over _current.
        val invId = if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST) {
            locInfo?.id
        } else {
            current?.locationId ?: _current?.locationId
        }

        Net.post().url(Api.CYCLE_VALIED_SNS).byF(this)
            .loadPamara(
                "countTaskDetailId",
                if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST || BigDecimal.ZERO.compareTo(
                        current?.systemQty ?: BigDecimal.ZERO
                    ) == 0
                ) {
                    null
                } else {
                    current?.id ?: _current?.id
                }
            )
            .loadPamara("lpn", _lpn ?: current?.lpn ?: _current?.lpn)
            .loadPamara("countTaskId", cycleId)
            .loadPamara("locationId", invId)
            .loadPamara("warehouseCompanyId", companyId ?: current?.warehouseCompanyId ?: _current?.warehouseCompanyId)
            .loadPamara("warehouseSkuId", skuId ?: current?.warehouseSkuId ?: _current?.warehouseSkuId)
            .loadPamara("collectType", collectType)
            .loadPamara("cmdList", snsArray)
            .execute(object : Callback<SnCheckedEntity>() {
                override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                    t?.let {
                        if (it.code != 0) {
                            showMsg(it._msg() ?: responseMsg)
                        } else {
                            it.data?.forEach { d ->
                                if (d.qtyUM.isNullOrEmpty()) {
                                    d.qtyUM = unitCache[d.serialNumber]?.unitCode
                                    d.unitQty = unitCache[d.serialNumber]?.unitQty
                                }
                            }
                            val data = it.data
                            func(data ?: emptyList())
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * From CYCLE_TASK, the add-stock page only opens when the task's location, looked up by id,
     * has status ENABLE. From other pages it opens directly. Either way _current carries the task
     * over to that page.
     */
    private fun addStock() {
        if (thisPage()?.id == CYCLE_TASK) {
            Net.post().url(Api.CHECK_LOC_BY_ID)
                .value(current?.locationId ?: "")
                .byF(this)
                .execute(
                    object : Callback<LocInfoEntity>() {
                        override fun onComplete(t: LocInfoEntity?, responseMsg: String) {
                            t?.let {
                                if (it.code != "0") {
                                    showMsg(it.message, responseMsg)
                                } else if (it.data?.status != "ENABLE") {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_STATUS_DISABLE))
                                } else {
                                    _current = current
                                    startTo(CYCLE_ADD_STOCK)
                                }
                            } ?: run {
                                showMsg(responseMsg)
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    }
                )
        } else {
            _current = current
            startTo(CYCLE_ADD_STOCK)
        }
    }

    /**
     * Exactly one row must be selected. Zero or several rows show the same message. The page
     * closes first and then sends the row's SKU code to the CYCLE_ITEM page, which resolves it
     * through queryAsSku.
     */
    private fun doStartCycle() {
        val set = listAt("list")?.selected()
        if (set.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
        } else if (set.size > 1) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
            selected.clear()
            listAt("list")?.notifyDataSetChanged()
        } else {
            // pos is a row index in the list widget, and tmpDats holds the SKU code of each row in
            // the same order, as built in init.
            val pos = set.first()
            close()
            bus.notify(EVENT_ITEM_SELECT, this, tmpDats.getOrNull(pos))
        }
    }

    private fun cycleAllAsZero() {
        // Asks for confirmation before counting every line of the LPN as zero. Only the positive
        // button sends the request.
        AlertDialog.Builder(requireActivity())
            .setTitle(Translate.translate(Constant.TrasnKey.RF_CYCLE_ALL_AS_ZERO))
            .setMessage(Translate.translate(Constant.TrasnKey.RF_IF_CYCLE_ALL_AS_ZERO))
            .setPositiveButton(Translate.translate(Constant.TrasnKey.RF_IDENTIFY)) { d, _ ->
                d.dismiss()
                askApi2CycleAllAsZero()
            }
            .setNegativeButton(Translate.translate(Constant.TrasnKey.RF_CANCLE)) { d, _ ->
                d.dismiss()
            }
            .show()
    }

    /**
     * Confirms every line of this location that belongs to the selected LPN, each with qty zero,
     * in one request. On success it returns to the location page and notifies
     * EVENT_LPN_CYCLE_COMPLETE so that page reloads what is left at the location.
     */
    private fun askApi2CycleAllAsZero() {
        val details = mutableListOf<CycleTaskDetail>()
        cycleData?.taskDetailList?.forEach {
            if (it != null) {
                if (cycleLpn.equals(it.lpn ?: "", true)) {
                    details.add(it)
                }
            }
        }
        if (details.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
        } else {
            val task = mutableListOf<Map<String, Any?>>()
            details.forEach {
                task.add(
                    mapOf("countTaskDetailId" to it.id, "qty" to BigDecimal.ZERO)
                )
            }
            Net.post().url(Api.CYCLE.CONFIRM)
                .byF(this)
                .loadPamara("countTaskId", cycleId)
                .loadPamara(
                    "countTaskDetails",
                    task
                )
                .execute(object : Callback<BaseEntity>() {
                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        t?.let {
                            if (it.code != 0) {
                                showMsg(it._msg(), responseMsg)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                // The location code is read before popTo, because the notify
                                // afterwards needs it and cycleData could be replaced once the
                                // location page reloads.
                                val loc = cycleData?.locationCode
                                (activity as BaseActivity).popTo(CYCLE_LOC)
                                bus.notify(EVENT_LPN_CYCLE_COMPLETE, this, loc)
                            }
                        } ?: run {
                            showMsg(responseMsg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })

        }
    }

    /**
     * Clears the add-stock form for the next entry. When opened over a task page, it keeps the
     * count's location and quietly re-checks the LPN. Otherwise location and LPN are cleared too.
     * Clearing lastFocus lets onPageHasFocus pick the first empty edit.
     */
    fun resetAddStockInput() {
        ids {
            if (it.contains(CYCLE_TASK) || it.contains(CYCLE_TASK_WITH_SN)) {
                idAt("edit_loc")?.setValue(cycleData?.locationCode)
                checkLpn(true, Util.Func.NOTHING)
            } else {
                idAt("edit_loc")?.setValue("")
                idAt("edit_lpn")?.setValue("")
            }
        }
        clearSpinner("owner")
        idAt("edit_skuCode")?.setValue("")
        idAt("skuName")?.setValue("")
        idAt("cycledQty")?.setValue("")
        clearSpinner("inventorysts")
        lastFocus = null
        companyId = null
        invCode = null
        skuId = null
        skuList.clear()

        onPageHasFocus()
    }

    /**
     * Chains the checks: location, LPN, quantity, then the SN control of the selected SKU. A SKU
     * needing whole serial collection, or a tracking-code SKU with typeTc set, goes to the serial
     * page. Any other SKU is added directly. typeTc is reset first so an earlier tracking-code run
     * does not carry over.
     */
    fun doAddStock() {
        typeTc = null
        checkLoc(false) {
            checkLpn(false) {
                getAddStockQty(false) { qty ->
                    _qty = qty
                    // _qty and _lpn are stored in the companion so the serial page, a new fragment
                    // instance, can read them for its totals and requests.
                    _lpn = idAt("edit_lpn")?.valueAsString()
                    Dats.snControlCache(this, skuId) {
                        if (it.snWhole()) {
                            startTo(CYCLE_ADD_STOCK_SNS_LIST)
                        } else if (it.tcIO()) {
                            typeTc = true
                            startTo(CYCLE_ADD_STOCK_SNS_LIST)
                        } else {
                            askApi2AddStock()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list, so requests send serialNumberList as null when
     * nothing was collected.
     */
    private fun loadLoadedSns(): MutableList<Map<String, String>>? {
        return if (recordedSns.isEmpty()) {
            null
        } else {
            recordedSns
        }
    }

    /**
     * Works out collectType again from the same SN control as doAddStock, so the request matches
     * the page the user went through. locationCode comes from locInfo, while locationId and zoneId
     * come from cycleData, which init sets to null when add-stock is not opened over a task page.
     */
    fun askApi2AddStock() {
        Dats.snControlCache(this, skuId) {
            val collectType = if (it.snWhole()) {
                "SERIAL_NUMBER"
            } else if (it.tcIO()) {
                "TRACKING_CODE"
            } else {
                "NOT_COLLECT"
            }
            Net.post().url(Api.CYCLE.ADD_STOCK)
                .byF(this@CycleF)
                .loadPamara("countTaskId", cycleId)
                .loadPamara("locationCode", locInfo?.code)
                .loadPamara("warehouseSkuId", skuId)
                .loadPamara("inventorySts", invCode)
                .loadPamara("countedQty", _qty)
                .loadPamara("lpn", _lpn)
                .loadPamara("locationId", cycleData?.locationId)
                .loadPamara("zoneId", cycleData?.taskDetailList?.getOrNull(0)?.zoneId)
                .loadPamara("warehouseCompanyId", companyId)
                .loadPamara("collectType", collectType)
                .loadPamara("serialNumberList", loadLoadedSns())
                .execute(object : Callback<BaseEntity>() {
                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        t?.let { entity ->
                            if (entity.code != 0) {
                                showMsg(entity._msg(), responseMsg)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                // On the serial page, success closes back to the add-stock form.
                                // On the form itself, the inputs are cleared for the next item.
                                if (thisPage()?.id == CYCLE_ADD_STOCK_SNS_LIST) {
                                    close()
                                } else {
                                    resetAddStockInput()
                                }
                            }
                        } ?: run {
                            showMsg(responseMsg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
        }
    }

    /**
     * Sends the selected diff rows to be counted again. A row index with no matching line
     * contributes "". On success the page closes, state is reset but the count id and flags are
     * kept, and EVENT_RESET is sent with the number of lines as from and the location code as
     * value.
     */
    private fun askApi2MakeRecycle() {
        val list = listAt("list")
        val indexes = list?.selected()
        if (indexes.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEMS))
            return
        }
        val details = ArrayList<String>()
        indexes.forEach {
            details.add(cycledTasks.getOrNull(it)?.id ?: "")
        }
        if (details.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
        } else {
            Net.post().url(Api.CYCLE.CREAT_CYCLE_TASK)
                .byF(this)
                .loadPamara("countId", cycledTasks.getOrNull(0)?.countId)
                .loadPamara("countDetailIds", details)
                .loadPamara("locationId", cycleData?.locationId)
                .loadPamara("countTaskId", cycledTasks.getOrNull(0)?.countTaskId)
                .loadPamara("maxLocations", 1)
                .execute(object : Callback<BaseEntity>() {
                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        t?.let {
                            if (it.error()) {
                                showMsg(it._msg(), responseMsg)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                close()
                                // These are saved before clear() and restored after it, because
                                // the reloaded location page still needs the count id and the
                                // blind and attribute settings.
                                val _id = cycleId
                                val _ac = attributeCount
                                val _bc = blindCount
                                val loc = cycleData?.locationCode
                                clear()
                                cycleId = _id
                                attributeCount = _ac
                                blindCount = _bc
                                // The sender here is an Int rather than a fragment. The
                                // EVENT_RESET handler uses it to jump straight to the task when
                                // only one line is recounted.
                                bus.notify(EVENT_RESET, details.size, loc)
                            }
                        } ?: run {
                            showMsg(responseMsg)
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
        }
    }

    /**
     * Empties the task caches and indexes barcodes only. taskMap and lpnSet are filled by
     * resetLpn, which must run after this method.
     */
    private fun initCache() {
        taskMap.clear()
        barcodeMap.clear()
        lpnSet.clear()
        cycleTasks.clear()
        cycledTasks.clear()

        cycleData?.skuBarcodeList?.forEach {
            val barcode = it?.barcode
            if (it != null && !barcode.isNullOrEmpty()) {
                barcodeMap.getOrPut(barcode) { ArrayList() }.add(it)
            }
        }
    }

    /**
     * Collects the distinct LPNs, case-insensitive, with "" for lines without one, and groups the
     * lines by SKU code in taskMap. taskMap is not cleared here, so initCache must run first or
     * lines get added twice.
     */
    private fun resetLpn() {
        cycleLpn = ""
        lpnSet.clear()
        cycleData?.taskDetailList?.forEach {
            if (it != null) {
                lpnSet.add(it.lpn ?: "")
                taskMap.getOrPut(it.skuCode ?: "") { ArrayList() }.add(it)
            }
        }
    }

    /**
     * Remembers the first differing count. A count that differs from the system quantity is sent
     * only when the same value is entered twice in a row.
     */
    var lastQty: BigDecimal? = null

    /**
     * On CYCLE_TASK the typed value is read and the edit is always cleared, even when the input is
     * rejected. On the serial page the collected serial total is used instead.
     */
    fun getCycleQty(func: (BigDecimal) -> Unit) {
        if (thisPage()?.id == CYCLE_TASK) {
            idAt("cycledQty")?.let {
                val qty = it.valueAsString()
                it.setValue("")
                if (qty.isNullOrEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
                } else {
                    val _qty: BigDecimal
                    try {
                        _qty = BigDecimal(qty)
                    } catch (ex: Exception) {
                        Logger.log(ex)
                        showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                        return
                    }
                    func(_qty)
                }
            } ?: run {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            }
        } else {
            func(snCollectedQty ?: BigDecimal.ZERO)
        }
    }

    /**
     * Example with system 10: typing 8 stores lastQty 8 and asks for a check. Typing 8 again goes
     * on. Typing 7 instead stores 7 and asks again. A count equal to the system quantity is sent
     * at once. A count above a non-zero system quantity gets its collect type from the SKU's SN
     * control on CYCLE_TASK.
     */
    fun askApi2ConfirmCycle() {
        getCycleQty {
            if (it.compareTo(current?.systemQty ?: BigDecimal.ZERO) != 0) {
                if (lastQty == null) {
                    lastQty = it
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_CHECK_QTY))
                    return@getCycleQty
                } else if (it.compareTo(lastQty) != 0) {
                    lastQty = it
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_CHECK_QTY))
                    return@getCycleQty
                }
            }
            if (it.compareTo(current?.systemQty ?: BigDecimal.ZERO) > 0 && BigDecimal.ZERO.compareTo(
                    current?.systemQty ?: BigDecimal.ZERO
                ) != 0
            ) {
                if (thisPage()?.id == CYCLE_TASK) {
                    Dats.snControlCache(this, current?.warehouseSkuId) { control ->
                        doRealConfirm(
                            if (!control.snWhole() && control.tcIO()) "TRACKING_CODE" else "SERIAL_NUMBER",
                            it
                        )
                    }
                } else {
                    doRealConfirm("SERIAL_NUMBER", it)
                }
            } else {
                doRealConfirm("SERIAL_NUMBER", it)
            }
        }
    }

    /**
     * Confirms the current line with the given quantity and any collected serials. On success the
     * line is removed from taskMap, cycleTasks and cycleData's detail list. If no lines remain,
     * the user returns to the location page. Otherwise the next line is shown.
     */
    fun doRealConfirm(collectType: String, _qty: BigDecimal) {
        Net.post().url(Api.CYCLE.CONFIRM)
            .byF(this)
            .loadPamara("countTaskId", cycleId)
            .loadPamara("collectType", collectType)
            .loadPamara(
                "countTaskDetails",
                listOf(
                    mapOf(
                        "countTaskDetailId" to current?.id,
                        "qty" to _qty,
                        "serialNumberList" to loadLoadedSns()
                    )
                )
            )
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    t?.let {
                        if (it.code != 0) {
                            showMsg(t._msg(), responseMsg)
                        } else {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                            taskMap[current?.skuCode ?: ""]?.also { tmp ->
                                tmp.remove(current)
                                if (tmp.isEmpty()) {
                                    taskMap.remove(current?.skuCode ?: "")
                                }
                            }
                            cycleTasks.remove(current)
                            cycleData?.let { data ->
                                synchronized(data) {
                                    mutableListOf<CycleTaskDetail>().also { ll ->
                                        data.taskDetailList?.forEach {
                                            if (it != null) {
                                                if (it != current) {
                                                    ll.add(it)
                                                }
                                            }
                                        }
                                        data.taskDetailList = ll
                                    }
                                }
                            }
                            if (cycleTasks.isEmpty()) { // next Loc
                                (activity as BaseActivity).popTo(CYCLE_LOC)
                                bus.notify(
                                    EVENT_LPN_CYCLE_COMPLETE,
                                    this,
                                    cycleData?.locationCode
                                )
                            } else {
                                // Stepping back before a forced skip shows the line that moved
                                // into the freed slot. Example: lines A, B, C with index 1
                                // confirming B leaves A, C and index 0, and doSkip makes it 1 % 2
                                // = 1, which is C.
                                index--
                                doSkip(true)
                            }
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * On CYCLE_TASK a manual skip needs more than one line, and a forced skip always moves.
     * Example: 3 lines at index 2 wrap to 0. On the serial page it always moves and drops the
     * serials collected for the previous line, so they cannot be confirmed against the new one.
     */
    private fun doSkip(refreshUI: Boolean) {
        if (thisPage()?.id == CYCLE_TASK) {
            if (refreshUI || cycleTasks.size > 1) {
                index++
                index %= cycleTasks.size
                current = cycleTasks[index]
                updateTaskUi()
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_THE_LAST_CYCLE_TASK))
            }
        } else {
            _scanded.clear()
            snCollectedQty = BigDecimal.ZERO
            recordedSns.clear()

            index += 1
            // After doRealConfirm steps back from 0, index becomes 0 again here. This check adds
            // the size only if index is still negative.
            if (index < 0) {
                index += cycleTasks.size
            }
            index %= cycleTasks.size
            current = cycleTasks[index]
            updateTaskUi()
        }
    }

    private fun updateTaskUi() {
        // Each line asks for its own second entry of a differing count.
        lastQty = null
        // Redraws every task widget from current. The unit label and the count field are blanked
        // first, so values from the previous line never stay visible while units load.
        idAt("location")?.setValue(current?.locationCode ?: "")
        current?.lpn.let {
            if (it.isNullOrEmpty()) {
                nvhAt("LPN_container")?.gone()
            } else {
                nvhAt("LPN_container")?.visible()
                idAt("LPN")?.setValue(it)
            }
        }
        idAt("skuCode")?.setValue(current?.skuCode)
        idAt("skuName")?.setValue(current?.skuName)
        idAt("unit")?.setValue("")
        idAt("cycledQty")?.setValue("")
        Dats.unitsAt(this, current?.warehouseSkuId) { units ->
            idAt("onHandQty")?.setValue(format(current?.systemQty, units))
            for (u in units) {
                if (u.unitCode != "EA") continue
                idAt("unit")?.setValue(u.unitName)
                break
            }
        }
        if (BigDecimal.ZERO.compareTo(current?.systemQty ?: BigDecimal.ZERO) == 0) {
            nvhAt("unit")?.visible()
            spinnerAt("spinner") { sp ->
                val id = _current?.warehouseSkuId ?: current?.warehouseSkuId
                Dats.unitsAt(this, id) { units -> sp.setValue(units.map { u -> u.unitName ?: "" }) }
            }
        } else {
            nvhAt("unit")?.gone()
        }
        // When attribute counting is "YES", ignoring case, the line's attribute map from load is
        // shown. Otherwise the list is emptied.
        if ("YES".equals(attributeCount, true)) {
            load(current) {
                listAt("list")?.setValue(it)
            }
        } else {
            listAt("list")?.setValue(emptyList<Map<String, String>>())
        }
        idAt("moreMenu")?.let {
            if (it is MoreMenuImpl)
                it.just()
        }
        // The progress label and skip button are hidden only when there is at most one line now
        // and there was at most one when the page opened.
        if (cycleTasks.size <= 1 && taskSize <= 1) {
            idAt("index")?.setValue("")
            idAt("skip")?.changeVisibility(View.GONE)
        } else {
            idAt("index")?.setValue(
                Translate.translate(Constant.TrasnKey.RF_SAME_SKU_DIFF_ATTR) + "\n" + (taskSize - cycleTasks.size + index + 1) + " / " + taskSize
            )
        }
        updateSnQty()
    }

    /**
     * Writes snCollectedQty plus the EA unit name into the widget, but only when that widget is a
     * TextImpl. The units come from _current's SKU, or from current's SKU when _current is null.
     */
    fun updateSnQty(id: String = "cycledQty") {
        idAt(id)?.let { widget ->
            if (widget is TextImpl) {
                val wid = _current?.warehouseSkuId ?: current?.warehouseSkuId
                Dats.unitsAt(this, wid) { units ->
                    val ea = units.firstOrNull { u -> u.unitCode == "EA" }?.unitName ?: ""
                    widget.setValue((snCollectedQty ?: BigDecimal.ZERO).display() + ea)
                }
            }
        }
    }

    /**
     * SKU code to this location's lines under the selected LPN, built once per CYCLE_TODO page
     * instance.
     */
    private val todoCache by lazy { TreeMap<String, MutableList<CycleTaskDetail>>(String.CASE_INSENSITIVE_ORDER) }
    /**
     * SKU code of each CYCLE_TODO row, in row order, read back by doStartCycle.
     */
    private val tmpDats = mutableListOf<String>()

    /**
     * Results of the last SKU code lookup on the add-stock page, in the same order as the skuName
     * spinner labels.
     */
    val skuList by lazy { mutableListOf<WarehouseSkuData>() }
    private val selected by lazy { mutableSetOf<Int>() }

    /**
     * Serials collected on this page, compared ignoring case, so "ab1" and "AB1" count once.
     */
    val _scanded by lazy { TreeSet<String>(String.CASE_INSENSITIVE_ORDER) }
    /**
     * Detail of each collected serial, kept so that removing the serial can subtract its unitQty
     * from snCollectedQty.
     */
    val _snCache by lazy { TreeMap<String, SnDetail>(String.CASE_INSENSITIVE_ORDER) }

    /**
     * Builds the attribute map for a task line and caches it by line id. func can run several
     * times, once per lookup that finishes, each time with the same growing map. The map is cached
     * before it is filled, so a second call made early gets the partial map.
     */
    private fun load(it: CycleTaskDetail?, func: (Map<String, String>) -> Unit) {
        if (null == it) {
            func(emptyMap())
        } else {
            cache[it.id ?: ""]?.let {
                func(it)
            } ?: run {
                val map =
                    mutableMapOf<String, String>()
                cache[it.id ?: ""] = map
                if (!it.warehouseCompanyId.isNullOrEmpty()) {
                    Dats.company(this) { companies ->
                        for (c in companies) {
                            if (c["id"] == it.warehouseCompanyId) {
                                map["warehouseCompany"] = c["warehouseCompany-company-name"] ?: ""
                            }
                        }
                        func(map)
                    }
                }
                Dats.inventoryStsAt(this) { func(map) }
                Dats.attributeAt(this, it.warehouseSkuId ?: "") { templete ->
                    templete.data?.forEach { attr ->
                        val code = attr?.code
                        if (code != null) fillAttrName(map, templete, code, code)
                    }
                    func(map)
                }
            }
        }
    }

    /**
     * Stores under keyDesc the alias, or the plain name when the alias is empty, of each attribute
     * whose code equals key. When several attributes match, the last one wins.
     */
    fun fillAttrName(
        map: MutableMap<String, String>,
        attributeTemplete: AttributeTemplete,
        key: String,
        keyDesc: String
    ) {
        attributeTemplete.data?.forEach {
            if (it?.code == key) {
                val anotName = it?.anotherName
                map[keyDesc] = if (anotName.isNullOrEmpty()) it?.name ?: "" else anotName
            }
        }
    }

    /**
     * Splits a quantity into the larger units, then shows the total in EA. The unit list is walked
     * in reverse, starting at CS and skipping EA, taking as many whole units as fit. Example with
     * units [EA "pcs" 1, CS "case" 24] and qty 53: "2case5pcs ( 53pcs )". Units with unitQty zero
     * are skipped.
     */
    private fun format(qty: BigDecimal?, units: List<SkuUnitData>?): String {
        if ("YES".equals(blindCount, true)) {
            nvhAt("qty_notice")?.gone()
            return ""
        } else {
            nvhAt("qty_notice")?.visible()
        }
        if (qty == null) return ""
        if (units.isNullOrEmpty()) return qty.display()
        val sb = StringBuffer()
        var remain: BigDecimal = qty
        var start = false
        units.reversed().forEach {
            if (it.unitCode == "CS") start = true
            if (start && it.unitCode != "EA") {
                val u = it.unitQty ?: BigDecimal.ZERO
                if (remain.compareTo(u) >= 0 && u.compareTo(BigDecimal.ZERO) != 0) {
                    val scal = remain.divideToIntegralValue(u)
                    sb.append(scal.display()).append(it.unitName)
                    remain = remain.subtract(u.multiply(scal))
                }
            }
        }
        var ea = ""
        for (u in units) {
            if (u.unitCode == "EA") {
                ea = u.unitName ?: ""
                break
            }
        }
        if (remain.compareTo(BigDecimal.ZERO) != 0) {
            sb.append(remain.display()).append(ea)
        }
        sb.append(" ( ").append(qty.display()).append(ea).append(" )")
        return sb.toString()
    }

    /**
     * Loads the lines already counted at this location. The diff page opens only when at least one
     * line comes back.
     */
    private fun askApi2QueryCycledDiffItems() {
        cycledTasks.clear()
        Net.post().url(Api.CYCLE.REVIEW_TASK_DETAIL)
            .byF(this)
            .loadPamara("countTaskId", cycleId)
            .loadPamara("locationCode", cycleData?.locationCode)
            .loadPamara("locationId", cycleData?.locationId)
            .execute(object : Callback<CycledEntity>() {
                override fun onComplete(t: CycledEntity?, responseMsg: String) {
                    t?.let {
                        if (it.code != "0") {
                            showMsg(it.message, responseMsg)
                        } else {
                            for (i in t.data ?: emptyList()) {
                                if (i != null) cycledTasks.add(i)
                            }
                            if (cycledTasks.isEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_TASK_LIST_EMPTY))
                            } else {
                                startTo(CYCLE_DIFF)
                            }
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Resolves a scanned item code into cycleTasks. The code is parsed with the SKU rules, and a
     * parsed barcode is preferred over the raw text. When whole-collect serial rules exist, the
     * code is first tried as serial numbers, and only when nothing is found does the barcode or
     * SKU lookup run.
     */
    private fun doSelectSku() {
        cycleTasks.clear()
        getWidgetValueById(true, "edit_code") { sku ->
            if (sku.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SKU_CODE_CANT_BE_NULL))
            } else {
                val parsed = this.parseAttr(sku, skuParseRules)
                val barcode = parsed?.barcode
                if (snsParseRules.isEmpty()) {
                    query(if (!barcode.isNullOrEmpty()) barcode else sku) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE))
                    }
                } else {
                    quertAsSn(parsed, sku) {
                        query(if (!barcode.isNullOrEmpty()) barcode else sku) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE))
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up serials (the parsed list, or the raw code when that list is empty) and keeps the
     * SKU codes that belong to this location's lines. One SKU goes straight to query. Several SKUs
     * open a picker dialog. When code is null and no serials were parsed, it returns without
     * calling notFund.
     */
    fun quertAsSn(parsed: BaseFragmentV1.Attr?, code: String?, notFund: () -> Unit) {
        val sns = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        parsed?.serialNumbers()?.forEach {
            sns.add(it)
        }
        if (sns.isEmpty()) sns.add(code ?: return)
        Net.post().url(Api.CHECK_SNS).byF(this)
            .loadPamara("serialNumbers", sns)
            .execute(object : Callback<SnCheckedEntity>() {
                override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                    t?.let {
                        val snsMap: MutableList<SnDetail> = ArrayList()
                        snsMap.addAll(t.data ?: emptyList())
                        if (snsMap.isEmpty()) {
                            notFund()
                        } else {
                            // SKUs of the current task, by warehouse SKU id and by SKU code
                            val skuIds = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                            val tasks = mutableMapOf<String, CycleTaskDetail>()
                            cycleData?.taskDetailList?.forEach {
                                if (it != null) {
                                    skuIds.add(it.warehouseSkuId ?: "")
                                    // When several lines share a SKU code, the last one wins. It
                                    // only supplies the SKU name shown in the picker.
                                    tasks[it.skuCode ?: ""] = it
                                }
                            }
                            val ids = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                            snsMap.forEach {
                                val skuCode = it.skuCode
                                if (!skuCode.isNullOrEmpty() && skuIds.contains(it.warehouseSkuId)) {
                                    ids.add(skuCode)
                                }
                            }
                            if (ids.isEmpty()) {
                                notFund()
                            } else if (ids.size == 1) {
                                query(ids.first()) {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE))
                                }
                            } else {
                                val data = ids.toList()
                                mutableListOf<String>().also { tmp ->
                                    data.forEach {
                                        tmp.add(
                                            it
                                                    + "\n" + tasks[it]?.skuName
                                        )
                                    }
                                    adapter().set(tmp)
                                    showDialog()
                                    adapter().onClick = { pos ->
                                        dialog().dismiss()
                                        query(data[pos]) {
                                            showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE_AT_CYCLE))
                                        }
                                    }
                                }
                            }
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Tries the code as a barcode first and falls back to a SKU code. A barcode matching several
     * SKUs opens a picker. Whichever is chosen, its lines are added to cycleTasks and
     * handleCycleTasks opens the matching task page.
     */
    fun query(code: String, notFound: () -> Unit) {
        val l = queryAsBarcode(code)
        if (l.isEmpty()) {
            val tasks = queryAsSku(code)
            if (tasks.isEmpty()) {
                notFound()
            } else {
                cycleTasks.addAll(tasks)
                handleCycleTasks()
            }
        } else if (1 == l.size) {
            cycleTasks.addAll(l[0])
            handleCycleTasks()
        } else {
            val data: MutableList<String> = ArrayList()
            l.forEach {
                data.add(it[0].skuCode + "\n" + it[0].skuName)
            }
            adapter().set(data)
            showDialog()
            adapter().onClick = {
                dialog().dismiss()
                cycleTasks.addAll(l[it])
                handleCycleTasks()
            }
        }

    }

    /**
     * The page is chosen by the SN control of the first line's SKU: SKUs that need whole serial
     * collection open CYCLE_TASK_WITH_SN, and all others open CYCLE_TASK.
     */
    private fun handleCycleTasks() {
        if (cycleTasks.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
        } else {
            val skuid = cycleTasks.getOrNull(0)?.warehouseSkuId
            Dats.snControlCache(this, skuid) {
                startTo(if (it.snWhole()) CYCLE_TASK_WITH_SN else CYCLE_TASK)
            }
        }
    }

    /**
     * Returns the SKU's lines that belong to the selected LPN, comparing LPNs ignoring case. An
     * empty group is removed from taskMap as a side effect.
     */
    private fun queryAsSku(sku: String?): List<CycleTaskDetail> {
        if (sku.isNullOrEmpty()) {
            return emptyList()
        }
        taskMap[sku]?.let {
            if (it.isEmpty()) {
                taskMap.remove(sku)
                return emptyList()
            } else {
                mutableListOf<CycleTaskDetail>().also { tmp ->
                    it.forEach { t ->
                        if (cycleLpn.equals(t.lpn ?: "", true)) {
                            tmp.add(t)
                        }
                    }
                    return if (tmp.isEmpty()) emptyList() else tmp
                }
            }
        } ?: run {
            return emptyList()
        }
    }

    /**
     * Returns one group of lines per distinct SKU under the barcode, each filtered to the selected
     * LPN. Groups left empty by the filter are dropped. The barcode of a SKU with no lines left is
     * collected in gc, and those keys are removed from barcodeMap after the loop.
     */
    fun queryAsBarcode(barcode: String): List<List<CycleTaskDetail>> {
        barcodeMap[barcode]?.let {
            return if (it.isEmpty()) {
                barcodeMap.remove(barcode)
                emptyList()
            } else {
                val tmp = mutableListOf<MutableList<CycleTaskDetail>?>()
                val gc = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                val set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                it.forEach { b ->
                    if (!set.contains(b.skuCode)) {
                        val l = taskMap[b.skuCode]
                        if (null == l || l.isEmpty()) {
                            gc.add(b.barcode ?: "")
                            taskMap.remove(b.skuCode)
                        } else {
                            tmp.add(l)
                        }
                        set.add(b.skuCode ?: "")
                    }
                }
                gc.forEach { t ->
                    barcodeMap.remove(t)
                }
                mutableListOf<List<CycleTaskDetail>>().also { tt ->
                    tmp.forEach { eit ->
                        mutableListOf<CycleTaskDetail>().also { ttlt ->
                            eit?.forEach { ett ->
                                if (cycleLpn.equals(ett.lpn ?: "", true)) {
                                    ttlt.add(ett)
                                }
                            }
                            if (ttlt.isNotEmpty()) {
                                tt.add(ttlt)
                            }
                        }
                    }
                    return tt
                }
            }
        } ?: run {
            return emptyList()
        }
    }

    /**
     * Chooses the LPN to work on: the first non-empty LPN in case-insensitive order, or "" when
     * lines without an LPN are the only ones. Example: {"", "L2", "L1"} selects "L1". An empty set
     * returns early and leaves the LPN widgets as they are.
     */
    private fun selectLpn() {
        if (lpnSet.size == 0) return
        if (lpnSet.contains("")) {
            cycleLpn = if (1 != lpnSet.size) {
                var r = ""
                for (i in lpnSet) {
                    if (i.isEmpty()) continue
                    r = i
                    break
                }
                r
            } else {
                ""
            }
        } else {
            cycleLpn = lpnSet.first()
        }
        idAt("LPN")?.setValue(cycleLpn)
        if (cycleLpn.isEmpty()) {
            nvhAt("LPN_container")?.gone()
        } else {
            nvhAt("LPN_container")?.visible()
        }
    }

    var antiScan: Boolean = false

    /**
     * clear() runs before the code is read, so a rejected code still leaves no state from an
     * earlier count. ValidateCycleCodeCallback handles the result.
     */
    private fun askApi2ValidateCycleCode() {
        clear()
        getWidgetValueById(true, "edit_taskCode") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL))
            } else {
                Net.post().url(Api.CYCLE.VALIDATE_CYCLE_CODE)
                    .value(it).byF(this).execute(ValidateCycleCodeCallback(this))
            }
        }
    }

    private fun askApi2QueryTaskByLoc() {
        getWidgetValueById(true, "edit_code") { loc ->
            if (loc.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            } else {
                askApi2QueryTaskByLoc(loc) { startTo(CYCLE_ITEM) }
            }
        }
    }

    /**
     * Loads a location's count data into cycleData and then runs func. A failed validation shows
     * the reason and asks for a recommended next location. The parse rules are cleared first so a
     * failed call leaves none from the previous location.
     */
    fun askApi2QueryTaskByLoc(loc: String, func: () -> Unit) {
        skuParseRules.clear()
        snsParseRules.clear()
        Net.post().url(Api.CYCLE.VALIDATE_LOC).byF(this)
            .loadPamara("countTaskId", cycleId)
            .loadPamara("locationCode", loc)
            .execute(object : Callback<CycleTaskEntity>() {
                override fun onComplete(t: CycleTaskEntity?, responseMsg: String) {
                    t?.let {
                        // Only an explicit false counts as failure. A null success is handled as
                        // success.
                        if (it.success == false) {
                            showMsg(it.message, responseMsg)
                            askApi2QueryNextLoc(loc, Util.Func.NOTHING)
                        } else {
                            // a single task without a SKU is confirmed as zero
                            if (1 == it.data?.taskDetailList?.size) {
                                if (it.data?.taskDetailList?.getOrNull(0)?.warehouseSkuId.isNullOrEmpty()) {
                                    askApi2CycleAsZero(it.data?.taskDetailList?.getOrNull(0)) {
                                        idAt("edit_code")?.setValue("")
                                    }
                                    return
                                }
                            }
                            // clear() would wipe the count id and flags, so they are saved here
                            // and restored once the parse rules are rebuilt.
                            val _id = cycleId
                            val _bc = blindCount
                            val _ac = attributeCount
                            clear()
                            // Every rule's details go into skuParseRules. Only rules that collect
                            // whole serial numbers also feed snsParseRules, which doSelectSku
                            // checks to decide whether to try a serial lookup.
                            for ((_, v) in it.data?.serialNumberCollectRuleData ?: emptyMap()) {
                                skuParseRules.addAll(v.snAnalyzeRuleDetailList ?: emptyList())
                                if (v.needCollectSerialNumber == true
                                    && v.serialNumberCollectMode == "WHOLE_COLLECT"
                                    && v.collectType == "SERIAL_NUMBER"
                                ) {
                                    snsParseRules.addAll(
                                        v.snAnalyzeRuleDetailList
                                            ?: emptyList()
                                    )
                                }
                            }
                            cycleId = _id
                            blindCount = _bc
                            attributeCount = _ac
                            cycleData = it.data
                            func()
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Confirms one line at qty zero. On success func runs, then EVENT_NEXT_LOC is sent with the
     * line's location code so the location page shows the next recommended location.
     */
    private fun askApi2CycleAsZero(detail: CycleTaskDetail?, func: () -> Unit) {
        Net.post().url(Api.CYCLE.CONFIRM)
            .byF(this)
            .loadPamara("countTaskId", cycleId)
            .loadPamara(
                "countTaskDetails",
                listOf(
                    mapOf(
                        "countTaskDetailId" to detail?.id,
                        "qty" to BigDecimal.ZERO
                    )
                )
            )
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    t?.let {
                        if (it.code != 0) {
                            showMsg(t._msg(), responseMsg)
                        } else {
                            func()
                            bus.notify(EVENT_NEXT_LOC, this, detail?.locationCode)
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Shows the server's recommended next location. When the server has none, complete runs, and
     * callers use it to close the page. An empty location code returns before any request.
     */
    fun askApi2QueryNextLoc(loc: String, complete: () -> Unit) {
        if (loc.isEmpty()) return
        idAt("recommonLoc")?.setValue("")
        Net.post().url(Api.CYCLE.GET_NEXT_LOC)
            .byF(this)
            .loadPamara("countTaskId", cycleId)
            .loadPamara("locationCode", loc)
            .execute(object : Callback<StringEntity>() {
                override fun onComplete(t: StringEntity?, responseMsg: String) {
                    t?.let {
                        if (it.error()) {
                            showMsg(it._msg(), responseMsg)
                        } else if (t.data.isNullOrEmpty()) {
                            complete()
                        } else {
                            idAt("recommonLoc")?.setValue(
                                Translate.translate(Constant.TrasnKey.RF_RECOMMEND_LOC) + " : " + t.data
                            )
                        }
                    } ?: run {
                        showMsg(responseMsg)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                    Logger.log(msg)
                }
            })
    }

    /**
     * Handles the Bus events this page registered in init, so each branch only runs on the page
     * that registered for it.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        when (event) {
            EVENT_LPN_CYCLE_COMPLETE -> {
                // Reloads the finished location. The page moves on to the next location when the
                // response code is not "0", when no lines remain, or when only a single line
                // without a SKU is left. Otherwise the remaining lines are shown on a new item
                // page.
                Net.post().url(Api.CYCLE.VALIDATE_LOC).byF(this)
                    .loadPamara("countTaskId", cycleId)
                    .loadPamara("locationCode", value)
                    .execute(object : Callback<CycleTaskEntity>() {
                        override fun onComplete(t: CycleTaskEntity?, responseMsg: String) {
                            t?.let {
                                if (it.code != "0") {
                                    askApi2QueryNextLoc(value ?: "") { close() }
                                } else if (it.data?.taskDetailList.isNullOrEmpty()) {
                                    askApi2QueryNextLoc(value ?: "") { close() }
                                } else {
                                    if (it.data?.taskDetailList?.size == 1
                                        && it.data?.taskDetailList?.getOrNull(0)
                                            ?.warehouseSkuId.isNullOrEmpty()
                                    ) {
                                        askApi2QueryNextLoc(value ?: "") { close() }
                                        return
                                    }
                                    // clear() wipes the count id, count settings and parse rules
                                    // along with the location data, so they are saved and restored
                                    // around it.
                                    val _id = cycleId
                                    val _bc = blindCount
                                    val _ac = attributeCount
                                    val _skuRules = ArrayList(skuParseRules)
                                    val _snsRules = ArrayList(snsParseRules)
                                    clear()
                                    cycleId = _id
                                    blindCount = _bc
                                    attributeCount = _ac
                                    skuParseRules.addAll(_skuRules)
                                    snsParseRules.addAll(_snsRules)
                                    cycleData = it.data
                                    startTo(CYCLE_ITEM)
                                }
                            } ?: run {
                                showMsg(responseMsg)
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                        }
                    })
            }
            EVENT_RESET -> {
                // from is the number of lines recounted. With at most one, the page jumps straight
                // to the last line of the reloaded data under its own LPN. Otherwise the user
                // picks again after selectLpn.
                askApi2QueryTaskByLoc(value ?: "") {
                    initCache()
                    resetLpn()
                    if (from is Int && from <= 1) {
                        cycleTasks.clear()
                        val last = cycleData?.taskDetailList?.last()
                        if (last != null) {
                            cycleTasks.add(last)
                        }
                        cycleLpn = last?.lpn ?: ""
                        idAt("LPN")?.setValue(cycleLpn)
                        if (cycleTasks.isNotEmpty()) {
                            handleCycleTasks()
                        }
                    } else {
                        selectLpn()
                    }
                }
            }
            EVENT_ITEM_SELECT -> {
                // value is the SKU code chosen on the to-do page. It is resolved under the current
                // LPN, and the matching task page opens.
                cycleTasks.clear()
                val l = queryAsSku(value ?: "")
                if (l.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE))
                } else {
                    cycleTasks.addAll(l)
                    handleCycleTasks()
                }
            }
            EVENT_NEXT_LOC -> {
                // close() runs only when the server has no further location to recommend.
                askApi2QueryNextLoc(value ?: "") {
                    close()
                }
            }
            EVENT_SN_CHANGED -> {
                // Takes over the state that the serial list page wrote in its onDetach, including
                // any removals made there, and refreshes the total.
                _scanded.clear(); _scanded.addAll(__scanded)
                _snCache.clear(); _snCache.putAll(__snCache)
                snCollectedQty = __snScandedQty

                recordedSns.clear(); recordedSns.addAll(_recordedSns ?: emptyList())
                updateSnQty()

                __snCache.clear() // clear tmp field
                __scanded.clear()
                _recordedSns = null
                __snScandedQty = null
                _current = null
            }
        }
    }

    /**
     * The add-stock page restores focus itself. A disabled last focus is forgotten. With no last
     * focus, the first enabled, empty edit that is not a spinner gets focus. Otherwise focus
     * returns to the last one if it is still enabled.
     */
    override fun onPageHasFocus() {
        if (thisPage()?.id == CYCLE_ADD_STOCK) {
            val tmp = lastFocus
            if (tmp is EditImpl && !tmp.isEnabled) lastFocus = null
            synchronized(edits) {
                if (edits.size == 0) return
                if (lastFocus == null) {
                    for (entry in edits) {
                        if (entry is SpinnerImpl) continue
                        if (entry is EditImpl && !entry.isEnabled) continue
                        if (entry is EditImpl && !entry.valueAsString().isNullOrEmpty()) continue
                        lastFocus = entry
                        entry.tryRequestFocus()
                        return
                    }
                } else {
                    // try request focus
                    for (entry in edits) {
                        if (entry is EditImpl && !entry.isEnabled) {
                            continue
                        }
                        if (lastFocus == entry) {
                            entry.tryRequestFocus()
                            return
                        }
                    }
                }
            }
        } else super.onPageHasFocus()
    }

    /**
     * Shared by every page instance of this class, which is how one page's results reach the next
     * page opened by startTo.
     */
    companion object {

        /**
         * Collect type strings. The request code above writes the same values as literals.
         */
        const val NOT_COLLECT = "NOT_COLLECT"
        const val SERIAL_NUMBER = "SERIAL_NUMBER"
        const val TRACKING_CODE = "TRACKING_CODE"

        /**
         * Page ids compared against thisPage()?.id in init, onDetach and the action handlers.
         */
        val CYCLE_CODE = "cycle_code"
        val CYCLE_LOC = "cycle_loc"
        val CYCLE_ITEM = "cycle_item"
        val CYCLE_TASK = "cycle_task"
        val CYCLE_TODO = "cycle_todo"
        val CYCLE_DIFF = "cycle_diff"
        val CYCLE_ADD_STOCK = "cycle_add_stock"
        val CYCLE_TASK_WITH_SN = "cycle_task_with_sn"
        val CYCLE_SNS_LIST = "cycle_sns_list"
        val CYCLE_ADD_STOCK_SNS_LIST = "cycle_add_stock_sns_list"

        /**
         * Bus event names. A page registers for them in init and drops them in onDetach.
         */
        val EVENT_LPN_CYCLE_COMPLETE = "event_lpn_cycled_complete"
        val EVENT_RESET = "event_reset_cycle"
        val EVENT_ITEM_SELECT = "event_item_select"
        val EVENT_NEXT_LOC = "event_next_loc"
        val EVENT_SN_CHANGED = "event_sn_changed"

        /**
         * Count id sent as countTaskId with every count request. It is kept across clear()
         * wherever a location is reloaded.
         */
        var cycleId: String? = null
        /**
         * Filled from the location validation response. doRealConfirm trims its taskDetailList as
         * lines are confirmed.
         */
        var cycleData: CycleTaskData? = null // 数据缓存
        /**
         * "" stands for lines without an LPN. Every comparison with a line's LPN ignores case.
         */
        var cycleLpn: String = "" // 当前选中的LPN

        /**
         * The lines matching the scanned item and the selected LPN, which the task pages work
         * through and shrink on each confirm.
         */
        val cycleTasks: MutableList<CycleTaskDetail> = ArrayList() // 任务集合
        /**
         * Distinct LPNs of the location's lines, case-insensitive, with "" for lines that have
         * none.
         */
        val lpnSet = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        /**
         * SKU code to lines, case-insensitive. Entries are removed when they become empty.
         */
        val taskMap = TreeMap<String, MutableList<CycleTaskDetail>>(String.CASE_INSENSITIVE_ORDER)
        /**
         * Barcode to barcode records, case-insensitive. One barcode can name several SKUs.
         */
        val barcodeMap = TreeMap<String, MutableList<SkuBarcode>>(String.CASE_INSENSITIVE_ORDER)

        /**
         * "YES", ignoring case, makes the task page show each line's attribute list.
         */
        var attributeCount: String? = null

        /**
         * Lines already counted at the location, in the order shown on the diff page.
         */
        val cycledTasks: MutableList<CycledDetailEntity> = ArrayList()
        /**
         * "YES", ignoring case, hides the system quantity on the task page.
         */
        var blindCount: String? = null

        /**
         * Rules used to parse scanned item codes, rebuilt for each location.
         */
        val skuParseRules: MutableList<ReceiptEntity.DataBean.AttrParserRule> = ArrayList()
        /**
         * Subset of rules for whole serial-number collection. When it is non-empty, scanned item
         * codes are first tried as serials.
         */
        val snsParseRules: MutableList<ReceiptEntity.DataBean.AttrParserRule> = ArrayList()

        /**
         * Add-stock inputs kept in the companion so the serial page can use them in its checks and
         * requests.
         */
        var companyId: String? = null
        private var invCode: String? = null
        private var locInfo: LocInfoData? = null
        var skuId: String? = null
        var _qty: BigDecimal? = null
        var _lpn: String? = null

        /**
         * true only while the add-stock serial page is collecting tracking codes.
         */
        var typeTc: Boolean? = null

        // bus
        val bus = Bus()

        /**
         * Hand-off buffers between a task page and its serial list page. They are written just
         * before the other page takes over and cleared once read.
         */
        val __scanded by lazy { TreeSet<String>(String.CASE_INSENSITIVE_ORDER) }

        val __snCache by lazy { TreeMap<String, SnDetail>(String.CASE_INSENSITIVE_ORDER) }
        var __snScandedQty: BigDecimal? = null
        /**
         * The task carried into the add-stock and serial list pages, whose own current starts out
         * null.
         */
        var _current: CycleTaskDetail? = null
    }

    var ignoreVerifyRule: Boolean = true

    /**
     * The completion action for the serial pages. It stays Util.Func.NOTHING on the pages that do
     * not set it.
     */
    var tryComplete: () -> Unit = Util.Func.NOTHING
    /**
     * Attribute maps by task line id, filled by load for this fragment instance.
     */
    private val cache by lazy { mutableMapOf<String, Map<String, String>>() }
}
