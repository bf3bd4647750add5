/*
 * Runs the replenishment pick and put screens: one fragment class serves many pages, and init,
 * onDetach and link branch on the current page id to set up widgets, register bus events and run
 * actions. Picking loads a task by code, checks the LPN, can switch to another inventory location,
 * collects serial numbers when the SKU is SN-controlled, and then posts a confirm. Putaway loads
 * put tasks by code or LPN, keeps those bound to the chosen transfer LPN, and steps through them
 * by index. Companion fields carry state between page instances: current, pick_lpn, locSelected,
 * loc2Select, the put task lists and the SN caches. The shared Bus tells other pages when a
 * location is chosen, the LPN list changes or SN lists must be synced, and most replenishment
 * requests pick a wave or leisure URL by whether menuId() is in WAVE_IDS.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Api.REPLISH
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.round6
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_LPN_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.ListStringEntity
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.inv.InvInfo
import com.obvetix.wms.saas.entity.inv.InvInfoData
import com.obvetix.wms.saas.entity.pick.PickInvData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode
import java.util.TreeMap
import java.util.TreeSet


/**
 * init and onDetach switch on the page ids held in the companion constants, so each page opened
 * with startTo gets its own instance of this class. As an Observer, an instance receives events
 * that instances on other pages post through the shared bus.
 */
class ReplishF : BaseFragmentV1(), Observer {


    /**
     * Position of the shown task in _toPutTasks on put pages. confirmBySelectLoc also reads it as
     * the position in loc2Select. forward() rebuilds the same instance, so the value survives
     * paging and init redraws the task at the new position.
     */
    var index = 0

    companion object {

        /**
         * onEvent and init compare against and register the string literals, not these constants,
         * so a constant and its literal must keep the same text or events stop being matched.
         */
        const val EVENT_OVERRIDE_COMPLETE = "event_override_complete" //完成超越
        const val EVENT_LOC_SELECTED = "event_loc_selected" //库位已选
        const val EVENT_REFRESH_LPN = "event_refresh_lpn" //刷新板号
        const val EVENT_SYNC_SNS = "event_sync_sns" //同步sns
        // 拣货
        const val PICK_CODE = "pick_code" //条码拣货
        const val PICK_LPN = "pick_lpn" //板号拣货
        const val PICK_TASK = "pick_task" //拣货任务
        /**
         * Menu ids that select the WAVE_* endpoints; any other menu id uses the LEISURE_* ones.
         * For these menus, filterInv and askApi2SelectPickLoc also match on the task's
         * attributeId.
         */
        val WAVE_IDS = setOf("waveReplenishmentOff", "waveReplenishmentPut")

        // 更换库位
        const val CHANGE_LOC = "change_loc" //更换库位
        const val SELECT_LOC = "select_loc" //选择库位
        const val SELECT_LPN = "select_lpn" //选择板号
        const val PICK_COLLECT_SN = "pick_collect_sn" //拣货采集sn
        const val CHANGELOC_WITH_SN = "changeloc_with_sn" //切换库位并选sn
        // 上架
        const val PUT_CODE = "put_code" //条码上架
        const val SNS_LIST = "sns_list" //sn列表
        const val PUT_TASK = "put_task" //任务上架
        const val PUT_TASK_SN = "put_task_sn" //任务上架(sn)
        const val PUT_SNS_LIST = "put_sns_list" //上架sn列表


        /**
         * Kept in the companion so that every page instance shares one bus. Each page registers in
         * init and unregisters in onDetach under the same page id, so the two switches must stay
         * in step.
         */
        val bus: Bus by lazy { Bus() }
        /**
         * Put tasks built from a put-by-code or put-by-LPN lookup. clear() and the put confirm
         * remove entries in place, so every page sees the same list.
         */
        val putTasks by lazy(PutTasksInit())
        val toPutTasks by lazy(ToPutTasksInit())

        /**
         * Serial numbers bound to the current LPN, grouped by warehouseSkuId, as filled by
         * loadPutSns. loadPutSns skips its request while this map is not empty.
         */
        val toPutSns by lazy(ToPutSnsInit())
        /**
         * Case-insensitive set of serial numbers for each warehouseSkuId. checkPutSns uses it to
         * reject a scanned serial that is not bound to the LPN.
         */
        val toPutSnsCache by lazy(ToPutSnsCacheInit())
        /**
         * SnDetail keyed by serial number. checkPutSns maps accepted serials back to their details
         * through it.
         */
        val putSnsCache by lazy(PutSnsCacheInit())
        /**
         * Shared with doStartWavePut and init, which keep only the put tasks whose transferLpn
         * matches this value.
         */
        var pick_lpn: String? = null //拣货板号
        /**
         * The task being worked on, shared by every page. init for the pick and change-location
         * pages reads it with !!, so it must be set before those pages are opened.
         */
        var current: PickTaskData? = null

        /**
         * The inventory location chosen on SELECT_LOC, or picked automatically when a query finds
         * exactly one. The change-location confirm and the SN checks on CHANGELOC_WITH_SN read it.
         */
        var locSelected: PickInvDataEntity? = null
        /**
         * Candidate locations handed to the SELECT_LOC page. It is reset before each new query so
         * that an old list is not shown.
         */
        var loc2Select: List<PickInvDataEntity>? = null
        var _qty: BigDecimal? = null

        /**
         * Moves forward and wraps around. With 3 tasks and index 2, index becomes 3, then 3 % 3 =
         * 0, and the label reads "1 / 3". current and the task widgets then follow the new
         * position.
         */
        @JvmStatic
        private fun showNextTask(f: ReplishF, v: View) {
            f.index++
            if (f._toPutTasks.size != 0) {
                f.index = f.index % f._toPutTasks.size
            }
            f.idAt("index")?.setValue("${f.index + 1} / ${f._toPutTasks.size}")
            current = f._toPutTasks?.getOrNull(f.index)
            f.updateTaskUi(f._toPutTasks.get(f.index))
        }

        /**
         * Moves back and wraps around. With 3 tasks at index 0, index becomes -1, then -1 + 3 = 2,
         * and the label reads "3 / 3".
         */
        @JvmStatic
        private fun showPrevTask(f: ReplishF, v: View) {
            f.index--
            if (f.index < 0) {
                f.index+= f._toPutTasks.size
            }

            f.idAt("index")?.setValue("${f.index + 1} / ${f._toPutTasks.size}")
            current = f._toPutTasks?.getOrNull(f.index)
            f.updateTaskUi(f._toPutTasks.get(f.index))
        }
    }
    /**
     * Set from the anti_scan link; any value other than the exact text "true" turns it off.
     */
    var antiScan = false
    /**
     * Unit code in which pickQty is typed. The change-location init starts it from the task's
     * qtyUM, and getChangeLocQty multiplies the typed number by the matching unit's unitQty.
     */
    var currentUnit: String? = null
    /**
     * askApi2CheckLocOrQueryInv skips the CHECK_LOC request when the scanned code equals this
     * code, ignoring case, and withLoc asks for an LPN only when its trackLpn is "YES".
     */
    var locInfo: LocInfoData? = null
    /**
     * Attribute label-to-value maps produced by load, keyed by task detail id, so a redraw of the
     * same task reuses the finished map.
     */
    val cache: MutableMap<String, MutableMap<String, String>> by lazy { mutableMapOf() }
    /**
     * Working list for the put pages: the put tasks whose transferLpn is pick_lpn. The first
     * access copies putTasks, and init refills it on each attach.
     */
    val _toPutTasks by lazy { putTasks.toMutableList() }
    /**
     * Runs once the collected SN quantity equals the task total. Each SN page sets its own action,
     * and the paging buttons run the pending action and then reset it to NOTHING before changing
     * task.
     */
    var afterRecord: () -> Unit = Util.Func.NOTHING

    /**
     * 储存按 lpn 加载的待上架SN
     * */
    val toPutsnsList:MutableList<SnDetail> by lazy { mutableListOf<SnDetail>() }

    fun thisPageId() = thisPage()?.id

    /** Shows page id; this fragment's own page is rebuilt in place, so init() runs again and index stays. */
    fun forward(id: String?) {
        // A different page is opened normally, with the empty string standing in for a null id.
        if (id != thisPageId()) return startTo(id ?: "")
        // commitAllowingStateLoss lets the detach and attach run even after the activity state was
        // saved; in that case the transaction is not kept if the state is later restored.
        parentFragmentManager.beginTransaction().detach(this).attach(this).commitAllowingStateLoss()
    }

    /**
     * Undoes the bus registrations that init made for the same page id. The SN list pages instead
     * hand their edited SN state back before they go.
     */
    override fun onDetach() {
        when (thisPage()?.id) {
            PICK_TASK -> {
                bus.unRegister(EVENT_OVERRIDE_COMPLETE, this)
            }
            CHANGE_LOC -> {
                bus.unRegister(EVENT_LOC_SELECTED, this)
                locSelected=null
            }
            SELECT_LPN -> {
                bus.unRegister(EVENT_REFRESH_LPN, this)
            }
            SNS_LIST, PUT_SNS_LIST -> {
                // Parks the list page's edited SN state in BaseFragmentV1's static holders before
                // notifying. The page below reads these holders in its event_sync_sns handler and
                // then clears them, so this order matters.
                _snCache=snCache
                _snCollectedQty=snCollectedQty
                _recordedSns=recordedSns
                bus.notifyLast(EVENT_SYNC_SNS,this,null)
            }
            PICK_COLLECT_SN->{
                bus.unRegister(EVENT_SYNC_SNS,this)
                bus.unRegister(EVENT_OVERRIDE_COMPLETE, this)
            }
            CHANGELOC_WITH_SN->{
                bus.unRegister(EVENT_SYNC_SNS,this)
                bus.unRegister(EVENT_LOC_SELECTED, this)
                locSelected=null
            }
            PUT_TASK_SN->{
                bus.unRegister(EVENT_SYNC_SNS, this)
               // Empties the LPN serial caches so that the next put page fetches them again;
               // loadPutSns only fetches when toPutSns is empty.
               toPutSns.clear()
                toPutSnsCache.clear()
                putSnsCache.clear()
            }
        }

        super.onDetach()
    }

    /**
     * Runs on each attach, including the detach and attach done by forward(), so each branch has
     * to tolerate running again on the same instance.
     */
    override fun init() {
        when (thisPage()?.id ?: "") {
            PICK_CODE -> {
                // The pick entry page resets the put task lists, pick_lpn, the location choice and
                // _qty that earlier flows left in the companion.
                clear()
            }

            PICK_LPN -> {
                // The pick-by-LPN page cannot work without a task, so it reports an error and
                // closes at once.
                if (current == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    close()
                }
            }

            PICK_TASK, PICK_COLLECT_SN -> {

                // Matches the literal that onEvent tests for the override-complete event; this
                // page's instance receives it until onDetach unregisters it.
                bus.register("event_override_complete", this)
                (idAt("list") as? ListImpl)?.removeItemDecoration()
                moreMenuAt("moreMenu")?.let {
                    // The override entry is removed from the more menu when Dats.overrideReplish()
                    // is false.
                    if (!Dats.overrideReplish()) {
                        it.removeFieldAt(Dats.id_overrideReplish())
                    }
                    it.just()
                }


                // Throws if current is null; the pages that open this one set current first.
                updateTaskUi(current!!)

                updateSnQty("qty")
                if (thisPage()?.id == PICK_COLLECT_SN) {
                    // On the SN collection page, the pick is confirmed automatically once the
                    // collected quantity reaches the task total.
                    afterRecord = ReplishFConfirmWavePickAction(this)
                }
                if (thisPage()?.id == PICK_COLLECT_SN) {
                    bus.register("event_sync_sns", this)
                }

            }

            PUT_TASK, PUT_TASK_SN -> {
                // Works from the shared toPutTasks list. An empty list means no put task was
                // loaded, so the page reports an error and closes.
                var tasks = toPutTasks

                if (tasks.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    close()
                } else {
                    // Rebuilt on every attach. Example: tasks with transfer LPNs "a1", "A1" and
                    // "b2" and pick_lpn "a1" keep the first two, because the comparison ignores
                    // case.
                    _toPutTasks.clear()
                    // keep only the tasks whose transfer LPN is the picked LPN
                    tasks.forEach {
                        if (it.detail?.transferLpn?.equals(pick_lpn, true) == true) {
                            _toPutTasks.add(it)
                        }
                    }
                    // The label is 1-based: index 0 of 2 tasks shows "1 / 2".
                    idAt("index")?.setValue("${index + 1} / ${_toPutTasks.size}")
                    updateTaskUi(_toPutTasks[index])
                    current = _toPutTasks.getOrNull(index)

                    // The previous and next buttons only get listeners when more than one task
                    // shares the LPN.
                    if (_toPutTasks.size > 1) {
                        (idAt("previous") as View?)?.setOnClickListener {
                            if (index > 0) {
                                // Runs the pending completion action for the task being left, then
                                // resets it so that it cannot fire again for the next task.
                                afterRecord()
                                afterRecord = Util.Func.NOTHING
                                index--
                                val id = thisPageId()
                                // Clears the page before forward() rebuilds this instance, so init
                                // redraws the task at the new index with fresh inputs.
                                thisPage()?.clear(false)
                                forward(id)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_FIRST))
                            }
                        }
                        (idAt("next") as View?)?.setOnClickListener {
                            // Stops at the last task instead of wrapping, unlike showNextTask.
                            if (index < _toPutTasks.size - 1) {
                                afterRecord()
                                afterRecord = Util.Func.NOTHING
                                index++
                                val id = thisPageId()
                                thisPage()?.clear(false)
                                forward(id)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_LAST))
                            }
                        }
                    }


                    when (thisPage()?.id ?: "") {
                        // The SN put page counts against the filtered _toPutTasks through
                        // updatePutSnQty; other pages count against current.
                        PUT_TASK_SN -> {
                            updatePutSnQty("qty")
                        }

                        else -> {
                            updateSnQty("qty")
                        }
                    }

                    if (thisPage()?.id == PUT_TASK_SN) {
                        // On the SN put page, the put is confirmed automatically once all serials
                        // for the task are scanned.
                        afterRecord = ReplishFConfirmWavePutAction(this)
                    }


                }
                when (thisPage()?.id ?: "") {
                    PUT_TASK_SN -> {
                        // Fetches the serials bound to the task's transfer LPN. The request is
                        // skipped when toPutSns already holds data.
                        loadPutSns(
                            _toPutTasks.getOrNull(index)?.detail?.transferLpn ?: "",
                            Util.Func.NOTHING
                        )
                    }
                }
                if (thisPage()?.id == PUT_TASK_SN) {
                    bus.register("event_sync_sns", this)
                }


            }

            SNS_LIST -> {
                // Takes over the SN state that showScandedSns parked in the static holders: cache,
                // collected quantity and recorded rows.
                snCache.clear()
                snCache.putAll(BaseFragmentV1._snCache ?: mapOf())
                snCollectedQty = BaseFragmentV1._snCollectedQty
                recordedSns.clear()
                recordedSns.addAll(BaseFragmentV1._recordedSns ?: listOf())

                // Resets the holders so that the next sync does not pick up this list's stale
                // data; the quantity goes back to zero, not null.
                BaseFragmentV1._recordedSns = null
                BaseFragmentV1._snCache = null
                BaseFragmentV1._snCollectedQty = BigDecimal.ZERO

                updateSnQty("qty")


                idAt("skuName")?.setValue(current?.detail?.skuName)
                idAt("skuCode")?.setValue(current?.detail?.skuCode)
                // The completion action for this list page comes from ReplishFCloseSnsListAction.
                afterRecord = ReplishFCloseSnsListAction(this)
            }

            CHANGE_LOC, CHANGELOC_WITH_SN -> {

                // Starts a fresh location choice. The SELECT_LOC page fills loc2Select, and
                // onEvent fills the fields once event_loc_selected arrives.
                bus.register("event_loc_selected", this)
                loc2Select = null
                locSelected = null
                idAt("skuCode")?.setValue(
                    current?.detail?.skuCode
                )
                idAt("skuName")?.setValue(
                    current?.detail?.skuName
                )

                // Shows the planned quantity in packing units through convertQTY; throws if
                // current is null.
                idAt("plantedQty")?.setValue(convertQTY(current!!))

                // The prompt is the translated confirm-location text followed by the source
                // location code in parentheses.
                idAt("loc_notice")?.setValue(
                    "${
                        Translate.translate(
                            Constant.TrasnKey.RF_CONFIRM_LOC
                        )
                    } (${current?.detail?.fromLocCode})"
                )
                // The LPN prompt is only set when the task has a non-empty source LPN.
                current?.detail?.fromLpn?.let {
                    if (it.isNotEmpty()) {
                        idAt("lpn_notice")?.setValue("${Translate.translate(Constant.TrasnKey.RF_CONFIRM_LPN)} ($it)")
                    }
                }
                (idAt("plantedQty") as? EditImpl)?.typeNum()

                (idAt("pickUnit") as? SpinnerImpl)?.apply {
                    // Lists the task's non-null packing units by name. The unit whose code equals
                    // the task's qtyUM is preselected and sets the pickQty hint and input type;
                    // the first match wins.
                    val items = mutableListOf<SkuUnitData>()
                    currentUnit = current?.detail?.qtyUM
                    current?.skuPackingUnits?.forEach {
                        if (it != null) {
                            items.add(it)
                        }
                    }
                    setValue(items.map { it.unitName ?: "" })

                    for (u in items) {
                        if (u.unitCode == currentUnit) {
                            setSelected(u.unitName)
                            setPickedQtyHint(u)
                            editAt("pickQty", ReplishFPickQtyInputTypeForUnit(u))
                            break
                        }
                    }

                    // A later selection change is handled by ReplishFPickUnitSelectListener, which
                    // gets the same unit list.
                    setOnSelectListener(ReplishFPickUnitSelectListener(items, this@ReplishF))
                }
                // When the layout has a pickQtyForEA widget, pickQty is bound to a conversion
                // binder that writes into it.
                idAt("pickQtyForEA")?.let {
                    editAt("pickQty", ReplishFPickQtyConversionBinder(it, this))
                }
                updateSnQty("qty")
                if (thisPage()?.id == CHANGELOC_WITH_SN) {
                    bus.register("event_sync_sns", this)
                    // With SN capture, reaching the full quantity confirms the location change
                    // through ReplishFConfirmByChangeLocAction.
                    afterRecord = ReplishFConfirmByChangeLocAction(this)
                }

            }

            SELECT_LOC -> {

                // Copies the shared list into a local so that the checks below and the async
                // callbacks use the same value.
                val localLocs = loc2Select
                val widget = idAt("list")

                // Without a list widget the page stays open and nothing is loaded.
                if (widget == null) return
                // An empty candidate list reports that there is no usable location and goes back.
                if (localLocs.isNullOrEmpty()) {
                    showMsg(
                        Translate.translate(
                            Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC
                        )
                    )
                    back()
                    return
                } else {
                    if (widget !is ListImpl) return
                }

                val skuId = current?.detail?.warehouseSkuId ?: ""
                // Builds a map from attribute code to display name, preferring anotherName and
                // falling back to name, then loads inventory statuses before the list is filled by
                // ReplishFInventoryLambda.
                Dats.attributeAt(this@ReplishF, skuId) { entity ->
                    val attributes = mutableMapOf<String, String>()
                    entity.data?.forEach {
                        if (it != null) {
                            attributes[it.code ?: ""] =
                                if (it.anotherName.isNullOrEmpty()) it.name
                                    ?: "" else it.anotherName
                        }
                    }
                    Dats.inventoryStsAt(
                        this@ReplishF, ReplishFInventoryLambda(localLocs, this@ReplishF, attributes, widget)
                    )
                }


            }

            PUT_CODE -> {
                // The put entry page resets the shared pick and put state, as the pick entry page
                // does.
                clear()
            }

            SELECT_LPN -> {

                // Listens for event_refresh_lpn so that the list is rebuilt after each put is
                // confirmed.
                bus.register("event_refresh_lpn", this)

                refreshLpnList()

            }
            PUT_SNS_LIST -> {
                // The same hand-over of SN state as SNS_LIST, but for the put flow opened by
                // showPutScandedSns.
                snCache.clear()
                snCache.putAll(BaseFragmentV1._snCache ?: mapOf())
                snCollectedQty = BaseFragmentV1._snCollectedQty
                recordedSns.clear()
                recordedSns.addAll(BaseFragmentV1._recordedSns ?: listOf())

                BaseFragmentV1._recordedSns = null
                BaseFragmentV1._snCache = null
                BaseFragmentV1._snCollectedQty = BigDecimal.ZERO


                // Reads the unfiltered toPutTasks at index for the SKU labels and the LPN.
                idAt("skuName")?.setValue(toPutTasks.getOrNull(index)?.detail?.skuName)
                idAt("skuCode")?.setValue(toPutTasks.getOrNull(index)?.detail?.skuCode)
                loadPutSns(toPutTasks.getOrNull(index)?.detail?.transferLpn ?: "", Util.Func.NOTHING)

                updatePutSnQty("qty")
                afterRecord = ReplishFClosePutSnsListAction(this)

            }
        }
    }


    // 属性显示名称
    fun displayName(key: String, map: Map<String, String>): String {
        // A non-empty name from the map wins. Otherwise the fixed keys map to translated labels
        // and any other key gives "". Example: key "lot" missing from the map gives the RF_LOT
        // translation.
        var tmp = map[key]
        if (!tmp.isNullOrEmpty()) {
            return tmp
        }
        return when (key) {
            "inventorySts" -> {
                Translate.translate(Constant.TrasnKey.RF_INVENTORYSTS)
            }
            "expirationDate" -> {
                Translate.translate(Constant.TrasnKey.RF_EXPIRATIONDATE)
            }
            "locationCode" -> {
                Translate.translate(Constant.TrasnKey.RF_LOCATION)
            }
            "lot" -> {
                Translate.translate(Constant.TrasnKey.RF_LOT)
            }
            "manufactureDate" -> {
                Translate.translate(Constant.TrasnKey.RF_MANUFACTUREDATE)
            }
            "agingDate" -> {
                Translate.translate(Constant.TrasnKey.RF_AGINGDATE)
            }
            // 可用库存 是 可用库存 还是 onHandQty 呢
            "onHandQty" -> {
                Translate.translate(Constant.TrasnKey.RF_AVAILIABLEQTY)
            }
            else -> ""
        }
    }

    /**
     * Produces an ordered label-to-value map for one task and hands it to func. A null detail
     * gives an empty map at once, and a finished map is served from cache.
     */
    fun load(
        det: PickTaskData,
        func: (Map<String, String>) -> Unit
    ) {
        var detail = det.detail
        var attribute = det.attributeData

        if (detail == null) {
            func(emptyMap())
            return
        }
        // A detail without an id is cached under "", so all such details share one entry.
        var tmp = cache[detail.id ?: ""]
        if (tmp != null) {
            func(tmp)
        }else {
            // The empty map is cached before the async lookups fill it. A second call for the same
            // id while the lookups run therefore gets the partly filled map.
            var dat = LinkedHashMap<String, String>()
            cache[detail.id ?: ""] = dat

            // 货主账套
            if (!detail!!.warehouseCompanyId.isNullOrEmpty()) {
                // The owner company lookup is made only when the detail has a warehouseCompanyId.
                // The other three lookups are made for every cache miss, each with the same dat
                // and func.
                Dats.company(this, ReplishFLoadOwnerCompany(detail, dat, func))
            }
            // 商品状态
            Dats.inventoryStsAt(this, ReplishFLoadInventorySts(detail, dat, func))
            // 保质期状态
            Dats.shelfLifeSts(this, ReplishFLoadShelfLife(attribute, dat, func))
            // 属性
            Dats.attributeAt(this, detail!!.warehouseSkuId ?: "", LoadAttributeCallback(det, dat, this, func))
        }
    }

    /**
     * Keeps the text before the first space, so a date-time value loses its time part; for example
     * "d t" becomes "d". Null and empty input are returned unchanged.
     */
    fun subStringDate(str: String?): String? {
        if (str.isNullOrEmpty()) {
            return str
        }
        if (str.contains(" ")) {
            var spilte = str.split(" ")
            return spilte.getOrNull(0)
        }

        return str
    }

    /**
     * Appends one name for each attribute whose code equals key, so no match adds nothing and two
     * matches add two entries. anotherName is preferred, then name, then "".
     */
    fun fillAttrName(l: MutableList<String>, attributeTemplete: AttributeTemplete, key: String) {

        (attributeTemplete.data ?: emptyList()).forEach { attr ->
            if (attr?.code == key) {
                var attrStr = attr?.anotherName
                if (attrStr.isNullOrEmpty()) {
                    attrStr = attr?.name
                }
                l.add(attrStr ?: "")
            }
        }
    }

    /**
     * Clears the shared put lists in place and drops pick_lpn, the location choice and _qty, so a
     * new pick or put flow starts empty.
     */
    fun clear() {
        putTasks.clear()
        pick_lpn = null
        loc2Select = null
        locSelected = null
        toPutTasks.clear()
        _qty = null
    }


    /**
     * Rebuilds the LPN choice list from toPutTasks. Each distinct transfer LPN becomes one row
     * whose "value" key holds it.
     */
    fun refreshLpnList() {
        var list = idAt("list")

        if (list != null && list is ListImpl) {
            var l = ArrayList<PickTaskData>()
            l.addAll(toPutTasks)
            // Case-insensitive and sorted: "a1", "A1" and "b2" give two rows, and a task with no
            // transfer LPN adds a row for "".
            val groups = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)

            l.forEach { item ->
                groups.add(item.detail?.transferLpn ?: "")
            }

            var l1 = mutableListOf<Map<String, String>>()
            groups.forEach { item ->
                val data = mapOf("value" to item)
                l1.add(data)

            }

            // The click listener gets the same row list that is shown, so a clicked position maps
            // to the same LPN.
            list.setOnClickListener(ReplishFRefreshLpnList(l1, this))
            list.setValue(l1)
        }

    }
    // 控件传递
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        // The base class handles its conventions first. Conventions this class does not know fall
        // through to return false.
        if (super.link(conventions, id, event, from, value)) {
            return true
        }

        when (conventions) {
            "anti_scan" -> {
                // Only the exact text "true" enables it; null or any other text disables it.
                antiScan = (value == "true")
                return true
            }
            "selectLpn" -> {
                // 选择上面集货码
                this.doSelectLpn()
                return true
            }
            "select_loc" -> {
                this.askApi2SelectPickLoc()
                return true
            }
            "showPutScandedSns" -> {
                // 上架模式 sn
                showPutScandedSns()
                return true
            }

            "askApi2QuieryInv" -> {
                this.askApi2QuieryInv()
                return true
            }

            // 选择库位
            "confirmBySelectLoc" -> {
                // Confirms the location the user chose on SELECT_LOC.
                var clz = idAt("list")
                clz ?: let {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                    return true
                }

                if (clz is ListImpl) {
                    // 拿不到 表示没选择过
                    var loc = loc2Select?.getOrNull(index)
                    loc ?: let {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
                        return true
                    }

                    locSelected = loc
                    // Returns to the change-location page and then posts event_loc_selected. That
                    // page's onEvent else-branch fills the location, LPN and on-hand fields from
                    // locSelected.
                    back()
                    bus.notify("event_loc_selected", this, null)

                }else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_WIDGET_ERROR))
                    Logger.log("控件异常 list 不是列表")
                }

                return true
            }

            "confirmByChangeLoc" -> {
                // 换库位
                this.askApi2ConfirmByChangeLoc()
                return true
            }

            "askApi2CheckLpn" -> {
                checkLpn()
                return true
            }

            "showScandedSns" -> {
                this.showScandedSns()
                return true
            }

            "loadPutSns" -> {
                // 上架模式 sn
                this.loadPutSns()
                return true
            }

            "loadSns" -> {
                this.loadSns()
                return true
            }

            "confirmPick" -> {
                this.askApi2ConfirmWavePick()
                return true
            }
            "askApi2GetPutTaskDataByCode" -> {
                this.askApi2GetPutTaskByCode()
                return true
            }

            "askApi2GetTaskDataByCode" -> {
                this.askApi2GetTaskByCode()
                return true
            }

            "confirmPut" -> {
                this.askApi2ConfirmWavePut()
                return true
            }

            "doChangeLoc" -> {
                // SN-controlled SKUs go to the change-location page that also collects serials,
                // and others go to the plain one.
                this.snWhole(current?.detail?.warehouseSkuId ?: "", yes = {
                    this.startTo(CHANGELOC_WITH_SN)
                }, no = {
                    this.startTo(CHANGE_LOC)
                })
                return true
            }

            "doChangeLpn" -> {
                // Confirms the current pick and clears pick_lpn. When the callback reports that
                // the wave ended, the activity pops back to the pick code page; otherwise only
                // this page closes.
                this.askApi2ConfirmWavePickAndThen { isEndedWave ->
                    pick_lpn = null
                    // 拣货单结束
                    if (isEndedWave) {
                        (this.activity as BaseActivity).popTo(PICK_CODE)
                    }else {
                        this.close()
                    }
                }
                return true
            }

            "doSkipPick" -> {
                this.doSkipPick()
                return true
            }

            "startPut" -> {
                // SKU id and task code are read when the button is pressed, before the pick
                // confirm request is sent.
                val skuId = current?.detail?.warehouseSkuId
                val taskCode = current?.detail?.taskCode ?: ""
                this.askApi2ConfirmWavePickAndThen {
                    this.doStartWavePut(taskCode, ReplishFStartPutBySnControl(this, skuId, it))
                }
                return true
            }

            "askApi2CheckLocOrQueryInv" -> {
                // Checks the scanned location and, when the check passes, hands location and LPN
                // to AskQueryInvsRef, with check errors ignored.
                this.askApi2CheckLocOrQueryInv(true, AskQueryInvsRef(this))

                return true
            }


        }
        return false
    }

    /**
     * The same location check without ignoring errors; the result goes to ReplishFQueryInvsAction.
     */
    fun askApi2QuieryInv() = askApi2CheckLocOrQueryInv(false, ReplishFQueryInvsAction(this) )

    /**
     * Reads confirm_loc and validates it, then calls func with location and optional LPN, either
     * at once through withLoc or after the CHECK_LOC request.
     */
    fun askApi2CheckLocOrQueryInv(ignoreError: Boolean, func: (String, String?) -> Unit) {
        this.getWidgetValueById(false, "confirm_loc") { it ->
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
                return@getWidgetValueById
            }

            // 本地判断一下，确认放在库位码存在
            if (it.equals(locInfo?.code, true)) {
                withLoc(it, ignoreError, func)
            }else {
                // The location code is sent both in the query string and as the "value" parameter.
                Net.post().url(Api.CHECK_LOC + "?code=${it}")
                    .loadPamara("value", it)
                    .byF(this)
                    .execute(CheckLocOrQueryInvCallback(this, it, ignoreError, func))
            }
        }
    }


    /**
     * Clears the previous choice and fields, focuses confirm_loc, then asks the server for
     * inventory of this SKU and status at the location. The result decides between auto-selecting
     * one location and opening SELECT_LOC.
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
        // lpn is only sent when present; skuCode and inventorySts fall back to "" when current has
        // no detail.
        val params = mutableMapOf("locationCode" to loc).apply {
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
                            // This response compares its code with the string "0".
                            t.code == "0" -> {
                                val locs = ArrayList<PickInvDataEntity>()
                                t.data.orEmpty().forEach {
                                    // Only inventory that passes filterInv becomes a candidate.
                                    if (filterInv(it))
                                        // The argument order must follow PickInvDataEntity's
                                        // constructor. it.id is passed twice, and the quantity
                                        // from caculateAvivableQty is passed rather than
                                        // it.onHandQty.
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
                                                it.id,
                                                it.shelfLifeSts
                                        ))
                                }
                                when {
                                    locs.isEmpty() -> showMsg(Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC))
                                    // A single candidate is selected at once: the location and LPN
                                    // fields, on-hand quantity, EA quantity and planned quantity
                                    // are filled, and focus moves to pickQty.
                                    locs.size == 1 -> {
                                        locSelected = locs[0]
                                        editAt("confirm_loc", ShowLocationCode(locSelected))
                                        editAt("confirm_lpn",ShowLpn(locSelected))
                                        idAt("onHandQty")?.setValue(locSelected?.onHandQty?.display())
                                        Dats.unitsAt(this@ReplishF, current?.detail?.warehouseSkuId,
                                                ShowEaQty(this@ReplishF, locSelected))
                                        idAt("plantedQty")?.setValue(convertQTY( current))
                                        editAt("pickQty",FocusEdit(this@ReplishF))
                                    }
                                    else -> {
                                        // With several candidates, the location and LPN fields are
                                        // set up with empty blocks before SELECT_LOC opens to let
                                        // the user choose.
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
     * Available quantity is on hand minus allocated minus frozen, with null counted as zero.
     * Example: 10 - 3 - 2 = 5.
     */
    fun caculateAvivableQty(data: InvInfoData) = (data.onHandQty ?: BigDecimal.ZERO)
            .subtract(data.allocatedQty ?: BigDecimal.ZERO)
            .subtract(data.frozenQty ?: BigDecimal.ZERO)

    /**
     * Keeps inventory that can replace the task's source: same SKU, status and owner company, a
     * different inventory id, and more than zero available.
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
        // Wave menus also require the same attributeId as the task.
        if (WAVE_IDS.contains(menuId())) {
            if (task?.attributeId != inv.attributeId) return false
        }

        return true
    }

    /**
     * A location that tracks LPNs reads confirm_lpn through ReplishFWithLoc. Otherwise the LPN
     * field is cleared and func gets a null LPN.
     */
    fun withLoc(loc: String, ignoreError: Boolean, func: (loc: String, lpn: String?) -> Unit) {
        if (locInfo?.trackLpn == "YES") {
            getWidgetValueById(false, "confirm_lpn",
                    ReplishFWithLoc(ignoreError, this, func, loc))
        } else {
            idAt("confirm_lpn")?.setValue("")
            func(loc, null)
        }
    }

    /**
     * Reads and clears edit_lpn, then looks for the first put task whose transfer LPN matches,
     * ignoring case. That task's SKU decides between the SN and the plain put page.
     */
    fun doSelectLpn() {
        val widget = idAt("edit_lpn")
        if (widget == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
        } else {
            val lpn = widget.valueAsString()
            widget.setValue("")
            if (lpn.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            } else {
                var first: String? = null
                var find = false
                for (it in toPutTasks) {
                    if (lpn.equals(it.detail?.transferLpn, true)) {
                        first = it.detail?.warehouseSkuId
                        find = true
                        break
                    }
                }

                if (find) {
                    // Stores the LPN as typed; init later filters _toPutTasks against it, ignoring
                    // case.
                    pick_lpn = lpn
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

    /**
     * Confirms the put for the task at index. An SN-controlled SKU needs the collected quantity to
     * equal the task total under compareTo, so 5 and 5.00 count as equal.
     */
    fun askApi2ConfirmWavePut() {
        _toPutTasks.getOrNull(index)?.also { detail ->
            snWhole(detail.detail?.warehouseSkuId ?: "",
                    {
                        val collectedQty = snCollectedQty ?: BigDecimal.ZERO
                        if (collectedQty.compareTo(detail.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                            doActualConfirmPut(detail)
                        } else {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
                        }
                    },
                    { doActualConfirmPut(detail) })

        } ?: showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))

    }

    /**
     * Posts the put confirm for task. On success the task leaves both lists and the page moves on
     * to the next task, closes, or runs the final pop action.
     */
    fun doActualConfirmPut(task: PickTaskData) {
        val url = if (WAVE_IDS.contains(menuId()))
            Api.REPLISH.WAVE_PUT_CONFIRM
        else Api.REPLISH.LEISURE_PUT_CONFIRM


        Net.post().url(url).byF(this).loadPamaras(ConfirmPutParams(task, this))
                .execute(object : Callback<ListStringEntity>() {
                    override fun onComplete(t: ListStringEntity?, responseMsg: String) {
                        when {
                            t == null -> showMsg(responseMsg)
                            t.code != 0 -> {
                                // On a server error the page reloads the put serials when the SKU
                                // is SN-controlled, so that ReloadPutSns can rebuild the scanned
                                // list from the response.
                                showMsg(t._msg(), responseMsg)
                                snWhole(current?.detail?.warehouseSkuId ?: "",
                                        ReloadPutSns(t, this@ReplishF),
                                        Util.Func.NOTHING)
                            }
                            else -> {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                // Removes the task from the filtered list by position and from the
                                // shared list by value.
                                _toPutTasks.removeAt(index)
                                toPutTasks.remove(task)
                                if (toPutTasks.isEmpty()) {
                                    // When no put task is left at all, PutStepPopAction runs
                                    // through ids.
                                    ids(PutStepPopAction(this@ReplishF))
                                } else {
                                    if (_toPutTasks.isEmpty()) {
                                        close()
                                    } else {
                                        // Keeps index in range. Example: with 3 tasks at index 2,
                                        // one is confirmed, 2 remain, and 2 % 2 = 0 shows the
                                        // first task.
                                        if (index >= _toPutTasks.size) index %= _toPutTasks.size
                                        val detail = _toPutTasks[index]
                                        // Redraws the next task in the SN or the plain way
                                        // according to its SKU.
                                        snWhole(detail.detail?.warehouseSkuId ?: "",
                                                PutSnReloadAction(this@ReplishF),
                                                PutQtyReloadAction(this@ReplishF))
                                    }
                                    // Lets an SELECT_LPN page below rebuild its list, or close
                                    // when toPutTasks is empty.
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
     * Hands func the quantity to move in base units. With SN capture it uses the collected
     * quantity, which must not be zero. Otherwise it parses pickQty and converts it through the
     * current unit.
     */
    fun getChangeLocQty(func: (BigDecimal) -> Unit) {
        val snCode = current?.detail?.warehouseSkuId ?: ""
        snWhole(snCode, {
            val qty = snCollectedQty ?: BigDecimal.ZERO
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
                        val _qty = BigDecimal(v)
                        if (_qty.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                        } else {
                            val curU = currentUnit
                            if (curU.isNullOrEmpty()) {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT))
                            } else {
                                val units = current?.skuPackingUnits ?: emptyList<SkuUnitData>()
                                // No packing unit matches the current unit: nothing to do
                                val u = units.find { t -> t?.unitCode == currentUnit } ?: return@snWhole

                                // Example: 2 typed in a unit with unitQty 12 gives 24. A task
                                // total of 20 rejects it and clears the input; a unit without
                                // unitQty counts as 1.
                                val qty = _qty.multiply(u?.unitQty ?: BigDecimal.ONE)
                                if (qty.compareTo(current?.detail?.totalQty!!) > 0) {
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT))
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
        // A location must be chosen first. The quantity from getChangeLocQty passes through round6
        // before the request.
        locSelected?.let{loc ->
            getChangeLocQty {q ->
                doConfirmWavePickByChangeLoc(q.round6(), loc)
            }
        } ?: run {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
        }
    }

    fun doConfirmWavePickByChangeLoc(qty: BigDecimal, loc: PickInvDataEntity) {
        val url = if (WAVE_IDS.contains(menuId())) {
            Api.REPLISH.WAVE_PICK_OVERRIDE
        } else {
            Api.REPLISH.LEISURE_PICK_OVERRIDE
        }
        // Sends the override request with the override action id. The body comes from
        // ChangeLocWaveBody with the chosen location and the quantity, and WaveChangeLocCallback
        // handles the reply.
        Net.post()
            .url(url)
            .byF(this)
            .withAction(Dats.id_overrideReplish())
            .loadPamaras(ChangeLocWaveBody(loc, qty, this))
            .execute(WaveChangeLocCallback(this))
    }

    fun askApi2SelectPickLoc() {
        // Dropped first, so an empty or failed reply leaves no stale candidates for SELECT_LOC.
        loc2Select = null
        Net.post().url(
            Api.REPLISH.FIND_AVIAVABLE_INVS).byF(this)
                .loadPamaras {map ->
            val isWave = WAVE_IDS.contains(menuId())
            if(isWave) {
                map["attributeId"] = current?.detail?.attributeId
            }

            // Describes the task's source inventory and location so the server can return other
            // usable locations; null fields are put in as null.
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
                        // Null entries are dropped, and SELECT_LOC opens only when at least one
                        // location remains.
                        loc2Select = _t.data?.filterNotNull()
                        if (loc2Select.isNullOrEmpty()) {
                            showMsg(
                                Translate.translate(Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC)
                            )
                        } else {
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

    /**
     * Fetches the put tasks for taskCode into toPutTasks and calls func only when at least one
     * task for pick_lpn remains.
     */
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
                            toPutTasks.clear()
                            // Keep only the tasks whose transfer LPN is the picked LPN
                            _t.data?.forEach {
                                // This comparison is exact and case-sensitive, unlike the filters
                                // in init and doSelectLpn.
                                if (it?.detail?.transferLpn != null && it.detail?.transferLpn == pick_lpn) {
                                    // Points the source LPN and location at the transfer LPN and
                                    // destination location, so updateTaskUi, which shows
                                    // fromLocCode and fromLpn, shows where to put.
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

    /**
     * Confirms the pick with the quantity from getPickQty and hands the reply to
     * ConfirmWavePickCallback with then. Unlike askApi2ConfirmWavePick, it does not reject a zero
     * quantity.
     */
    fun askApi2ConfirmWavePickAndThen(then: (Boolean) -> Unit) {
        getPickQty { q: BigDecimal? ->
                Net.post()
                    .url(if (WAVE_IDS.contains(menuId())) {
                        Api.REPLISH.WAVE_PICK_CONFIRM
                    } else {
                        Api.REPLISH.LEISURE_PICK_CONFIRM
                    })
                    .byF(this)
                    .loadPamaras(ConfirmWavePickAndThenParams(q, this))
                    .execute(ConfirmWavePickCallback(this, then))
        }
    }

    /**
     * SN-controlled SKUs pass the task total, but only when it equals the collected quantity.
     * Otherwise ReplishFGetPickQtyWithoutSn supplies the quantity.
     */
    private fun getPickQty(func: (BigDecimal?) -> Unit) {
        val snCode = current?.detail?.warehouseSkuId ?: ""
        snWhole(snCode, {
            val compareTo = (current?.detail?.totalQty ?: BigDecimal.ZERO).compareTo(snCollectedQty ?: BigDecimal.ZERO)
            if (compareTo == 0) {
                func.invoke(current?.detail?.totalQty)
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_NOT_MATCH))
            }
        }, ReplishFGetPickQtyWithoutSn(func))
    }



    /**
     * 波次拣货 & 闲时拣货 -> 更新数量
     */
    fun askApi2ConfirmWavePick() {
        // A null or zero quantity stops the confirm; ZERO.compareTo ignores scale, so 0.00 is also
        // rejected.
        getPickQty {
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

    /**
     * First posts a skip for the task's batchId, then queries tasks again with the current task
     * code and hands them to SkipPickCallback.
     */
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
                    // This BaseEntity code is compared with the number 0, while the task and
                    // inventory replies compare code with the string "0".
                    if (t.code != 0) {
                        showMsg(t._msg(), responseMsg)
                        return
                    }
                    Net.post().url(
                        if (WAVE_IDS.contains(menuId())) {
                            REPLISH.WAVE_PICK_GET_TASK_BY_CODE
                        } else {
                            REPLISH.LEISURE_PICK_GET_TASK_BY_CODE
                        }
                    ).byF(this@ReplishF)
                        .value(current?.detail?.taskCode ?: "")
                        .execute(SkipPickCallback(this@ReplishF))
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })

    }

    /**
     * The SN put page reads the LPN-filtered list and the other pages the unfiltered one, both at
     * the same index.
     */
    private fun putTaskAt(): PickTaskData? =
        if (thisPage()?.id == PUT_TASK_SN) _toPutTasks.getOrNull(index) else toPutTasks.getOrNull(index)

    fun updatePutSnQty(id: String) {
        // Nothing is updated when the page has no widget with this id.
        val widget = idAt(id) ?: return
        // getOrNull keeps an index past the end of the task list from throwing; the task is then
        // null and the total counts as zero.
        val task = putTaskAt()
        Dats.unitsAt(
            f = this,
            warehouseSkuId = task?.detail?.warehouseSkuId,
            func = ReplishFUpdatePutSnQty(widget, this, task)
        )
        listAt("snsList")?.setValue(recordedSns)
        val totalCount = task?.detail?.totalQty ?: ZERO//总数
        val finishCount = snCollectedQty ?: ZERO
        // Once collected equals the task total, the page's completion action runs, so every
        // refresh at full quantity can trigger it.
        if (totalCount.compareTo(finishCount) == 0) {//采集结束
            afterRecord.invoke()
        }
    }

    fun updateSnQty(id: String) {
        // Fills the quantity widget through ReplishFUpdateSnQty using the SKU's units, and shows
        // the recorded serial rows.
        val widget = idAt(id) ?: return
        Dats.unitsAt(
            this, current?.detail?.warehouseSkuId ?: "",
            ReplishFUpdateSnQty(widget, this)
        )
        idAt("snsList")?.setValue(recordedSns)
    }

    /**
     * 更新任务UI界面
     */
    fun updateTaskUi(detail: PickTaskData) {
        // Fills the task header. The LPN row is hidden when the task has no source LPN, and the
        // attribute list is filled asynchronously through load.
        idAt("loc")?.setValue(detail.detail?.fromLocCode)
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
        if (list is ListImpl) {
            load(detail, ReplishFUpdateTaskUi(list))
        }
    }

    /**
     * Formats the task total split into packing units, followed by the total in the first unit's
     * name. Example: units [pc 1, box 12], qtyUM box, total 30 gives "2box6pc(30pc)" if display
     * prints whole numbers plainly.
     */
    fun convertQTY(detail: PickTaskData?): String {
        if (detail == null) return ""

        val totalQty = detail.detail?.totalQty
        // A missing or zero total shows "0" with the first unit's name.
        if (totalQty == null || totalQty.compareTo(ZERO) == 0) {
            return "0 (${detail.skuPackingUnits?.getOrNull(0)?.unitName})"
        }

        // A task counted in EA skips the split and shows the total once.
        if (detail.detail?.qtyUM == "EA") {
            return "${display(totalQty)} (${detail.skuPackingUnits?.getOrNull(0)?.unitName})"
        }

        val builder = StringBuffer()
        var remainingQty: BigDecimal = totalQty
        var flag = false
        // Walks the units from last to first. Splitting starts at the unit matching qtyUM, so
        // larger units before it are skipped, and EA is left for the remainder.
        detail.skuPackingUnits?.reversed()?.forEach {
            if (!flag) {
                if (detail.detail?.qtyUM == it?.unitCode) {
                    flag = true
                }
            }
            if (flag && it?.unitCode != "EA") {
                if (remainingQty.compareTo(it?.unitQty ?: ZERO) >= 0) {
                    val unitQty = it?.unitQty ?: ZERO
                    if (unitQty.compareTo(ZERO) != 0) {
                        // Divides to 6 places and truncates to an int. 30 / 12 = 2.5 becomes 2,
                        // leaving 30 - 24 = 6.
                        val unitCount = remainingQty.divide(unitQty, 6, RoundingMode.HALF_UP).toInt()
                        builder.append(unitCount).append(it?.unitName)
                        remainingQty = remainingQty.subtract(unitQty.multiply(BigDecimal.valueOf(unitCount.toLong())))
                    }
                }

            }
        }
        // The leftover, 6 in the example, is shown in the first unit's name.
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
        // Reads edit_lpn; an empty value shows an error and focuses the field before the server
        // check runs.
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

    /**
     * Checks the LPN on the server. On success it stores pick_lpn and then, by the SKU's SN
     * control, goes on with CheckLpnCollectSn or CheckLpnStartTask.
     */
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
                    pick_lpn = lpn
                    snWhole(
                        current?.detail?.warehouseSkuId ?: "",
                        CheckLpnCollectSn(this@ReplishF),
                        CheckLpnStartTask(this@ReplishF)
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
        // Reads edit_taskCode and passes a non-empty value to func. The field is cleared only when
        // clear is set and a value was read.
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
        if (clear) widget.setValue("")
        func.invoke(value)
    }


    /**
     * 根据任务码查询放货任务
     */
    fun askApi2GetPutTaskByCode() {
        // Reads and clears editCode, then fetches put tasks for it. The distinct transfer LPNs
        // decide between starting the put at once and asking the user to choose an LPN.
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

                    // Case-insensitive, so "L1" and "l1" count as one LPN.
                    val lpnSet = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)// 忽略大小写
                    val data = mutableListOf<PickTaskData>()
                    for (item in t.data ?: emptyList()) {
                        // Null entries are skipped. Tasks without a transfer LPN are still kept in
                        // data but add no LPN.
                        item ?: continue
                        data += item
                        item.detail?.fromLpn = item.detail?.transferLpn
                        item.detail?.fromLocCode = item.detail?.toLocCode
                        val lpn = item.detail?.transferLpn
                        if (lpn.isNullOrEmpty()) continue
                        lpnSet += lpn
                    }

                    if (lpnSet.size == 0) {
                        this@ReplishF.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY)/*数据错误-任务为空*/)
                        return
                    }
                    // Exactly one LPN: it becomes pick_lpn, and the first task's SKU decides
                    // between StartPutSn and StartPutTask.
                    if (1 == lpnSet.size) {// 能够直接进行放货操作
                        toPutTasks.clear()
                        toPutTasks.addAll(data)

                        pick_lpn = lpnSet.first()
                        val skuId = toPutTasks.getOrNull(0)?.detail?.warehouseSkuId ?: ""

                        snWhole(skuId, StartPutSn(this@ReplishF), StartPutTask(this@ReplishF))

                        return
                    }
                    // Several LPNs: all tasks are kept and SELECT_LPN lets the user choose.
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
        // Fetches the pick tasks for code. A server error code gives func an empty list, while a
        // null reply only shows the message and skips func.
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
        // Reads and clears the task code, then fetches its pick tasks; GetTaskByCodeCallback
        // handles the reply.
        getCode(true) { code ->
            Net.post()
                .url(if (WAVE_IDS.contains(menuId())) REPLISH.WAVE_PICK_GET_TASK_BY_CODE else REPLISH.LEISURE_PICK_GET_TASK_BY_CODE)
                .byF(this)
                .value(code)
                .execute(GetTaskByCodeCallback(this))
        }
    }

    // 更新 拣货数量 提示信息
    fun setPickedQtyHint(u: SkuUnitData) {
        // The hint is the task total in the chosen unit, to 6 places, HALF_UP. Example: total 30
        // in boxes of 12 shows 2.5, and a unit without unitQty counts as 1.
        val skuQty = current?.detail?.totalQty
        if (skuQty == null || skuQty.compareTo(BigDecimal.ZERO) == 0) {
            setAsHint("pickQty", "")
            return
        }

        val uQty = u.unitQty ?: BigDecimal.ONE
        val qty = skuQty.divide(uQty, 6, RoundingMode.HALF_UP)
        setAsHint("pickQty", display(qty))
    }

    /**
     * Handles the bus events this page registered for. The last branch covers the
     * location-selected event.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if ("event_override_complete" == event) {
            val skuId = current?.detail?.warehouseSkuId ?: ""
            auto2Next(skuId)
        } else if ("event_refresh_lpn" == event) {
            // Once the last put task is confirmed, the LPN page closes; otherwise its list is
            // rebuilt.
            if (toPutTasks.isEmpty()) {
                close()
            } else refreshLpnList()
        } else if ("event_sync_sns" == event) {
            /*同步 sns*/
            snCache.clear()
            // Takes over the SN state that the list page parked in the static holders in its
            // onDetach, then resets the holders.
            _snCache?.let { snCache.putAll(it) }
            snCollectedQty = _snCollectedQty

            recordedSns.clear()
            _recordedSns?.let { recordedSns.addAll(it) }

            _recordedSns = null
            _snCache = null
            _snCollectedQty = BigDecimal.ZERO

            if (thisPage()?.id == PUT_TASK_SN) {
                updatePutSnQty("qty")
            } else {
                updateSnQty("qty")
            }

            val qty = snCollectedQty ?: BigDecimal.ZERO
            val recordQty = current?.detail?.totalQty ?: BigDecimal.ZERO
            // When the synced quantity matches the task total, the page's completion action runs.
            if (qty.compareTo(recordQty) == 0) {
                afterRecord()
            }
        } else {
            lastFocus = null
            val loc = locSelected
            idAt("confirm_loc")?.setValue(loc?.locationCode)
            idAt("confirm_lpn")?.setValue(loc?.lpn)
            idAt("onHandQty")?.setValue(loc?.onHandQty?.run { display(this) })

            Dats.unitsAt(this, current?.detail?.warehouseSkuId) { list ->
                for (it in list) {
                    // The on-hand text gets the name of the first EA unit of the SKU.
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
        // Drops the collected serials, then goes on with Auto2NextSn or Auto2NextTask according to
        // the SKU's SN control, passing the current page id.
        clearSns()
        val pageId = thisPage()?.id
        snWhole(
            id,
            Auto2NextSn(pageId ?: "", this),
            Auto2NextTask(pageId ?: "", this)
        )
    }

    /**
     * Runs yes for an SN-controlled SKU and no otherwise, as reported by Dats.snControlCache. If
     * the lookup ends in onUnknown, neither runs.
     */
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

            override fun onUnknown(msg: String) {
                // 未知错误
            }
        })
    }

    fun loadSns() {
        // Reads edit_sn. The change-location SN page needs a location first, because the serial
        // check uses that location's inventory id.
        getWidgetValueById(true, "edit_sn") { code ->
            val p = thisPage()
            if (CHANGELOC_WITH_SN == p?.id && null == locSelected) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC) /*请先选择 货区*/)
                return@getWidgetValueById
            }
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL) /*不能为空*/)
                return@getWidgetValueById
            }

            val compId = current?.detail?.companyId
            // Parses the scan with the company's parse rules; ReplishFLoadSnsRules records or
            // removes the serials.
            Dats.companyParseRules(this, compId, ReplishFLoadSnsRules(this, code))
        }
    }


    /**
     * Removes scanned serials from the cache and the recorded rows, and sums the collected
     * quantity again from the remaining rows' "unitQty" strings.
     */
    fun unRecordSn(attr: Attr?, str: String) {

        if (attr == null) {
            if (snCache.containsKey(str)) {
                snCache.remove(str)
                val l = mutableListOf<Map<String, String>>()
                this.snCollectedQty = BigDecimal.ZERO
                recordedSns.forEach {
                    val key = it["key"]
                    if (!str.equals(key ?: "", true)) {
                        l += it
                        // Example: rows with unitQty 1, 1 and 2 minus the 2-row give a collected
                        // quantity of 2.
                        this.snCollectedQty = this.snCollectedQty?.plus(BigDecimal(it["unitQty"] ?: "0"))
                    }
                }
                recordedSns.clear()
                recordedSns.addAll(l)
                updateSnQty("qty")
                val txt = snCollectedQty ?: BigDecimal.ZERO
                val total = current?.detail?.totalQty ?: BigDecimal.ZERO
                if (txt.compareTo(total) == 0) {
                    afterRecord()
                }
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            }
        } else {
            val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
            // Serials parsed from the scan take priority; the raw scan is used only when parsing
            // gives none.
            val snList = attr.serialNumbers()
            if (snList.isNullOrEmpty()) {
                if (!snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                } else {
                    list += str
                }
            } else {
                snList.forEach {
                    if (snCache.containsKey(it)) {
                        list += it
                    }
                }
                if (list.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                }
            }

            list.forEach {
                snCache.remove(it)
            }

            val l = mutableListOf<Map<String, String>>()
            this.snCollectedQty = BigDecimal.ZERO
            recordedSns.forEach {
                val key = it["key"]
                // Rows whose key is in the removed set, compared ignoring case, are dropped and
                // the rest summed again.
                if ((key ?: "") !in list) {
                    l += it
                    this.snCollectedQty = this.snCollectedQty?.plus(BigDecimal(it["unitQty"] ?: "0"))
                }
            }
            recordedSns.clear()
            recordedSns.addAll(l)
            updateSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        }
    }

    /**
     * Works out which serials from this scan are new, then checks them against inventory before
     * CheckedRecordHandler records them.
     */
    fun doReallyRecord(attr: Attr?, str: String) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        var snList = attr?.serialNumbers()
        if (snList.isNullOrEmpty()) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                return
            } else {
                list += str
            }
        } else {
            snList.forEach {
                // Only serials not yet cached are kept. If all are cached, the raw scan is tried,
                // and a cached raw scan is a repeat.
                if (it !in snCache) {
                    list += it
                }
            }
            if (list.isEmpty()) {
                if (str in snCache) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                    return
                } else {
                    list += str
                }
            }
        }
        ids {
            // On the change-location SN page the serials must belong to the chosen location's
            // inventory, otherwise to the task's source inventory.
            val invId = if (CHANGELOC_WITH_SN in it) locSelected?.inventoryId else current?.detail?.fromInvId
            val companyId = current?.detail?.warehouseCompanyId
            val skuId = current?.detail?.warehouseSkuId
            val warehoseId = current?.detail?.warehouseId
            checkExistSns(list, invId, companyId, skuId, warehoseId, CheckedRecordHandler(this))
        }
    }

    /**
     * Calls func only if adding every incoming quantity keeps the running sum within the task
     * total.
     */
    fun checkNumOutOf(list: List<SnDetail>, func: () -> Unit) {
        var tmp = snCollectedQty ?: BigDecimal.ZERO
        var cant = false
        list.forEach {
            tmp += it.unitQty ?: BigDecimal.ZERO
            val txt = current?.detail?.totalQty ?: BigDecimal.ZERO
            // Example: collected 8 of 10 and incoming 1, 1, 1 give 9, 10, 11; 11 > 10 rejects the
            // whole batch. return@forEach only ends that one step, and cant stays true.
            if (tmp > txt) {
                cant = true
                return@forEach
            }
        }
        if (cant) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
            return
        } else {
            func()
        }
    }

    fun loadPutSns() {
        // Reads edit_sn and parses it with the company's rules; ReplishFLoadPutSnsRules records or
        // removes put serials.
        getWidgetValueById(true, "edit_sn") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            } else {
                Dats.companyParseRules(this,
                        current?.detail?.companyId,
                        ReplishFLoadPutSnsRules(this, it))
            }
        }
    }

    /**
     * Rebuilds the recorded serials after a failed put confirm. Keys named in _l are dropped, and
     * the rest are taken again from the LPN cache through checkPutSns.
     */
    fun reloadPutSns(_l: Collection<String>) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        recordedSns.forEach {
            val v = it["key"]
            if (!v.isNullOrEmpty()) {
                list.add(v!!)
            }
        }
        _l.forEach {
            list.remove(it)
        }
        snCache.clear()
        recordedSns.clear()
        snCollectedQty = BigDecimal.ZERO
        checkPutSns(list, _list@{
            it.forEach {
                snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO) + (it.unitQty ?: BigDecimal.ZERO)
                // Row layout read back by the unRecord methods: "key" holds the serial and
                // "unitQty" the displayed quantity.
                val map = mapOf("key" to (it.serialNumber ?: ""),
                        "id" to (it.unitDisplayName ?: ""),
                        "unitCode" to (it.qtyUM ?: ""),
                        "unitQty" to (it.unitQty?.display() ?: "0"))
                recordedSns.add(map)
                snCache[(it.serialNumber ?: "")] = map
            }
            updatePutSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        })
    }

    /**
     * Like reloadPutSns, but the remaining serials are checked again against inventory on the
     * server.
     */
    fun reloadSns(_l: Collection<String>) {
        val list = TreeSet<String>(java.lang.String.CASE_INSENSITIVE_ORDER)
        recordedSns.forEach {
            val v = it["key"]
            if (!v.isNullOrEmpty()) {
                list.add(v!!)
            }
        }
        _l.forEach {
            list.remove(it)
        }
        snCache.clear()
        recordedSns.clear()
        snCollectedQty = BigDecimal.ZERO
        val snList = list.toList()
        // Here the inventory id is read from locSelected, as in doReallyRecord.
        val str = if (thisPage()?.id == CHANGELOC_WITH_SN) locSelected?.inventoryId else current?.detail?.fromInvId
        val companyId = current?.detail?.warehouseCompanyId
        val skuId = current?.detail?.warehouseSkuId
        val warehoseId = current?.detail?.warehouseId
        checkExistSns(snList, str, companyId, skuId, warehoseId, _list@{
            it.forEach {
                snCollectedQty = (snCollectedQty ?: BigDecimal.ZERO) + (it.unitQty ?: BigDecimal.ZERO)
                val map = mapOf("key" to (it.serialNumber ?: ""),
                        "id" to (it.unitDisplayName ?: ""),
                        "unitCode" to (it.qtyUM ?: ""),
                        "unitQty" to (it.unitQty?.display() ?: "0"))
                recordedSns.add(map)
                snCache[(it.serialNumber ?: "")] = map
            }
            updateSnQty("qty")
            val txt = snCollectedQty ?: BigDecimal.ZERO
            val total = current?.detail?.totalQty ?: BigDecimal.ZERO
            if (txt.compareTo(total) == 0) {
                afterRecord()
            }
        })
    }

    /**
     * The put variant of doReallyRecord. New serials are checked against the LPN's cached serials,
     * the quantity limit is applied, and PutSnRecordAction records them.
     */
    fun doReallyRecordPutSn(attr:Attr?
                                    , str:String) {
        val list = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
        if (attr == null) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED));return
            }
            list += str
        } else {
            // A parsed result with no serial list adds nothing, so the raw scan is used instead.
            list += (attr.serialNumbers()?.filterNot { snCache.containsKey(it) }?: listOf())
            if (list.isEmpty()) {
                if (snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED));return
                }
                list += str
            }
        }
        checkPutSns(list) {
                    /* 记录扫描到的序列号并刷新数量 */
                    checkNumOutOf(it, PutSnRecordAction(it, this))
        }
    }

    fun checkPutSns(list:Collection<String>, func: (List<SnDetail>)->Unit) {
        // The serial set for the current put task's SKU must have been loaded by loadPutSns;
        // without it nothing is recorded.
        val set = toPutSnsCache[putTaskAt()?.detail?.warehouseSkuId ?: ""]
            ?: let {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("null == set");return
        }
        list.forEach loop@{
            // The set ignores case. The first serial not bound to the LPN shows an error and stops
            // before func runs.
            if (!set.contains(it)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                return
            }
        }
        // Serials missing from putSnsCache are dropped from the details passed on.
        func(list.mapNotNull { putSnsCache[it] })
    }

    /**
     * The put variant of unRecordSn. The quantity widget is refreshed through updatePutSnQty, and
     * completion is compared against current's total.
     */
    fun unRecordPutSn(attr: Attr?,
                              str: String) {
        if (attr == null) {
            if (snCache.containsKey(str)) {
                snCache.remove(str)
                val l = mutableListOf<Map<String, String>>()
                snCollectedQty = BigDecimal.ZERO
                recordedSns.forEach {
                    if (!equals(str, it["key"] ?: "", true)) {
                        l.add(it)
                        snCollectedQty = snCollectedQty?.add(BigDecimal(it["unitQty"] ?: "0"))
                    }
                }
                recordedSns.clear()
                recordedSns.addAll(l)
                updatePutSnQty("qty")
                if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                    afterRecord.invoke()
                }
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            }
        } else {
            val l = attr.serialNumbers()
            val sns = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
            if (l ==null || l.isEmpty()) {
                if (!snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                }
                sns += str
            } else {
                l.forEach{
                    if (snCache.containsKey(it)) sns += it
                }
            }

            if (sns.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                return
            }
            sns.forEach{
                snCache.remove(it)
            }
            val sns2 = mutableListOf<Map<String, String>>()
            snCollectedQty = BigDecimal.ZERO
            recordedSns.forEach {
                if (!sns.contains(it["key"].orEmpty())) {
                    sns2.add(it)
                    snCollectedQty = snCollectedQty?.add(BigDecimal(it["unitQty"] ?: "0"))
                }
            }
            recordedSns.clear()
            recordedSns.addAll(sns2)
            updatePutSnQty("qty")
            if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                afterRecord.invoke()
            }
        }

    }

    fun loadPutSns(lpn: String?, func: () -> Unit) {
        // Any cached serials are reused regardless of lpn; only an empty cache triggers the
        // request.
        if (!toPutSns.isEmpty()) func.invoke()
        else {
            Net.post().url(Api.REPLISH.GET_SN_BY_LPN).value(lpn ?: "").byF(this).execute(object : Callback<SnCheckedEntity>() {
                override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                    t ?: let {
                        showMsg(responseMsg);return@onComplete
                    }
                    if (t.error()) {
                        showMsg(t._msg() ?: responseMsg);return@onComplete
                    }
                    val l = t.data
                    if (l == null || l.isEmpty()) {
                        showMsg(responseMsg);Logger.log("没有查到 lpn 绑定序列号");return@onComplete
                    } else {
                        /* 数据填入缓存 */
                        toPutSns.clear()
                        toPutSnsCache.clear()
                        putSnsCache.clear()
                        // Groups the reply by warehouseSkuId into detail lists and
                        // case-insensitive serial sets, and indexes each detail by its serial.
                        val tmp = mutableMapOf<String, MutableList<SnDetail>>()
                        val tmpCache = mutableMapOf<String, MutableSet<String>>()
                        l.forEach {
                            tmp.getOrPut(it.warehouseSkuId ?: "") {
                                    mutableListOf()
                            }.add(it)

                            tmpCache.getOrPut(it.warehouseSkuId ?: "") {
                                sortedSetOf(String.CASE_INSENSITIVE_ORDER)
                            }.add(it.serialNumber ?: "")

                            putSnsCache[it.serialNumber ?: ""] = it
                            toPutsnsList += it
                        }
                        // The grouped maps are copied into the companion caches only after the
                        // whole reply is processed.
                        toPutSns.putAll(tmp)
                        toPutSnsCache.putAll(tmpCache)
                        func.invoke()
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
        }
    }

    /** 跳转到已扫描序列号列表 */
    fun showPutScandedSns() {
        // Parks this page's SN state in the static holders before opening the put serial list.
        // That list takes the state over in init and hands it back in onDetach.
        _snCache = snCache
        _snCollectedQty = snCollectedQty
        _recordedSns = recordedSns
        startTo(PUT_SNS_LIST)
    }

    /**
     * The pick-side counterpart of showPutScandedSns; it opens SNS_LIST with the same parked
     * state.
     */
    fun showScandedSns() {
        _snCache = snCache
        _snCollectedQty = snCollectedQty
        _recordedSns = recordedSns
        startTo(SNS_LIST)
    }
}
