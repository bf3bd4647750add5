package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal

// Handles the switch, button and widget events of the receipt screen,
// plus rejection and putaway confirmation.
open class ReceiptF : BaseFragmentV1(), Observer {
    var antiScan = false
    override fun link(
            conventions: String,
            id: String,
            event: String,
            from: Any,
            value: String?
    ): Boolean {
        // Events are handled here only when the base class declined them; every branch returns
        // true to mark the event consumed, except "confirmRejectedQty" and "confirmReject", which
        // fall through to return false.
        if (!super.link(conventions, id, event, from, value)) {
            when (conventions) {
                "switch_changed" -> {
                    when (id) {
                        // The switch for quick putaway stores its value as a string, so isPutAway
                        // holds "true", "false" or "null" when value is null.
                        quick_putaway_artif -> {
                            isPutAway = "$value"
                        }
                    }
                    // Any widget switch is persisted under its own id, so the setting survives
                    // beyond this screen, whichever switch fired.
                    if (from is IWidget) {
                        Dats.saveConfig(
                                null,
                                from.id(),
                                "$value"
                        )
                    }
                    return true
                }
                "anti_scan" -> {
                    // Only the exact string "true" enables anti-scan; null or any other text turns
                    // it off.
                    antiScan = value == "true"
                    return true
                }
                "askApiToQueryNormalReceiptCode" -> {
                    // The attribute cache, receipt data and order code are cleared before the
                    // query so results from a previous receipt cannot leak into the new one.
                    Dats.cleanReceiptAttrCache()
                    clearReceiptDat()
                    orderCode = null
                    askApiToQueryNormalReceiptCode()
                    return true
                }
                "queryBySku" -> {
                    // Both SKU queries require a receipt platform to have been chosen first.
                    if (receipt_platform.isNullOrEmpty()){
                    showMsg(
                        Translate.translate(Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL)
                    )
                }else{
                    queryFor()
                    }
                    return true
                }
                "showDetails2bReceived" -> {
                    if (receipt_platform.isNullOrEmpty()){
                        showMsg(
                            Translate.translate(Constant.TrasnKey.RF_RECEIPT_PLATFORM_CANT_BE_NULL)
                        )
                    }else{
                        showDetails2bReceived()
                    }
                    return true
                }
                "confirmWidgetAndCs" -> {
                    askApiToUpdateSizeAndWidgetAndCSQty()
                    return true
                }
                "confirmReceiptedQty" -> {
                    // The quantity widget is preferred; the SKU widget is the fallback reference
                    // passed on to the rejection link.
                    val it = idAt("edit_qty") ?: idAt("edit_sku")
                        ?: run {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET)
                            )
                            return true
                        }
                    // Prior receipt entries are dropped before the quantity is checked, so a
                    // failed check still leaves the list empty.
                    _receiptDas.clear()
                    val qty = _qty ?: run {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR)
                        )
                        Logger.log("数据异常，收货数量 _qty == null")
                        return true
                    }
                    // compareTo is used rather than equals so that 0, 0.0 and 0.00 all count as
                    // zero.
                    if (qty.compareTo(BigDecimal.ZERO) == 0) {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO)
                        )
                        return true
                    }
                    // The receipt is checked as a "NORMAL" receipt against the current detail id;
                    // only when the check passes are the confirmed and rejected units aggregated.
                    checkReceiptQty(qty, toReceipt?.id, "NORMAL", null
                    ) {
                        aggregationReceiptUnits(linkQtyConfirmed(this, qty),
                                linkQtyRejected(it, qty, this)
                        )
                    }

                    return true
                }
                "confirmAtInventorySts" -> { // 确认有库存状态
                    // Inventory status can only be confirmed after at least one receipt entry
                    // exists, and every entry must carry a status before the attribute template is
                    // requested.
                    if (_receiptDas.isEmpty()) {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR)
                        )
                        Logger.log("没有收货数据")
                        return true
                    }
                    _receiptDas.forEach {
                        if (it.inventorySts.isNullOrEmpty()) {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_INVENTORYSTS_CANT_BE_NULL)
                            )
                            return true
                        }
                    }
                    askApiToGetAttrtemplete()
                    return true
                }
                "confirmAtAttributeCollect" -> {
                    confirmAtAttributes()
                    return true
                }
                "confirmAtContainerCode" -> { // 确认收货LPN
                    confirmAtContainerCode()
                    return true
                }
                "confirmAtPutaway" -> {
                    confirmAtPutaway()
                    return true
                }
                "reject" -> {
                    startTo("receipt_reject")
                    return true
                }
                "confirmRejectedQty" -> {
                    val qty: String? = if (from is IWidget) {
                        from.valueAsString()
                    } else {
                        idAt("edit_qty")?.valueAsString()
                    }
                    if (qty.isNullOrEmpty()) {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL)
                        )
                        return true
                    }

                    // Only the literal text "0" is caught here; forms such as "0.0" pass and are
                    // caught later by the zero check in confirmReject.
                    if (qty == "0") {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO)
                        )
                        return true
                    }
                    // This branch does not return true, so after moving focus the method returns
                    // false.
                    requestFocus("rejectedReason") // 聚焦到 理由 输入框
                }
                "loadSns" -> { // 加载序列号
                    loadSns()
                    return true
                }
                "confirmAtSns" -> { // 采集序列号
                    // When collection cannot yet complete, the prompt asks for a serial number or
                    // a traceability code depending on which the SKU collects first.
                    if (!tryCompleteCollectSn()) { // 提示更换扫码为 sn 或追溯信息
                        checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { snFirst, _ ->
                            showMsg(
                                    Translate.translate(if (snFirst) Constant.TrasnKey.RF_PLEASE_SCAN_SN else Constant.TrasnKey.RF_PLEASE_SCAN_TRACEABILITY_CODE)
                            )
                        }
                    }

                    return true
                }

                "confirmReject" -> {
                    val toRecpt = toReceipt
                    if (toRecpt == null) {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR)
                        )
                        log("null == toReceipt")
                    } else {
                        confirmReject(toRecpt) {
                            (activity as BaseActivity).pop(this)
                            bus.notify(EVENT_REJECT, this, "")
                        }
                    }
                }
            }
        }
        return false
    }

    open fun confirmReject(to2Rejected: ReceiptEntity.DataBean.ReceiptDetailsBean, func: () -> Unit) {

        // A non-numeric quantity throws in the BigDecimal constructor and is handled by the catch
        // below, which clears the field.
        val qty = idAt("edit_qty")?.valueAsString()?.trim()

        if (qty.isNullOrEmpty()) {
            return showMsg(
                    Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL)
            )
        }
        try {
            val bd = BigDecimal(qty)
            Dats.unitsAt(
                    this,
                    to2Rejected.warehouseSkuId
            ) { units ->
                units.forEach { un ->
                    if (unitUm == un.unitCode) {
                        // The entered quantity is in the selected unit; it is converted to base
                        // units before comparison, e.g. 3 cases with unitQty 12 gives 36, which
                        // must not exceed openQty.
                        val bd1 = bd.multiply(un.unitQty)
                        if (bd1 > to2Rejected.openQty) {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF)
                            )
                            return@unitsAt editAt(
                                    "edit_qty",
                                    confirmRejectQtyOutOfRange()
                            )
                        }
                        if (bd1.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO)
                            )
                            return@unitsAt editAt(
                                    "edit_qty",
                                    confirmRejectQtyZero()
                            )
                        }
                        // The API receives the quantity as entered together with its unit code,
                        // not the converted base amount.
                        return@unitsAt askApi2Reject(
                                to2Rejected,
                                qty = bd,
                                qtyUm = un.unitCode ?: "",
                                reason = idAt("rejectedReason")?.valueAsString(),
                                func
                        )
                    }
                }
                // Reached only when no unit matches unitUm; each match path returns from the
                // lambda first.
                showMsg(
                        Translate.translate(Constant.TrasnKey.RF_DATA_ERROR)
                )
                log("cant find unit")
                return@unitsAt
            }
        } catch (e: Exception) {
            showMsg(
                    Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT)
            )
            idAt("edit_qty")?.setValue("")
        }
    }

    open fun confirmAtPutaway() {
        val _w = idAt("toLocation") ?: return showMsg(
                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET)
        ).apply { Logger.log("数据异常，找不到货位输入框") }
        val toLocation = _w.valueAsString()
        // The location field is cleared before validation, so an empty or rejected entry must be
        // rescanned.
        _w.setValue("")

        if (toLocation.isNullOrEmpty()) {
            return showMsg(
                    Translate.translate(Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL)
            )
        }
        // Only the first pending container detail is put away per confirmation; when none remain,
        // putaway is completed.
        val dat = toPutAwayDats.getOrNull(0)
        if (dat == null) {
            completeAtPutaway()
        } else {
            Dats.config(
                    this,
                    confirmAtPutawayConfig(
                            dat,
                            toLocation,
                            this
                    )
            )
        }

    }

    fun completeAtPutaway() {
        // With no receipt entries left, the data is completed and refreshed directly. Otherwise
        // serial or tracking-code SKUs return to the COLLECT_SN screen, and others run the
        // completion config.
        if(!_receiptDas.isNullOrEmpty()){
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { sn, tc ->
                if (sn || tc) {
                    // The list is checked again inside the callback because it may have been
                    // emptied while the collection check was running.
                    if(!_receiptDas.isNullOrEmpty()) {
                        (activity as BaseActivity).popTo(COLLECT_SN)
                        bus.notify(EVENT_SN_COLLECT_COMPLETE, this, null)
                    }else Dats.config(
                            this,
                            completeAtPutawayConfig(this)
                    )
                } else Dats.config(
                        this,
                        completeAtPutawayConfig(this)
                )
            }
        }else {
            completeAndRefreshDat()
        }

    }

    companion object {
        /**
         * These members are shared by every instance; the lateinit ones throw if read before
         * assignment.
         */
        lateinit var quick_putaway_artif: String//快捷上架
        lateinit var isPutAway: String//是否上架
        lateinit var toPutAwayDats: List<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>
        lateinit var _receiptDas: MutableList<_ReceiptDat>
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null// 待收货的货物详情，需要给于处理的
        var _qty: BigDecimal? = null// 收货数量
        var orderCode: String? = null
        var receipt_platform: String? = null// 收货平台
    }
}
