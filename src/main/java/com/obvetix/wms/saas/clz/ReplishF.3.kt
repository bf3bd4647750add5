package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.pick.PickInvDataEntity
import com.obvetix.wms.saas.entity.pick.PickTaskData
import java.math.BigDecimal
import java.util.TreeSet

class ReplishF : BaseFragmentV1(), Observer {

    // 属性显示名称
    fun displayName(key: String, map: Map<String, String>): String {
        // A non-empty name from the map wins over the built-in translations; keys with no
        // translation come back as "".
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
        // Results are cached per detail id, and a detail with no id shares the "" entry with every
        // other id-less detail.
        var tmp = cache[detail.id ?: ""]
        if (tmp != null) {
            func(tmp)
        }else {
            var dat = LinkedHashMap<String, String>()
            // The empty map is cached before any callback fills it, so a second call for the same
            // id gets the same map, which may still be partly filled.
            cache[detail.id ?: ""] = dat

            // 货主账套
            if (!detail!!.warehouseCompanyId.isNullOrEmpty()) {
                // The company lookup only runs when the detail carries a warehouse company id; the
                // other three lookups always run, each filling the shared map and calling func.
                Dats.company(this, CompanyCallback(detail, dat, func))
            }
            // 商品状态
            Dats.inventoryStsAt(this, InventoryStsCallback(detail, dat, func))
            // 保质期状态
            Dats.shelfLifeSts(this, ShelfLifeCallback(attribute, dat, func))
            // 属性
            Dats.attributeAt(this, detail!!.warehouseSkuId ?: "", AttributeCallback(det, dat, this, func))
        }
    }

    /**
     * Keeps only the part before the first space, e.g. "2020-01-02 10:00:00" gives "2020-01-02";
     * null or empty input is returned unchanged.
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
     * Adds one name per matching attribute, using anotherName when set and falling back to name,
     * and "" when both are missing.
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

    var index = 0

    var locInfo: LocInfoData? = null

    /**
     * Resets the shared companion state as well as this fragment's own lists, since that state
     * outlives any single instance.
     */
    fun clear() {
        putTasks.clear()
        pick_lpn = null
        loc2Select = null
        locSelected = null
        toPutTasks.clear()
        _qty = null
    }

    companion object {
        var pick_lpn: String? = null
        @JvmField
        var loc2Select: List<PickInvDataEntity>? = null

        @JvmField
        var locSelected: PickInvDataEntity? = null
        @JvmField
        val toPutTasks = mutableListOf<PickTaskData>()
        @JvmField
        var current: PickTaskData? = null
        @JvmField
        var _qty: BigDecimal? = null

        @JvmStatic
        private fun showNextTask(f: ReplishF, v: View) {
            f.index++
            if (f._toPutTasks.size != 0) {
                // Wraps the incremented index back to 0 after the last task; with an empty list
                // the modulo is skipped, so the get on the later line throws for an index past the
                // end.
                f.index = f.index % f._toPutTasks.size
            }
            // Shows a 1-based position, e.g. index 2 of 5 tasks displays "3 / 5".
            f.idAt("index")?.setValue("${f.index + 1} / ${f._toPutTasks.size}")
            current = f._toPutTasks?.getOrNull(f.index)
            f.updateTaskUi(f._toPutTasks.get(f.index))
        }

        @JvmStatic
        private fun showPrevTask(f: ReplishF, v: View) {
            // Moving back from the first task adds the list size once, so index 0 becomes size -
            // 1; an empty list leaves index at -1 and the get on the later line throws.
            f.index--
            if (f.index < 0) {
                f.index+= f._toPutTasks.size
            }

            f.idAt("index")?.setValue("${f.index + 1} / ${f._toPutTasks.size}")
            current = f._toPutTasks?.getOrNull(f.index)
            f.updateTaskUi(f._toPutTasks.get(f.index))
        }
    }

    fun refreshLpnList() {
        var list = idAt("list")

        if (list != null && list is ListImpl) {
            var l = ArrayList<PickTaskData>()
            l.addAll(toPutTasks)
            // Case-insensitive set, so LPNs differing only in case collapse into one row and rows
            // come out sorted; tasks without a transfer LPN add a single "" row.
            val groups = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)

            l.forEach { item ->
                groups.add(item.detail?.transferLpn ?: "")
            }

            var l1 = mutableListOf<Map<String, String>>()
            groups.forEach { item ->
                val data = mapOf("value" to item)
                l1.add(data)

            }

            list.setOnClickListener(RefreshLpnListClick(l1, this))
            list.setValue(l1)
        }

    }
    // 控件传递
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        // The base class gets the first chance to handle the event; only unhandled conventions
        // reach the cases below.
        if (super.link(conventions, id, event, from, value)) {
            return true
        }

        when (conventions) {
            "anti_scan" -> {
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

                    // locSelected is set before going back so listeners of event_loc_selected can
                    // read it.
                    locSelected = loc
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
                // Serial-numbered SKUs go to the change-location screen with SN entry, all others
                // to the plain one.
                this.snWhole(current?.detail?.warehouseSkuId ?: "", yes = {
                    this.startTo(CHANGELOC_WITH_SN)
                }, no = {
                    this.startTo(CHANGE_LOC)
                })
                return true
            }

            "doChangeLpn" -> {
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
                // SKU and task code are read before confirming the pick, since the callback may
                // run after current has changed.
                val skuId = current?.detail?.warehouseSkuId
                val taskCode = current?.detail?.taskCode ?: ""
                this.askApi2ConfirmWavePickAndThen {
                    this.doStartWavePut(taskCode, StartPutCallback(this, skuId, it))
                }
                return true
            }

            "askApi2CheckLocOrQueryInv" -> {
                this.askApi2CheckLocOrQueryInv(true, InvQueryCallback(this))

                return true
            }


        }
        // False tells the caller this convention was not handled here.
        return false
    }

    fun askApi2QuieryInv() = askApi2CheckLocOrQueryInv(false, QuieryInvCallback(this) )

    var antiScan = false
    fun askApi2CheckLocOrQueryInv(ignoreError: Boolean, func: (String, String) -> Unit) {
        this.getWidgetValueById(false, "confirm_loc") { it ->
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
                return@getWidgetValueById
            }

            // 本地判断一下，确认放在库位码存在
            if (it.equals(locInfo?.code, true)) {
                withLoc(it, ignoreError, func)
            }else {
                // The code is appended to the query string without encoding.
                Net.post().url(Api.CHECK_LOC + "?code=${it}")
                    .loadPamara("value", it)
                    .byF(this)
                    .execute(LocCheckCallback(this, it, ignoreError, func))
            }
        }
    }
}
