/*
 * Runs batch receiving, where several scanned LPN containers of one warehouse SKU are confirmed
 * together by overriding the hooks of the single-container flow in LpnReceiptF. init branches on
 * the current page id. The scan page fills the shared scanded list and its case-insensitive code
 * set. confirmBatchLpns turns them into ReceiptF._receiptDas rows and opens the detail or
 * collection page. confirmAt posts one row at a time, and getNextFunc chains the row returned by
 * getNext until none is left. confirmAll and the serial-collection page copy scanded into _scanded
 * so later pages can walk the containers on their own. The lists, the code set and the bus live in
 * the companion object, so every page of the flow shares them. Anti-scan, batch-confirm and
 * serial-complete events pass between pages through that bus; they are registered in init and
 * removed in onDetach.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.display
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ACTION_SUCCESS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_FIND_THE_RECEIPT_CONTAINER
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONTAINERCODE_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_RECEIVED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PLEASE_FIRST_SELECT_TO_BE_RECEIPT_CONTAINERS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PLEASE_SCAN_CONTAINER_AT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_CONTAINER_REPEATED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_CONTAINER_UNEXIST_OR_RECEIPTED
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity.DataBean.BuildLpnReceiptContainersBean
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity.DataBean.ReceiptDetailsBean
import java.math.BigDecimal
import java.util.TreeSet
import kotlin.jvm.internal.Ref

/**
 * The batch fragment swaps in its own behaviour for the inherited receipt pages through overrides
 * and passes every other page to LpnReceiptF.
 */
class LpnBatchReceiptF : LpnReceiptF() {

    /**
     * Sets up whichever page is showing; idAt lookups are null-checked throughout because a widget
     * may not exist on the current page.
     */
    override fun init(){

        when(thisPage()?.id){
            "receipt_code" ->{//初始化界面
                if (!Dats.quickPutAway()) {//当租户不支持快速上架时, 自动上架直接禁用
                    // The switch is forced off in memory, in saved config and on screen so all
                    // three agree before the switch is hidden.
                    ReceiptF.putAway = "false"
                    Dats.saveConfig(this,BATCH_QUICK_PUTAWAY, "false")
                    setSwitchValue(BATCH_QUICK_PUTAWAY, "false")
                    idAt(BATCH_QUICK_PUTAWAY)?.changeVisibility(View.GONE)
                    disableDrawable()
                }else{
                    Dats.config(this){
                        setSwitchValue(BATCH_QUICK_PUTAWAY, it[BATCH_QUICK_PUTAWAY])
                        // putAway becomes "true" only when the saved value is exactly "true"; a
                        // missing or different value gives "false".
                        ReceiptF.putAway = (it[BATCH_QUICK_PUTAWAY] == "true").toString()
                    }
                }
                // A new receipt-code page starts clean: receipt data is cleared and autoCheckIn of
                // LpnReceiptF is turned off.
                clearReceiptDat()
                LpnReceiptF.autoCheckIn = false
            }
            RECEIPT_RECEIVED ->{
                idAt("orderCode")?.setValue(ReceiptF.receiptEntity?.data?.receiptHeader?.code)
                showReceivedItems()
            }
            RECEIPT_LPN ->{
                idAt("orderCode")?.setValue(ReceiptF.receiptEntity?.data?.receiptHeader?.code)
                // These listeners are removed again in onDetach; keep that pairing when adding
                // events, since bus is shared by every page.
                bus.register(EVENT_ANTISCAN, this)
                bus.register(EVENT_BATCH_CONFIRM,this)
                // Entering the scan page discards earlier containers so a batch starts empty, then
                // the single-container setup runs and the count is shown.
                clearScanded()
                super.init()
                updateScandedQty()
            }
            "receipt_detail" ->{
                // Clearing toPutAwayDats keeps putaway data from an earlier batch out of this one.
                ReceiptF.toPutAwayDats.clear()
                idAt("skuCode")?.setValue(ReceiptF.toReceipt?.skuCode)
                idAt("skuName")?.setValue(ReceiptF.toReceipt?.skuName)
                // The detail page describes all containers at once, so it shows how many are in
                // the batch.
                idAt("summary_container_count")?.setValue(scanded.size.toString())
                Dats.inventoryStsAt(this){inventoryStsList->
                    idAt("inventorysts")?.apply {
                        if(this is SpinnerImpl){
                            fillFirst(false)
                            setValue(inventoryStsList.map { it.name?:"" }.toMutableList())
                            // Key example: receipt code R1 and sku id 5 give "R1-5". A null part
                            // appears as the text null. The last status chosen for that pair is
                            // stored under this key and restored below.
                            val key = ReceiptF.toReceipt?.receiptCode + "-" + ReceiptF.toReceipt?.skuId
                            setOnSelectListener(InventoryStsNameLambda(inventoryStsList,key))
                            Dats.lastInventorySys(key)?.takeIf { it.isNotEmpty() }
                                ?.let { lastInventorySys ->
                                    inventoryStsList.find { it.code == lastInventorySys }?.let { sts ->
                                        setSelected(sts.name)
                                        // A restored status goes to every batch row, because all
                                        // rows share one SKU and one status choice.
                                        ReceiptF._receiptDas.forEach {
                                            it.inventorySts = sts.code
                                        }
                                    }
                                }
                            Dats.inventoryStsAt(this@LpnBatchReceiptF,InventoryStsSelectLambda(this))
                        }
                    }
                }
                // Disposal codes are offered only when the header setting is exactly "YES".
                // Otherwise the field and its label become INVISIBLE, which keeps their layout
                // space.
                if(ReceiptF.receiptEntity?.data?.receiptHeaderSettings?.useDisposalCode == "YES"){
                    Dats.disposeAt(this){disposeList->
                        idAt("disposalCode")?.apply {
                            this.takeIf { it is SpinnerImpl }?.let {
                                with(it as SpinnerImpl){
                                    fillFirst(false)
                                    setValue(disposeList.map { it.name?:"" }.toMutableList())
                                    setOnSelectListener(DisposalNameLambda(disposeList))
                                }
                            }
                        }
                    }
                }else{
                    idAt("disposalCode")?.changeVisibility(View.INVISIBLE)
                    idAt("disposalCodeTv")?.changeVisibility(View.INVISIBLE)
                }
            }
            "receipt_putaway" ->{
                // total feeds the progress label in updatePutAwayUi. When scanded has already been
                // emptied by a batch confirm, the copy in _scanded supplies the count.
                total = if(scanded.isEmpty()) _scanded.size else scanded.size
                super.init()
            }
            BaseFragmentV1.COLLECT_SN->{
                _scanded.clear()
                _scanded.addAll(scanded)
                // _index starts at the batch size. Subtracting the number of rows still in
                // _receiptDas gives the position of the current container.
                _index = scanded.size
                super.init()
                idAt("containerCode")?.apply {
                    setValue(_scanded.getOrNull(0)?.receiptContainerHeader?.code)
                }
                // Removed again in onDetach when this page goes away.
                bus.register(BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE,this)
            }
            else ->{
                super.init()
            }
        }


    }

    override fun onDetach() {
        super.onDetach()
        // Unregisters exactly the events the same page registered in init; other pages registered
        // none.
        when (thisPage()?.id) {
            RECEIPT_LPN -> {
                bus.unRegister(EVENT_ANTISCAN, this)
                bus.unRegister(EVENT_BATCH_CONFIRM, this)
            }
            BaseFragmentV1.COLLECT_SN -> bus.unRegister(BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE, this)
        }
    }

    /**
     * Lists the receipt's LPN containers that are not yet in set, so containers already scanned
     * drop out. If the receipt has none, or none is left, it shows a message and goes back.
     * ignoreError only silences the first of those messages.
     */
    override fun show2ReceiptItems(ignoreError: Boolean) {
        val receipt = ReceiptF.receiptEntity
        if (receipt?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            if (!ignoreError) {
                showMsg(Translate.translate(RF_NO_DETAILS_TO_RECEIVE))
            }
            back()
            return
        }
        val vList = idAt("list") ?: return
        val l = mutableListOf<MutableMap<String, String>>()
        // tmp holds the container beans in the same order as the row maps in l, so a row position
        // on screen finds its bean; paging keeps both in step.
        val tmp = mutableListOf<BuildLpnReceiptContainersBean>()
        receipt?.data?.buildLpnReceiptContainers?.forEach {
            // 跳过已扫描的容器
            if (it != null && !set.contains(it.receiptContainerHeader.code)) {
                val dat = mutableMapOf<String, String>()
                l.add(dat)
                dat["containerCode"] = it.receiptContainerHeader.code ?: ""
                dat["skuName"] = it.receiptContainerDetails?.getOrNull(0)?.skuName ?: ""
                val detail = it.receiptContainerDetails.getOrNull(0)
                // Shows the quantity with its unit in brackets; a missing detail or unit appears
                // as the text null.
                dat["qty"] = "${detail?.qty?.display()} (${detail?.unitName})"
                tmp.add(it)
            }
        }
        if (l.isEmpty()) {
            showMsg(Translate.translate(RF_NO_DETAILS_TO_RECEIVE))
            back()
            return
        }
        // With pages of 7, 16 rows give 3 pages, and the label starts at "1 / 3".
        if (l.size > 7) {//分页显示, 每页7条
            // One IntRef holds the page index for both arrow listeners, so previous and next move
            // the same counter.
            val i = Ref.IntRef()
            val spilted = spilteList(l, 7)
            val tmpSpilted = spilteList(tmp, 7)
            vList.setValue(spilted[i.element])
            // tmp is cut down to the first page's beans so it matches the rows shown.
            tmp.clear()
            tmp.addAll(tmpSpilted[i.element])
            val widget = idAt("index")
            widget?.setValue("${i.element + 1} / ${spilted.size}")
            (idAt("previous") as View?)?.setOnClickListener(ItemClickListener(i, spilted, vList, widget, tmp, tmpSpilted))
            (idAt("next") as View?)?.setOnClickListener(ConfirmClickListener(i, spilted, vList, widget, tmp, tmpSpilted))
        } else {
            vList.setValue(l)
            val widget = idAt("index")
            if (widget != null && widget is TextImpl) {
                widget.setText("1 / 1")
            }
            // With a single page, both arrows get Util.Func.ON_CLICK_LISTENER, replacing any
            // paging listener left from an earlier, longer list.
            val next = idAt("next")
            if (next != null) {
                (next as View).setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            }
            val previous = idAt("previous")
            if (previous != null) {
                (previous as View).setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            }
        }
    }

    /**
     * 丢弃
     */
    fun clearScanded() {
        // set must always be cleared with scanded, because set is the duplicate check for
        // scanded's container codes.
        scanded.clear()
        set.clear()
    }

    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        // Every case handled here returns false; any other convention goes to LpnReceiptF.link and
        // its result is returned.
        when(conventions){
            "confirmBatchLpns" ->{//确认批量收货
                confirmBatchLpns()
            }
            "anti_scan_container" ->{//反扫容器
                antiScanContainer()
            }
            "showReceived" ->{//显示已收货的容器条码
                showReceived()
            }
            "switch_changed" ->{//点击了开关
                // The switch id is the config key, so the batch quick-putaway value persists and
                // init reads it back. A null value is stored and applied as empty text.
                Dats.saveConfig(null,id, value?:"")
                ReceiptF.putAway = value?:""
            }
            else ->{
                return super.link(conventions, id, event, from, value)
            }
        }
        return false
    }
    fun showReceived() {
        // The received list opens only when at least one container has been scanned.
        if(scanded.isEmpty()){
            showMsg(Translate.translate(RF_NO_DETAILS_RECEIVED))
        }else{
            startTo(RECEIPT_RECEIVED)
        }
    }

    fun antiScanContainer() {
        // Removes one container from the batch by its header code, compared ignoring case.
        getWidgetValueById(true,"antiScan"){lpn ->
            when {
                lpn.isNullOrEmpty() -> showMsg(Translate.translate(RF_CONTAINERCODE_CANT_BE_NULL))
                else -> {
                    var existed = false
                    val l = mutableListOf<BuildLpnReceiptContainersBean>()
                    // scanded is rebuilt from every entry whose code does not match, so all
                    // entries with that code are dropped.
                    scanded.forEach {
                        if(lpn.equals(it.receiptContainerHeader?.code,true)){
                            existed = true
                        }else{
                            l.add(it)
                        }
                    }
                    if(!existed){
                        showMsg(Translate.translate(RF_CANT_FIND_THE_RECEIPT_CONTAINER))
                    }else{
                        scanded.clear()
                        scanded.addAll(l)
                        // set is rebuilt from each detail's containerCode, the same value
                        // handleReceiptContainer adds, so the removed container can be scanned
                        // again.
                        set.clear()
                        scanded.forEach {
                            set.add(it.receiptContainerDetails?.getOrNull(0)?.containerCode?:"")
                        }
                        showReceivedItems()
                        // The scan page is still registered on the shared bus, so it refreshes its
                        // count after a removal made on this page.
                        bus.notify(EVENT_ANTISCAN,this,null)
                    }

                }
            }
        }
    }

    /**
     * Same layout as show2ReceiptItems, but over scanded and with 6 rows per page; an empty batch
     * clears the list and leaves the paging widgets as they were.
     */
    fun showReceivedItems() {
        val vList = idAt("list") ?: return
        val l = mutableListOf<MutableMap<String, String>>()
        val tmp = mutableListOf<BuildLpnReceiptContainersBean>()
        scanded.forEach {
            val dat = mutableMapOf<String, String>()
            l.add(dat)
            dat["containerCode"] = it.receiptContainerHeader.code ?: ""
            dat["skuName"] = it.receiptContainerDetails?.getOrNull(0)?.skuName ?: ""
            val detail = it.receiptContainerDetails.getOrNull(0)
            dat["qty"] = "${detail?.qty?.display()} (${detail?.unitName})"
            tmp.add(it)
        }
        if (l.isEmpty()) {
            vList.setValue(null)
            return
        }
        if (l.size > 6) {//分页显示, 每页6条
            val i = Ref.IntRef()
            val spilted = spilteList(l, 6)
            val tmpSpilted = spilteList(tmp, 6)
            vList.setValue(spilted[i.element])
            tmp.clear()
            tmp.addAll(tmpSpilted[i.element])
            val widget = idAt("index")
            widget?.setValue("${i.element + 1} / ${spilted.size}")
            (idAt("previous") as View?)?.setOnClickListener(ItemClickListener(i, spilted, vList, widget, tmp, tmpSpilted))
            (idAt("next") as View?)?.setOnClickListener(ConfirmClickListener(i, spilted, vList, widget, tmp, tmpSpilted))
        } else {
            vList.setValue(l)
            val widget = idAt("index")
            if (widget != null && widget is TextImpl) {
                widget.setText("1 / 1")
            }
            val next = idAt("next")
            if (next != null) {
                (next as View).setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            }
            val previous = idAt("previous")
            if (previous != null) {
                (previous as View).setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            }
        }
    }

    /**
     * 确认批量收货
     */
    fun confirmBatchLpns() {
        // locId is the receiving platform. Without it, or without scanned containers, nothing is
        // built.
        if(LpnReceiptF.locId.isNullOrEmpty()){
            showMsg( Translate.translate(RF_RECEIPT_PLATFORM_CANT_BE_NULL))
            return
        }
        if(scanded.isEmpty()){
            showMsg(Translate.translate(RF_PLEASE_FIRST_SELECT_TO_BE_RECEIPT_CONTAINERS))
            return
        }
        // _receiptDas is rebuilt from scratch, one row per scanned container.
        ReceiptF._receiptDas.clear()
        val rcd = scanded.getOrNull(0)
        // toReceipt, the receipt detail the shared pages work on, is modelled on the first
        // container's first detail. handleReceiptContainer only admits containers of the first
        // container's warehouse SKU, so that detail speaks for the batch.
        with(scanded.getOrNull(0)?.receiptContainerDetails?.getOrNull(0)){
            ReceiptF.toReceipt = ReceiptDetailsBean().apply {
                this.id = this@with?.receiptDetailId
                this.receiptCode = rcd?.receiptContainerHeader?.receiptCode
                this.receiptId = rcd?.receiptContainerHeader?.receiptId
                this.warehouseCompanyId = this@with?.warehouseCompanyId
                this.companyCode = this@with?.companyCode
                this.companyId = this@with?.companyId
                warehouseSkuId = this@with?.warehouseSkuId
                skuId = this@with?.skuId
                skuCode = this@with?.skuCode
                skuName = this@with?.skuName
                qty = this@with?.qty
                qtyUM = this@with?.qtyUM
                unitQty = this@with?.unitQty
                totalQty = this@with?.totalQty
                // openQty is taken from totalQty as well.
                openQty = this@with?.totalQty
                inventorySts = this@with?.inventorySts
            }
        }

        // Each row carries one container: quantity, unit, detail and container ids, "LPN" as
        // receiving method and the platform as source location.
        scanded.forEach {
            ReceiptF._receiptDas.add(ReceiptF._ReceiptDat().apply {
                val itemValue = it.receiptContainerDetails?.getOrNull(0)
                this._qty = itemValue?.qty
                this.qty = itemValue?.qty?.display() ?: ""
                this.receiptDetailId = itemValue?.receiptDetailId
                this.containerCode = itemValue?.containerCode
                this.containerId = itemValue?.containerId
                this.qtyUM = itemValue?.qtyUM
                this.receivingMethod = "LPN"
                this.fromLocationId = LpnReceiptF.locId
            })
        }
        Dats.unitsAt(this, ReceiptF.toReceipt?.warehouseSkuId,ConfirmBatchLpnsUnitsHandler)
        // toReceipt was assigned a new object just above, so the !! finds a value. The flow goes
        // to receipt_detail when neither case size nor the size widget needs collecting, and to
        // receipt_cs_collect otherwise.
        checkCollectCsAndWidget(ReceiptF.receiptEntity?.data?.receiptHeaderSettings,ReceiptF.toReceipt!!){collectCs, collectSizeWidget, sd->
            ReceiptF._collectCs = collectCs
            ReceiptF._collectWidget = collectSizeWidget
            if(!collectCs && !collectSizeWidget){
                startTo("receipt_detail")
            }else{
                startTo("receipt_cs_collect")
            }
        }
    }

    /**
     * Batch size captured when serial collection starts; see updateSnIndex for how it locates the
     * current container.
     */
    var _index = 0
    var index = 0
    /**
     * Clears current, then searches the receipt's LPN containers for the code, ignoring case. The
     * first match sets defaultUnitCode from its first detail and is handled, and the return ends
     * the search. Only when nothing matches is the not-found message shown.
     */
    override fun queryForContainer(code:String){
        LpnReceiptF.current = null
        ReceiptF.receiptEntity?.data?.buildLpnReceiptContainers?.forEach {
            if(code.equals(it.receiptContainerHeader?.code, ignoreCase = true)){
                ReceiptF.defaultUnitCode = it.receiptContainerDetails?.getOrNull(0)?.qtyUM
                handleReceiptContainer(it)
                return
            }
        }
        showMsg(Translate.translate(RF_RECEIPT_CONTAINER_UNEXIST_OR_RECEIPTED))
    }

    /**
     * A container joins the batch only if its first detail has a container code, that code is not
     * in set yet, and its warehouse SKU equals the first scanned container's. The very first
     * container skips the SKU check.
     */
    override fun handleReceiptContainer(it:BuildLpnReceiptContainersBean){
        val containerCode = it.receiptContainerDetails?.getOrNull(0)?.containerCode
        if(containerCode.isNullOrEmpty()){
            showMsg(Translate.translate(RF_DATA_ERROR))
            Logger.log("containerCode isNullOrEmpty")
            return
        }
        if(set.contains(containerCode)){
            showMsg(Translate.translate(RF_RECEIPT_CONTAINER_REPEATED))
        }else{
            if(scanded.isEmpty()){
                scanded.add(it)
                set.add(containerCode)
                updateScandedQty()
            }else{
                val oldSku = scanded.getOrNull(0)?.receiptContainerDetails?.getOrNull(0)?.skuCode
                val newWarehouseSkuId = it.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId
                val oldWarehouseSkuId = scanded.getOrNull(0)?.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId
                if(oldWarehouseSkuId != newWarehouseSkuId){
                    // The translated text marks the slot with {}, which becomes %s so
                    // String.format can insert the first container's SKU code.
                    showMsg(String.format( Translate.translate(RF_PLEASE_SCAN_CONTAINER_AT).replace("{}","%s"), oldSku ?: ""))
                }else{
                    scanded.add(it)
                    set.add(containerCode)
                    updateScandedQty()
                }
            }
        }
    }

    /**
     * Shows the scanned count; does nothing on pages without a scanded widget.
     */
    fun updateScandedQty() = idAt("scanded")?.setValue(scanded.size.toString())

    override fun onEvent(event: String, from: Any, value: String?) {
        when(event){
            EVENT_ANTISCAN ->{
                updateScandedQty()
            }
            EVENT_BATCH_CONFIRM ->{
                // After a batch confirm the scan page forgets its containers so the next batch
                // starts empty.
                scanded.clear()
                set.clear()
                updateScandedQty()
            }
            BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE ->{//序列号采集完毕
                // Once one container's serials are complete, the count, caches and list reset for
                // the next container, and the label shows the first entry of _scanded.
                snCollectedQty = BigDecimal.ZERO
                recordedSns.clear()
                snCache.clear()
                listAt("list")?.setValue(null)
                updateSnIndex("index")
                idAt("containerCode")?.apply {
                    setValue(_scanded.getOrNull(0)?.receiptContainerHeader?.code)
                }
            }
            else ->{
                super.onEvent(event, from, value)
            }
        }
    }

    override fun tryCompleteCollectSn():Boolean{
        val qty = ReceiptF._receiptDas.getOrNull(0)?.totalQty
        // Completes when the collected count equals the first row's totalQty. BigDecimal compareTo
        // ignores scale, so 5 and 5.00 match. A null target counts as zero, and a null collected
        // count never matches.
        if (snCollectedQty?.compareTo(qty ?: BigDecimal.ZERO) == 0) {// 当前序列号已采集满数量
            idAt("containerCode")?.apply {
                // Moves the container label on to the next container. When the current container
                // is the last one, it stays on that container.
                val at = _index - ReceiptF._receiptDas.size
                // Example with 3 containers and _index 3: with 3 rows left, at is 0 and the label
                // shows the second container. With 1 row left, at is 2, and minOf keeps the index
                // at 2, the last one.
                setValue(scanded[minOf(at + 1, scanded.size - 1)].receiptContainerHeader?.code)
            }
            // sn decides the target list: serials go to serialNumberList, otherwise tracking codes
            // go to trackingCodeHistoryList. Each entry pairs a recorded key with its unit code,
            // and missing values become empty text.
            checkCollectSnOrTrackingCode(ReceiptF.toReceipt?.warehouseSkuId){sn,sd->
                if(sn){
                    ReceiptF._receiptDas.getOrNull(0)?.serialNumberList = mutableListOf()
                    recordedSns.forEach {
                        ReceiptF._receiptDas.getOrNull(0)?.serialNumberList?.add(mapOf("serialNumber" to (it["key"]?:""),"qtyUM" to (it["unitCode"]?:"")))
                    }
                }else{
                    ReceiptF._receiptDas.getOrNull(0)?.trackingCodeHistoryList = mutableListOf()
                    recordedSns.forEach {
                        ReceiptF._receiptDas.getOrNull(0)?.trackingCodeHistoryList?.add(mapOf("trackingCode" to (it["key"]?:""),"qtyUM" to (it["unitCode"]?:"")))
                    }
                }
                // The finished first row goes to CompleteCollectAction, which checkSns runs with
                // the serial list.
                checkSns(sn, ReceiptF._receiptDas.getOrNull(0)?.serialNumberList,CompleteCollectAction(this, ReceiptF._receiptDas.getOrNull(0)))
            }

            return true
        }
        return false
    }

    override fun updateSnIndex(id:String) {
        idAt(id)?.apply {
            // Example: _index 3 with 2 rows left gives index 1, so the label reads the collected
            // count over the second container's totalQty.
            val index = _index - ReceiptF._receiptDas.size
            setValue("${(snCollectedQty ?: BigDecimal.ZERO).display()} / ${scanded[index].receiptContainerDetails?.getOrNull(0)?.totalQty.display()}")
        }
    }

    /**
     * Returns a callback for confirmAt. It asks getNext for the next row and posts it with a fresh
     * callback of the same kind. When no row is left, it reports success, clears receipt data and
     * continues through NextFuncConfigHandler.
     */
    override fun getNextFunc(
        config: Map<String, String>,
        needPutAway: Boolean
    ): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit = {
        val nextDat = getNext()
        if(nextDat == null){
            showMsg(Translate.translate(RF_ACTION_SUCCESS))
            // The receipt code is read before clearReceiptDat runs, so the handler still receives
            // it.
            val code = ReceiptF.toReceipt?.receiptCode?:""
            clearReceiptDat()
            Dats.config(this, NextFuncConfigHandler(this, code, needPutAway))
        }else {
            confirmAt(nextDat, getNextFunc(config, needPutAway))
        }
    }

    override fun needPutAway(func:(Map<String, String>,Boolean) -> Unit) {
        Dats.config(this,NeedPutAwayLambda(func))
    }

    override fun confirmAt(dat: ReceiptF._ReceiptDat?, func: (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit) {
        if(dat == null){
            showMsg(Translate.translate(RF_DATA_ERROR))
            Logger.log("收货数据为空")
            return
        }
        // Posts one row to the confirm-by-LPN API. A null body, any non-zero code and network
        // failure each show a message and end the chain there.
        Net.post().url(
            Api.Receipt.CONFIRM_BY_LPN).byF(this)
            .`object`(dat).execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    if(t == null){
                        showMsg(responseMsg)
                    }else {
                        when(t.code){
                            0 ->{
                                // On code 0 the first row of _receiptDas is dropped, and
                                // func(null) moves on to the next row.
                                ReceiptF._receiptDas.removeFirstOrNull()
                                func(null)
                            }
                            else ->{
                                showMsg(t._msg(), responseMsg)
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    override fun checkReceiptByPiece(func: (Boolean) -> Unit) {
        //批量模式下不收货成一件保存
        func(false)
    }

    override fun checkCollectLpn(func: () -> Unit) {
        // No LPN collection in batch mode; the callback runs straight away.
        func()
    }

    override fun askApiToGetAttrtemplete() {
        // Reset first so a failed request cannot leave templates from an earlier receipt in place.
        ReceiptF.attributeTempletes = null
        Net.post().url(Api.Receipt.GET_ATTRIBUTE_TEMPLETE)
            .loadPamara("value",ReceiptF.toReceipt?.id).byF(this).execute(object :
                    Callback<AttributeTemplete>() {
                override fun onComplete(
                    t: AttributeTemplete?,
                    responseMsg: String
                ) {
                    if(t == null){
                        showMsg(responseMsg)
                    }else{
                        when(t.code){
                            "0" ->{
                                when {
                                    // Code "0" with no templates goes straight to the shelf-life
                                    // check. With templates, null entries are dropped and the
                                    // attribute page opens.
                                    t.data.isNullOrEmpty() -> {//直接收货
                                        checkGoodShelfLife(AttrtempleteCheckAction(this@LpnBatchReceiptF))
                                    }
                                    else -> {
                                        ReceiptF.attributeTempletes = t.data.filterNotNull()
                                        startTo("receipt_attribute_collect")
                                    }
                                }


                            }
                            else ->{
                                // An empty server message falls back to responseMsg.
                                showMsg(t.message.takeIf { !it.isNullOrEmpty() }?:responseMsg)
                            }
                        }
                    }
                }
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

            })
    }

    override fun confirmAll() {
        // Snapshot for the putaway pages, taken before the inherited confirmAll runs.
        _scanded.clear()
        _scanded.addAll(scanded)
        super.confirmAll()
    }

    override fun confirmAtPutaway() {
        val widget = idAt("toLocation")
        if (widget == null) {
            showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            Logger.log("数据异常，找不到货位输入框")
            return
        }
        val toLocation = widget.valueAsString()
        // The input is cleared before validation, so every attempt needs a fresh scan, even a
        // failed one.
        widget.setValue("")
        if (toLocation.isNullOrEmpty()) {
            showMsg(Translate.translate(RF_PUTAWAY_LOCATION_CANT_BE_NULL))
            return
        }
        // Puts away the container of the first _scanded entry at the scanned location, with
        // autoPutaway set to YES.
        Net.post().url(Api.Receipt.PUTAWAY_BY_SPECIFIC).withAction(Dats.id_quickPutaway())
            .loadPamara("containerId", _scanded.getOrNull(0)?.receiptContainerDetails?.getOrNull(0)?.containerId)
            .loadPamara("toLocationCode", toLocation)
            .loadPamara("autoPutaway", "YES").byF(this).execute(ConfirmPutawayCallback(this))
    }

    override fun fillValue(attr: AttributeTempleteData, last: Map<String, String>?, dats: DatEns) {
        // Value order: getAttrValue for the code, then the last-values map, then the first scanned
        // container's receipt detail attributes, then the template's fillValue. Date codes lose
        // their dashes, so yyyy-MM-dd becomes yyyyMMdd.
        var v = getAttrValue(attr.code) ?: last?.getOr(attr.code ?: "", "")
        if (!v.isNullOrEmpty()) {
            if (attr.code != "manufactureDate" && attr.code != "expirationDate" && attr.code != "agingDate") {
                dats.fillValue = v
            } else {//日期去掉分隔符
                dats.fillValue = v.replace("-", "")
            }
        } else {
            // Detail attributes are keyed by the receiptDetailId of the first scanned container's
            // first detail.
            val receiptDetailAttr = ReceiptF.receiptEntity?.data?.receiptDetailAttributes
                ?.getOr(scanded.getOrNull(0)?.receiptContainerDetails?.getOrNull(0)?.receiptDetailId ?: "", null)
            if (receiptDetailAttr != null) {
                // Each template code reads the detail field of the same name; an unknown code
                // leaves v unchanged.
                when (attr.code ?: "") {
                    "expirationDate" -> v = receiptDetailAttr.expirationDate
                    "attribute10" -> v = receiptDetailAttr.attribute10
                    "attribute11" -> v = receiptDetailAttr.attribute11
                    "attribute12" -> v = receiptDetailAttr.attribute12
                    "attribute13" -> v = receiptDetailAttr.attribute13
                    "attribute14" -> v = receiptDetailAttr.attribute14
                    "attribute15" -> v = receiptDetailAttr.attribute15
                    "attribute16" -> v = receiptDetailAttr.attribute16
                    "attribute17" -> v = receiptDetailAttr.attribute17
                    "attribute18" -> v = receiptDetailAttr.attribute18
                    "attribute19" -> v = receiptDetailAttr.attribute19
                    "attribute20" -> v = receiptDetailAttr.attribute20
                    "attribute21" -> v = receiptDetailAttr.attribute21
                    "attribute22" -> v = receiptDetailAttr.attribute22
                    "attribute23" -> v = receiptDetailAttr.attribute23
                    "attribute24" -> v = receiptDetailAttr.attribute24
                    "attribute25" -> v = receiptDetailAttr.attribute25
                    "attribute26" -> v = receiptDetailAttr.attribute26
                    "attribute27" -> v = receiptDetailAttr.attribute27
                    "attribute28" -> v = receiptDetailAttr.attribute28
                    "attribute29" -> v = receiptDetailAttr.attribute29
                    "attribute30" -> v = receiptDetailAttr.attribute30
                    "lot" -> v = receiptDetailAttr.lot
                    "attribute1" -> v = receiptDetailAttr.attribute1
                    "attribute2" -> v = receiptDetailAttr.attribute2
                    "attribute3" -> v = receiptDetailAttr.attribute3
                    "attribute4" -> v = receiptDetailAttr.attribute4
                    "attribute5" -> v = receiptDetailAttr.attribute5
                    "attribute6" -> v = receiptDetailAttr.attribute6
                    "attribute7" -> v = receiptDetailAttr.attribute7
                    "attribute8" -> v = receiptDetailAttr.attribute8
                    "attribute9" -> v = receiptDetailAttr.attribute9
                    "manufactureDate" -> v = receiptDetailAttr.manufactureDate
                    "agingDate" -> v = receiptDetailAttr.agingDate
                    else -> {}
                }
            }
            if (!v.isNullOrEmpty()) {
                if (attr.code != "manufactureDate" && attr.code != "expirationDate" && attr.code != "agingDate") {
                    dats.fillValue = v
                } else {
                    dats.fillValue = v.replace("-", "")
                }
            } else if (attr.code != "manufactureDate" && attr.code != "expirationDate" && attr.code != "agingDate") {
                dats.fillValue = attr.fillValue
            } else {
                dats.fillValue = attr.fillValue?.replace("-", "")
            }
        }
    }

    override fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit) {
        // Units are never aggregated in batch mode; the no branch runs at once.
        no()//不聚合
    }

    override fun updatePutAwayUi(){
        idAt("receipt_caontainer")?.setValue(_scanded.getOrNull(0)?.receiptContainerHeader?.code)
        // Example: total 3 with 2 containers still in _scanded gives "2 / 3".
        idAt("index")?.setValue("${total - _scanded.size + 1} / $total")
    }

    companion object{

        /**
         * Containers scanned into the current batch, in scan order; one list is shared by all
         * pages of the flow.
         */
        val scanded = mutableListOf<BuildLpnReceiptContainersBean>()
        /**
         * Container codes of scanned, compared ignoring case, used to reject repeat scans.
         */
        val set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)

        /**
         * One bus shared by all instances, so an event raised on one page reaches listeners on
         * another.
         */
        val bus = Bus()
        val EVENT_ANTISCAN = "event_antiScan"
        val EVENT_BATCH_CONFIRM = "event_batch_confirm"


        val RECEIPT_RECEIVED = "receipt_received"
        /**
         * Serves both as the config key and as the widget id of the batch quick-putaway switch.
         */
        val BATCH_QUICK_PUTAWAY = "batch_lpn_quick_putaway_artif"

        /**
         * Copy of the batch for putaway and serial collection, so those pages keep their
         * containers after scanned is cleared.
         */
        val _scanded = mutableListOf<BuildLpnReceiptContainersBean>()

        /** Previous page of a paged list: rows and their beans move back together, wrapping before the first page. */
        fun handleItemClick(i: Ref.IntRef, spilted: List<*>, vList: IWidget, widget: IWidget?, tmp: List<*>, tmpSpilted: List<*>, v: View) {
            // Example with 3 pages: from index 0 the step gives -1, and adding 3 lands on 2, the
            // last page.
            i.element--
            if (i.element < 0) {
                i.element += spilted.size
            }
            vList.setValue(spilted[i.element])
            widget?.setValue("${i.element + 1} / ${spilted.size}")
            (tmp as MutableList<Any?>).clear()
            tmp.addAll(tmpSpilted[i.element] as List<*>)
        }

        /** Next page of a paged list, as in LpnReceiptF. */
        fun handleConfirmClick(i: Ref.IntRef, spilted: List<*>, vList: IWidget, widget: IWidget?, tmp: List<*>, tmpSpilted: List<*>, v: View) =
            LpnReceiptF.onUnitClick(i, spilted, vList, widget, tmp, tmpSpilted, v)
    }

    /**
     * Number of containers in the putaway run, set in init and read by updatePutAwayUi.
     */
    var total = 0


}
