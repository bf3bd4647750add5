/*
 * Drives a set of warehouse inventory pages from one fragment class, choosing its behaviour by the
 * current page id: stock query, paged row detail, paged summary detail, single-row transfer by
 * quantity, transfer by scanned serial numbers, and moving everything at a location. A query posts
 * the filters, stores the returned rows in the companion's shared list and opens a detail page;
 * because each page is its own instance, rows, the selected row, serial number sets and the
 * refresh bus live in the companion so the next page sees them. A transfer first checks the target
 * location (and LPN when that location tracks LPNs), then posts, pops back to the query page and
 * fires a refresh event. The query page, registered on the bus, then replays its last saved
 * filters. Serial number pages first fetch the row's known serial numbers, then add or remove
 * scanned ones, never letting their summed quantity exceed the row's available quantity.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.LocInfo
import com.obvetix.wms.saas.entity.LocInfoData
import com.obvetix.wms.saas.entity.SnCheckedEntity
import com.obvetix.wms.saas.entity.SnDetail
import com.obvetix.wms.saas.entity.inv.InvInfo
import com.obvetix.wms.saas.entity.inv.InvInfoData
import com.obvetix.wms.saas.entity.inv.LocCheckEntity
import java.math.BigDecimal
import java.util.TreeSet

/**
 * One class serves every inventory page; thisPage()?.id picks the branch in init, link and
 * onDetach, so a page id with no branch gets only the base class behaviour.
 */
class InvF : BaseFragmentV1(), Observer {
    /**
     * Sent as warehouseCompanyId in the queries when non-blank after trimming; clearInput sets it
     * back to null.
     */
    var companyId: String? = null
    /**
     * Sent as inventorySts in the queries when non-blank after trimming; clearInput sets it back
     * to null.
     */
    var inventorySts: String? = null
    /**
     * Last location accepted by the CHECK_LOC request. Its code is compared case-insensitively
     * with the typed location to skip a second request, and trackLpn "YES" means an LPN is
     * required there. It is reset to null before each new lookup and by clear.
     */
    private var locInfo: LocInfoData? = null
    /**
     * Set by the "anti_scan" link to true only when the value is exactly "true"; any other value,
     * null included, gives false.
     */
    var antiScan: Boolean = false

    /**
     * Companion state is shared by every InvF instance, so the query page, the detail page and the
     * transfer pages, which are separate fragments, read the same row list, selection and serial
     * number sets.
     */
    companion object {
        /**
         * Filters of the last stock query, kept so onEvent can repeat that query after a transfer.
         */
        val map by lazy { mutableMapOf<String, Any>() }
        /**
         * Rows returned by the last query. The detail pages page through it, and transfers pick
         * their row from it.
         */
        val invs by lazy { createInvs() }
        /**
         * Inventory ids returned by the move-all location check; posted as "ids" by
         * doActuallyConfirmTransAll.
         */
        val invIds by lazy { createInvIds() }
        /**
         * Page ids, compared against thisPage()?.id and passed to startTo and popTo.
         */
        val INV_QUERY = "inv_query"
        val INV_DETAIL = "inv_detail"
        val INV_TRANSFER = "inv_transfer"
        val INV_TRANSFER_QUERY = "inv_transfer_query"
        val INV_TRANSFER_ALL = "inv_transfer_all"
        val SUM_QUERY = "sum_query"
        val SUM_DETAIL = "sum_detail"
        val INV_TRANSFER_SNS = "inv_transfer_sns"
        /**
         * Row being shown or transferred. Paging and doTransfer set it, and a successful single
         * transfer or clear sets it to null.
         */
        var current: InvInfoData? = null
        /**
         * Quantity handed from the serial number page to the quantity transfer page; onDetach of
         * the serial number page sets it to null.
         */
        var qty: BigDecimal? = null
        /**
         * Bus event the query page registers for, so it can re-query after a successful transfer.
         */
        val EVENT_REFRESH = "refrsh"
        val bus: Bus by lazy { createBus() }
        /**
         * Known serial numbers of the current row, keyed by serial number and filled by
         * loadExistSns; a scan is accepted only if it is found here.
         */
        val tmpSnCache by lazy { createTmpSnCache() }
        /**
         * Serial numbers the user has scanned in; caculateAndUpdateUi derives the collected
         * quantity and the list from it.
         */
        val loadedSns by lazy { createLoadedSns() }
    }

    /**
     * Display maps already built for rows, keyed by row id in load and by tmpId in loadAsSum, so
     * paging back to a row reuses its map. Unlike the companion state, each instance has its own
     * cache.
     */
    val cache: MutableMap<String, MutableMap<String, String>> by lazy { createCache() }
    /**
     * Position in invs of the row on screen; the paging buttons keep it inside 0 until invs.size -
     * 1.
     */
    private var index = 0

    /**
     * Wires the page named by thisPage()?.id; every branch assumes the companion state left by the
     * page that opened it.
     */
    override fun init() {
        when (thisPage()?.id ?: "") {
            // Query pages start from empty shared state and fill the company and status spinners.
            SUM_QUERY, INV_QUERY, INV_TRANSFER_QUERY -> {
                clear()
                (idAt("inventorySts_select") as? SpinnerImpl)?.let {
                    Dats.inventoryStsAt(
                        this, inventoryStsCallback(
                            it, this
                        )
                    )
                }
                (idAt("company_select") as? SpinnerImpl)?.let {
                    Dats.company(
                        this, companyCallback(
                            it, this
                        )
                    )
                }
                // Only the stock query page listens for refresh, and onDetach unregisters under
                // the same condition, so registration and removal stay paired.
                if (thisPage()?.id == INV_QUERY) bus.register(EVENT_REFRESH, this)
            }
            // Forgetting the location makes the first scan on the move-all page do a fresh lookup;
            // the LPN row stays hidden until a location that tracks LPNs is found.
            INV_TRANSFER_ALL -> {
                locInfo = null
                nvhAt("lpnContainer")?.gone()
            }
            // Summary rows carry no id of their own, so they are numbered before display and those
            // numbers key the cache.
            SUM_DETAIL -> {
                val invs = invs
                // With nothing to show, the page reports a data error and closes without wiring
                // any buttons.
                if (invs.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    finish()
                    return
                }
                //生成唯一索引,粗暴的在原数据上生成
                invs.forEachIndexed { index, invInfoData ->
                    invInfoData.tmpId = (index + 1).toString()
                }
                // Without the list widget the buttons are not wired either.
                val list = listAt("list") ?: return
                // The first row is shown and selected before any paging happens.
                current = invs.getOrNull(0)
                loadAsSum(invs.getOrNull(0)) {
                    list.setValue(it)
                }
                // The label is one-based, so with three rows it first reads "1 / 3".
                idAt("index")?.setValue("${index + 1} / ${invs.size}")
                (idAt("next") as? View)?.setOnClickListener {
                    // With a single row both buttons do nothing.
                    if (invs.isNotEmpty() && 1 != invs.size) {
                        index++
                        if (index >= invs.size) index %= invs.size
                        loadAsSum(invs.getOrNull(index)) {
                            list.setValue(it)
                        }
                        idAt("index")?.setValue("${index + 1} / ${invs.size}")
                        // current is set after the load is started; the display may fill in later
                        // through the lookup callbacks.
                        current = invs.getOrNull(index)
                    }
                }
                (idAt("previous") as? View)?.setOnClickListener {
                    if (invs.isNotEmpty() && 1 != invs.size) {
                        index--
                        if (index < 0) index += invs.size
                        loadAsSum(invs.getOrNull(index)) {
                            list.setValue(it)
                        }
                        idAt("index")?.setValue("${index + 1} / ${invs.size}")
                        current = invs.getOrNull(index)
                    }
                }
            }
            // Same paging as the summary page, but rows are built by load, keyed by row id and
            // with LPN and attributes.
            INV_DETAIL -> {
                val invs = invs
                if (invs.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    finish()
                    return
                }
                val list = listAt("list") ?: return
                current = invs.getOrNull(0)
                load(invs.getOrNull(0)) {
                    list.setValue(it)
                }
                idAt("index")?.setValue("${index + 1} / ${invs.size}")
                (idAt("next") as? View)?.setOnClickListener {
                    if (invs.isNotEmpty() && 1 != invs.size) {
                        index++
                        if (index >= invs.size) index %= invs.size
                        load(invs.getOrNull(index)) {
                            list.setValue(it)
                        }
                        idAt("index")?.setValue("${index + 1} / ${invs.size}")
                        current = invs.getOrNull(index)
                    }
                }
                (idAt("previous") as? View)?.setOnClickListener {
                    if (invs.isNotEmpty() && 1 != invs.size) {
                        index--
                        if (index < 0) index += invs.size
                        load(invs.getOrNull(index)) {
                            list.setValue(it)
                        }
                        idAt("index")?.setValue("${index + 1} / ${invs.size}")
                        current = invs.getOrNull(index)
                    }
                }
            }
            // The quantity page hides the LPN row until a location that tracks LPNs is checked,
            // and hands the page's widget ids to the quantity filler.
            INV_TRANSFER -> {
                nvhAt("lpnContainer")?.gone()
                ids {
                    editAt("edit_qty", qtyCallback(it))
                }
            }
            INV_TRANSFER_SNS -> {
                // Both sets are shared across pages, so they are cleared here and the earlier
                // row's serial numbers cannot count toward this one.
                tmpSnCache.clear()//防止以前缓存了
                loadedSns.clear()//防止以前缓存了
                // loadExistSns is asynchronous, so tmpSnCache fills only when the response
                // arrives; updateSnsIndex shows the current collected quantity straight away.
                loadExistSns()
                updateSnsIndex()
                idAt("skuCode")?.setValue(current?.skuCode)
                Dats.getNameById(this, current?.warehouseSkuId ?: "") {
                    idAt("skuName")?.setValue(it)
                }
                // Maximum transferable is on hand minus frozen minus allocated, with null counted
                // as zero: on hand 10, frozen 2, allocated 3 gives 5. checkQty and checkNumOutOf
                // use the same formula.
                idAt("maxQty")?.setValue(
                    BigDecimal(0).add(current?.onHandQty ?: BigDecimal.ZERO)
                        .subtract(current?.frozenQty ?: BigDecimal.ZERO)
                        .subtract(current?.allocatedQty ?: BigDecimal.ZERO).display()
                )
            }
        }
    }

    /**
     * Builds one list row for a scanned serial number; missing text fields become "" and a missing
     * unit quantity is shown as "0".
     */
    private fun node(sn: SnDetail): Map<String, String> {
        return mapOf(
            Pair("key", sn.serialNumber ?: ""),
            Pair("id", sn.unitDisplayName ?: ""),
            Pair("unitCode", sn.qtyUM ?: ""),
            Pair("unitQty", sn.unitQty?.display() ?: "0"),
        )
    }

    /**
     * Resets the recorded numbers and the list, then fetches the serial numbers already known for
     * the current row's id and indexes them by serial number in tmpSnCache. A null serial number
     * is stored under "", and a repeated one keeps the later entry.
     */
    private fun loadExistSns() {
        recordedSns.clear()
        listAt("list")?.setValue(null)
        //勾搭上已经发生的序列号
        Net
            .post()
            .url(Api.FIND_SERIAL_NUMBERS)
            .byF(this)
            .loadPamara("inventoryId", current?.id)
            .execute(object : Callback<SnCheckedEntity>() {
                override fun onComplete(t: SnCheckedEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    // This response's code is compared as a number, while the InvInfo and LocInfo
                    // responses compare the string "0".
                    if (0 != t.code) {
                        showMsg(t._msg() ?: responseMsg)
                        return
                    }
                    t.data?.let {
                        it.forEach { snDetail ->
                            tmpSnCache[snDetail.serialNumber ?: ""] = snDetail
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Shows the collected quantity; when it is null the label shows "0".
     */
    private fun updateSnsIndex() {
        idAt("qty")?.setValue((snCollectedQty?.display() ?: 0).toString())
    }

    /**
     * Gives func the display map for one row; a null row gives an empty map. A cached map is
     * passed at once. Otherwise local fields go into a new map, and the owner, SKU name, status,
     * shelf life and attribute lookups each get that same map and func, so on this path display is
     * left to those callbacks.
     */
    private fun load(invInfo: InvInfoData?, func: (Map<String, String>) -> Unit) {
        if (invInfo == null) {
            func(mapOf())
            return
        }
        val tmp = invInfo.id?.let { cache[it] }
        if (tmp != null) func(tmp)
        else {
            val map = mutableMapOf<String, String>()
            map["locationCode"] = invInfo.locationCode ?: ""
            map["lpn"] = invInfo.lpn ?: ""
            // The owner lookup runs only when the row has a warehouseCompanyId.
            if (!invInfo.warehouseCompanyId.isNullOrEmpty()) Dats.company(
                this,
                companyLoadCallback(invInfo, map, func)
            )
            map["skuCode"] = invInfo.skuCode ?: ""
            Dats.getNameById(
                this,
                invInfo.warehouseSkuId ?: "",
                nameLoadCallback(map, func)
            )
            Dats.inventoryStsAt(this, inventoryLoadCallback(invInfo, map, func))
            Dats.shelfLifeSts(
                this,
                shelfLifeLoadCallback(invInfo, map, func)
            )
            // On hand is always set, as "" when null. The other quantities are added only when
            // non-zero: an in-transit quantity of 0 leaves its key out.
            map["onHandQty"] = invInfo.onHandQty?.display() ?: ""
            invInfo.inTransitQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["inTransitQty"] = it.display()
                }
            }
            invInfo.allocatedQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["allocatedQty"] = it.display()
                }
            }
            invInfo.lockedQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["lockedQty"] = it.display()
                }
            }
            invInfo.frozenQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["frozenQty"] = it.display()
                }
            }
            // The map is cached before the attribute lookup, and the callbacks hold the same
            // object, so later fills show up in the cached copy too. A null id is cached under "".
            cache[invInfo.id ?: ""] = map
            Dats.attributeAt(
                this,
                invInfo.warehouseSkuId ?: "",
                attributeLoadCallback(invInfo, map, func)
            )
        }
    }

    /**
     * Builds the summary form of load, keyed by tmpId: it has no LPN and no attribute lookup, and
     * func receives the map at once, before the owner, name, status and shelf life callbacks,
     * which get the same map, have filled it.
     */
    private fun loadAsSum(invInfo: InvInfoData?, func: (Map<String, String>) -> Unit) {
        if (invInfo == null) {
            func(mapOf())
            return
        }
        val tmp = invInfo.tmpId?.let { cache[it] }
        if (tmp != null) func(tmp)
        else {
            val map = mutableMapOf<String, String>()
            map["locationCode"] = invInfo.locationCode ?: ""
            if (!invInfo.warehouseCompanyId.isNullOrEmpty()) Dats.company(
                this,
                sumCompanyCallback(invInfo, map, func)
            )
            map["skuCode"] = invInfo.skuCode ?: ""
            Dats.getNameById(
                this,
                invInfo.warehouseSkuId ?: "",
                sumNameCallback(map, func)
            )
            Dats.inventoryStsAt(this, sumInventoryCallback(invInfo, map, func))
            Dats.shelfLifeSts(
                this,
                sumShelfLifeCallback(invInfo, map, func)
            )
            map["onHandQty"] = invInfo.onHandQty?.display() ?: ""
            invInfo.inTransitQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["inTransitQty"] = it.display()
                }
            }
            invInfo.allocatedQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["allocatedQty"] = it.display()
                }
            }
            invInfo.lockedQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["lockedQty"] = it.display()
                }
            }
            invInfo.frozenQty?.let {
                if (BigDecimal.ZERO.compareTo(it ?: BigDecimal.ZERO) != 0) {
                    map["frozenQty"] = it.display()
                }
            }
            cache[invInfo.tmpId ?: ""] = map
            func(map)
        }
    }

    /**
     * Sets descKey to the display name of the template attribute whose code equals key, preferring
     * anotherName and falling back to name when that is empty. If several entries match, the last
     * one wins; if none match, the map is left as it was.
     */
    fun fillAttrName(
        map: MutableMap<String, String>, attributeTemplete: AttributeTemplete,
        key: String, descKey: String
    ) {
        attributeTemplete.data?.forEach {
            if (it?.code == key) {
                var name = it?.anotherName
                if (name.isNullOrEmpty()) name = it?.name
                map[descKey] = name ?: ""
            }
        }
    }

    /**
     * Dispatches a page action by its conventions string and returns true when the action was
     * handled; the base class gets the first chance.
     */
    override fun link(
        conventions: String,
        id: String,
        event: String,
        from: Any,
        value: String?
    ): Boolean {
        if (super.link(conventions, id, event, from, value)) return true
        if (conventions == "askApi2QueryInv") {
            askApi2QueryInv()
            return true
        }
        if (conventions == "doTransfer") {
            // The row to transfer is the one at the paging index, and the SKU's serial number
            // setting decides whether the serial number page or the quantity page opens.
            current = invs.getOrNull(index)
            //根据物料编码查询下主数据是否存在序列号
            Dats.snControlCache(this, current?.warehouseSkuId) {
                if (it.snWhole()) startTo(INV_TRANSFER_SNS)
                else startTo(INV_TRANSFER)
            }
            return true
        }
        if (conventions == "doCheckLoc") {
            doCheckLoc()
            return true
        }
        if (conventions == "askApi2QueryInvForTransfer") {
            askApi2QueryInvForTrans()
            return true
        }
        if (conventions == "doTransferAll") {
            doConfirmTransAll(false)
            return true
        }
        if (conventions == "confirmTransfer") {
            tryConfirmTransfer()
            return true
        }
        if (conventions == "checkLoc") {
            // After the location passes, a location that tracks LPNs moves focus to the LPN field;
            // otherwise the fallback handler receives the widget ids.
            checkLoc(false) {
                if (locInfo?.trackLpn == "YES") requestFocus("edit_lpn")
                else {
                    ids(checkLocFallback(this))
                }
            }
            return true
        }
        if (conventions == "checkLpn") {
            checkLpn(false) {
                ids(checkLpnFallback(this))
            }
            return true
        }
        if (conventions == "reset") {
            clearInput()
            return true
        }
        if (conventions == "askApi2QuerySumInv") {
            askApi2QuerySumInv()
            return true
        }
        if (conventions == "anti_scan") {
            // Only the exact string "true" switches anti-scan on.
            antiScan = value == "true"
            return true
        }
        if (conventions == "loadSns") {
            loadSns()
            return true
        }
        if (conventions == "confirmTransferWithSns") {
            // A transfer by serial numbers needs a non-zero collected quantity; a null quantity
            // counts as zero.
            if ((snCollectedQty ?: BigDecimal.ZERO).compareTo(BigDecimal.ZERO) == 0) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                return true
            }
            if (BigDecimal.ZERO.compareTo(snCollectedQty ?: BigDecimal.ZERO) == 0) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
            } else {
                // The quantity travels to the quantity page through the companion, because that
                // page is a separate instance.
                qty = snCollectedQty
                startTo(INV_TRANSFER)
            }
            return true
        }
        return false
    }

    /** 查询库存信息并直接显示库存汇总信息 */
    private fun askApi2QuerySumInv() {
        // Runs the summary query. A location or SKU is required, while company and status only
        // narrow the result. On success the rows go into invs and the summary page opens; an empty
        // result shows nothing and stays on the page.
        map.clear()
        invs.clear()
        val loc = idAt("edit_loc")?.valueAsString()?.trim()
        val sku = idAt("edit_sku")?.valueAsString()?.trim()
        val company = companyId?.trim()
        val sts = inventorySts?.trim()
        val pamaras = mutableMapOf<String, Any>()
        if (!loc.isNullOrEmpty()) pamaras["locationCode"] = loc
        if (!sku.isNullOrEmpty()) pamaras["skuCode"] = sku
        if (pamaras.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_AT_LEAST_INPUT_ONE_OF1))
            return
        }
        if (!company.isNullOrEmpty()) pamaras["warehouseCompanyId"] = company
        if (!sts.isNullOrEmpty()) pamaras["inventorySts"] = sts
        // clearInput nulls companyId and inventorySts, but their trimmed values were already
        // copied into the locals, so the request still uses them.
        clearInput()
        map.clear()
        // The filters are saved for the refresh replay before the request is sent.
        map.putAll(pamaras)
        Net
            .post()
            .url(Api.INV.SUM_QUERY)
            .loadPamaras(pamaras)
            .byF(this)
            .execute(object : Callback<InvInfo>() {
                override fun onComplete(t: InvInfo?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        Logger.log(responseMsg)
                        return
                    }
                    if ("0" != t.code) {
                        showMsg(t.message, responseMsg)
                        Logger.log(responseMsg)
                        return
                    }
                    t.data.let {
                        // An empty result returns without any message.
                        if (it.isNullOrEmpty()) return
                        invs.addAll(it)
                        startTo(SUM_DETAIL)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Validates the quantity field and passes the parsed value to func only when it is positive
     * and within the available quantity. With 5 available, input 6 shows "not enough", clears the
     * field and refocuses it; input 0 or -1 shows the zero message; input "abc" makes BigDecimal
     * throw, and that exception's message is shown.
     */
    fun checkQty(func: (BigDecimal) -> Unit) {
        editAt("edit_qty") {
            val qty = it.valueAsString()
            if (qty.isNullOrEmpty()) showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
            else try {
                val q = BigDecimal(qty)
                if (0 >= q.compareTo(BigDecimal.ZERO))
                    showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                else if (0 < q.compareTo(
                        BigDecimal(0).add(current?.onHandQty ?: BigDecimal.ZERO)
                            .subtract(current?.frozenQty ?: BigDecimal.ZERO)
                            .subtract(current?.allocatedQty ?: BigDecimal.ZERO)
                    )
                ) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ONHANDQTY_NOT_ENOUGH))
                    it.setValue("")
                    it.tryRequestFocus()
                } else func(q)
            } catch (e: Exception) {
                showMsg(e.message ?: e.localizedMessage)
                it.setValue("")
                it.tryRequestFocus()
            }
        }
    }

    //尝试确认转移
    fun tryConfirmTransfer() {
        // The location must be typed. The location check then the LPN check run in turn, and the
        // confirm callback gets the location and the LPN, which becomes "" when null.
        val loc = idAt("edit_loc")?.valueAsString()
        val lpn = idAt("edit_lpn")?.valueAsString()
        if (loc.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            return
        }
        checkLoc(false) {
            checkLpn(false, confirmTransferCallback(this, loc, lpn))
        }
    }

    //实际要处理确认转移的位置
    fun doActuallyConfirmTransfer(id: String, loc: String, lpn: String, qty: BigDecimal?) {
        // Posts the single-row transfer. Any failure clears the inputs and gives the page focus
        // again. Success clears the selection and rows, pops back to the query page and fires
        // EVENT_REFRESH so that page repeats its saved query.
        Net
            .post()
            .url(Api.INV.DETAIL_TRANSFER)
            .byF(this)
            .loadPamaras(doActuallyConfirmTransferParams(loc, lpn, qty, id))
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        clearInput()
                        onPageHasFocus()
                        return
                    }
                    if (0 != t.code) {
                        showMsg(t._msg(), responseMsg)
                        clearInput()
                        onPageHasFocus()
                        return
                    }
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    current = null
                    invs.clear()
                    (activity as BaseActivity).popTo(INV_QUERY)
                    // The event goes out after the pop, so the registered query page replays map
                    // with errors silenced.
                    bus.notify(EVENT_REFRESH, this@InvF, null)
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                    clearInput()
                    onPageHasFocus()
                }

            })
    }

    /**
     * Undoes what init set up for this page: the query page leaves the bus, and the serial number
     * page drops the handed quantity and both serial number sets.
     */
    override fun onDetach() {
        super.onDetach()
        if (thisPage()?.id == INV_QUERY) bus.unRegister(EVENT_REFRESH, this)
        else if (thisPage()?.id == INV_TRANSFER_SNS) {
            qty = null
            tmpSnCache.clear()
            loadedSns.clear()
        }
    }

    /**
     * Checks the typed location and calls func with it when the location needs no LPN, or through
     * checkLpn when it does. A location matching the cached one, such as "a01" against "A01",
     * skips the request. After a fresh lookup of a location that tracks LPNs, focus moves to the
     * LPN field and func is not called, so the action has to run again.
     */
    private fun checkLoc(ignoreError: Boolean, func: (String?) -> Unit) {
        nvhAt("lpnContainer")?.gone()
        val edit = idAt("edit_loc")
        if (null == edit) {
            if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val loc = edit.valueAsString()
        if (loc.isNullOrEmpty()) {
            if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            requestFocus("edit_loc")
        } else {
            if (loc.equals(locInfo?.code, ignoreCase = true)) {
                if (locInfo?.trackLpn == "YES") {
                    nvhAt("lpnContainer")?.visible()
                    checkLpn(ignoreError, func)
                } else {
                    nvhAt("lpnContainer")?.gone()
                    idAt("edit_lpn")?.setValue("")
                    func(loc)
                }
            } else {
                // Clearing first keeps a failed lookup from leaving an earlier location accepted.
                locInfo = null
                Net
                    .post()
                    .url(Api.CHECK_LOC + "?code=$loc")
                    .byF(this)
                    .value(loc)
                    .execute(object : Callback<LocInfo>() {
                        override fun onComplete(t: LocInfo?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                                // A rejected location is erased so the next scan starts clean.
                                edit.setValue("")
                                return
                            }
                            if ("0" != t.code) {
                                showMsg(t.message, responseMsg)
                                edit.setValue("")
                                return
                            }
                            idAt("edit_loc")?.setValue(loc)
                            locInfo = t.data
                            if (locInfo?.trackLpn == "YES") {
                                nvhAt("lpnContainer")?.visible()
                                requestFocus("edit_lpn")
                            } else {
                                nvhAt("lpnContainer")?.gone()
                                idAt("edit_lpn")?.setValue("")
                                func(loc)
                            }
                        }

                        override fun onFailed(msg: String) {
                            showMsg(msg)
                            edit.setValue("")
                        }
                    })
            }
        }
    }

    /**
     * Calls func with null when the location needs no LPN, or with the typed LPN when it does. An
     * empty LPN shows a message unless ignoreError is set; focus is requested only when the widget
     * is an EditImpl.
     */
    private fun checkLpn(ignoreError: Boolean, func: (String?) -> Unit) {
        if (locInfo?.trackLpn == "YES") {
            val edit = idAt("edit_lpn")
            if (null == edit) {
                if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                return
            }
            val lpn = edit.valueAsString()
            if (lpn.isNullOrEmpty()) {
                if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                if (edit is EditImpl) edit.tryRequestFocus()
            } else func(lpn)
        } else func(null)
    }

    /**
     * Checks a scanned location. The field is emptied first and refilled only once the location is
     * accepted, so a rejected scan leaves it empty. An accepted location focuses the LPN field,
     * or, when no LPN is tracked, either runs the move-all or moves focus to the serial number
     * field.
     */
    private fun doCheckLoc() {
        nvhAt("lpnContainer")?.gone()
        val edit = idAt("edit_loc")
        if (null == edit) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val loc = edit.valueAsString()
        idAt("edit_loc")?.setValue("")
        if (loc.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
        } else {
            if (loc.equals(locInfo?.code, ignoreCase = true)) {
                idAt("edit_loc")?.setValue(loc)
                if (locInfo?.trackLpn == "YES") {
                    nvhAt("lpnContainer")?.visible()
                    requestFocus("edit_lpn")
                } else {
                    nvhAt("lpnContainer")?.gone()
                    // On the move-all page a known location goes straight on to the bulk transfer,
                    // with errors silenced. Other pages move focus to serial number entry.
                    if (thisPage()?.id == INV_TRANSFER_ALL) doConfirmTransAll(true)
                    else {
                        editAt("edit_sn") {
                            lastFocus = it
                            it.requestFocus()
                        }
                    }
                }
            } else {
                locInfo = null
                Net
                    .post()
                    .url(Api.CHECK_LOC + "?code=$loc")
                    .byF(this)
                    .value(loc)
                    .execute(object : Callback<LocInfo>() {
                        override fun onComplete(t: LocInfo?, responseMsg: String) {
                            if (t == null) {
                                showMsg(responseMsg)
                                return
                            }
                            if ("0" != t.code) {
                                showMsg(t.message, responseMsg)
                                return
                            }
                            idAt("edit_loc")?.setValue(loc)
                            locInfo = t.data
                            if (locInfo?.trackLpn == "YES") {
                                nvhAt("lpnContainer")?.visible()
                                requestFocus("edit_lpn")
                            } else {
                                nvhAt("lpnContainer")?.gone()
                                // Same next step as the cached path: the move-all page transfers
                                // with errors silenced, and other pages focus the serial number
                                // field.
                                if (thisPage()?.id == INV_TRANSFER_ALL) doConfirmTransAll(true)
                                else editAt("edit_sn") {
                                    lastFocus = it
                                    it.requestFocus()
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
     * Starts the move-all with the typed location. A location matching the cached one goes to the
     * request, with the LPN when one is tracked. Any other location goes through doCheckLoc, whose
     * lookup calls back here with errors silenced when no LPN is needed.
     */
    private fun doConfirmTransAll(ignoreError: Boolean) {
        nvhAt("lpnContainer")?.gone()
        val edit = idAt("edit_loc")
        if (null == edit) {
            if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val loc = edit.valueAsString()
        if (loc.isNullOrEmpty()) {
            if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_LOC_CANT_BE_NULL))
            requestFocus("edit_loc")
        } else {
            if (loc.equals(locInfo?.code, ignoreCase = true)) {
                if (locInfo?.trackLpn == "YES") {
                    nvhAt("lpnContainer")?.visible()
                    requestFocus("edit_lpn")
                    // Focus is moved to the LPN field before it is read, so an empty LPN leaves
                    // the cursor there for the scan.
                    val lpn = idAt("edit_lpn")?.valueAsString()
                    if (lpn.isNullOrEmpty()) {
                        if (!ignoreError) showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
                        requestFocus("edit_lpn")
                    } else {
                        doActuallyConfirmTransAll(loc, lpn)
                    }
                } else {
                    nvhAt("lpnContainer")?.gone()
                    doActuallyConfirmTransAll(loc, null)
                }
            } else {
                doCheckLoc()
            }
        }
    }

    /**
     * Posts all ids from invIds to the target location and LPN. Both fields are emptied before
     * sending, whatever the outcome; on success the page closes and the shared query state is
     * reset.
     */
    private fun doActuallyConfirmTransAll(loc: String, lpn: String?) {
        idAt("edit_loc")?.setValue("")
        idAt("edit_lpn")?.setValue("")
        Net
            .post()
            .url(Api.INV.TRANSFER)
            .loadPamara("ids", invIds)
            .loadPamara("toLpn", lpn)
            .loadPamara("toLocationCode", loc)
            .byF(this)
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (0 != t.code) {
                        showMsg(t._msg(), responseMsg)
                        return
                    }
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    finish()
                    clear()
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Looks up the transferable inventory at a source location, which is required, narrowed by
     * LPN, SKU, company and status. The field values here are not trimmed. Non-empty results
     * replace invIds with the non-null ids and open the move-all page; an empty result shows the
     * response message.
     */
    private fun askApi2QueryInvForTrans() {
        val edit = idAt("edit_loc")
        if (null == edit) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        val locValue = edit.valueAsString()
        if (locValue.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ORIGIN_LOC_CANT_BE_NULL))
            return
        }
        val loc = idAt("edit_loc")?.valueAsString()//转移查询，位置是必录
        val lpn = idAt("edit_lpn")?.valueAsString()//有lpn就录
        val sku = idAt("edit_sku")?.valueAsString()//有物料就录
        val company = companyId?.trim()
        val sts = inventorySts?.trim()
        val pamaras = mutableMapOf<String, Any>()//至少输入一个
        if (!loc.isNullOrEmpty()) pamaras["locationCode"] = loc
        if (!lpn.isNullOrEmpty()) pamaras["lpn"] = lpn
        if (!sku.isNullOrEmpty()) pamaras["skuCode"] = sku
        //以下两项提供了也得录
        if (!company.isNullOrEmpty()) pamaras["warehouseCompanyId"] = company
        if (!sts.isNullOrEmpty()) pamaras["inventorySts"] = sts
        if (pamaras.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_INV_QUERY_PAMARAS_CANT_BE_NULL))
            return
        }
        clearInput()
        Net
            .post()
            .url(Api.INV.CHECKLOC)
            .loadPamaras(pamaras)
            .byF(this)
            .execute(object : Callback<LocCheckEntity>() {
                override fun onComplete(t: LocCheckEntity?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if ("0" != t.code) {
                        showMsg(t.message, responseMsg)
                        return
                    }
                    t.data.let { itI ->
                        if (itI.isNullOrEmpty()) showMsg(responseMsg)
                        else {
                            // The inputs are cleared again so the move-all page opens with empty
                            // fields.
                            clearInput()
                            invIds.clear()
                            invIds.addAll(itI.filterNotNull())
                            startTo(INV_TRANSFER_ALL)
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Runs the stock query. A location, LPN or SKU is required after trimming, while company and
     * status only narrow the result. The filters are saved in map for the refresh replay, then the
     * request is sent with errors shown.
     */
    private fun askApi2QueryInv() {
        map.clear()
        invs.clear()
        val loc = idAt("edit_loc")?.valueAsString()?.trim()
        val lpn = idAt("edit_lpn")?.valueAsString()?.trim()
        val sku = idAt("edit_sku")?.valueAsString()?.trim()
        val company = companyId?.trim()
        val sts = inventorySts?.trim()
        val pamaras = mutableMapOf<String, Any>()//至少输入一个
        if (!loc.isNullOrEmpty()) pamaras["locationCode"] = loc
        if (!lpn.isNullOrEmpty()) pamaras["lpn"] = lpn
        if (!sku.isNullOrEmpty()) pamaras["skuCode"] = sku
        if (pamaras.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_AT_LEAST_INPUT_ONE_OF))
            return
        }
        //以下两项提供了也得录
        if (!company.isNullOrEmpty()) pamaras["warehouseCompanyId"] = company
        if (!sts.isNullOrEmpty()) pamaras["inventorySts"] = sts
        if (pamaras.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_INV_QUERY_PAMARAS_CANT_BE_NULL))
            return
        }
        clearInput()
        map.clear()
        map.putAll(pamaras)
        askApi2QueryInv(pamaras, false)
    }

    /**
     * Sends the query and appends the rows to invs before opening the detail page. ignoreError
     * silences only a non-zero server code; a null response or a failed request is still shown.
     */
    private fun askApi2QueryInv(pamaras: Map<String, Any>, ignoreError: Boolean) {
        Net
            .post()
            .url(Api.INV.FIND_INVS)
            .loadPamaras(pamaras)
            .byF(this)
            .execute(object : Callback<InvInfo>() {
                override fun onComplete(t: InvInfo?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        Logger.log(responseMsg)
                        return
                    }
                    if ("0" != t.code) {
                        if (!ignoreError) showMsg(t.message, responseMsg)
                        Logger.log(responseMsg)
                        return
                    }
                    t.data.let { itInvs ->
                        if (itInvs.isNullOrEmpty()) return
                        invs.addAll(itInvs)
                        startTo(INV_DETAIL)
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    /**
     * Resets the query-related shared state; the serial number sets are left as they are.
     */
    private fun clear() {
        map.clear()
        invs.clear()
        invIds.clear()
        locInfo = null
        current = null
    }

    /**
     * Every event it receives repeats the last saved query with errors silenced; it is registered
     * only for EVENT_REFRESH.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        askApi2QueryInv(map, true)
    }

    /**
     * Empties the four edit fields and both filters, and resets their spinners, so the next query
     * starts without stale filters.
     */
    private fun clearInput() {
        idAt("edit_loc")?.setValue("")
        idAt("edit_lpn")?.setValue("")
        idAt("edit_sku")?.setValue("")
        idAt("edit_qty")?.setValue("")
        companyId = null
        inventorySts = null
        clearSpinner("company_select")
        clearSpinner("inventorySts_select")
    }

    /**
     * Takes the scanned serial number and clears the field for the next scan, then fetches the
     * company parse rules for the current row's companyId; the callback gets the fragment and the
     * raw scan.
     */
    private fun loadSns() {
        editAt("edit_sn") {
            val sn = it.valueAsString()
            it.setText("")
            if (sn.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_BE_NULL))
            } else {
                Dats.companyParseRules(
                    this, current?.companyId, loadSnParsedCallback(this, sn)
                )
            }
        }
    }

    /**
     * Adds a scan to loadedSns after checking it. Without parse results, the raw scan must be
     * known and not yet loaded. With them, the parsed serial numbers found in tmpSnCache are
     * gathered case-insensitively, falling back to the raw scan, and those already loaded are
     * dropped. For example, "S1", "s1" and "S2", all known, with S1 loaded, leave {S2}. What
     * remains passes the quantity check before the batch callback runs.
     */
    fun doRealLoadSns(sn: String, parsed: Attr?) {
        if (null == parsed) {
            if (loadedSns.contains(sn)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
            } else if (tmpSnCache.containsKey(sn)) {
                checkNumOutOf(listOf(sn), loadSnCallback(sn, this))
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            }
        } else {
            val containedSns = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            parsed.serialNumbers()?.forEach {
                if (tmpSnCache.contains(it)) containedSns.add(it)
            }
            if (containedSns.isEmpty() && tmpSnCache.containsKey(sn)) containedSns.add(sn)
            if (containedSns.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            } else {
                val notLoadedSns = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
                containedSns.forEach {
                    if (!loadedSns.contains(it)) notLoadedSns.add(it)
                }
                // Every matching serial number is already loaded, so the scan counts as repeated.
                if (notLoadedSns.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_REPEATED))
                } else {
                    checkNumOutOf(notLoadedSns, loadSetCallback(notLoadedSns, this))
                }
            }
        }
    }

    /**
     * Removes a scan from loadedSns, mirroring doRealLoadSns: parsed serial numbers that are
     * loaded are removed, falling back to the raw scan. If none match, a message is shown and
     * nothing changes. Each removal recomputes the quantity and the list.
     */
    fun doUnLoadSns(sn: String, parsed: Attr?) {
        if (null == parsed) {
            if (loadedSns.contains(sn)) {
                loadedSns.remove(sn)
                caculateAndUpdateUi()
            } else {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
            }
        } else {
            val containedSns = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            parsed.serialNumbers()?.forEach {
                if (loadedSns.contains(it)) containedSns.add(it)
            }
            if (containedSns.isEmpty()) {
                if (loadedSns.contains(sn)) containedSns.add(sn)
                else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_THE_SN))
                    return
                }
            }
            containedSns.forEach {
                loadedSns.remove(it)
            }
            caculateAndUpdateUi()
        }
    }

    /**
     * Recomputes the collected quantity from scratch as the sum of unitQty over loaded serial
     * numbers found in tmpSnCache, where a missing unitQty counts as 0 and unknown serial numbers
     * are skipped. For example, S1 with 2 and S2 with null give 2. It then rebuilds the list and
     * the label.
     */
    fun caculateAndUpdateUi() {
        snCollectedQty = BigDecimal.ZERO
        val sns = mutableListOf<Map<String, String>>()
        loadedSns.forEach {
            tmpSnCache[it]?.let { sn ->
                snCollectedQty = snCollectedQty?.add(sn.unitQty ?: BigDecimal.ZERO)
                sns.add(node(sn))
            }
        }
        listAt("list")?.setValue(sns)
        updateSnsIndex()
    }

    /**
     * Runs func only if the collected quantity plus the candidates' unit quantities stays within
     * the available quantity. With 5 available and 3 collected, candidates of 1 and 2 reach 4 and
     * then 6, which is over 5, so the message shows and func does not run. Candidates missing from
     * tmpSnCache add nothing.
     */
    private fun checkNumOutOf(notLoadedSns: Collection<String>, func: () -> Unit) {
        val totalQty =
            BigDecimal(0).add(current?.onHandQty ?: BigDecimal.ZERO)
                .subtract(current?.frozenQty ?: BigDecimal.ZERO)
                .subtract(current?.allocatedQty ?: BigDecimal.ZERO)
        var tmp = snCollectedQty ?: BigDecimal.ZERO
        notLoadedSns.forEach {
            tmpSnCache[it]?.let { sn ->
                tmp = tmp.add(sn.unitQty ?: BigDecimal.ZERO)
                if (tmp.compareTo(totalQty) > 0) {//数量溢出
                    showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                    // forEach is inline, so this return leaves checkNumOutOf itself and func is
                    // skipped.
                    return
                }
            }
        }
        func()
    }
}

// The shared state and the callbacks InvF hands on, each from the helper class that does its work.
private fun createInvs() = InvFInvsInitializer()
private fun createInvIds() = InvFInvIdsInitializer()
private fun createBus() = InvFBusInitializer()
private fun createTmpSnCache() = InvFTmpSnCacheInitializer()
private fun createLoadedSns() = InvFLoadedSnsInitializer()
/**
 * Used through a lazy instance property, so each fragment gets its own display cache.
 */
private fun createCache() = InvFCacheInitializer()
private fun inventoryStsCallback(spinner: IWidget, f: InvF) = InvFInventoryStsSpinnerBinder(spinner, f)
private fun companyCallback(spinner: IWidget, f: InvF) = InvFCompanySpinnerBinder(spinner, f)
/**
 * Receives the page's widget ids from ids { } in the quantity branch of init.
 */
private fun qtyCallback(ids: Set<String>) = InvFInitEditFiller(ids)
/**
 * Each detail filler gets the row, the shared display map and the display function from load.
 */
private fun companyLoadCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadOwnerFiller(data, map, func)
private fun nameLoadCallback(map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) = InvFLoadSkuNameFiller(map, func)
private fun inventoryLoadCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadInventoryStsFiller(data, map, func)
private fun shelfLifeLoadCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadShelfLifeStsFiller(data, map, func)
/**
 * Declared on InvF so the attribute filler also receives the fragment, unlike the other load
 * fillers.
 */
private fun InvF.attributeLoadCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadAttributesFiller(data, this, map, func)
/**
 * The summary fillers take the same arguments as the detail ones and fill the map built by
 * loadAsSum.
 */
private fun sumCompanyCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadAsSumOwnerFiller(data, map, func)
private fun sumNameCallback(map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) = InvFLoadAsSumSkuNameFiller(map, func)
private fun sumInventoryCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadAsSumInventoryStsFiller(data, map, func)
private fun sumShelfLifeCallback(data: InvInfoData, map: MutableMap<String, String>, func: (Map<String, String>) -> Unit) =
    InvFLoadAsSumShelfLifeStsFiller(data, map, func)
/**
 * Handed to ids(...) once the location check passes.
 */
private fun checkLocFallback(f: InvF) = InvFLinkSetHandler(f)
private fun checkLpnFallback(f: InvF) = InvFLinkSetHandlerEdit(f)
/**
 * A null LPN becomes "" so the confirm step always gets a String.
 */
private fun confirmTransferCallback(f: InvF, loc: String, lpn: String?) = InvFConfirmTransferIdLambda(f, loc, lpn ?: "")
/**
 * Gets the fragment and the raw scan, to act on once the parse rules arrive.
 */
private fun loadSnParsedCallback(f: InvF, sn: String) = InvFParseAndLoadOrUnLoadSnCallback(f, sn)
/**
 * Runs after the quantity check for a single raw serial number.
 */
private fun loadSnCallback(sn: String, f: InvF) = InvFRealLoadSnsAction(sn, f)
/**
 * Runs after the quantity check for the set of not-yet-loaded serial numbers.
 */
private fun loadSetCallback(sns: TreeSet<String>, f: InvF) = InvFRealLoadSnsBatchAction(sns, f)

/** The detailTransfer body: target location, LPN if any, quantity, row id and the loaded serial numbers. */
private fun doActuallyConfirmTransferParams(loc: String, lpn: String, qty: BigDecimal?, id: String) =
    mutableMapOf<String, Any?>().also(InvFConfirmTransferFiller(loc, lpn, qty, id))
