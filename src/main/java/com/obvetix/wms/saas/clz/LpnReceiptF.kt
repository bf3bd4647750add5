/*
 * Drives container-based receiving for receipts loaded with the "LPN" receiving method. The
 * operator picks a receipt platform and scans a container code. The first detail of the matching
 * container becomes toReceipt, and the flow then moves through quantity, attribute, serial-number
 * and put-away steps, each confirmed through Net calls to the receipt API. Each page of the flow
 * is its own fragment whose init branches on the page id, so the selected container, the platform,
 * the auto check-in switch and the per-SKU attribute cache live in the companion object and are
 * shared by all pages. A receipt has to be loaded before containers can be listed or matched. A
 * container has to be chosen before the detail, reject, attribute and put-away steps, because all
 * of them read current.
 */
package com.obvetix.wms.saas.clz

import android.view.View

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.display
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.Translate.translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANT_FIND_THE_RECEIPT_CONTAINER
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONTAINERCODE_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ILLEGAL_INPUT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_OUT_OF
import com.obvetix.wms.constant.Constant.TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.SkuInfo
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity

import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * Reacts to two bus events in onEvent: EVENT_REJECT reloads the receipt, and any other registered
 * event rebuilds the container list.
 */
open class LpnReceiptF : ReceiptF(), Observer {
    companion object {
        /**
         * Page id of the container-scan page; onDetach checks it to reset auto check-in.
         */
        val RECEIPT_LPN: String = "receipt_lpn"
        /**
         * Used both as the config key and as the widget id of the quick put-away switch, so the
         * saved setting and the switch stay tied to one name.
         */
        val QUICKPUT_AWAY: String = "lpn_quick_putaway_artif"
        /**
         * Registered only while the "receipt_to_received" page is initialised; when it is
         * delivered, the container list is redrawn.
         */
        val EVENT_RECEIPT_COMPLETE = "event_receipt_complete"
        /**
         * Last confirmed receipt data per warehouseSkuId. confirmAt writes it, and auto check-in
         * and tryCompleteCollectSn reuse it so a SKU's attributes need not be entered again.
         * askApi2QueryLpnReceipt clears it.
         */
        val attrCache: MutableMap<String, ReceiptF._ReceiptDat> by lazy(LpnReceiptFAttrCacheInitializer)

        /**
         * The container being received. queryForContainer sets it to null first, so a failed scan
         * leaves no container selected.
         */
        var current: ReceiptEntity.DataBean.BuildLpnReceiptContainersBean? = null
            set(value) {
                field = value
            }
        /**
         * Receipt platform selection; "inputContainerCode" refuses to scan while it is null or
         * empty, and it is reset each time the LPN page opens.
         */
        var locId: String? = null
            set(value) {
                field = value
            }
        /**
         * Set by any switch other than the quick put-away one. When it is true and the SKU already
         * has a cached entry, handleReceiptContainer confirms a scanned container without opening
         * the detail page.
         */
        var autoCheckIn = false

        /** Next page of a paged list: rows and their beans move on together, wrapping after the last page. */
        fun onUnitClick(i: Ref.IntRef, spilted: List<*>, vList: IWidget, widget: IWidget?, tmp: List<*>, tmpSpilted: List<*>, v: View) {
            // i is shared with the previous-page handler in show2ReceiptItems, so both buttons
            // move the same page index.
            ++i.element
            // Only an index equal to or past the page count is folded back; with 3 pages, index 2
            // goes to 3, and 3 % 3 wraps it to 0.
            if (i.element >= spilted.size) i.element %= spilted.size
            vList.setValue(spilted[i.element])
            widget?.setValue("${i.element + 1} / ${spilted.size}")
            (tmp as MutableList<Any?>).clear()
            // tmp is the list the row-click callback holds, so its contents are replaced in place
            // rather than the list being swapped; row k then maps to bean k of the page now shown.
            tmp.addAll(tmpSpilted[i.element] as List<*>)
        }
    }

    /**
     * Each page of the flow initialises its own widgets and shared state here. Pages not handled
     * below fall through to ReceiptF.
     */
    override fun init() {
        when (thisPage()?.id ?: "") {
            "receipt_code" -> {
                // When quick put-away is not enabled, the saved config is forced to "false" and
                // the switch is hidden, so a value stored earlier cannot turn put-away on.
                if (!Dats.quickPutAway()) {
                    val key = QUICKPUT_AWAY
                    Dats.saveConfig(this, key, "false")
                    setSwitchValue(key, "false")
                    idAt(QUICKPUT_AWAY)?.run {
                        changeVisibility(View.GONE)
                    }
                    disableDrawable()
                } else {
                    // Otherwise the switch and putAway both follow the saved config; putAway
                    // becomes the string "true" only when the stored value is exactly "true".
                    Dats.config(this) {
                        setSwitchValue(QUICKPUT_AWAY, it[QUICKPUT_AWAY])
                        putAway = (it[QUICKPUT_AWAY] == "true").toString()
                    }
                }
                // The order-code page starts a fresh receipt, so queued data and auto check-in are
                // reset.
                clearReceiptDat()
                autoCheckIn = false
            }

            "receipt_lpn" -> {
                autoCheckIn = false
                locId = null
                // The loaded receipt is held across clearReceiptDat and put back, so the container
                // page still sees the receipt chosen on the previous page.
                val last = receiptEntity
                clearReceiptDat()
                receiptEntity = last
                // Shows the header code when the typed order code matched it (ignoring case);
                // otherwise it shows the ERP order code.
                idAt("orderCode")?.setValue(if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true)
                    receiptEntity?.data?.receiptHeader?.code
                else
                    receiptEntity?.data?.receiptHeader?.erpOrderCode)

                // The platform spinner is refilled on each entry, and locId is cleared again so a
                // platform has to be picked before scanning.
                idAt("receipt_platform_spinner")?.let { view ->
                    if (view is SpinnerImpl) {
                        view.fillFirst(true)
                        locId = null
                        Dats.ReceiptPlatfromAt(this, LpnReceiptFInitPlatforms(view))
                    }
                }
            }

            "receipt_to_received" -> {
                // Dropping originDats and the queue means this list page always reflects the
                // receipt as last loaded.
                originDats = null
                _receiptDas.clear()
                idAt("orderCode")?.setValue(if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true)
                    receiptEntity?.data?.receiptHeader?.code
                else
                    receiptEntity?.data?.receiptHeader?.erpOrderCode)
                // Receipt completion then triggers onEvent, which calls show2ReceiptItems(true) to
                // redraw the list without error messages.
                bus.register(EVENT_RECEIPT_COMPLETE, this)
                show2ReceiptItems(false)
            }

            "receipt_detail" -> {
                // Clearing the put-away queue and the unit split before the quantity lookup keeps
                // values from the previous container out of this one.
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()
                spilteUnit = null
                // The page is filled only once attrEAQty returns a quantity; a null quantity is
                // stored as zero, which "confirmReceiptedQty" later rejects.
                attrEAQty {
                    _qty = it ?: BigDecimal.ZERO
                    idAt("receipt_caontainer")?.setValue(current?.receiptContainerHeader?.code)
                    idAt("skuCode")?.setValue(toReceipt?.skuCode)
                    idAt("skuName")?.setValue(toReceipt?.skuName)
                    // The reject button stays only when rejecting is enabled.
                    if (!Dats.reject()) {
                        idAt("reject")?.let {
                            it.changeVisibility(View.GONE)
                        }
                    }
                    idAt("edit_qty")?.let { edit ->
                        if (edit is EditImpl) {
                            // Pre-fills the quantity from attributes and puts the cursor at the
                            // end of the text.
                            attrQty()?.let {
                                edit.setText(display(attrQty()))
                                edit.setSelection(edit.valueAsString().length)
                            }
                            // Unit data is fetched three times, once for the input, once for the
                            // unit spinner and once for the total display, each with its own
                            // callback.
                            Dats.unitsAt(this, toReceipt?.warehouseSkuId, QtyInputSetup(edit, this, idAt("unit_select")))
                        }
                    }
                    (idAt("unit_select") as? SpinnerImpl)?.let { spinner ->
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId, SpinnerUnitsSetup(spinner, this))
                        spinner.setOnSelectListener(UnitNameChanged(this, idAt("edit_qty")))
                    }
                    Dats.unitsAt(this, toReceipt?.warehouseSkuId, TotalQtyUnitsShown(this))
                    // Once a reject is confirmed, EVENT_REJECT arrives in onEvent, which reloads
                    // the receipt.
                    bus.register(ReceiptF.EVENT_REJECT, this)
                }
            }

            "receipt_reject" -> {
                // The reject page shows the current container code and then runs the shared reject
                // setup.
                idAt("receipt_caontainer")?.setValue(current?.receiptContainerHeader?.code)
                super.init()
            }

            else -> super.init()
        }
    }


    /**
     * Lists the receipt's containers with code, SKU name and quantity from each container's first
     * detail, in pages of 7 rows when there are more than 7. Tapping a row goes to a click
     * callback that holds the bean list. ignoreError only silences the message when the receipt
     * has no containers at all.
     */
    open fun show2ReceiptItems(ignoreError: Boolean) {
        if (receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            if (!ignoreError) {
                showMsg(translate(RF_NO_DETAILS_TO_RECEIVE))
            }
            back()
            return
        }
        // Without a list widget there is nothing to draw.
        val vList = idAt("list") ?: return
        val l = mutableListOf<Map<String, String>>()
        val tmp = mutableListOf<ReceiptEntity.DataBean.BuildLpnReceiptContainersBean>()
        // Null containers are skipped, so rows and beans are added together and the row index
        // always matches the bean index.
        receiptEntity?.data?.buildLpnReceiptContainers?.forEach {
            it ?: return@forEach
            l.add(mutableMapOf<String, String>().apply {
                put("containerCode", it.receiptContainerHeader?.code ?: "")
                put("skuName", it.receiptContainerDetails?.getOrNull(0)?.skuName ?: "")
                val detail = it.receiptContainerDetails?.getOrNull(0)
                put("qty", "${detail?.qty?.let { display(it) }} (${detail?.unitName})")
                tmp.add(it)
            })
        }

        // Every container was null, so nothing can be shown; unlike the check above, this message
        // is shown even when ignoreError is true.
        if (l.isEmpty()) {
            showMsg(translate(RF_NO_DETAILS_TO_RECEIVE))
            back()
            return
        }

        // Up to 7 rows fit on one page, and the page buttons get the shared listener instead of
        // paging.
        if (l.size <= 7) {
            vList.setValue(l)
            idAt("index")?.let {
                if (it is TextImpl) {
                    it.setText("1 / 1")
                }
            }
            (idAt("next") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            (idAt("previous") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
            if (vList is ListImpl) {
                vList.setOnClickListener(LpnReceiptFSinglePageContainerClickCallback(vList, tmp, this))
            }
        } else {
            // The page index lives in an IntRef so the previous lambda and the next listener share
            // one counter.
            val i = Ref.IntRef()
            // Rows and beans are both passed to spilteList with 7 and read at the same index, so
            // they have to come back as the same number of pieces in the same order.
            val spilted = spilteList(l, 7)
            val tmpSpilted = spilteList(tmp, 7)
            vList.setValue(spilted[i.element])
            // tmp is refilled with the first page's beans so row clicks resolve against what is
            // shown.
            tmp.clear()
            tmp.addAll(tmpSpilted[i.element])
            val widget = idAt("index")
            widget?.setValue("${i.element + 1} / ${spilted.size}")
            (idAt("previous") as View?)?.setOnClickListener {
                // Going back from the first page wraps to the last. With 3 pages, index 0 becomes
                // -1, then 2, and the index widget shows "3 / 3".
                if (--i.element < 0) i.element += spilted.size
                vList.setValue(spilted[i.element])
                widget?.setValue("${i.element + 1} / ${spilted.size}")
                tmp.clear()
                tmp.addAll(tmpSpilted[i.element])
            }
            (idAt("next") as View?)?.setOnClickListener(LpnReceiptFNextPageClickListener(i, spilted, vList, widget, tmp, tmpSpilted))

            // The click callback gets tmp, whose contents change with each page turn.
            if (vList is ListImpl) {
                vList.setOnClickListener(LpnReceiptFPagedContainerClickCallback(vList, tmp, this))
            }
        }
    }

    /**
     * Undoes the bus registration made by the list page; leaving the LPN page also turns auto
     * check-in off so it does not carry over to the next visit.
     */
    override fun onDetach() {
        super.onDetach()
        when (thisPage()?.id) {
            RECEIPT_LPN -> {
                autoCheckIn = false
                bus.unRegister(EVENT_RECEIPT_COMPLETE, this)
            }
            "receipt_to_received" -> bus.unRegister(EVENT_RECEIPT_COMPLETE, this)
        }
    }

    override fun updatePutAwayUi() {
        idAt("receipt_caontainer")?.let {
            it.setValue(current?.receiptContainerHeader?.code)
        }
    }

    /**
     * Handles the LPN-specific UI actions and returns true for them; any other convention goes to
     * ReceiptF.link.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        var link = true
        when (conventions) {
            "inputContainerCode" -> {
                // A receipt platform has to be chosen before a container code is accepted.
                if (locId.isNullOrEmpty()) {
                    showMsg(translate(RF_RECEIPT_PLATFORM_CANT_BE_NULL))
                    return true
                }
                getWidgetValueById(true, "edit_containerCode") {
                    if (it.isNullOrEmpty()) {
                        showMsg(translate(RF_CONTAINERCODE_CANT_BE_NULL))
                        return@getWidgetValueById
                    }
                    queryForContainer(it)
                }
            }

            "confirmReceiptedQty" -> {
                // Only checks that a quantity or SKU widget exists; the value entered comes from
                // _qty.
                val tmp = idAt("edit_qty") ?: idAt("edit_sku")
                if (tmp == null) {
                    showMsg(translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
                    return true
                }
                // The queue is emptied before validation, so a rejected quantity also leaves
                // nothing queued.
                _receiptDas.clear()
                if (_qty == null) {
                    showMsg(translate(RF_DATA_ERROR))
                    Logger.log("数据异常，收货数量 _qty == null")
                    return true
                }
                // compareTo ignores scale, so both 0 and 0.00 count as zero.
                if (_qty!!.compareTo(BigDecimal.ZERO) == 0) {
                    showMsg(translate(RF_QTY_TO_RECEIPT_CANT_BE_ZERO))
                    return true
                }
                // The check uses the container's first receipt detail id and toReceipt.id, which
                // handleReceiptContainer set to the container header id.
                checkReceiptQty(_qty!!, current?.receiptContainerDetails?.getOrNull(0)?.receiptDetailId, "LPN", toReceipt?.id, LinkQtyAction(_qty!!, this))
            }

            "confirmReject" -> {
                if (null == current) {
                    showMsg(translate(RF_DATA_ERROR))
                    log("null == toReceipt")
                    return true
                }
                // The reject limit is the sum of totalQty over all of the container's details.
                // With details of 4 and 6, openQty is 10.
                confirmReject(
                    ReceiptEntity.DataBean.ReceiptDetailsBean().apply {
                        warehouseSkuId = current?.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId
                        openQty = current?.receiptContainerDetails?.let { it.fold(BigDecimal.valueOf(0), { sum, detaile ->
                                sum.add(detaile.totalQty)
                            })
                        }
                    },
                    {
                        (activity as BaseActivity).pop(this)
                        // After a successful reject, this page is popped and EVENT_REJECT makes
                        // onEvent reload the receipt.
                        bus.notify(ReceiptF.EVENT_REJECT, this, "")
                    })
            }

            "switch_changed" -> {
                // The quick put-away switch both updates putAway and persists the value, with a
                // null value saved as "false"; any other switch only sets auto check-in.
                if (id == QUICKPUT_AWAY) {
                    putAway = value.toString()
                    Dats.saveConfig(this, id, value ?: "false")
                } else {
                    autoCheckIn = value == "true"
                }
            }

            "askApi2QueryLpnReceipt" -> {
                // A new receipt query drops all cached attributes and inventory as well as the
                // order code before loading with the "LPN" method.
                autoCheckIn = false
                attrCache.clear()
                Dats.cleanReceiptAttrCache()
                Dats.clearInvenstsCache()
                orderCode = null
                askApiToQueryReceiptCode("LPN")
            }

            else -> link = false
        }
        if (link) return true
        return super.link(conventions, id, event, from, value)
    }

    /**
     * Validates the quantity to reject in the unit selected by unitUm and sends it as entered,
     * together with that unit, the first detail's id and the reason text. func runs after the
     * reject request.
     */
    override fun confirmReject(to2Rejected: ReceiptEntity.DataBean.ReceiptDetailsBean, func: () -> Unit) {
        // A blank field stops here without parsing.
        val qty = idAt("edit_qty")?.valueAsString()?.trim()
        if (qty.isNullOrEmpty()) {
            showMsg(translate(RF_QTY_CANT_BE_NULL))
            return
        }
        try {
            // Non-numeric text makes BigDecimal throw; the catch below shows an illegal-input
            // message and clears the field.
            val bd = BigDecimal(qty)
            Dats.unitsAt(this, to2Rejected.warehouseSkuId) { units: List<SkuUnitData> ->
                for (un in units) {
                    // Only the unit whose code equals unitUm is used; if none matches, the loop
                    // ends and a data error is shown.
                    if (unitUm == un.unitCode) {
                        // entered quantity converted to the base unit
                        val bd1 = bd.multiply(un.unitQty)
                        // The limit is checked in base units. For example, 2 of a unit holding 12
                        // gives 24, which is over an openQty of 20 and so rejected.
                        if (bd1.compareTo(to2Rejected.openQty) > 0) {
                            showMsg(translate(RF_QTY_OUT_OF))
                            editAt("edit_qty", LpnReceiptFClearInput)
                            return@unitsAt
                        }
                        // Zero is checked after the range, and each failure clears the input
                        // field.
                        if (bd1.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(translate(RF_QTY_CANT_BE_ZERO))
                            editAt("edit_qty", LpnReceiptFClearInput)
                            return@unitsAt
                        }
                        // With no detail, an empty id is sent.
                        val detailId = current?.receiptContainerDetails?.getOrNull(0)?.id ?: ""
                        askApi2Reject(detailId, bd, unitUm ?: "", idAt("rejectedReason")?.valueAsString(), func)
                        return@unitsAt
                    }
                }
                showMsg(translate(RF_DATA_ERROR))
                log("cant find unit")
            }
        } catch (e: Exception) {
            showMsg(translate(RF_ILLEGAL_INPUT))
            idAt("edit_qty")?.setValue("")
        }
    }

    /**
     * Posts a put-away of the current container to the location typed by the operator.
     */
    override fun confirmAtPutaway() {
        val view = idAt("toLocation")
        if (null == view) {
            showMsg(translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
            Logger.log("数据异常，找不到货位输入框")
            return
        }
        val toLocation = view.valueAsString()
        // The field is cleared before validation, so even an empty entry leaves a blank box for
        // the next scan.
        view.setValue("")
        if (toLocation.isNullOrEmpty()) {
            showMsg(translate(RF_PUTAWAY_LOCATION_CANT_BE_NULL))
            return
        }
        // The container id comes from the first detail of current; the put-away is sent with
        // autoPutaway set to "YES".
        Net.post().url(Api.Receipt.PUTAWAY_BY_SPECIFIC)
            .withAction(Dats.id_quickPutaway())
            .loadPamara("containerId", current?.receiptContainerDetails?.getOrNull(0)?.containerId)
            .loadPamara("toLocationCode", toLocation)
            .loadPamara("autoPutaway", "YES")
            .byF(this).execute(object : Callback<BaseEntity>() {
            override fun onFailed(msg: String) {
                showMsg(msg)
            }

            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                    return
                }
                if (t.error()) {
                    showMsg(t._msg(), responseMsg)
                    return
                }
                // A successful put-away closes this page.
                showMsg(translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                close()
            }

        })
    }

    // With nothing queued (auto check-in), the container's total is the limit, as in tryCompleteCollectSn.
    override fun snLimit() = super.snLimit() ?: current?.receiptContainerDetails?.getOrNull(0)?.totalQty

    /**
     * Returns true once the collected serial count equals the quantity being received; it then
     * builds the data to confirm and hands it to the serial or tracking-code check.
     */
    override fun tryCompleteCollectSn(): Boolean {
        // The first queued item sets the target, and the container's first detail is the fallback
        // when nothing is queued, such as under auto check-in.
        var qty = if (_receiptDas.isEmpty()) null else _receiptDas.getOrNull(0)?.totalQty
        if (null == qty) {
            qty = current?.receiptContainerDetails?.getOrNull(0)?.totalQty
        }
        // A null snCollectedQty makes the comparison null, which is not 0, so false is returned.
        // When no target is found, it is compared with zero.
        return if (snCollectedQty?.compareTo(qty ?: BigDecimal.ZERO) == 0) {
            // With nothing queued, the SKU's cached data from an earlier confirm is reused, and
            // its container, detail and quantity fields are overwritten for the current container.
            // The cached object is changed in place.
            val b = if (_receiptDas.isEmpty()) {
                // If the SKU has no cache entry, b stays null and the callback gets null.
                val dat = attrCache[current?.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId]
                val o = current?.receiptContainerDetails?.getOrNull(0)
                dat?.receiptDetailId = o?.receiptDetailId
                dat?.containerId = current?.receiptContainerHeader?.id
                dat?.containerCode = current?.receiptContainerHeader?.code ?: ""
                dat?._qty = o?.qty
                dat?.qty = o?.qty?.let { display(it) } ?: ""
                dat?.qtyUM = o?.qtyUM
                dat
            } else _receiptDas.getOrNull(0)
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, TryCompleteCollectSnCallback(b, this))
            true
        } else false
    }

    /**
     * Selects the first container whose code matches, ignoring case; its first detail's unit
     * becomes the default unit code.
     */
    open fun queryForContainer(code: String) {
        current = null
        (receiptEntity?.data?.buildLpnReceiptContainers ?: emptyList()).forEach {
            // The scan loop stops at the first match, so any duplicate codes after it are never
            // reached.
            if (code.equals(it.receiptContainerHeader?.code, true)) {
                defaultUnitCode = it.receiptContainerDetails?.getOrNull(0)?.qtyUM
                handleReceiptContainer(it)
                return
            }
        }
        showMsg(translate(RF_CANT_FIND_THE_RECEIPT_CONTAINER))
    }

    /**
     * Loads the attribute template for the current container's receipt detail. With no templates,
     * the attribute page is skipped and the flow goes on through the serial/tracking check.
     */
    override fun askApiToGetAttrtemplete() {
        // Cleared before the request so templates of the previous container are never shown if
        // this one fails.
        ReceiptF.attributeTempletes = null
        Net.post().url(Api.Receipt.GET_ATTRIBUTE_TEMPLETE)
            .loadPamara("value", current?.receiptContainerDetails?.getOrNull(0)?.receiptDetailId)
            .byF(this).execute(object : Callback<AttributeTemplete>() {
            override fun onFailed(msg: String) {
                showMsg(msg)
            }

            override fun onComplete(t: AttributeTemplete?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                    return
                }
                // Here success is the string code "0".
                if (t.code != "0") {
                    showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                    return
                }
                if (null == t.data || t.data.isNullOrEmpty()) {
                    checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, LpnReceiptFAttrtempleteComplete(this@LpnReceiptF))
                    return
                }
                // Null entries are dropped before the collect page reads the templates.
                ReceiptF.attributeTempletes = t.data?.filterNotNull()
                startTo("receipt_attribute_collect")
            }
        })
    }

    /**
     * Put-away need is decided from the saved config by PutAwayCheck.
     */
    override fun needPutAway(func: (Map<String, String>, Boolean) -> Unit) {
        Dats.config(this, PutAwayCheck(func))
    }

    /**
     * Builds the step that runs after each confirm: it confirms the next queued item with a new
     * step of the same kind. When nothing is left, it reloads the receipt so the remaining
     * containers are current.
     */
    override fun getNextFunc(
        config: Map<String, String>,
        needPutAway: Boolean
    ): (nxt: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
        return {
            val nxt = getNext()
            if (null == nxt) {
                showMsg(translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                // The receipt code is read before clearReceiptDat, which runs next, so the reload
                // still knows which receipt to query.
                val code = toReceipt?.receiptCode ?: ""
                clearReceiptDat()
                // ignoreError is true, so a receipt with no containers left still calls
                // LpnReceiptFNextFunc instead of showing the empty message.
                askApiToQueryReceiptCode(code, "LPN", true, LpnReceiptFNextFunc(this, needPutAway))
            } else {
                // Each confirm runs a new closure after it finishes, and the chain stops when
                // getNext returns null.
                confirmAt(nxt, getNextFunc(config, needPutAway))
            }
        }
    }

    /**
     * Opens the container list only when the loaded receipt has containers.
     */
    override fun showDetails2bReceived() {
        if (receiptEntity?.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
            showMsg(translate(RF_NO_DETAILS_TO_RECEIVE))
            return
        }
        (activity as BaseActivity).startTo("receipt_to_received")
    }

    /**
     * Picks the value shown for one attribute field. The order is the value already entered for
     * that code, then the previous entry in last, then the receipt's stored attributes for the
     * current detail, and finally the template default.
     */
    override fun fillValue(attr: AttributeTempleteData, last: Map<String, String>?, dats: DatEns) {
        var v: String? = getAttrValue(attr.code)
        // Date values have "-" removed before display, so a yyyy-MM-dd text becomes yyyyMMdd.
        val isDate = "manufactureDate" == attr.code || "expirationDate" == attr.code || "agingDate" == attr.code
        if (null == v) {
            // A code missing from last gives "", which counts as empty and moves on to the receipt
            // attributes.
            v = last?.getOr(attr.code ?: "", "")
        }
        if (!v.isNullOrEmpty()) {
            dats.fillValue = if (!isDate) v else v.replace("-", "")
        } else {
            // Receipt attributes are keyed by receipt detail id, and "" is used when the container
            // has no detail.
            val attrsCollection =
                receiptEntity?.data?.receiptDetailAttributes?.getOr(current?.receiptContainerDetails?.getOrNull(0)?.receiptDetailId ?: "", null)
            attrsCollection?.run {
                // Maps the attribute code to the matching stored field; an unknown code leaves v
                // unchanged.
                v = when (attr.code ?: "") {
                    "expirationDate" -> {
                        expirationDate
                    }

                    "attribute10" -> {
                        attribute10
                    }

                    "attribute11" -> {
                        attribute11
                    }

                    "attribute12" -> {
                        attribute12
                    }

                    "attribute13" -> {
                        attribute13
                    }

                    "attribute14" -> {
                        attribute14
                    }

                    "attribute15" -> {
                        attribute15
                    }

                    "attribute16" -> {
                        attribute16
                    }

                    "attribute17" -> {
                        attribute17
                    }

                    "attribute18" -> {
                        attribute18
                    }

                    "attribute19" -> {
                        attribute19
                    }

                    "attribute20" -> {
                        attribute20
                    }

                    "attribute21" -> {
                        attribute21
                    }

                    "attribute22" -> {
                        attribute22
                    }

                    "attribute23" -> {
                        attribute23
                    }

                    "attribute24" -> {
                        attribute24
                    }

                    "attribute25" -> {
                        attribute25
                    }

                    "attribute26" -> {
                        attribute26
                    }

                    "attribute27" -> {
                        attribute27
                    }

                    "attribute28" -> {
                        attribute28
                    }

                    "attribute29" -> {
                        attribute29
                    }

                    "attribute30" -> {
                        attribute30
                    }

                    "lot" -> {
                        lot
                    }

                    "attribute1" -> {
                        attribute1
                    }

                    "attribute2" -> {
                        attribute2
                    }

                    "attribute3" -> {
                        attribute3
                    }

                    "attribute4" -> {
                        attribute4
                    }

                    "attribute5" -> {
                        attribute5
                    }

                    "attribute6" -> {
                        attribute6
                    }

                    "attribute7" -> {
                        attribute7
                    }

                    "attribute8" -> {
                        attribute8
                    }

                    "attribute9" -> {
                        attribute9
                    }

                    "manufactureDate" -> {
                        manufactureDate
                    }

                    "agingDate" -> {
                        agingDate
                    }

                    else -> v
                }
            }

            // An empty stored value falls back to the template's own fillValue, with dates treated
            // the same way.
            if (!v.isNullOrEmpty()) {
                dats.fillValue = if (!isDate) v else v!!.replace("-", "")
            } else
                dats.fillValue = if (!isDate) attr.fillValue else attr.fillValue?.replace("-", "")
        }
    }

    /**
     * Makes the container current and builds toReceipt from its header and first detail. With auto
     * check-in and cached data for the SKU, the container is confirmed straight away. Otherwise
     * the case/size-weight check chooses the next page.
     */
    open fun handleReceiptContainer(container: ReceiptEntity.DataBean.BuildLpnReceiptContainersBean) {
        current = container
        val warehousSkuId = current?.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId
        toReceipt = ReceiptEntity.DataBean.ReceiptDetailsBean().apply {
            val detail = current?.receiptContainerDetails?.getOrNull(0)
            // toReceipt.id is the container header id, not a detail id; openQty starts equal to
            // the detail's totalQty.
            id = current?.receiptContainerHeader?.id
            receiptCode = current?.receiptContainerHeader?.receiptCode
            receiptId = current?.receiptContainerHeader?.receiptId
            warehouseCompanyId = detail?.warehouseCompanyId
            companyCode = detail?.companyCode
            companyId = detail?.companyId
            warehouseSkuId = detail?.warehouseSkuId
            skuId = detail?.skuId
            skuCode = detail?.skuCode
            skuName = detail?.skuName
            qty = detail?.qty
            qtyUM = detail?.qtyUM
            unitQty = detail?.unitQty
            totalQty = detail?.totalQty
            openQty = totalQty
            inventorySts = detail?.inventorySts
        }
        // Auto check-in needs a cached entry for this SKU, which only an earlier confirmAt or
        // askApi2QueryLpnReceipt's reset decides.
        if (autoCheckIn && attrCache.containsKey(warehousSkuId)) {
            checkCollectSnOrTrackingCode(warehousSkuId) { collectSn, collectTc ->
                if (collectSn || collectTc) {
                    startTo(BaseFragmentV1.COLLECT_SN)
                } else {
                    // The SKU's cached data is reused with the container and quantity fields
                    // replaced, then posted as is.
                    val b = attrCache.get(container.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId)
                    val o = container.receiptContainerDetails?.getOrNull(0)
                    b?.receiptDetailId = o?.receiptDetailId
                    b?.containerId = container.receiptContainerHeader.id
                    b?.containerCode = container.receiptContainerHeader?.code
                    b?._qty = o?.qty
                    b?.qty = o?.qty?.let { display(it) } ?: ""
                    b?.qtyUM = o?.qtyUM
                    Net.post().url(Api.Receipt.CONFIRM_BY_LPN).byF(this).`object`(b)
                        .execute(LpnReceiptFReceiptContainerCallback(this))
                }
            }
        } else {
            // Cases or size/weight to collect send the operator to the collect page; otherwise the
            // by-piece check, which for LPN always passes false, starts the detail page.
            checkCollectCsAndWidget(receiptEntity?.data?.receiptHeaderSettings, toReceipt!!) { collectCs, collectSizeWidget, _ ->
                _collectCs = collectCs
                _collectWidget = collectSizeWidget
                if (collectCs || collectSizeWidget) {
                    startTo("receipt_cs_collect")
                } else {
                    checkReceiptByPiece(LpnReceiptFStartDetail(this))
                }
            }
        }
    }

    /**
     * Stamps the LPN method and the current container onto dat, caches it under the SKU and posts
     * it. On success it empties the queue and calls func(null), so func's step looks up the next
     * item itself.
     */
    open override fun confirmAt(dat: _ReceiptDat?, func: (nxt: ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit) {
        if (null == dat) {
            showMsg(translate(RF_DATA_ERROR))
            Logger.log("收货数据为空")
            return
        }
        dat.receivingMethod = "LPN"
        dat.containerId = current?.receiptContainerHeader?.id
        dat.containerCode = current?.receiptContainerHeader?.code
        dat.receiptDetailId = current?.receiptContainerDetails?.getOrNull(0)?.receiptDetailId
        // The cache is written before the post, so a failed confirm still leaves this data for
        // auto check-in; a null SKU id uses the key "".
        attrCache[toReceipt?.warehouseSkuId ?: ""] = dat
        Net.post().url(Api.Receipt.CONFIRM_BY_LPN).byF(this).`object`(dat).execute(object : Callback<BaseEntity>() {
            override fun onFailed(msg: String) {
                showMsg(msg)
            }

            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                    return
                }
                // BaseEntity reports success as the number 0.
                if (t.code != 0) {
                    showMsg(t._msg(), responseMsg)
                    return
                }
                _receiptDas.clear()
                func(null)
            }

        })
    }

    /**
     * LPN receiving never receives by piece.
     */
    override fun checkReceiptByPiece(func: (Boolean) -> Unit) = func(false)

    /**
     * No LPN has to be collected here, since the container is the LPN, so the flow goes straight
     * on.
     */
    override fun checkCollectLpn(func: () -> Unit) = func()

    /**
     * Loads a receipt by code and receiving method into receiptEntity. A receipt with no
     * containers calls func only when ignoreError is set.
     */
    override fun askApiToQueryReceiptCode(code: String, type: String, ignoreError: Boolean, func: () -> Unit) {
        Dats.clearAttributeCache()
        Net.post().url(Api.Receipt.GET_RECEIPT)
            .loadPamara("code", code)
            .loadPamara("receivingMethods", type)
            .byF(this).execute(object : Callback<ReceiptEntity>() {
            override fun onFailed(msg: String) {
                showMsg(msg)
            }

            override fun onComplete(t: ReceiptEntity?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                    return
                }
                if (t.code != "0") {
                    showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                    return
                }
                // The result is stored before the empty check, so even an empty receipt replaces
                // the previous one.
                receiptEntity = t

                if (t.data?.buildLpnReceiptContainers.isNullOrEmpty()) {
                    if (ignoreError) {
                        func()
                    } else
                        showEmptyError()
                    return
                }
                // Barcode matching is set to ignore case only when the receipt carries barcodes.
                if (t.data?.barcodes?.isNotEmpty() == true) {
                    t.data._barcodeIgnoreCase()
                }
                func()
            }
        })
    }

    /**
     * Fetches the SKU's info and tells func whether cases and size/weight have to be collected; it
     * also stores the SKU info and copies its shelf life onto toReceipt.
     */
    override fun checkCollectCsAndWidget(
        header: ReceiptEntity.DataBean.ReceiptHeaderSettingsBean?,
        it: ReceiptEntity.DataBean.ReceiptDetailsBean,
        func: (Boolean, Boolean, SkuInfoData?) -> Unit
    ) {
        // Reset first, so a failed request leaves no SKU info from an earlier container.
        skuInfo = null
        Net.post().url(Api.Receipt.CHECK_SKU_INFO)
            .loadPamara("value", it.warehouseSkuId).execute(object : Callback<SkuInfo>() {
                override fun onFailed(msg: String) {
                    showMsg(msg)
                }

                override fun onComplete(t: SkuInfo?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                        return
                    }
                    if (t.code != "0") {
                        showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                        return
                    }
                    if (t.data == null) {
                        showMsg(responseMsg)
                        return
                    }
                    // both the receipt header and the sku have to ask for collection; missing settings count as "YES"
                    val collectCs = "YES" == (header?.collectCs ?: "YES") && (t.data.collectCs ?: "YES") == "YES"
                    // For example, a null header setting together with a SKU set to "NO" gives
                    // false.
                    val collectWidget = "YES" == (header?.collectSizeWeight ?: "YES") && (t.data.collectSizeWeight ?: "YES") == "YES"
                    skuInfo = t.data
                    // A missing shelf life is stored as 0.
                    toReceipt?.shelfLife = skuInfo?.shelfLife ?: 0
                    if (!collectCs && !collectWidget) {
                        func(false, false, t.data)
                    } else {
                        func(collectCs, collectWidget, t.data)
                    }
                }
            })
    }

    /**
     * Shows the serial progress as "collected / total", for example "3 / 10", with a missing count
     * shown as 0.
     */
    override fun updateSnIndex(id: String) {
        val detail = _receiptDas.getOrNull(0)
        // The total comes from the first queued item, or from the container when nothing is
        // queued, matching snLimit.
        val totalQty = detail?.totalQty ?: current?.receiptContainerDetails?.getOrNull(0)?.totalQty

        idAt(id)?.let {
            it.setValue("${display(snCollectedQty ?: BigDecimal.ZERO)} / ${display(totalQty)}")
        }
    }

    /**
     * LPN receipts never aggregate units, so the no branch always runs.
     */
    override fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit) {
        no()
    }

    /**
     * Shown when a receipt has no containers to receive by LPN.
     */
    override fun showEmptyError() {
        showMsg(translate(Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_LPN_RECEIPT))
    }

    /**
     * EVENT_REJECT reloads the current receipt quietly and hands ContainerCodeEvent the current
     * container code; receipt completion instead redraws the list without error messages.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == ReceiptF.EVENT_REJECT) {
            askApiToQueryReceiptCode(toReceipt?.receiptCode ?: "", "LPN", true, ContainerCodeEvent(current?.receiptContainerHeader?.code ?: "", Ref.BooleanRef(), this))
        } else
            show2ReceiptItems(true)
    }
}
