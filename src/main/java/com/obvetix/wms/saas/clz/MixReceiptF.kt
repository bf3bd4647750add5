/*
 * Drives the mixed-container receipt flow as a sequence of pages, picking its setup and actions by
 * the current page id. The flow runs from scanning a receipt code to listing or closing open
 * containers, checking an LPN, entering SKU quantities, inventory status and attributes, and
 * finally putaway. `init` prepares each page, `link` handles its button and switch actions, and
 * `onEvent` reacts to bus events between pages. Server calls go through `Net.post()` with
 * callbacks that show the server message on error and continue only on success. Progress such as
 * the open-container list, the selection, the LPN and the container id is kept in companion-object
 * fields, so every page instance shares the same values.
 */
package com.obvetix.wms.saas.clz

import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.display
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.net.PostApi
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.ScrollerImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.receipt.ContainerEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import com.obvetix.wms.saas.entity.receipt.UnClosedContainerEntity
import java.math.BigDecimal

class MixReceiptF : ReceiptF() {

    /**
     * Undoes what `init` set up for the page being left. Leaving the open-container page drops the
     * shared list so the next visit starts fresh. The two bus registrations made in `init` are
     * removed here for the same page ids.
     */
    override fun onDetach() {
        super.onDetach()
        val data = thisPage()
        if (data?.id == RECEIPT_UN_CLOSED) {
            unclosed = null
        }
        when (data?.id) {
            "receipt_code" -> bus.unRegister(EVENT_CHECK_UNCLOSED_CONTAINERS, this)
            RECEIPT_LPN -> bus.unRegister(EVENT_CONTINUE_RECEIPT, this)
        }
    }

    /**
     * Each branch sets up one page of the flow. Ids not listed fall through to the parent's
     * `init`.
     */
    override fun init() {
        val data = thisPage()
        when (data?.id ?: "") {
            "receipt_code" -> {
                // The config is loaded asynchronously, so the switches, the hiding of the
                // quick-putaway switch and the bus registration all happen only when the callback
                // runs. A missing key shows the switch as "false".
                Dats.config(this) {
                    setSwitchValue(MIX_QUICK_PUTAWAY_ARTIF, it[MIX_QUICK_PUTAWAY_ARTIF] ?: "false")
                    setSwitchValue(MIX_RECEIPT_BY_PIECE, it[MIX_RECEIPT_BY_PIECE] ?: "false")
                    // When quick putaway is off, the saved switch value is also forced to "false"
                    // and the switch is hidden. A value saved earlier therefore cannot stay on
                    // while the user has no way to change it.
                    if (!Dats.quickPutAway()) {
                        Dats.saveConfig(this, MIX_QUICK_PUTAWAY_ARTIF, "false")
                        setSwitchValue(MIX_QUICK_PUTAWAY_ARTIF, "false")
                        idAt(MIX_QUICK_PUTAWAY_ARTIF)?.changeVisibility(View.GONE)
                    }
                    bus.register(EVENT_CHECK_UNCLOSED_CONTAINERS, this)
                }
            }

            RECEIPT_LPN -> {
                locId = null
                // The loaded receipt is held aside and restored around `clearReceiptDat`. The
                // container id, the open-container list and the other receipt data are reset while
                // the receipt itself stays loaded.
                val receipt = receiptEntity
                clearReceiptDat()
                receiptEntity = receipt
                // Show the receipt code when it matches the entered order code, otherwise the ERP order code
                val code = if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true) {
                    receiptEntity?.data?.receiptHeader?.code
                } else {
                    receiptEntity?.data?.receiptHeader?.erpOrderCode
                }
                idAt("orderCode")?.setValue(code)
                // The platform spinner is told to fill its first entry, and the chosen location is
                // cleared again before the platform list loads. No earlier location survives into
                // the new selection.
                val widget = idAt("receipt_platform_spinner")
                if (widget is SpinnerImpl) {
                    widget.fillFirst(true)
                    locId = null
                    Dats.ReceiptPlatfromAt(this, InitPlatformSpinner(widget))
                }
                // Registered so that choosing "continue" on the open-container page can hand the
                // container code to this page through `onEvent`.
                bus.register(EVENT_CONTINUE_RECEIPT, this)
            }

            RECEIPT_UN_CLOSED -> {
                // The same choice as on the LPN page. With an entered order code of "r001" and a
                // header code of "R001", the case-insensitive match shows "R001"; any other
                // entered code shows the ERP order code instead.
                val code = if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true) {
                    receiptEntity?.data?.receiptHeader?.code
                } else {
                    receiptEntity?.data?.receiptHeader?.erpOrderCode
                }
                idAt("orderCode")?.setValue(code)
                idAt("receipt_platform")?.setValue(receipt_platform)
                // Builds the list from the shared `unclosed`, which must already be filled by one
                // of the two open-container queries before this page starts.
                fillUncloseContainer()
            }

            "receipt_sku" -> {
                idAt("LPN")?.setValue(lpn)
                val code = if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true) {
                    receiptEntity?.data?.receiptHeader?.code
                } else {
                    receiptEntity?.data?.receiptHeader?.erpOrderCode
                }
                idAt("orderCode")?.setValue(code)
            }
            "receipt_detail" -> {
                // Resets the quantity, unit and putaway state held from a previous SKU before the
                // attribute quantity is read.
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()
                spilteUnit = null
                attrEAQty {
                    // Without a known attribute quantity this page starts from zero. The piece
                    // page below starts from one instead.
                    _qty = it ?: BigDecimal.ZERO
                    idAt("skuCode")?.setValue(toReceipt?.skuCode)
                    idAt("skuName")?.setValue(toReceipt?.skuName)
                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE)
                    }
                    val qtyInput = idAt("edit_qty")
                    if (qtyInput is EditImpl) {
                        // The text is filled only when `attrQty()` returns a value. The cursor is
                        // then put at the end so scanned or typed digits are appended.
                        attrQty()?.let { _ -> qtyInput.setText(attrQty().display()); qtyInput.setSelection(qtyInput.valueAsString().length) }
                        val spinner = idAt("unit_select")
                        // The units for the SKU are requested three times, each with a different
                        // callback: one for the quantity input, one for the unit spinner and one
                        // for the total display.
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId, QtyInputUnitsReady(qtyInput, this, spinner))
                    }
                    val spinner = idAt("unit_select")
                    if (spinner is SpinnerImpl) {
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId, SpinnerUnitsLoaded(spinner, this))
                        // A change of unit in the spinner is passed to the quantity input handler,
                        // so the entered quantity follows the selected unit.
                        spinner.setOnSelectListener(QtyInputChanged(this, qtyInput))
                    }
                    Dats.unitsAt(this, toReceipt?.warehouseSkuId, UnitsTotalDisplay(this))
                    bus.register(EVENT_REJECT, this)
                }
            }
            "receipt_detail_piece" -> {
                originDats = null
                attrEAQty {
                    // Receiving by piece counts single items, so a missing attribute quantity
                    // defaults to one here.
                    _qty = it ?: BigDecimal.ONE
                    _receiptDas.clear()
                    toPutAwayDats.clear()
                    spilteUnit = null
                    idAt("skuCode")?.setValue(toReceipt?.skuCode)
                    idAt("skuName")?.setValue(toReceipt?.skuName)
                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE)
                    }
                    Dats.unitsAt(this, toReceipt?.warehouseSkuId, PieceUnitsConvert(this))
                    val edit = idAt("edit_sku")
                    if (edit is EditImpl) {
                        // Loads the SKU's units again so that the Enter handler for the SKU input
                        // is only attached once the units are available.
                        Dats.unitsAt(this
                                , toReceipt?.warehouseSkuId
                                , EnterListenerSetup(edit, this))
                    }
                    bus.register(EVENT_REJECT, this)
                }
            }
            "receipt_inventorysts" -> {
                super.init()
                // The attribute template is fetched only when neither serial numbers nor tracking
                // codes are required. When either is required, the confirm-and-close button is
                // hidden instead.
                checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { snRequired, codeRequired ->
                    if (!snRequired && !codeRequired) {
                        Net.post()
                                .url(Api.Receipt.GET_ATTRIBUTE_TEMPLETE)
                                .loadPamara("value", toReceipt?.id)
                                .byF(this)
                                .execute(AttributeTemplateCallback(this))
                    } else {
                        idAt("confirmAndCloseContainer")?.changeVisibility(View.GONE)
                    }
                }
            }
            "receipt_attribute_collect" -> {
                originDats = null
                idAt("skuCode")?.setValue(toReceipt?.skuCode)
                idAt("skuName")?.setValue(toReceipt?.skuName)
                // An empty template list or a missing or wrong container widget stops the page
                // setup after a message. No inputs are built in those cases.
                if (attributeTempletes.isNullOrEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    Logger.log("属性模板为空")
                    return
                }
                val widget = idAt("scroller")
                if (widget == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                    Logger.log("属性采集，找不到容器控件")
                    return
                }
                if (widget !is ScrollerImpl) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
                    Logger.log("属性采集，container 不是容器")
                    return
                }
                val l = ArrayList<DatEns>()
                // The values entered last time for this warehouse SKU are passed to `fillValue`
                // for prefilling. `askApi2QueryMixReceipt` clears this cache whenever a new
                // receipt code is queried.
                val last = Dats.lastReceiptAttr(toReceipt?.warehouseSkuId ?: "")
                attributeTempletes?.forEach {
                    DatEns().apply {
                        l.add(this)
                        anotherName = it.anotherName
                        attributeTemplateId = it.attributeTemplateId
                        autoFill = it.autoFill
                        code = it.code
                        editable = it.editable
                        // A field is locked only when it is marked non-editable and also has a
                        // prefilled value. With editable "NO" and an empty fill value, the field
                        // still stays enabled.
                        enable = it.editable != "NO" || it.fillValue.isNullOrEmpty()
                        required = it.required
                        fillValue(it, last, this)
                        id = it.id
                        maxLength = it.maxLength
                        minLength = it.minLength
                        name = it.name
                        status = it.status
                        validationRule = it.validationRule
                    }
                }
                val inflater = LayoutInflater.from(activity)
                val edits = ArrayList<EditImpl>()
                // Stored so that the confirm actions can read the collected values back from each
                // entry's `edit`.
                attributeDatEns = l
                var manufactureDate: EditImpl? = null
                var expirationDate: EditImpl? = null
                var agingDate: EditImpl? = null
                l.forEach {
                    val v = inflater.inflate(com.obvetix.wms.base.R.layout.view_custom_input, null)
                    // Uses the alternative name as the label when it is non-blank after trimming,
                    // and falls back to the template name otherwise.
                    val name = if (it.anotherName?.trim().isNullOrEmpty()) it.name else it.anotherName
                    v.findViewById<TextView>(R.id.tv).apply {
                        setText(name)
                    }
                    it.edit = v.findViewById(R.id.editImpl)
                    widget.container.addView(v)
                    it.edit?.setText(it.fillValue)
                    it.edit?.isEnabled = it.enable
                    // Only enabled inputs are added to the Enter-key chain, so focus skips locked
                    // fields.
                    if (it.edit == null || it.edit?.isEnabled == true) {
                        edits.add(it.edit!!)
                    }
                    if (it.edit == null || it.edit?.isEnabled == true) {
                        it.edit?.setOnEnterListener {
                            // When the current field passes `checkDatEns`, Enter moves focus to
                            // the next enabled input in template order. On the last input
                            // `getOrNull` returns null and focus stays put.
                            if (checkDatEns(it)) {
                                edits.forEachIndexed { index, editImpl ->
                                    if (editImpl == it.edit) {
                                        val orNull = edits.getOrNull(index + 1)
                                        orNull?.requestFocus()
                                    }
                                }
                            }
                        }
                    }

                    // The three date fields are picked out by their template codes. A code that is
                    // not present leaves its variable null, and the later calls on it are skipped.
                    if (it.code == "manufactureDate") {
                        manufactureDate = it.edit
                    }
                    if (it.code == "expirationDate") {
                        expirationDate = it.edit
                    }
                    if (it.code == "agingDate") {
                        agingDate = it.edit
                    }
                }
                manufactureDate?.typeNum()
                agingDate?.typeNum()
                expirationDate?.typeNum()
                // Each date field gets a numeric keyboard and a filter limiting it to eight
                // characters. Assigning `filters` replaces any filters already on the field.
                manufactureDate?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                agingDate?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                expirationDate?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                onPageHasFocus()
                // Links the manufacture and expiration date inputs. Both may be null if the
                // template lacks them.
                linkEditImpl(manufactureDate, expirationDate)
                // Hides the confirm-and-close shortcut when serial numbers or tracking codes still
                // have to be collected for this SKU.
                checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { snRequired, codeRequired ->
                    if (snRequired || codeRequired) {
                        idAt("confirmAndCloseContainer")?.changeVisibility(View.GONE)
                    }
                }
            }
            "receipt_putaway" -> {
                // Shows the container code kept in the shared `_lpn` field.
                idAt("LPN")?.setValue(_lpn)
            }
            else -> super.init()
        }
    }

    /**
     * Returns true and starts submission only when the collected count equals the total quantity
     * of the first receipt entry. `compareTo` ignores scale, so 3 and 3.00 match, while 2 of 3
     * returns false. A null collected count also returns false.
     */
    override fun tryCompleteCollectSn(): Boolean {
        if (snCollectedQty?.compareTo(_receiptDas.getOrNull(0)?.totalQty ?: BigDecimal.ZERO) == 0) {
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { snRequired, codeRequired ->
                val dat = getNext()
                if (snRequired) {
                    dat?.serialNumberList = ArrayList()
                    recordedSns.forEach {
                        val key = (it as MutableMap<String, Any>)["key"] as String?
                        val unit = (it)["unitCode"] ?: ""
                        dat?.serialNumberList?.add(mapOf("serialNumber" to (key ?: ""), "qtyUM" to unit))
                    }
                } else {
                    // When serial numbers are not required, the recorded entries are sent as
                    // tracking codes instead.
                    dat?.trackingCodeHistoryList = ArrayList()
                    recordedSns.forEach {
                        val key = (it as MutableMap<String, Any>)["key"] as String? ?: ""
                        val unit = it["unitCode"] ?: ""
                        dat?.trackingCodeHistoryList?.add(mapOf("trackingCode" to key, "qtyUM" to unit))
                    }
                }
                // The serial list passed here is null when the tracking-code branch was taken.
                checkSns(snRequired, dat?.serialNumberList, CompleteCollectSnAction(this))
            }
            return true
        }
        return false
    }

    /**
     * Returns true when one of this page's conventions handled the action. Unknown conventions go
     * to the parent, and its result is returned.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        var hasHandle = true
        when (conventions) {
            "showContainers2bClose" -> {
                // Opens the open-container page only if the query finds at least one container. An
                // empty result shows a message, because errors are not ignored here.
                askApi2QueryUnClosedContainers(false, { startTo(RECEIPT_UN_CLOSED) })
            }
            "close_container" -> {
                val current = selected
                // `selected` stays -1 until a row is picked, which triggers the "select an item"
                // message. An index past the end gives a null item from `getOrNull` and shows the
                // data-error message.
                if (current < 0 || current > (unclosed?.size ?: 0)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
                    return true
                }
                val item = unclosed?.getOrNull(current)
                if (item == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    return true
                }
                // The putaway setting from the config decides whether the server puts the
                // container away as it closes it.
                needPutAway { config, needPutAway ->
                    closeContainer(needPutAway, item.code, ContainerSelectedAction(needPutAway, item, this))
                }
            }
            "continue_receipt" -> {
                val current = selected
                if (current < 0 || current > (unclosed?.size ?: 0)) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SELECT_ITEM))
                    return true
                }
                val item = unclosed?.getOrNull(current)
                if (item == null) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    return true
                }
                (activity as BaseActivity).pop(this)
                bus.notify(EVENT_CONTINUE_RECEIPT, this, item.code)
            }
            "switch_changed" -> {
                // Only the two switches of this flow are saved here, under the widget's own id.
                // Other switches go to the parent, but this branch still reports the action as
                // handled.
                if (id == MIX_QUICK_PUTAWAY_ARTIF || id == MIX_RECEIPT_BY_PIECE) {
                    if (from is IWidget) {
                        Dats.saveConfig(null, from.id(), value.toString())
                    }
                } else {
                    super.link(conventions, id, event, from, value)
                }
            }
            "askApi2QueryMixReceipt" -> {
                askApi2QueryMixReceipt()
            }
            "askApi2CheckLpn" -> {
                askApi2CheckLpn()
            }
            "confirmAtAttributeCollect" -> {
                closeContainer = false
                confirmAtAttributes()
            }
            "confirmAtPutaway" -> {
                // Submits a putaway of the current shared container to the scanned location. An
                // empty location only shows a message.
                getWidgetValueById(true, "toLocation") {
                    if (it.isNullOrEmpty()) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL))
                    } else {
                        Net.post()
                                .url(Api.Receipt.PUTAWAY_BY_SPECIFIC)
                                .withAction(Dats.id_quickPutaway())
                                .loadPamara("containerId", containerId)
                                .loadPamara("toLocationCode", it)
                                .loadPamara("autoPutaway", "YES")
                                .byF(this)
                                .execute(ReceiptSubmitCallback(this))
                    }
                }
            }
            "confirmAtInventorySts" -> {
                // Every receipt entry must have an inventory status before the attribute template
                // is requested. The first entry without one stops the action.
                closeContainer = false
                if (_receiptDas.isEmpty()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    Logger.log("没有收货数据")
                    return true
                }
                for (receiptDat in _receiptDas) {
                    val sts = receiptDat.inventorySts
                    if (sts.isNullOrEmpty()) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_INVENTORYSTS_CANT_BE_NULL))
                        return true
                    }
                }
                askApiToGetAttrtemplete()
            }
            "confirmAndCloseContainerAtInventory" -> {
                // In this flow `checkCollectLpn` runs its action right away, so after the
                // shelf-life check the confirm-all action starts immediately.
                closeContainer = true
                checkGoodShelfLife {
                    checkCollectLpn(ConfirmAllAction(this))
                }
            }
            "confirmAndCloseContainerAttributeCollect" -> {
                closeContainer = true
                confirmAtAttributes()
            }
            else -> hasHandle = false
        }
        return if (hasHandle) {
            true
        } else {
            super.link(conventions, id, event, from, value)
        }
    }


    /**
     * Every entry produced for submission is tagged as a mixed-SKU receipt into the container held
     * in the shared `lpn`.
     */
    override fun getNext(): _ReceiptDat? {
        return super.getNext()?.also {
            it.mixLpn = "MIX_SKU"
            it.containerCode = lpn
        }
    }

    /**
     * No separate LPN collection step exists in the mixed flow, so the action runs at once.
     */
    override fun checkCollectLpn(func: () -> Unit) {
        func()
    }

    /**
     * Unit aggregation is never offered here, so the "no" path is always taken.
     */
    override fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit) {
        no()
    }

    /**
     * The returned function ignores its argument and confirms the next pending entry, passing a
     * new copy of itself as the continuation. When `getNext` returns null, the putaway decision
     * follows. For three pending entries this gives three confirmations and then one putaway step.
     */
    override fun getNextFunc(config: Map<String, String>, needPutAway: Boolean): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
        return {
            val dat = getNext()
            if (dat == null) {
                this@MixReceiptF.needPutAway(NextAfterDialogAction(this))
            } else {
                confirmAt(dat, getNextFunc(config, needPutAway))
            }
        }
    }

    /**
     * Closes the given container on the server, with putaway as "YES" or "NO". On success `func`
     * receives the container id, or an empty string when the response carries none.
     */
    fun closeContainer(isPutAway: Boolean, container: String, func: (String) -> Unit) {
        Net.post()
                .url(Api.Receipt.CLOSE_RECEIPT_CONTAINER)
                .loadPamara("isPutaway", if (isPutAway) "YES" else "NO")
                .loadPamara("containerCode", container)
                .byF(this)
                .execute(object : Callback<ContainerEntity>() {
                    override fun onComplete(t: ContainerEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                        } else {
                            if (t.error()) {
                                showMsg(t._msg(), responseMsg)
                            } else {
                                func(t.data?.containerId ?: "")
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
    }

    /**
     * Reads the config and hands it, through `NeedPutAwayAction`, to `func` together with the
     * putaway decision.
     */
    override fun needPutAway(func: (Map<String, String>, Boolean) -> Unit) {
        Dats.config(this, NeedPutAwayAction(func))
    }

    /**
     * Reads the config and passes the piece-receipt setting to `func` through
     * `CheckPieceConfigCallback`.
     */
    override fun checkReceiptByPiece(func: (Boolean) -> Unit) {
        Dats.config(this, CheckPieceConfigCallback(func))
    }


    /**
     * Clears the list before querying, and on success calls `func` even when the list comes back
     * empty or null. The caller must check `unclosed` itself, as `onEvent` does.
     */
    fun autoQueryUnclosedContainers(func: () -> Unit) {
        unclosed = null
        Net.post()
                .url(Api.Receipt.FIND_OPEN_CONTAINERS)
                .value(receiptEntity?.data?.receiptHeader?.id ?: "")
                .byF(this)
                .execute(object : Callback<UnClosedContainerEntity>() {
                    override fun onComplete(t: UnClosedContainerEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                        } else if (t.error()) {
                            showMsg(t._msg(), responseMsg)
                        } else {
                            unclosed = t.data?.filterNotNull()
                            func()
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
    }

    /**
     * Unlike the automatic query, `func` runs only for a non-empty result. With no containers,
     * `ignoreError` chooses between closing this page quietly and showing the "nothing to close"
     * message.
     */
    fun askApi2QueryUnClosedContainers(ignoreError: Boolean, func: () -> Unit) {
        Net.post()
                .url(Api.Receipt.FIND_OPEN_CONTAINERS)
                .value(receiptEntity?.data?.receiptHeader?.id ?: "")
                .byF(this)
                .execute(object : Callback<UnClosedContainerEntity>() {
                    override fun onComplete(t: UnClosedContainerEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                        } else if (t.error()) {
                            showMsg(t._msg(), responseMsg)
                        } else {
                            val data = t.data
                            if (data != null && data.isNotEmpty()) {
                                unclosed = data.filterNotNull()
                                func()
                            } else {
                                if (ignoreError) (activity as BaseActivity).pop(this@MixReceiptF)
                                else showMsg(Translate.translate(Constant.TrasnKey.RF_NO_CONTAINER_DATA_TO_CLOSE))
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        showMsg(msg)
                    }
                })
    }

    /**
     * Resets the selection and turns each open container into a row of code, item quantity and
     * checked-in quantity. A missing checked-in quantity shows as "0 (EA)". Without the list
     * widget nothing is done.
     */
    fun fillUncloseContainer() {
        selected = -1
        val vList: ListImpl = listAt("list") ?: return
        val l = ArrayList<Map<String, String>>()
        unclosed?.forEach { _data: UnClosedContainerEntity.Data ->
            l.add(LinkedHashMap<String, String>().apply {
                this["code"] = _data.code ?: ""
                this["itemQty"] = _data.itemQty?.display() ?: ""
                this["checkInQty"] = (_data.checkInQty?.display() ?: "0") + " (EA)"
            })
        }
        // With no rows, the page shows a message and goes back instead of showing an empty list.
        if (l.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_NO_CONTAINER_DATA_TO_CLOSE))
            back()
            return
        }
        vList.setValue(l)

        // The list is shown as a single page, so the pager text is fixed and both arrow buttons
        // get the shared listener from `Util.Func`.
        val widget = idAt("index")
        if (widget is TextImpl) {
            widget.setText("1 / 1")
        }
        (idAt("next") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
        (idAt("previous") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
        vList.setOnClickListener(SelectFirstContainer(vList))
        // Continuing a receipt needs receipt details, so the button is hidden when the receipt has
        // none.
        if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
            idAt("continue_receipt")?.changeVisibility(View.GONE)
        }
    }


    /**
     * False for the plain confirm actions and true for the confirm-and-close actions. It is set in
     * `link` just before the confirmation starts.
     */
    var closeContainer = false

    /**
     * Clears the shared `lpn` before reading the input, so an old value is not kept when the check
     * fails or the input is empty. The scanned code is checked against the current receipt's
     * header id.
     */
    fun askApi2CheckLpn() {
        val id = "edit_lpn"
        lpn = null
        getWidgetValueById(true, id) { _lpn: String? ->
            if (_lpn.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_LPN_CANT_BE_NULL))
            } else {
                Net.post()
                        .url(Api.Receipt.CHECK_CONTAINER_CODE_BY_LPN)
                        .byF(this)
                        .loadPamara("containerCode", _lpn)
                        .loadPamara("receiptId", receiptEntity?.data?.receiptHeader?.id)
                        .execute(CheckLpnCallback(this, _lpn))
            }
        }
    }

    override fun showEmptyError() {
        showMsg(Translate.translate(Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_MIX_RECEIPT))
    }

    /**
     * Clears the cached attribute values first, so a new receipt does not prefill values from a
     * previous one. The entered code is kept in `orderCode`, which later pages compare with the
     * header code to pick the code they display.
     */
    fun askApi2QueryMixReceipt() {
        Dats.cleanReceiptAttrCache()
        getWidgetValueById(true, "edit_receiptCode") { code: String? ->
            if (code.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_RECEIPT_CODE_CANT_BE_EMPTY))
            } else {
                orderCode = code
                askApiToQueryReceiptCode(code, "NORMAL", true, QueryMixReceiptAction(this))
            }
        }
    }

    /**
     * Besides the parent's reset, drops the shared container id and open-container list.
     */
    override fun clearReceiptDat() {
        super.clearReceiptDat()
        containerId = null
        unclosed = null
    }

    /**
     * `EVENT_CONTINUE_RECEIPT` puts the container code into the LPN input and checks it as if it
     * had been scanned. `EVENT_CHECK_UNCLOSED_CONTAINERS` opens the open-container page only when
     * containers remain.
     */
    override fun onEvent(event: String, from: Any, value: String?) {
        if (event == EVENT_CONTINUE_RECEIPT) {
            idAt("edit_lpn")?.setValue(value)
            askApi2CheckLpn()
        } else if (event == EVENT_CHECK_UNCLOSED_CONTAINERS) {
            autoQueryUnclosedContainers {
                if (!unclosed.isNullOrEmpty()) {
                    startTo(RECEIPT_UN_CLOSED)
                }
            }
        } else {
            super.onEvent(event, from, value)
        }
    }

    /**
     * The page ids and config keys are plain strings matched in `init`, `onDetach` and `link`. The
     * mutable fields live in the companion object, so every page instance shares them.
     */
    companion object {
        val MIX_RECEIPT_BY_PIECE = "mix_receipt_by_piece"
        val MIX_QUICK_PUTAWAY_ARTIF = "mix_quick_putaway_artif"
        val RECEIPT_UN_CLOSED = "receipt_unclosed"
        val RECEIPT_LPN = "receipt_lpn"
        const val EVENT_CONTINUE_RECEIPT = "event_continue_receipt"
        const val EVENT_CHECK_UNCLOSED_CONTAINERS = "event_checkUnclosedContainers"

        /**
         * Filled by the open-container queries and read by `fillUncloseContainer` and the close
         * and continue actions.
         */
        var unclosed: List<UnClosedContainerEntity.Data>? = null
        /**
         * The row picked on the open-container page, with -1 meaning none. `fillUncloseContainer`
         * resets it.
         */
        var selected = -1

        var lpn: String? = null
        /**
         * Used as the container for putaway by specific location. `clearReceiptDat` resets it.
         */
        var containerId: String? = null
        /**
         * Cleared when the LPN page starts and again before its platform spinner loads.
         */
        var locId: String? = null
        var _lpn: String? = null

    }
}
