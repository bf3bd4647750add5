package com.obvetix.wms.saas.clz

import android.app.AlertDialog
import android.view.Gravity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.SkuInfo
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.zhy.autolayout.utils.AutoUtils
import java.math.BigDecimal

// Receipt fragment: looks up receipt lines by SKU code or barcode, lets the user choose
// among several matching lines and opens the receipt detail flow with its collect checks.
open class ReceiptF : BaseFragmentV1(), Observer {

    /**
     * These values live in the companion, so every screen reads the same line, SKU data and
     * default unit, and each new lookup overwrites them.
     */
    companion object {
        var receiptEntity: ReceiptEntity? = null
        var skuInfo: SkuInfoData? = null
        var defaultUnitCode: String? = null
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
    }

    var size = 0

    val itemSelectDialog by lazy {
        AlertDialog.Builder(context!!).create()
    }
    /**
     * Window attributes are set only after the dialog's first show, when its window exists. The
     * flag stays true until the attributes are actually available.
     */
    private var itemSelectDialogFirstShow = true

    /**
     * A barcode match wins over a SKU code match. A plain SKU code match always uses the "EA"
     * unit.
     */
    fun queryAsSkuCode(code: String, receipt: ReceiptEntity?) {

        if (queryAsBarcode(code, receipt)) {
            return
        }

        val receipts = receipt?.data?.receiptDetails ?: emptyList()

        receipts.forEach {

            if (code.equals(it.skuCode, true)) {

                defaultUnitCode = "EA"

                receiptAtDetail(it)

                return
            }
        }

        showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
    }

    /**
     * Returns true when a line was opened or the picker dialog was shown. Returns false when
     * nothing matched, so the caller can try the SKU code next. The default unit is reset first so
     * a value from an earlier scan does not carry over.
     */
    fun queryAsBarcode(skuCode: String, receipt: ReceiptEntity?): Boolean {
        defaultUnitCode = null
        receipt?.data?.barcodes?.takeUnless { it.isEmpty() }?.get(skuCode)?.also {

            val count = it.list.size

            if (it.list == null || it.list.size == 0) {

                return false

            } else if (1 == it.list.size) {
                defaultUnitCode = it.list[0].unitCode
                val _receipt = findReceiptDetailByBarcodeDetail(it.list[0], receipt, false)
                    ?: return false
                receiptAtDetail(_receipt)
                return true

            } else {
                // l and bs are filled together, so the same index refers to a line and the unit
                // code of its barcode entry. Entries with no matching line are skipped in both
                // lists.
                val l = mutableListOf<ReceiptEntity.DataBean.ReceiptDetailsBean>()

                val bs = mutableListOf<String>()

                it.list.forEach {
                    val res = findReceiptDetailByBarcodeDetail(it, receipt, true) ?: return@forEach
                    l += res
                    bs += it.unitCode
                }

                if (l.size == 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
                    return false
                } else if (1 == l.size) {
                    defaultUnitCode = bs[0]
                    receiptAtDetail(l[0])
                    return true
                }

                itemSelectDialog.show()
                if (itemSelectDialogFirstShow) {
                    val params = itemSelectDialog.window?.attributes
                    if (params != null) {
                        itemSelectDialogFirstShow = false
                        params.width = AutoUtils.getPercentWidthSize(978)
                        params.width = AutoUtils.getPercentWidthSize(900)
                        itemSelectDialog.window?.attributes = params
                        itemSelectDialog.window?.setGravity(Gravity.BOTTOM)
                        itemSelectDialog.window?.setBackgroundDrawableResource(R.drawable.item_select_dialog_bg)
                    }
                }


                val items = l.map { it.skuCode + "\n" + it.skuName }.toMutableList()
                adapter.set(items)
                // The picked position indexes both l and bs, because the adapter items are built
                // from l in the same order.
                adapter.setOnItemClickListener { pos ->
                    itemSelectDialog.dismiss()
                    defaultUnitCode = bs[pos]
                    receiptAtDetail(l[pos])
                }

                return true
            }
        }

        return false
    }

    /**
     * This does the reverse of queryAsSkuCode: SKU code first, then barcode. func receives the
     * line and unit, or null and null when nothing matches. When the dialog is shown, func runs
     * later, on the user's choice.
     */
    fun query(
        code: String,
        func: (ReceiptEntity.DataBean.ReceiptDetailsBean?, String?) -> Unit,
    ) {
        val receipt = ReceiptF.receiptEntity
        val receipts = receipt?.data?.receiptDetails ?: emptyList()

        receipts.forEach {

            if (code.equals(it.skuCode, true)) {

                func.invoke(it, "EA")

                return
            }
        }

        receipt?.data?.barcodes?.takeUnless { it.isEmpty() }?.get(code)?.also {

            if (it.list.isNullOrEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
                func.invoke(null, null)
                return
            } else if (1 == it.list.size) {
                // A single barcode entry with no matching line still calls func, with a null line
                // and the entry's unit. findReceiptDetailByBarcodeDetail has already shown the
                // message in that case.
                val _receipt = findReceiptDetailByBarcodeDetail(it.list[0], receipt, false)
                func.invoke(_receipt, it.list[0].unitCode)
                return
            } else {

                val l = mutableListOf<ReceiptEntity.DataBean.ReceiptDetailsBean>()

                val units = mutableListOf<String>()

                it.list.forEach {
                    val res = findReceiptDetailByBarcodeDetail(it, receipt, true) ?: return@forEach
                    l += res
                    units += (it.unitCode ?: "")
                }

                if (l.size == 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
                    func.invoke(null, null)
                    return
                } else if (1 == l.size) {
                    func.invoke(l[0], units[0])
                    return
                }

                itemSelectDialog.show()
                if (itemSelectDialogFirstShow) {
                    val params = itemSelectDialog.window?.attributes
                    if (params != null) {
                        itemSelectDialogFirstShow = false
                        params.width = AutoUtils.getPercentWidthSize(978)
                        params.width = AutoUtils.getPercentWidthSize(900)
                        itemSelectDialog.window?.attributes = params
                        itemSelectDialog.window?.setGravity(Gravity.BOTTOM)
                        itemSelectDialog.window?.setBackgroundDrawableResource(R.drawable.item_select_dialog_bg)
                    }
                }


                val items = l.map { it.skuCode + "\n" + it.skuName }.toMutableList()
                adapter.set(items)
                adapter.setOnItemClickListener { pos ->
                    itemSelectDialog.dismiss()
                    func.invoke(l[pos], units[pos])
                }

                return
            }
        }

        showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
        func.invoke(null, null)
    }

    /**
     * Returns the first detail whose skuId equals the entry's. An empty or missing detail list
     * returns null without any message. ignoreError suppresses the message when several entries
     * are being checked.
     */
    fun findReceiptDetailByBarcodeDetail(
        b: ReceiptEntity.DataBean.BarcodeBean.ListBean,
        receipt: ReceiptEntity?,
        ignoreError: Boolean = false,
    ): ReceiptEntity.DataBean.ReceiptDetailsBean? {
        val l = receipt?.data?.receiptDetails
        if (l.isNullOrEmpty()) {
            return null
        }
        l.forEach {

            if (it.skuId == b.skuId) {

                return it
            }
        }

        if (!ignoreError) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
        }
        return null
    }

    open fun receiptAtDetail(it: ReceiptEntity.DataBean.ReceiptDetailsBean) {

        // The unit cache is cleared before the zero check, so even a rejected line drops the
        // cached units.
        Dats.clearUnitCache()

        // A line with zero open quantity is treated as already received and is not opened.
        if (BigDecimal.ZERO.equals(it.openQty)) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
            return
        }
        // Set before the collect check, so the later screens can read the chosen line from the
        // companion.
        toReceipt = it

        checkCollectCsAndWidget(
            receiptEntity?.data?.receiptHeaderSettings,
            it
        ) { collectCs, collectSizeWidget, skuInfo ->
            _collectCs = collectCs
            _collectWidget = collectSizeWidget
            // The collect screen takes priority. The piece or detail choice is made only when
            // neither the cases nor the size and weight need collecting.
            if (collectCs || collectSizeWidget) {
                startTo("receipt_cs_collect")
            } else {
                checkReceiptByPiece { byPiece ->
                    startTo(if (byPiece) "receipt_piece" else "receipt_detail")
                }
            }
        }
    }

    open fun checkReceiptByPiece(func: (Boolean) -> Unit) {

        Dats.config(this) { func.invoke(it) }
    }

    open fun checkCollectCsAndWidget(
        header: ReceiptEntity.DataBean.ReceiptHeaderSettingsBean?,
        it: ReceiptEntity.DataBean.ReceiptDetailsBean,
        func: (Boolean, Boolean, SkuInfoData?) -> Unit,
    ) {
        // Cleared first so an earlier SKU's data cannot be used when the request fails or is
        // skipped.
        skuInfo = null

        // With no header settings, func is never called and the flow stops at the error message.
        if (header == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            return
        }

        // The server is asked only when at least one of the three settings is not "NO". When all
        // are "NO", both flags come back false and no SKU data is returned.
        if ((header.collectCs == "NO" && header.collectSizeWeight == "NO" && header.shelfLifeControl == "NO")) {
            func.invoke(false, false, null)
            return
        }

        Net.post()
            .url(Api.Receipt.CHECK_SKU_INFO)
            .loadPamara("value", it.warehouseSkuId)
            .execute(object : Callback<SkuInfo>() {
                override fun onComplete(t: SkuInfo?, responseMsg: String) {
                    // On every error branch here, and in onFailed, func is not called, so the flow
                    // stops after the message.
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t.code != "0") {
                        showMsg(
                            if (t.message.isNullOrEmpty()) responseMsg
                            else t.message!!
                        )
                    } else if (t.data == null) {
                        showMsg(responseMsg)
                    } else {
                        // A missing value counts as "YES" on both the header and the SKU.
                        // Collection happens only when both say "YES", so header "YES" with SKU
                        // "NO" gives false.
                        val collectCs =
                            "YES" == (header.collectCs ?: "YES") && (t.data.collectCs
                                ?: "YES") == "YES"
                        val collectWidget =
                            "YES" == (header.collectSizeWeight ?: "YES") && (t.data.collectSizeWeight
                                ?: "YES") == "YES"
                        skuInfo = t.data
                        if (collectCs || collectWidget) {
                            func.invoke(collectCs, collectWidget, t.data)
                        } else {
                            func.invoke(false, false, t.data)
                        }

                    }

                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    val adapter by lazy { Adapter() }

}
