package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import java.math.BigDecimal
import java.util.TreeMap

class ReplishF : BaseFragmentV1(), Observer {

    companion object {
        /**
         * 拣货时扫描商品序列号 保存
         */
        lateinit var PICK_COLLECT_SN:String
        /*
         * 到达换库位任务 有可能需要扫描序列号用 ?
         */
        lateinit var CHANGELOC_WITH_SN:String

        lateinit var WAVE_IDS: Set<String>

        lateinit var CHANGE_LOC:String
        lateinit var PUT_TASK:String

        lateinit var PICK_CODE:String
        lateinit var PICK_LPN:String
        lateinit var PICK_TASK:String

        lateinit var SELECT_LOC:String
        lateinit var SELECT_LPN:String

        lateinit var PUT_CODE:String

        lateinit var SNS_LIST:String
        lateinit var PUT_TASK_SN:String
        lateinit var PUT_SNS_LIST:String

        fun getPutTasks(): List<PickTaskData> = putTasksLazy.value
        private lateinit var putTasksLazy:Lazy<List<PickTaskData>>

        fun getToPutTasks(): List<PickTaskData> = toPutTasks
        private lateinit var toPutTasks:List<PickTaskData>

        fun getBus(): Bus = busLazy.value
        private lateinit var busLazy:Lazy<Bus>

        /** 储存已拣完 id -> serial_no */
        fun getToPutSns(): MutableMap<String, MutableList<SnDetail>> = toPutSnsLazy.value
        private lateinit var toPutSnsLazy:Lazy<MutableMap<String, MutableList<SnDetail>>>

        /** 储存已拣完SN cache id -> serial_no [fast]  */
        fun getToPutSnsCache(): MutableMap<String, MutableSet<String>> = toPutSnsCacheLazy.value
        private lateinit var toPutSnsCacheLazy:Lazy<MutableMap<String, MutableSet<String>>>

        /** 储存以接收SN cache serial_no -> SnDetail [fast]  */
        fun getPutSnsCache(): TreeMap<String, SnDetail> = putSnsCacheLazy.value
        private lateinit var putSnsCacheLazy:Lazy<TreeMap<String, SnDetail>>

        /** 存储当前选中的PickTask */
        var current:PickTaskData? = null
        /** 扫描到的lpn  */
        var pick_lpn: String? = null

        var loc2Select: List<PickInvDataEntity>? = null

        /** 存储当前选中的LocSelected */
        var locSelected: PickInvDataEntity? = null

        var _qty : BigDecimal? = null
    }

    /** to 当前操作第一个未上架任务 */
    var index = 0
    var afterRecord: () -> Unit = Util.Func.NOTHING
    

    /**
     * 储存按 lpn 加载的待上架SN
     * */
    val toPutsnsList:MutableList<SnDetail> by lazy { mutableListOf<SnDetail>() }

    /**
     * Records scanned serial numbers for the current put task. A null attr means a single scanned
     * string; otherwise the attr's serial numbers are used, minus those already in snCache. Falls
     * back to str only when every attr serial is already recorded.
     */
    fun doReallyRecordPutSn(attr:Attr?
                                    , str:String) {
        // Case-insensitive sorted set, so serials differing only in letter case collapse into one
        // entry before checking.
        val list = sortedSetOf(String.CASE_INSENSITIVE_ORDER)
        if (attr == null) {
            if (snCache.containsKey(str)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED));return
            }
            list += str
        } else {
            // A null serialNumbers() gives an empty list, which leads to the single-string
            // fallback below.
            list += (attr.serialNumbers()?.filterNot { snCache.containsKey(it) }?: listOf())
            if (list.isEmpty()) {
                if (snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED));return
                }
                list += str
            }
        }
        // Recording happens only after every serial passes the task's SKU check and checkNumOutOf
        // accepts the batch. Any rejection records nothing.
        checkPutSns(list) {
                    checkNumOutOf(it) {
                        /* 记录扫描到的序列号并刷新数量 */
                        it.forEach { detail ->
                            val key = detail.serialNumber ?: ""
                            // A missing serialNumber is stored under the "" key.
                            snCache[key] = detail
                            recordedSns.add(mapOf("key" to key, "unitQty" to "1"))
                            // If snCollectedQty is null it stays null here, and the completion
                            // check below treats it as zero.
                            snCollectedQty = snCollectedQty?.add(BigDecimal.ONE)
                        }
                        updatePutSnQty("qty")
                        // afterRecord fires only when the collected count exactly equals the task
                        // total. With a total of 5, the fifth accepted serial triggers it.
                        if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                            afterRecord.invoke()
                        }
                    }
        }
    }

    /**
     * Serials are checked against the SKU set of the task at index, the first task not yet put
     * away. An unknown task or SKU shows a data error and stops. A single unknown serial rejects
     * the whole list.
     */
    fun checkPutSns(list:Collection<String>, func: (List<SnDetail>)->Unit) {
        val set = getToPutSnsCache()[getToPutTasks().getOrNull(index)?.detail?.warehouseSkuId ?: ""]
            ?: let {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("null == set");return
        }
        list.forEach loop@{
            if (!set.contains(it)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                return
            }
        }
        // Serials with no SnDetail in the put cache are dropped silently, so func may get fewer
        // entries than list.
        func(list.mapNotNull { getPutSnsCache()[it] })
    }

    /**
     * Undoes recording for str or for the attr's serials. The collected quantity is rebuilt from
     * scratch out of the remaining recordedSns, summing each unitQty with "0" when it is missing.
     */
    fun unRecordPutSn(attr: Attr?,
                              str: String) {
        if (attr == null) {
            if (snCache.containsKey(str)) {
                snCache.remove(str)
                val l = mutableListOf<Map<String, String>>()
                snCollectedQty = BigDecimal.ZERO
                recordedSns.forEach {
                    // Case-insensitive match, so every recorded entry whose key equals str
                    // ignoring case is removed.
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
            // With no attr serials, falls back to the scanned string, which must already be
            // recorded.
            if (l ==null || l.isEmpty()) {
                if (!snCache.containsKey(str)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                }
                sns += str
            } else {
                l.forEach{
                    // Attr serials that were never recorded are ignored. The call fails only when
                    // none of them were recorded.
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
                // The sorted set uses case-insensitive order, so this contains() check also
                // ignores case.
                if (!sns.contains(it["key"].orEmpty())) {
                    sns2.add(it)
                    snCollectedQty = snCollectedQty?.add(BigDecimal(it["unitQty"] ?: "0"))
                }
            }
            recordedSns.clear()
            recordedSns.addAll(sns2)
            updatePutSnQty("qty")
            // Removing serials can also land exactly on the task total, so the completion callback
            // is checked here too.
            if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(current?.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                afterRecord.invoke()
            }
        }

    }

    /**
     * Loads the LPN's serials only once. When the cache already holds entries, func runs right
     * away and lpn is ignored. A null lpn is sent as "".
     */
    fun loadPutSns(lpn: String?, func: () -> Unit) {
        if (!getToPutSns().isEmpty()) func.invoke()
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
                    // An empty result leaves the old caches untouched and never calls func.
                    if (l == null || l.isEmpty()) {
                        showMsg(responseMsg);Logger.log("没有查到 lpn 绑定序列号");return@onComplete
                    } else {
                        /* 数据填入缓存 */
                        getToPutSns().clear()
                        getToPutSnsCache().clear()
                        getPutSnsCache().clear()
                        val tmp = mutableMapOf<String, MutableList<SnDetail>>()
                        val tmpCache = mutableMapOf<String, MutableSet<String>>()
                        l.forEach {
                            // Grouped by warehouseSkuId, with "" standing in for a missing ID. A
                            // serial that appears twice overwrites the earlier entry in the put
                            // cache.
                            tmp.getOrPut(it.warehouseSkuId ?: "") {
                                    mutableListOf()
                            }.add(it)

                            tmpCache.getOrPut(it.warehouseSkuId ?: "") {
                                sortedSetOf(String.CASE_INSENSITIVE_ORDER)
                            }.add(it.serialNumber ?: "")

                            getPutSnsCache()[it.serialNumber ?: ""] = it
                            // toPutsnsList is never cleared here, so repeated loads keep adding to
                            // it.
                            toPutsnsList += it
                        }
                        // The grouped maps are built first and then put in one step, so the shared
                        // caches never hold half-built groups.
                        getToPutSns().putAll(tmp)
                        getToPutSnsCache().putAll(tmpCache)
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
        // Shares this screen's SN state with the list page before navigating. Copied by reference,
        // so edits made there are seen here.
        _snCache = snCache
        _snCollectedQty = snCollectedQty
        _recordedSns = recordedSns
        startTo(PUT_SNS_LIST)
    }

    fun showScandedSns() {
        _snCache = snCache
        _snCollectedQty = snCollectedQty
        _recordedSns = recordedSns
        startTo(SNS_LIST)
    }
}
