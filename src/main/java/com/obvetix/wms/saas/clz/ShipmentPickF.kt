/*
 * Drives shipment picking on top of PickF. A task is looked up by the scanned code, and the
 * current pick line can then be confirmed, short-picked, skipped or overridden to another location
 * through POST calls. All of these share two pieces of state: the task list pickTasks and the
 * current line current. Each successful reply refreshes one or both, then either auto2Next
 * continues or the activity switches screens. A null body, an error code or empty data stops the
 * flow with a message. Task replies compare code to the string "0", while BaseEntity replies
 * compare it to the number 0.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.pick.PickSpilteTaskEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

/**
 * Subclass of PickF that sends each pick action to the shipment endpoints and reloads the shipment
 * task after it.
 */
open class ShipmentPickF : PickF() {
    override fun link(
        conventions: String,
        id: String,
        event: String,
        from: Any,
        value: String?
    ): Boolean {
        // Only this convention is handled here; every other convention falls through to PickF.
        if (conventions == "askApi2QueryShipmentTask") {
            askApi2QueryShipmentTask()
            return true
        }
        return super.link(conventions, id, event, from, value)
    }

    open fun askApi2QueryShipmentTask() {
        // Without the task code field nothing can be queried, so the flow stops with a widget
        // error.
        val widget = idAt("edit_taskCode") ?: run {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val taskCode = widget.valueAsString()
        // The field is cleared before validation, so the next scan starts empty even when this one
        // is rejected.
        widget.setValue("")
        if (taskCode.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_TASK_CODE_CANT_BE_NULL))
            return
        }
        askApi2QueryShipmentTask(taskCode) {
            // Only the first task in the reloaded list decides whether serial collection comes
            // before the pick screen.
            if (collectSn(pickTasks?.getOrNull(0))) {
                startTo(PICK_COLLECT_SN)
            } else {
                startTo(PICK_TASK)
            }
        }
    }

    /**
     * Posts the code as "value". func runs only when the reply has code "0" and non-empty data;
     * every other case shows a message and does nothing else.
     */
    open fun askApi2QueryShipmentTask(taskCode: String, func: () -> Unit) {
        Net.post().url(Api.PICK.GET_SHIPMENT_TASK_BY_CODE).byF(this)
            .loadPamara("value", taskCode)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.code != "0") {
                        showMsg(t.message, responseMsg)
                        return
                    }
                    if (t.data.isNullOrEmpty()) {
                        showMsg(responseMsg)
                        return
                    }
                    // Null entries are dropped, and the result replaces the whole list rather than
                    // merging into it.
                    pickTasks = t.data?.filterNotNull()?.toMutableList()
                    func()
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Confirms the current line with its detail id, the quantity and the collected serial numbers.
     */
    override fun doConfirmActually(_qty: BigDecimal) {
        Net.post().url(Api.PICK.SHIPMENT_CONFIRM)
            .loadPamara("id", current?.detail?.id)
            .loadPamara("qty", _qty)
            .loadPamara("serialNumberList", toPickSerialNumbers())
            .byF(this)
            .execute(object : Callback<PickSpilteTaskEntity>() {
                override fun onComplete(t: PickSpilteTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.code != "0") {
                        showMsg(t.message, responseMsg)
                        return
                    }

                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    (t.data ?: run {
                        autoQueryNext({
                            back()
                        }, {
                            current = pickTasks?.getOrNull(0)
                            auto2Next()
                        })
                        return
                    }).apply {
                        // The flag is copied from the old line first, because after the next
                        // assignment current refers to the returned split task.
                        this.collectSerialNumber = current?.collectSerialNumber
                        current = t.data
                        auto2Next()
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    override fun updateUi() {
        super.updateUi()
        // Shows the current line's referenceContCode in the container widget, or null when there
        // is no current line.
        idAt("container")?.setValue(current?.detail?.referenceContCode)
    }

    /**
     * Reloads the current task by its task code. Unlike askApi2QueryShipmentTask, a non-zero code
     * or empty data means the task is done and calls finished instead of showing an error. A null
     * body or a network failure shows a message and calls neither callback.
     */
    override fun autoQueryNext(finished: () -> Unit, next: () -> Unit) {
        Net.post().url(Api.PICK.GET_SHIPMENT_TASK_BY_CODE).byF(this)
            .loadPamara("value", current?.detail?.taskCode)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.code != "0") {
                        finished()
                        return
                    }
                    if (t.data.isNullOrEmpty()) {
                        finished()
                        return
                    }
                    pickTasks = t.data?.filterNotNull()?.toMutableList()
                    next()
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * The checks run nested in a fixed order: location, LPN, quantity, then SKU. Each step
     * continues only when the previous one calls back. The SKU check is told whether the quantity
     * is zero, so a quantity of 0 passes true and any other quantity passes false.
     */
    override fun askApi2ShortPick() {
        checkLoc(false) {
            checkLpn(false) {
                getPickQty(true) { qty ->
                    checkSku(false, qty.compareTo(BigDecimal.ZERO) == 0) {
                        // Input is cleared before the request is sent, so the fields are already
                        // empty even if the server rejects the short pick.
                        clearInput()
                        Net.post().url(Api.PICK.SHIPMENT_SHORT_PICK)
                            .withAction(Dats.id_shortPick())
                            .byF(this)
                            .loadPamara("id", current?.detail?.id)
                            .loadPamara("qty", qty)
                            .loadPamara("serialNumberList", toPickSerialNumbers())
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
                                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                    // Here an empty reload finishes the screen, where a confirm
                                    // that returns no task calls back().
                                    autoQueryNext({
                                        finish()
                                    }, {
                                        current = pickTasks?.getOrNull(0)
                                        auto2Next()
                                    })
                                }

                                override fun onFailed(msg: String) {
                                    showMsg(msg)
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Skips the current line, sending its detail id as "value". On success the same task is
     * reloaded and its first line is started.
     */
    override fun askApi2Skip() {
        Net.post().url(Api.PICK.SHIPMENT_SKIP).byF(this)
            .loadPamara("value", current?.detail?.id)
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
                    askApi2QueryShipmentTask(
                        current?.detail?.taskCode ?: ""
                    ) {
                        clearInput()
                        // The quantity field is cleared in addition to clearInput, so the skipped
                        // line's quantity is not carried into the next line.
                        idAt("pickQty")?.setValue("")
                        current = pickTasks?.getOrNull(0)
                        auto2Next()
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Confirms the current line against another location. A location must be selected first, or
     * the flow stops with a prompt.
     */
    override fun askApi2ConfirmByChangeLoc() {
        val loc = locSelected ?: run {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_LOC))
            return
        }
        getPickQty(false) { qty ->
            idAt("pickQty")?.setValue("")
            // confirmInvIds is a single-entry map from the selected inventory id to the quantity,
            // for example {inventoryId: 5}.
            Net.post().url(Api.PICK.SHIPMENT_OVERRIDE)
                .withAction(Dats.id_overridePick())
                .byF(this)
                .loadPamara("id", current?.detail?.id)
                .loadPamara(
                    "confirmInvIds", mapOf(
                        loc.inventoryId
                            .orEmpty() to qty
                    )
                )
                .loadPamara("serialNumberList", toPickSerialNumbers())
                .execute(object : Callback<PickSpilteTaskEntity>() {
                    override fun onComplete(t: PickSpilteTaskEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                            return
                        }
                        if (t.code != "0") {
                            showMsg(t.message, responseMsg)
                            return
                        }
                        showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))

                        clearInput()
                        // The selection is reset, so the next override needs a fresh location
                        // choice.
                        locSelected = null

                        // The returned task goes first, followed by the other tasks in their old
                        // order without current. For example, with [A, B, C], current B and
                        // returned D, the list becomes [D, A, C]. The list is changed in place
                        // rather than replaced.
                        t.data?.also {
                            val l = mutableListOf<PickTaskData>()
                            l.add(it)
                            pickTasks?.forEach { element ->
                                if (element != current) {
                                    l.add(element)
                                }
                            }
                            pickTasks?.apply {
                                clear()
                                addAll(l)
                            }
                            (activity as BaseActivity).closeToAndStart(
                                PICK_CODE,
                                if (collectSn(it)) PICK_COLLECT_SN else PICK_TASK
                            )
                            return
                        }
                        // No returned task: the task is reloaded. If it is done, the activity pops
                        // back to PICK_CODE; otherwise the first remaining task becomes current
                        // and its screen starts.
                        autoQueryNext({
                            (activity as BaseActivity).popTo(PICK_CODE)
                        }, {
                            current = pickTasks?.getOrNull(0)
                            (activity as BaseActivity).closeToAndStart(
                                PICK_CODE,
                                if (collectSn(current)) PICK_COLLECT_SN else PICK_TASK
                            )
                        })
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })
        }
    }
}
