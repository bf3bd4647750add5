/*
 * Runs a reject flow on a receiving screen, either by receipt order or by container (LPN). init
 * fills each page according to its id, and link routes widget events to the query, confirm and
 * reject actions. On the order path, askApi2QueryReceipt loads the receipt and opens REJECT_SKU. A
 * scanned line then arrives through receiptAtDetail and is held in to2Rejected until confirm hands
 * it to confirmReject and reloads the receipt. On the container path, askApi2QueryReceiptByLpn
 * stores the response in the shared lpnEntity and opens REJECT_QTY. From there, rejectByLpn checks
 * the entered quantity against the first container detail in minimum units before posting it.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.display
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.receipt.LpnRejectEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal

class RejectReciptF : ReceiptF() {

    /**
     * The receipt line picked for rejection on the order path. It is null until receiptAtDetail
     * sets it and is reset by queryBySku, and confirm refuses to run while it is null.
     */
    private var to2Rejected: ReceiptEntity.DataBean.ReceiptDetailsBean? = null

    /**
     * Chooses the page setup by the current page id, and the receipt_code page starts by clearing
     * any earlier receipt data.
     */
    override fun init() {
        when (thisPage()?.id) {
            "receipt_code" -> clearReceiptDat()
            REJECT_SKU -> {
                var name: Any? = null
                // The case-insensitive match picks which code to show. If the user entered "abc"
                // and the header code is "ABC", the page shows "ABC"; any other entry shows the
                // header's erpOrderCode instead.
                name = if (orderCode?.equals(receiptEntity?.data?.receiptHeader?.code, true) == true) {
                    receiptEntity?.data?.receiptHeader?.code
                } else {
                    receiptEntity?.data?.receiptHeader?.erpOrderCode
                }
                idAt("orderCode" )?.setValue(name)

                editAt("edit_qty") {
                    // Enter moves focus to the reason field only when a quantity was typed, so
                    // pressing Enter on an empty field leaves focus where it is.
                    it.setOnEnterListener {
                        if (it.valueAsString().isNullOrEmpty().not()) {
                            requestFocus("rejectedReason")
                        }
                    }
                }

            }
            REJECT_QTY -> {
                // This page reads only the first container detail (index 0), and any further
                // details in the response are not shown or rejected.
                idAt("receiptContainer")?.setValue(lpnEntity?.data?.receiptContainerHeader?.code)
                idAt("skuCode")?.setValue(lpnEntity?.data?.receiptContainerDetails?.getOrNull(0)?.skuCode)

                editAt("edit_qty") {
                    it.setOnEnterListener {
                        if (it.valueAsString().isNullOrEmpty().not()) {
                            requestFocus("rejectedReason")
                        }
                    }
                }
                // Builds a detail object from the container line so that fillRejectValue can fill
                // the same fields as on the order path. The container's totalQty is shown as the
                // open quantity.
                val r = ReceiptEntity.DataBean.ReceiptDetailsBean()
                idAt("skuName")?.let { widget ->
                    Dats.getNameById(
                        this,
                        lpnEntity?.data?.receiptContainerDetails?.getOrNull(0)?.warehouseSkuId
                            ?: ""
                    ) {
                        widget.setValue(it)
                        r.skuName = it
                    }
                }
                lpnEntity?.data?.receiptContainerDetails?.getOrNull(0)?.let {
                    r.skuCode = it.skuCode
                    r.warehouseSkuId = it.warehouseSkuId
                    r.qtyUM = it.qtyUM
                    r.openQty = it.totalQty
                    fillRejectValue(r, Util.Func.NOTHING)
                }
            }

        }

    }

    companion object {
        val REJECT_SKU = "reject_sku"
        val REJECT_LPN = "reject_lpn"
        val REJECT_QTY = "reject_qty"
        /**
         * Kept in the companion, so every instance shares it. askApi2QueryReceiptByLpn resets it
         * to null before each lookup and sets it only when the response holds at least one
         * non-null detail.
         */
        var lpnEntity: LpnRejectEntity? = null

    }

    /**
     * Returns true for every convention, including ones not listed, so the caller always treats
     * the event as handled.
     */
    override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
        when (conventions) {
            "queryBySku" -> {
                // Drops the previous selection and clears the entry fields before the next query,
                // so an old quantity or reason is not carried over to another SKU.
                to2Rejected = null
                clear()
                editAt("receipt_sku_edit") {
                    it.setHint("")
                }
                queryFor()

            }
            "confirm" -> confirm()
            "rejectByLpn" -> rejectByLpn()
            "askApi2QueryReceipt" -> askApi2QueryReceipt()
            "askApi2QueryReceiptByLpn" -> askApi2QueryReceiptByLpn()
        }
        return true
    }

    /**
     * Remembers the scanned line for confirm, shows its values, and moves the cursor to the
     * quantity field.
     */
    override fun receiptAtDetail(it: ReceiptEntity.DataBean.ReceiptDetailsBean) {
        to2Rejected = it
        fillRejectValue(it, Util.Func.NOTHING)
        requestFocus("edit_qty")

    }

    /**
     * Clears the shared container result first, so a failed or empty lookup cannot leave an older
     * container in place for REJECT_QTY.
     */
    fun askApi2QueryReceiptByLpn() {
        lpnEntity = null
        getWidgetValueById(true, "edit_lpn") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_CONTAINERCODE_CANT_BE_NULL))
            } else {
                askApi2QueryReceiptByLpn(it) {
                    startTo(REJECT_QTY)
                }
            }
        }
    }

    fun askApi2QueryReceipt() {
        // Cleared before reading the field, so an empty entry or a failed query leaves no stale
        // receipt behind.
        receiptEntity = null
        getWidgetValueById(true, "edit_receiptCode") {
            if (it.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_RECEIPT_CODE_CANT_BE_EMPTY))
            } else {
                orderCode = it
                askApiToQueryReceiptCode(it, "NORMAL", false) {
                    startTo(REJECT_SKU)
                }
            }
        }
    }

    fun askApi2QueryReceiptByLpn(lpn: String, func: () -> Unit) {
        Net.post().url(Api.Receipt.GET_REJECTED_BY_LPN)
            .value(lpn)
            .byF(this)
            .execute(object : Callback<LpnRejectEntity>() {
                override fun onComplete(t: LpnRejectEntity?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        // Any code other than "0" counts as failure, and the server message is
                        // shown together with the response text.
                        t.code != "0" -> showMsg(t.message, responseMsg)
                        else -> {
                            // Null details are filtered out, so the later getOrNull(0) calls see a
                            // real detail. If nothing remains after filtering, the lookup is
                            // reported with the response text and the page is not opened.
                            t.data?.receiptContainerDetails =
                                t.data?.receiptContainerDetails?.filterNotNull()
                            if (t.data?.receiptContainerDetails.isNullOrEmpty()) {
                                showMsg(responseMsg)
                            } else {
                                lpnEntity = t
                                func()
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
     * Rejects from the container page in four steps: read the quantity, check the first container
     * detail, find the unit matching unitUm, then validate and post.
     */
    fun rejectByLpn() {
        val qty = idAt("edit_qty")?.valueAsString()?.trim()
        if (qty.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
            return
        }
        val detail = lpnEntity?.data?.receiptContainerDetails?.getOrNull(0)
        if (null == detail) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            log("detail == null")
            return
        }
        try {
            // BigDecimal throws on text that is not a number. The catch below then shows the
            // illegal-input message and empties the field.
            val iqty = BigDecimal(qty)
            Dats.unitsAt(this, detail.warehouseSkuId) {
                // any stops at the first unit whose code equals unitUm. The lambda returns true on
                // a match whether or not the quantity passed, so ifNot fires only when no unit
                // matches.
                it.any { u ->
                    if (unitUm == u.unitCode) {
                        // limits are checked in the minimum unit, the entered quantity is submitted with its unit
                        val minQty = iqty.multiply(u.unitQty)
                        // The check is done in minimum units. For example, 3 entered in a unit
                        // with unitQty 12 gives 36; against a totalQty of 30 that is out of range,
                        // so the field is cleared and refocused.
                        if (minQty > detail.totalQty) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))
                            editAt("edit_qty") {
                                it.setText("")
                                it.requestFocus()
                            }

                        } else if (minQty.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO))
                            editAt("edit_qty") {
                                it.requestFocus()
                            }
                        } else {
                            // The entered quantity and its own unit code are sent, not the
                            // converted minimum amount. On success the page is popped from the
                            // activity.
                            askApi2Reject(
                                detail.id ?: "",
                                iqty,
                                u.unitCode ?: "",
                                idAt("rejectedReason")?.valueAsString()
                            ) {
                                (activity as BaseActivity).pop(this@RejectReciptF)
                            }
                        }
                        return@any true
                    }
                    return@any false
                }.ifNot {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
                    log("cant find unit")
                }


            }
        } catch (e: Exception) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
            idAt("edit_qty")?.setValue("")
        }
    }

    fun confirm() {
        // Works on the line chosen by receiptAtDetail; confirm needs both that line and a
        // non-blank quantity before it calls confirmReject.
        val rjectd = this.to2Rejected
        if (null == rjectd) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_SCAN_SKU))
            return
        }
        val qty = idAt("edit_qty")?.valueAsString()?.trim()
        if (qty.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL))
            return
        }

        // After a successful reject, the fields are cleared and focus returns to the SKU field.
        // The receipt is then reloaded by its header code, and the page closes once no receipt
        // details remain.
        confirmReject(rjectd) {
            clear()
            editAt("receipt_sku_edit") {
                it.setHint("")
                it.requestFocus()
            }
            askApiToQueryReceiptCode(receiptEntity?.data?.receiptHeader?.code ?: "", "NORMAL", true) {
                if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
                    (activity as BaseActivity).pop(this@RejectReciptF)
                }
            }
        }
    }

    /**
     * Rejects one receipt line, sending its detail id, receipt id, unit and formatted quantity. A
     * null response, an error result and a transport failure each only show a message, and func
     * runs only on success.
     */
    override fun askApi2Reject(
        it: ReceiptEntity.DataBean.ReceiptDetailsBean,
        qty: BigDecimal,
        qtyUm: String,
        reason: String?, func: () -> Unit
    ) {

        Net.post().url(Api.Receipt.REJECTED_DETAIL).byF(this)
            .loadPamara("receiptDetailId", it.id)
            .loadPamara("receiptId", it.receiptId)
            .loadPamara("qtyUM", qtyUm)
            .loadPamara("qty", qty.display())
            .loadPamara("rejectedReason", reason)
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        t.error() -> showMsg(t._msg(), responseMsg)
                        else -> {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                            func()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Rejects a container detail by its id. An empty id is stopped here with a data-error message,
     * and no request is sent.
     */
    override fun askApi2Reject(
        id: String,
        qty: BigDecimal,
        qtyUm: String,
        reason: String?,
        func: () -> Unit
    ) {

        // Reached with an empty id when detail.id was null in rejectByLpn, which passes an empty
        // string in that case.
        if (id.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            log("id isNullOrEmpty")
            return
        }

        Net.post().url(Api.Receipt.REJECTED_LPN).byF(this)
            .loadPamara("containerDetailId", id)
            .loadPamara("qtyUM", qtyUm)
            .loadPamara("qty", qty.display())
            .loadPamara("rejectedReason", reason)
            .execute(object : Callback<BaseEntity>() {
                override fun onComplete(t: BaseEntity?, responseMsg: String) {
                    when {
                        t == null -> {
                            showMsg(responseMsg)
                        }
                        t.error() -> showMsg(t._msg(), responseMsg)
                        else -> {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                            func()
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    /**
     * Always takes the no branch, so units are never aggregated on this screen.
     */
    override fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit) {
        no()
    }

    fun clear() {
        idAt("totalQty")?.setValue("")
        idAt("rejectedReason")?.setValue("")
        idAt("rejectQty")?.setValue("")
        idAt("edit_qty")?.setValue("")
        // The unit picker is given an empty list, which clears its options along with the text
        // fields.
        idAt("unit_select")?.setValue(emptyList<Any>())
    }

    /**
     * Shown when there is nothing left to reject, with a message specific to this flow.
     */
    override fun showEmptyError() {
        showMsg(Translate.translate(Constant.TrasnKey.RF_NO_ITEM_TO_REJECT))
    }
}
