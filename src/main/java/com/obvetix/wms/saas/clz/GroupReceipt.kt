/*
 * Drives cart-based receiving on a handheld scanner as a set of pages inside one fragment,
 * switching on the current page id in init and on widget conventions in link. The flow is: choose
 * a receiving platform and scan a cart, query the receipt with method "CART", pick a SKU, then
 * enter a quantity either by typing it with a unit or by scanning items one at a time.
 * confirmAtDetail turns the input into one _ReceiptDat and hands off to the inventory-status page,
 * and getNextFunc chains confirmAt calls until getNext runs out. The cart code and platform
 * location id live in the companion object, so every instance and every page shares them.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Subclass of ReceiptF that fixes the receiving method to "CART", never asks for put-away and
 * skips the LPN collection step.
 */
class GroupReceipt : ReceiptF() {


    companion object {
        /**
         * Shared across instances: inputCartCode sets it, the receipt_cart page clears it, the
         * receipt_sku page shows it, and confirmAtDetail copies it into each receipt record.
         */
        var cartCode: String? = null//购物车码
        /**
         * Location id of the chosen receiving platform, used as the default fromLocationId of each
         * receipt record.
         */
        var locId: String? = null
        const val RECEIPT_CART = "receipt_cart"
    }

    override fun showEmptyError() {
        showMsg(Translate.translate(Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_CART_RECEIPT))
    }

    override fun init() {
        // Each branch prepares one page, and a page id with no branch of its own falls through to
        // super.init().
        when (thisPage()?.id ?: "") {
            RECEIPT_CART -> {
                // Entering the cart page starts a new cart, so the previous cart code and receipt
                // data are dropped first.
                cartCode = null
                clearReceiptDat()
                // Sets the group_by_piece switch from saved config, and a missing key gives an
                // empty string.
                Dats.config(this) { map: Map<String, String> ->
                    setSwitchValue(
                        "group_by_piece",
                        map["group_by_piece"] ?: ""
                    )
                }
                val widget = idAt("receipt_platform_spinner")
                // Platform loading and locId handling happen only when the widget is a
                // SpinnerImpl; otherwise both stay untouched.
                if (widget is SpinnerImpl) {
                    widget.fillFirst(true);
                    // Cleared first so that locId ends up null when no platform has both a code
                    // and an id.
                    locId = null
                    Dats.ReceiptPlatfromAt(this) { pdata ->
                        val list = ArrayList<String?>()
                        // Platforms lacking a code or an id are skipped. For example, [A/id1, B/no
                        // id, C/id3] lists A and C and leaves locId at id3 until the default below
                        // replaces it with id1.
                        for (pda in pdata) {
                            if (pda.code.isNullOrEmpty() || pda.id.isNullOrEmpty()) {
                                continue
                            }
                            list.add(pda.code)
                            locId = pda.id
                        }
                        widget.setValue(list)
                        // Maps the chosen code back to its id, and when codes repeat the first
                        // match wins.
                        widget.setOnSelectListener {
                            receipt_platform = it
                            for (pda in pdata) {
                                if (pda.code == receipt_platform) {
                                    locId = pda.id;
                                    break;
                                }
                            }
                        }
                        // After the loop, the first listed platform becomes the default selection,
                        // and its id replaces whatever locId the loop left behind.
                        val first = pdata.firstOrNull { !it.code.isNullOrEmpty() && !it.id.isNullOrEmpty() }
                        receipt_platform = first?.code
                        locId = first?.id;
                    }
                }
            }

            "receipt_code" -> {
                // A new receipt scan drops everything tied to the previous receipt and SKU, but
                // cartCode and receipt_platform are kept so the same cart continues.
                receiptEntity = null
                skuInfo = null
                toReceipt = null
                _collectWidget = false
                _collectCs = false;
                defaultUnitCode = null
                _receiptDas.clear()
                attributeTempletes = null
                originDats = null
                toPutAwayDats.clear()
                Dats.cleanTmp()
            }

            "receipt_sku" -> {
                // receipt_platform is saved and restored around super.init(), so the platform
                // chosen on the cart page is what remains afterwards.
                idAt("cartCode")?.setValue(cartCode)
                val pf = receipt_platform
                super.init()
                receipt_platform = pf
            }

            "receipt_detail" -> {
                // Quantity-entry page: the amount is typed and the unit is picked from a spinner.
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()
                spilteUnit = null
                attrEAQty {
                    // A null quantity from attrEAQty becomes zero, so nothing can be confirmed
                    // until a number is typed.
                    _qty = it ?: BigDecimal.ZERO
                    idAt("skuCode")?.setValue(toReceipt?.skuCode)
                    idAt("skuName")?.setValue(toReceipt?.skuName)
                    // The reject control is hidden when Dats.reject() is false.
                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE)
                    }
                    val qtyInput = idAt("edit_qty")
                    if (qtyInput is EditImpl) {
                        // Prefills the attribute quantity and puts the cursor after it.
                        attrQty()?.let {
                            qtyInput.setText(display(attrQty()))
                            qtyInput.setSelection(qtyInput.valueAsString().length)
                        }
                        val spinner = idAt("unit_select")
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId) { units ->
                            qtyInput.typeNum();
                            val map = mutableMapOf<String, SkuUnitData>()
                            // Units are keyed by name, because the spinner reports names, not
                            // codes.
                            units.forEach { u ->
                                map[u.unitName ?: ""] = u
                            }
                            // Converts typed text into base units through the selected unit's
                            // unitQty. For example, "3" with a unit of unitQty 12 gives _qty
                            // 36.000000, shown with the first unit's name.
                            qtyInput.setOnTextChangedListener { str ->
                                // 如果输入为空，清除结果
                                if (str.isEmpty()) {
                                    // _qty is reset together with the label so an empty field
                                    // cannot be confirmed as an old amount.
                                    idAt("totalQty")?.setValue("0" + units.getOrNull(0)?.unitName)
                                    _qty = BigDecimal.ZERO
                                    return@setOnTextChangedListener
                                }
                                try {
                                    //如果使用箱换算则获取基本单位
                                    if (spinner != null && map[spinner.valueAsString()] != null) {
                                        // A unit with a null unitQty counts as one base unit.
                                        val unitQty = map[spinner.valueAsString()]?.unitQty ?: BigDecimal.ONE
                                        // 参与计算(基本单位)
                                        _qty = BigDecimal(str).multiply(unitQty).setScale(6, RoundingMode.HALF_UP)
                                        idAt("totalQty")?.setValue(_qty?.let { display(it) } + units[0].unitName)
                                    } else {
                                        // When the spinner has no matching unit, the typed number
                                        // is used as it stands.
                                        _qty = BigDecimal(str)
                                        // 恢复原始值显示
                                        idAt("totalQty")?.setValue(str + units[0].unitName)
                                    }
                                } catch (e: Exception) {
                                    // 处理解析异常
                                    _qty = null
                                    // Unparseable text empties the field and leaves _qty null,
                                    // which checkQty then rejects as a data error.
                                    qtyInput.setText("")
                                    idAt("totalQty")?.setValue(
                                        "0" + units.getOrNull(0)?.unitName
                                    )
                                }
                            }
                        }
                    }
                    // Fills the unit spinner. Without a default unit the first unit is selected.
                    // EA allows decimals, and any other unit takes whole numbers only.
                    spinnerAt("unit_select") { spinner ->
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId) { units ->
                            spinner.setValue(units.map {
                                it.unitName ?: ""
                            })
                            if (defaultUnitCode.isNullOrEmpty()) {
                                spinner.setSelected(units.getOrNull(0)?.unitName)
                                editAt("edit_qty") { edit ->
                                    if (units.getOrNull(0)?.unitCode == "EA") {
                                        edit.typeNum()
                                    } else {
                                        edit.typeNumWithoutDecimal()
                                    }
                                }
                            } else {
                                // Only the unit whose code equals defaultUnitCode is selected. If
                                // none matches, nothing is selected and the input type is left as
                                // it was.
                                for (unit in units) {
                                    if (unit.unitCode == defaultUnitCode) {
                                        spinner.setSelected(unit.unitName)
                                        editAt("edit_qty") { edit ->
                                            if (unit.unitCode == "EA") {
                                                edit.typeNum()
                                            } else {
                                                edit.typeNumWithoutDecimal()
                                            }
                                        }
                                        break
                                    }
                                }
                            }
                        }

                        // Changing the unit stores its code as defaultUnitCode, resets the input
                        // type and recomputes _qty from the current text. For example, text "2"
                        // with a new unitQty of 6 gives 12.
                        spinner.setOnSelectListener { name ->
                            var unitstuff: SkuUnitData? = null
                            Dats.unitsAt(this, toReceipt?.warehouseSkuId) { units ->
                                for (unit in units) {
                                    if (name == unit.unitName) {
                                        defaultUnitCode = unit.unitCode
                                        editAt("edit_qty") { edit ->
                                            if (unit.unitCode == "EA") {
                                                edit.typeNum()
                                            } else {
                                                edit.typeNumWithoutDecimal()
                                            }
                                        }
                                        unitstuff = unit
                                        break
                                    }
                                }
                                // 如果输入为空，清除结果
                                val totalQty = idAt("totalQty") ?: return@unitsAt
                                // defaultUnitCode stays null only if no selection has ever matched
                                // a unit name, which is treated as a data error.
                                if (defaultUnitCode != null) {
                                    val str = qtyInput?.valueAsString()
                                    // An empty field only resets the label here, and _qty keeps
                                    // its earlier value.
                                    if (str.isNullOrEmpty()) {
                                        totalQty.setValue("0" + units.getOrNull(0)?.unitName)
                                    } else {
                                        try {
                                            //如果使用箱换算则获取基本单位
                                            val b = BigDecimal(str);
                                            val unitQty = unitstuff?.unitQty ?: BigDecimal.ONE;
                                            _qty = b.multiply(unitQty).setScale(6, RoundingMode.HALF_UP)
                                            totalQty.setValue(display(_qty) + (units.getOrNull(0)?.unitName ?: ""))
                                        } catch (e: Exception) {
                                            // On a parse failure the label is blanked and _qty
                                            // keeps its previous value.
                                            Logger.log(e)
                                            totalQty.setValue("")
                                        }
                                    }
                                } else {
                                    totalQty.setValue("")
                                    showMsg(
                                        Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_UNIT)
                                    )
                                }
                            }
                        }
                    }
                    // Starts the total at zero in the first unit and converts the pending quantity
                    // for display.
                    Dats.unitsAt(this, toReceipt?.warehouseSkuId) { units ->
                        idAt("totalQty")?.setValue("0" + units.getOrNull(0)?.unitName)
                        convertUnitDisplay("qty_to_be_receipted", units)
                    }
                    // Registers for reject events while this page is showing.
                    bus.register(EVENT_REJECT, this)
                }

            }

            "receipt_detail_piece" -> {
                // Piece page: each scanned code is passed to pieceReceipt, which adds to the
                // quantity. A null from attrEAQty starts _qty at one.
                originDats = null
                attrEAQty {
                    _qty = it ?: BigDecimal.ONE
                    _receiptDas.clear()
                    toPutAwayDats.clear()
                    spilteUnit = null
                    idAt("skuCode")?.setValue(toReceipt?.skuCode)
                    idAt("skuName")?.setValue(toReceipt?.skuName)
                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE)
                    }
                    Dats.unitsAt(this, toReceipt?.warehouseSkuId) { units ->
                        convertUnitDisplay("qty_to_be_receipted", units)
                        editAt("edit_sku") { edit ->
                            val unitCache = mutableMapOf<String, SkuUnitData>()
                            for (u in units) {
                                unitCache[u.unitCode ?: ""] = u
                            }
                            edit.setOnEnterListener {
                                val code = edit.value()
                                // The field is emptied before pieceReceipt runs, so the next scan
                                // starts clean.
                                edit.setText("")
                                pieceReceipt(code, units, unitCache)
                            }
                        }
                        // 计算_qty
                        val defalut = defaultUnitCode
                        // With a default unit, _qty becomes one unit's worth, or zero when _click
                        // is set. For example, unitQty 10 gives 10, or 0 after a click. A null
                        // unitQty gives 0.
                        if (!defalut.isNullOrEmpty()) {
                            var uniti: SkuUnitData? = null
                            for (u in units) {
                                if (u.unitCode == defalut) {
                                    uniti = u
                                    break
                                }
                            }
                            // When the default unit is not among the loaded units, the current
                            // _qty is shown unchanged.
                            if (uniti == null) return@unitsAt convert2DisplayForPiece(
                                "totalQty",
                                units,
                                _qty
                            )
                            val _click_f = if (_click) BigDecimal.ZERO else BigDecimal.ONE
                            val unitQty = uniti!!.unitQty ?: BigDecimal.ZERO
                            _qty = _click_f.multiply(unitQty)
                            // _click is consumed here, so only one init sees it as set.
                            _click = false
                        }
                        convert2DisplayForPiece("totalQty", units, _qty)
                    }
                    bus.register(EVENT_REJECT, this)
                }
            }

            else -> super.init()
        }
    }

    /**
     * Returns true for conventions handled here, and otherwise returns whatever super.link
     * returns.
     */
    override fun link(
        conventions: String,
        id: String,
        event: String,
        from: Any,
        value: String?
    ): Boolean {
        when (conventions) {
            "askApi2QueryCartReceipt" -> {
                // Clears cached attributes and the order code before querying the receipt in
                // "CART" mode.
                Dats.cleanReceiptAttrCache()
                orderCode = null
                askApiToQueryReceiptCode("CART")
            }

            "checkPosCode" -> {
                // checkPosCode never blocks, and confirmAtDetail reads posCode again itself.
                checkPosCode {
                    confirmAtDetail()
                }
            }

            "queryBySku" -> {
                queryFor()
            }


            "confirmReceiptedQty" -> {
                confirmAtDetail()
            }

            "inputCartCode" -> {
                inputCartCode()
            }

            "showDetails2bReceived" -> {
                showDetails2bReceived()
            }

            "checkQty" -> {
                // Once the quantity passes the checks, focus moves on to the cart position field.
                checkQty {
                    requestFocus("posCode")
                }
            }

            "switch_changed" -> {
                if (from is IWidget) {
                    // Stores the switch value under the widget's id. A null value is saved as the
                    // text "null" because of toString.
                    Dats.saveConfig(null, from.id(), value.toString())
                }
            }

            else -> return super.link(conventions, id, event, from, value)
        }
        return true
    }

    /**
     * Calls func only for a non-null, non-zero quantity. compareTo is used so that 0.000000 also
     * counts as zero, where equals would depend on scale.
     */
    fun checkQty(func: (BigDecimal) -> Unit) {
        _qty.let {
            if (it == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                Logger.log("数据异常，收货数量 _qty == null")
                return
            }
            if (it.compareTo(BigDecimal.ZERO) == 0) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO))
                // Focus is requested on each of the two inputs that exists on the current page.
                editAt("edit_qty") { edit -> edit.requestFocus() }
                editAt("edit_sku") { edit -> edit.requestFocus() }
                return
            }
            func(it)
        }
    }

    /**
     * Passes the cart position through even when it is null or empty, so it never stops the flow.
     */
    fun checkPosCode(func: (String?) -> Unit) {
        idAt("posCode")?.valueAsString().let { posCode ->
            func(posCode)
        }

    }

    /**
     * When edit_qty exists the page is in typed-quantity mode; when only edit_sku exists it is in
     * piece mode. Each confirm builds exactly one record.
     */
    fun confirmAtDetail() {
        val widget = idAt("edit_qty") ?: idAt("edit_sku")
        if (widget == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            return
        }
        // Cleared first so the list holds only the record for this confirm.
        _receiptDas.clear()
        checkQty {
            val qty = it
            checkPosCode { posCode ->
                checkReceiptQty(
                    qty,
                    toReceipt?.id,
                    "CART",
                    null
                ) {
                    if (widget.id() == "edit_sku") {
                        // In piece mode the quantity is already in EA, so the entered quantity and
                        // the total are the same.
                        val dat = _ReceiptDat()
                        _receiptDas.add(dat)
                        dat._qty = qty
                        dat.totalQty = qty
                        dat.qtyUM = "EA"
                        dat.cartCode = cartCode
                        if (!posCode.isNullOrEmpty()) {
                            dat.cartPos = posCode
                        }
                        // locId is the default, and it is replaced by the id of the platform whose
                        // code matches receipt_platform.
                        dat.fromLocationId = locId
                        Dats.ReceiptPlatfromAt(this) { pdata ->
                            for (pda in pdata) {
                                if (receipt_platform == pda.code) {
                                    dat.fromLocationId = pda.id;
                                    break
                                }
                            }
                        }
                        dat.receiptDetailId = toReceipt?.id
                        dat.receivingMethod = "CART";
                    } else {
                        // In typed mode, totalQty holds base units and _qty holds the chosen unit.
                        // For example, 36 with BOX of unitQty 12 gives _qty 3.
                        // divideToIntegralValue drops the remainder, so 40 also gives 3.
                        val dat = _ReceiptDat()
                        dat.cartCode = cartCode
                        dat.cartPos = posCode
                        dat.fromLocationId = locId
                        _receiptDas.add(dat)
                        Dats.unitsAt(this, toReceipt?.warehouseSkuId) {
                            for (u in it) {
                                if (u.unitCode != defaultUnitCode) {
                                    continue;
                                }
                                if (u.unitCode == "EA") {
                                    dat._qty = qty
                                } else {
                                    dat._qty = qty.divideToIntegralValue(u.unitQty)
                                }
                                break;
                            }
                        }
                        dat.totalQty = qty
                        dat.qtyUM = defaultUnitCode
                        Dats.ReceiptPlatfromAt(this) { pdata ->
                            for (pda in pdata) {
                                if (receipt_platform == pda.code) {
                                    dat.fromLocationId = pda.id;
                                    break
                                }
                            }
                        }
                        dat.receiptDetailId = toReceipt?.id
                        dat.receivingMethod = "CART";
                    }
                    // Sets each record's quantity text from its unit quantity.
                    for (dat in _receiptDas) {
                        dat.qty = display(dat._qty)
                    }
                    // The records move on to the inventory-status page.
                    startTo("receipt_inventorysts")
                }
            }
        }
    }

    /**
     * Receipt is never followed by put-away here, and config is passed through unchanged.
     */
    override fun needPutAway(func: (config: Map<String, String>, needPutAway: Boolean) -> Unit) {
        Dats.config(this) {
            func(it, false)//收货时不上架
        }
    }

    override fun checkCollectLpn(func: () -> Unit) {
        // The LPN collection step is skipped.
        func.invoke()
    }

    /**
     * Builds the callback run after each confirmation. It confirms the next pending item, passing
     * needPutAway as false. When none remains, it reports success, queries the same receipt again
     * and pops to receipt_code if no details are left, or to receipt_sku otherwise.
     */
    override fun getNextFunc(
        config: Map<String, String>,
        needPutAway: Boolean
    ): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {
        return {
            val next = getNext()
            if (next == null) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                // The receipt code is read before clearReceiptDat runs, and a null code becomes an
                // empty string.
                val origin = toReceipt?.receiptCode ?: ""
                clearReceiptDat()
                askApiToQueryReceiptCode(origin, "CART", true) {
                    val receiptDetails = receiptEntity?.data?.receiptDetails
                    if (receiptDetails.isNullOrEmpty()) {
                        (activity as BaseActivity).popTo("receipt_code")
                    } else {
                        (activity as BaseActivity).popTo("receipt_sku")
                    }
                }
            } else confirmAt(next, getNextFunc(config, false))
        }
    }

    fun inputCartCode() {
        // A platform must be chosen before a cart is accepted.
        if (receipt_platform.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL));
            return
        }
        clearReceiptDat()
        getWidgetValueById(true, "groupCartCode") {
            // An empty cart code only shows a message. A non-empty one is stored in the shared
            // cartCode before the receipt-code page opens.
            if (it.isNullOrEmpty()) showMsg(Translate.translate(Constant.TrasnKey.RF_CART_CODE_CANT_BE_NULL))
            else {
                cartCode = it
                startTo("receipt_code")
            }
        }
    }

    override fun confirmAll() {
        // With nothing pending it reports a data error. Otherwise it starts the confirmAt chain
        // with an empty config.
        val next = getNext()
        if (next == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("没有可收货数据")
            return
        }
        confirmAt(next, getNextFunc(mapOf(), false))
    }

    override fun checkReceiptByPiece(func: (Boolean) -> Unit) {
        Dats.config(this) {
            // Piece mode is on only when the saved value is exactly "true".
            func(it["group_by_piece"] == "true")
        }
    }

    override fun clearReceiptDat() {
        super.clearReceiptDat()
        // Forces put-away off after the base class resets its data.
        putAway = "false"
    }

    override fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit) {
        // Always takes the no branch, so units are never aggregated.
        no()
    }
}
