package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuUnitData
import java.math.BigDecimal

class ReplishF : BaseFragmentV1(), Observer {
    override fun init() {
        // A page with no id falls to "", which matches no branch, so nothing is set up.
        when (thisPage()?.id ?: "") {
            PICK_CODE -> {
                clear()
            }

            PICK_LPN -> {
                if (current == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    close()
                }
            }

            PICK_TASK, PICK_COLLECT_SN -> {

                // This listens for the override-complete event while a pick task page is shown.
                bus.register("event_override_complete", this)
                (idAt("list") as? ListImpl)?.removeItemDecoration()
                moreMenuAt("moreMenu")?.let {
                    // The override entry is taken out of the menu when override replenish is off.
                    // This happens before just() is called.
                    if (!Dats.overrideReplish()) {
                        it.removeFieldAt(Dats.id_overrideReplish())
                    }
                    it.just()
                }


                // This page needs a current task and throws if there is none.
                updateTaskUi(current!!)

                updateSnQty("qty")
                if (thisPage()?.id == PICK_COLLECT_SN) {
                    afterRecord = initAfterRecord1()
                }
                if (thisPage()?.id == PICK_COLLECT_SN) {
                    bus.register("event_sync_sns", this)
                }

            }

            PUT_TASK, PUT_TASK_SN -> {
                var tasks = toPutTasks

                if (tasks.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_TASK_EMPTY))
                    close()
                } else {
                    // The working list is rebuilt on every init from toPutTasks. It keeps only the
                    // tasks whose transfer LPN equals pick_lpn, ignoring case, so index always
                    // refers to this filtered list.
                    _toPutTasks.clear()
                    // keep only the tasks whose transfer LPN is the picked LPN
                    tasks.forEach {
                        if (it.detail?.transferLpn?.equals(pick_lpn, true) == true) {
                            _toPutTasks.add(it)
                        }
                    }
                    // The counter is 1-based. For example, index 0 of 3 tasks shows "1 / 3".
                    idAt("index")?.setValue("${index + 1} / ${_toPutTasks.size}")
                    updateTaskUi(_toPutTasks[index])
                    current = _toPutTasks.getOrNull(index)

                    // Previous and next buttons are only wired when there is more than one
                    // matching task.
                    if (_toPutTasks.size > 1) {
                        (idAt("previous") as View?)?.setOnClickListener {
                            if (index > 0) {
                                // The pending record step for the task being left runs before the
                                // index moves. It is then reset to NOTHING so it cannot run a
                                // second time when the page is rebuilt.
                                afterRecord()
                                afterRecord = Util.Func.NOTHING
                                index--
                                val id = thisPageId()
                                // The same page is cleared and forwarded to again so that init
                                // runs once more and shows the task at the new index.
                                thisPage()?.clear(false)
                                forward(id)
                            } else {
                                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_FIRST))
                            }
                        }
                        (idAt("next") as View?)?.setOnClickListener {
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
                        PUT_TASK_SN -> {
                            updatePutSnQty("qty")
                        }

                        else -> {
                            updateSnQty("qty")
                        }
                    }

                    if (thisPage()?.id == PUT_TASK_SN) {
                        afterRecord = initAfterRecord11()
                    }


                }
                when (thisPage()?.id ?: "") {
                    PUT_TASK_SN -> {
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
                snCache.clear()
                // A null hand-off map or list is treated as empty.
                snCache.putAll(BaseFragmentV1._snCache ?: mapOf())
                snCollectedQty = BaseFragmentV1._snCollectedQty
                recordedSns.clear()
                recordedSns.addAll(BaseFragmentV1._recordedSns ?: listOf())

                // The shared static hand-off fields are cleared right after being copied in. This
                // stops a later page from picking up stale serial data. The quantity is reset to
                // ZERO rather than null.
                BaseFragmentV1._recordedSns = null
                BaseFragmentV1._snCache = null
                BaseFragmentV1._snCollectedQty = BigDecimal.ZERO

                updateSnQty("qty")


                idAt("skuName")?.setValue(current?.detail?.skuName)
                idAt("skuCode")?.setValue(current?.detail?.skuCode)
                afterRecord = initAfterRecord12()
            }

            CHANGE_LOC, CHANGELOC_WITH_SN -> {

                bus.register("event_loc_selected", this)
                // The candidate and chosen locations are reset so that a choice from an earlier
                // task is not reused.
                loc2Select = null
                locSelected = null
                idAt("skuCode")?.setValue(
                    current?.detail?.skuCode
                )
                idAt("skuName")?.setValue(
                    current?.detail?.skuName
                )

                idAt("plantedQty")?.setValue(convertQTY(current!!))

                idAt("loc_notice")?.setValue(
                    "${
                        Translate.translate(
                            Constant.TrasnKey.RF_CONFIRM_LOC
                        )
                    } (${current?.detail?.fromLocCode})"
                )
                current?.detail?.fromLpn?.let {
                    if (it.isNotEmpty()) {
                        idAt("lpn_notice")?.setValue("${Translate.translate(Constant.TrasnKey.RF_CONFIRM_LPN)} ($it)")
                    }
                }
                (idAt("plantedQty") as? EditImpl)?.typeNum()

                (idAt("pickUnit") as? SpinnerImpl)?.apply {
                    val items = mutableListOf<SkuUnitData>()
                    currentUnit = current?.detail?.qtyUM
                    current?.skuPackingUnits?.forEach {
                        // Null packing units are dropped. This keeps the spinner's name list in
                        // the same order as items, which is also given to the select listener.
                        if (it != null) {
                            items.add(it)
                        }
                    }
                    setValue(items.map { it.unitName ?: "" })

                    // Only the first unit whose code equals the task's qtyUM is preselected. If
                    // none matches, no unit is selected and no hint or initial quantity is set.
                    for (u in items) {
                        if (u.unitCode == currentUnit) {
                            setSelected(u.unitName)
                            setPickedQtyHint(u)
                            editAt("pickQty", pickQtyInit4(u))
                            break
                        }
                    }

                    setOnSelectListener(unitSelectListener(items))
                }
                idAt("pickQtyForEA")?.let {
                    editAt("pickQty", pickQtyEaListener(it))
                }
                updateSnQty("qty")
                if (thisPage()?.id == CHANGELOC_WITH_SN) {
                    bus.register("event_sync_sns", this)
                    afterRecord = initAfterRecord7()
                }

            }

            SELECT_LOC -> {

                val localLocs = loc2Select
                val widget = idAt("list")

                // With no list widget, or one that is not a ListImpl, the page quietly stops
                // setting up.
                if (widget == null) return
                if (localLocs.isNullOrEmpty()) {
                    showMsg(
                        Translate.translate(
                            Constant.TrasnKey.RF_NO_AVIVABLE_INV_LOC
                        )
                    )
                    // With no locations to pick from, the user is sent back to the previous page
                    // instead of seeing an empty list.
                    back()
                    return
                } else {
                    if (widget !is ListImpl) return
                }

                val skuId = current?.detail?.warehouseSkuId ?: ""
                Dats.attributeAt(this@ReplishF, skuId) { entity ->
                    val attributes = mutableMapOf<String, String>()
                    entity.data?.forEach {
                        if (it != null) {
                            // A non-empty anotherName wins over name. An attribute without a code
                            // is stored under the "" key.
                            attributes[it.code ?: ""] =
                                if (it.anotherName.isNullOrEmpty()) it.name
                                    ?: "" else it.anotherName
                        }
                    }
                    Dats.inventoryStsAt(
                        this@ReplishF, inventoryStsInit8(localLocs, attributes, widget)
                    )
                }


            }

            PUT_CODE -> {
                clear()
            }

            SELECT_LPN -> {

                bus.register("event_refresh_lpn", this)

                refreshLpnList()

            }
            PUT_SNS_LIST -> {
                snCache.clear()
                snCache.putAll(BaseFragmentV1._snCache ?: mapOf())
                snCollectedQty = BaseFragmentV1._snCollectedQty
                recordedSns.clear()
                recordedSns.addAll(BaseFragmentV1._recordedSns ?: listOf())

                BaseFragmentV1._recordedSns = null
                BaseFragmentV1._snCache = null
                BaseFragmentV1._snCollectedQty = BigDecimal.ZERO


                idAt("skuName")?.setValue(toPutTasks.getOrNull(index)?.detail?.skuName)
                idAt("skuCode")?.setValue(toPutTasks.getOrNull(index)?.detail?.skuCode)
                loadPutSns(toPutTasks.getOrNull(index)?.detail?.transferLpn ?: "", Util.Func.NOTHING)

                updatePutSnQty("qty")
                afterRecord = initAfterRecord13()

            }
        }
    }
}
