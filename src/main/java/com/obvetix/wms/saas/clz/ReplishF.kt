package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import java.math.BigDecimal
import java.util.TreeMap

/**
 * Fragment whose behavior depends on the page id; shared task, location and SN state lives in the
 * companion, so it outlives any one fragment and is reset only by the matching page in onDetach.
 */
class ReplishF : BaseFragmentV1(), Observer {


    var index = 0

    companion object {

        const val EVENT_OVERRIDE_COMPLETE = "event_override_complete" //完成超越
        const val EVENT_LOC_SELECTED = "event_loc_selected" //库位已选
        const val EVENT_REFRESH_LPN = "event_refresh_lpn" //刷新板号
        const val EVENT_SYNC_SNS = "event_sync_sns" //同步sns
        // 拣货
        const val PICK_CODE = "pick_code" //条码拣货
        const val PICK_LPN = "pick_lpn" //板号拣货
        const val PICK_TASK = "pick_task" //拣货任务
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


        val bus: Bus by lazy {
            val owner = if (javaClass.typeParameters.isNotEmpty()) javaClass.typeParameters[0].genericDeclaration::class.java.name else javaClass.name
            return@lazy mBus.get(this, owner)
        }
        /**
         * Tasks whose qty equals _qty come first, the rest keep their order after them; computed
         * once, so later changes to _pickList or _qty are not seen.
         */
        val putTasks: List<PickTaskData> by lazy {
            (_pickList.filter { it.qty == _qty } +
                    _pickList.filterNot { it.qty == _qty }).toList()
        }
        val toPutTasks = mutableListOf<PickTaskData>()

        val toPutSns by lazy { mutableMapOf<String, List<SnDetail>>() }
        val toPutSnsCache by lazy { mutableMapOf<String, MutableSet<String>>() }
        val putSnsCache by lazy { TreeMap<String, SnDetail>() }
        var pick_lpn: String? = null //拣货板号
        var current: PickTaskData? = null

        var locSelected: PickInvDataEntity? = null
        var loc2Select: List<PickInvDataEntity>? = null
        var _qty: BigDecimal? = null
    }
    var antiScan = false
    var currentUnit: String? = null
    var locInfo: LocInfoData? = null
    val cache: MutableMap<String, MutableMap<String, String>> by lazy { mutableMapOf() }
    val _toPutTasks by lazy { putTasks.toMutableList() }
    var afterRecord: () -> Unit = Util.Func.NOTHING
    // tasks whose sns are all in putSnsCache
    val toPutsnsList by lazy {
        // A task is kept when it has no sns or every sn is already in putSnsCache; evaluated once
        // on first access.
        putTasks.filterIndexed { _, pickTaskData -> pickTaskData.sns?.any { putSnsCache[it] == null } != true
        }
    }

    override fun onDetach() {
        when (thisPage()?.id) {
            PICK_TASK -> {
                bus.unRegister(EVENT_OVERRIDE_COMPLETE, this)
            }
            // Clearing locSelected here keeps a previous selection from carrying into the next
            // location change.
            CHANGE_LOC -> {
                bus.unRegister(EVENT_LOC_SELECTED, this)
                locSelected=null
            }
            SELECT_LPN -> {
                bus.unRegister(EVENT_REFRESH_LPN, this)
            }
            // SN pages copy their collected state back into the shared fields before notifying, so
            // the listener reads the updated values.
            SNS_LIST, PUT_SNS_LIST -> {
                _snCache=snCache
                _snCollectedQty=snCollectedQty
                _recordedSns=recordedSns
                bus.notifyLast(EVENT_SYNC_SNS,this,null)
            }
            PICK_COLLECT_SN->{
                bus.unRegister(EVENT_SYNC_SNS,this)
            }
            CHANGELOC_WITH_SN->{
                bus.unRegister(EVENT_SYNC_SNS,this)
                locSelected=null
            }
            // Leaving the SN put page empties all three shared SN caches so the next task starts
            // without stale entries.
            PUT_TASK_SN->{
               toPutSns.clear()
                toPutSnsCache.clear()
                putSnsCache.clear()
            }
        }

        // Cleanup runs before super.onDetach while thisPage() can still report the page id.
        super.onDetach()
    }

}
