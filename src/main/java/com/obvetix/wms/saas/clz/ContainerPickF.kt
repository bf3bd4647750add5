/*
 * Runs a container-based picking flow on top of ShipmentPickF: a scanned container code is queried
 * for its pick tasks, which go into the shared PickF.pickTasks list, with PickF.current as the
 * task in work and the companion _index as its position. A saved "bind2transCont" setting decides
 * whether the container is checked first, which can route through a bind-transfer-container page
 * before the collect-SN or plain task page opens. Confirming or skipping a task calls the server,
 * then replaces or advances the current task and calls auto2Next. When a confirm returns no
 * follow-up task, the container is queried again through autoQueryNext.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.BooleanEntity
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.pick.PickSpilteTaskEntity
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

class ContainerPickF : ShipmentPickF() {
    override fun init() {
        // Each handled page id returns early. The two task pages never call super.init, the bind
        // and code pages call it once, and any other page reaches the final super.init.
        when (thisPage()?.id) {
            PickF.PICK_COLLECT_SN, PickF.PICK_TASK -> {
                //如果当前为空,默认选择第一个
                if (null == PickF.current) {
                    PickF.current = PickF.pickTasks?.getOrNull(0)
                }
                // Only a ListImpl has its item decoration removed; a missing widget or any other
                // widget type is left as it is.
                idAt("list")?.let {
                    if (it is ListImpl) {
                        it.removeItemDecoration()
                    }
                }
                // Only the collect-SN page subscribes to serial-number change events; the plain
                // task page does not.
                if (thisPage()?.id == PickF.PICK_COLLECT_SN) {
                    PickF.bus.register(PickF.EVENT_SNS_CHANGED, this)
                }
                updateUi()
                return
            }

            BIND_TRANSCONT -> {
                super.init()
                return
            }
            PickF.PICK_CODE -> {
                super.init()
                // Mirrors the stored bind2transCont setting onto the switch; any value other than
                // "true", including a missing one, shows the switch as off.
                Dats.config(this) {
                    when (it["bind2transCont"]) {
                        "true" -> {
                            setSwitchValue("bind2transCont", "true")
                        }

                        else -> {
                            setSwitchValue("bind2transCont", "false")
                        }
                    }
                }
                return
            }
        }
        super.init()
    }

    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        when (conventions) {
            "single_switch_changed" -> {
                // Persists the switch under its widget id; a null value is saved as an empty
                // string, which init and askApi2QueryContainerTask both read as off.
                Dats.saveConfig(this, id, value ?: "")
                return true
            }

            "askApi2QueryContainerTask" -> {
                askApi2QueryContainerTask()
                return true
            }
            "askApi2BindTransCont" -> {
                askApi2BindTransCont()
                return true
            }


        }
        return super.link(conventions, id, event, from, value)
    }

    /**
     * Binds the scanned transfer container to the detail id of the first task in the list (index
     * 0, not _index), then leaves the bind page for the matching task page.
     */
    fun askApi2BindTransCont() {
        getWidgetValueById(true, "edit_taskCode") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
                return@getWidgetValueById
            }
            Net.post().url(Api.PICK.BIND_TRANSCONT).byF(this).loadPamara("transContainerCode", it)
                .loadPamara("taskDetailId", PickF.pickTasks?.getOrNull(0)?.detail?.id)
                .execute(object : Callback<BaseEntity>() {
                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        when {
                            null == t -> showMsg(responseMsg)
                            t.code != 0 -> showMsg(
                                t._msg(),
                                responseMsg
                            )

                            else -> {
                                showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                                // Replaces the bind page instead of stacking on it. It makes the
                                // same collect-SN-or-task choice as askApi2QueryContainerTask.
                                closeCurrentAndStartTo(
                                    if (PickF.pickTasks?.getOrNull(0).collectSn()) PickF.PICK_COLLECT_SN else
                                        PickF.PICK_TASK
                                )
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }

                })
        }
    }

    /**
     * Reads and clears edit_taskCode before validating, so even a rejected empty scan leaves the
     * field blank for the next scan.
     */
    fun askApi2QueryContainerTask() {
        var widget = idAt("edit_taskCode") ?: run {
            showMsg(Translate.translate(TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val code = widget.valueAsString()
        widget.setValue("")
        if (code.isNullOrEmpty()) {
            showMsg(Translate.translate(TrasnKey.RF_CANT_BE_NULL))
            return
        }
        // Resetting the cursor and current here lets init on the task page fall back to the first
        // task through its null check.
        _index = 0
        PickF.current = null
        askApi2QueryShipmentTask(code) {
            Dats.config(this) {
                //开启了绑定周转箱
                if (it["bind2transCont"] == "true") {
                    //检查箱子
                    askApi2CheckContainer(code) {
                        // A true check result goes straight to a task page. Because _index was
                        // just reset to 0, this looks at the first task. A false result opens the
                        // bind page first.
                        startTo(
                            if (it) {
                                if (PickF.pickTasks?.getOrNull(_index).collectSn()) PickF.PICK_COLLECT_SN else PickF.PICK_TASK
                            } else {
                                BIND_TRANSCONT
                            }
                        )
                    }
                } else {
                    startTo(
                        if (PickF.pickTasks?.getOrNull(_index).collectSn()) PickF.PICK_COLLECT_SN else PickF.PICK_TASK
                    )
                }
            }
        }
    }

    /**
     * func runs only when the call succeeds with non-null data. A null response, an error flag or
     * null data only shows a message, and the caller's navigation never happens.
     */
    fun askApi2CheckContainer(container: String, func: (Boolean) -> Unit) {
        Net.post().url(Api.PICK.CHECK_CONTAINER).value(container).byF(this)
            .execute(object : Callback<BooleanEntity>() {
                override fun onComplete(t: BooleanEntity?, responseMsg: String) {
                    when {
                        null == t -> showMsg(responseMsg)
                        t.error() -> showMsg(t._msg(), responseMsg)
                        else -> t.data.let {
                            if (null == it) {
                                showMsg(responseMsg)
                            } else {
                                func(it)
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
     * Sends the current task's detail id, the quantity and the picked serial numbers. The server
     * may answer with a replacement task or with no data.
     */
    override fun doConfirmActually(_qty: BigDecimal) {

        Net.post().url(Api.PICK.SHIPMENT_CONFIRM).loadPamara("id", PickF.current?.detail?.id)
            .loadPamara("qty", _qty)
            .loadPamara("serialNumberList", toPickSerialNumbers())
            .byF(this)
            .execute(object : Callback<PickSpilteTaskEntity>() {
                override fun onComplete(t: PickSpilteTaskEntity?, responseMsg: String) {
                    when {
                        null == t -> showMsg(responseMsg)
                        t.code != "0" -> showMsg(t.message, responseMsg)
                        else -> {
                            showMsg(Translate.translate(TrasnKey.RF_ACTION_SUCCESS))
                            t.data?.also {
                                //如果是集合task,需要保留集合码,用于展示
                                it.collectSerialNumber = PickF.current?.collectSerialNumber
                            }
                            //保留当前任务的商品名称
                            t.data?.detail?.also {
                                it.skuName = PickF.current?.detail?.skuName
                            }
                            //没有返回新任务,重新查询
                            if (null == t.data) {
                                autoQueryNext({
                                    //一个都没有
                                    back()
                                }) {
                                    // After a re-query the list is new, so the cursor restarts at
                                    // the first task.
                                    PickF.current = PickF.pickTasks?.getOrNull(0)
                                    auto2Next()
                                }
                            } else {
                                //组织新的 PickTaskData 列表，并更新 current
                                PickF.pickTasks = buildList {
                                    PickF.pickTasks?.forEach {
                                        if (it == PickF.current) {
                                            // t.data is non-null here because the null case was
                                            // handled in the branch above. The replacement keeps
                                            // the task's slot, so list order and size stay the
                                            // same.
                                            add(t.data!!)
                                        } else {
                                            add(it)
                                        }
                                    }
                                }.toMutableList()
                                // Keeps the cursor on the replaced slot, e.g. with 3 tasks and
                                // _index 2, 2 % 3 leaves it at 2.
                                _index = _index % (PickF.pickTasks?.size ?: 1)
                                PickF.current = PickF.pickTasks?.getOrNull(_index)
                                auto2Next()
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    override fun askApi2Skip() {
        Net.post().url(Api.PICK.SHIPMENT_SKIP).byF(this).loadPamara("value", PickF.current?.detail?.id)
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    when {
                        null == t -> showMsg(responseMsg)
                        t.code != 0 -> showMsg(t._msg(), responseMsg)

                        else -> {
                            // Advances with wrap-around. With 3 tasks and _index 2, the result is
                            // 3 % 3 = 0, so skipping the last task returns to the first. If the
                            // list is null, the result is % 1 = 0 and current becomes null.
                            _index += 1
                            _index %= (PickF.pickTasks?.size ?: 1)
                            PickF.current = PickF.pickTasks?.getOrNull(_index)
                            // Clears the entered code, serial numbers and pick quantity so the
                            // next task starts blank.
                            clearInput()
                            clearSns()
                            idAt("pickQty")?.also { w ->
                                w.setValue("")
                            }
                            auto2Next()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Queries again using the current task's referenceContCode. An error code or empty data calls
     * finished, and a null response only shows a message, calling neither callback. On success,
     * next runs after the list is replaced, the cursor is reset to 0 and the serial numbers are
     * cleared.
     */
    override fun autoQueryNext(finished: () -> Unit, next: () -> Unit) {
        //按当前任务的容器码重新查询任务
        Net.post().url(Api.PICK.CONTAINER_PICK).byF(this).loadPamara("value", PickF.current?.detail?.referenceContCode)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    when {
                        null == t -> showMsg(responseMsg)
                        t.code != "0" -> finished()
                        t.data.isNullOrEmpty() -> finished()
                        else -> {
                            // Null entries from the server are dropped, so indexes refer only to
                            // real tasks.
                            PickF.pickTasks = t.data?.filterNotNull()?.toMutableList()
                            _index = 0
                            clearSns()
                            next()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * First query for a scanned container. Unlike autoQueryNext, an error code or empty data shows
     * a message and func is not called. On success, only the list is replaced; resetting _index
     * and current is left to the caller.
     */
    override fun askApi2QueryShipmentTask(code: String, func: () -> Unit) {
        Net.post().url(Api.PICK.CONTAINER_PICK).byF(this).loadPamara("value", code)
            .execute(object : Callback<PickTaskEntity>() {
                override fun onComplete(t: PickTaskEntity?, responseMsg: String) {
                    when {
                        null == t -> showMsg(responseMsg)
                        t.code != "0" -> showMsg(t.message, responseMsg)
                        t.data.isNullOrEmpty() -> showMsg(responseMsg)
                        else -> {
                            PickF.pickTasks = t.data?.mapNotNull { it }?.toMutableList()
                            func()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    companion object {
        /**
         * Page id of the bind-transfer-container step, used both in init and as a navigation
         * target.
         */
        val BIND_TRANSCONT = "pick_bind_transcont"
        /**
         * Position of PickF.current within PickF.pickTasks. It lives in the companion object, so
         * every instance of this page shares and updates the same cursor.
         */
        var _index: Int = 0
    }
}
