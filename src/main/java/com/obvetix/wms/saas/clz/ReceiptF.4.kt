package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.equals
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.ListStringEntity
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

import java.math.BigDecimal
import java.util.TreeMap

import kotlin.collections.emptyList

open class ReceiptF : BaseFragmentV1(), Observer {

    companion object {

        /**
         * Held in the companion, so every ReceiptF instance reads and writes the same receipt,
         * detail, rows and running quantity.
         */
        var receiptEntity: ReceiptEntity? = null
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null

        val _receiptDas: List<_ReceiptDat> = listOf()

        /**
         * Running scanned quantity. While it is null, every ?.add and ?.subtract below leaves it
         * null, so counting only moves once it holds a value.
         */
        var _qty: BigDecimal? = null

    }

    var totalQty: BigDecimal? = null

    var antiScan = false

    /**
     * Blank serial numbers are dropped first. Without tracking, the remaining local list is
     * accepted as valid with no server call.
     */
    fun checkSns(trackingSn: Boolean, sns: List<Map<String, String>>?,
        func: (valid: Boolean, sns: List<String>) -> Unit) {

        val l = mutableListOf<String>()
        sns?.forEach {
            if (!it["serialNumber"].isNullOrEmpty()) {
                l.add(it["serialNumber"]!!)
            }
        }

        when (trackingSn) {

            true -> {

                Net.post().url(Api.CHECK_SNS_WHEN_REC).loadPamaras { l }.execute(
                        object : Callback<ListStringEntity>() {
                            override fun onComplete(t: ListStringEntity?, responseMsg: String) {

                                // With no parsed response, func is never invoked, so the caller
                                // gets no result.
                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {

                                    showMsg(t._msg() ?: responseMsg)
                                    // On a server error func still receives the list the server
                                    // returned, flagged invalid.
                                    func.invoke(false, t.data?.filterNotNull() ?: listOf())
                                } else {

                                    func.invoke(true, t.data?.filterNotNull() ?: listOf())
                                }
                            }

                            override fun onFailed(msg: String) {
                                showMsg(msg)
                            }

                        }
                )
            }
            else -> func.invoke(true, l)
        }
    }

    /**
     * Returns true as soon as the collected serial count equals the first row's quantity, before
     * the check callback runs. The row is only updated inside that callback.
     */
    open fun tryCompleteCollectSn(): Boolean {

        val sns = getSnCollectedQty()
        val qty = _receiptDas.getOrNull(0)?.totalQty ?: BigDecimal.ZERO

        if (sns == null ||
                sns.compareTo(qty) != 0) {
            return false
        }

        val receiptQty = _receiptDas.getOrNull(0)
        checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) {

            // The running quantity moves into the first row and is then reset, so the next scan
            // starts from zero.
            receiptQty?.totalQty = _qty

            _qty = BigDecimal.ZERO

            rv.notifyDataSetChanged()
        }

        return true
    }

    val barcodeCache by lazy {

        TreeMap<String/*barcode*/, MutableList<String>/*skuCode*/>()
    }

    /**
     * 判断扫描的条码是否属于当前收货明细的商品
     */
    fun checkSku(code: String): Boolean {

        // Matching order: the SKU code itself, then cached barcodes, then the receipt's barcode
        // table. The comparison ignores case.
        val _receipt = toReceipt

        if (code.equals(_receipt?.skuCode, true)) {
            return true
        }

        val l = barcodeCache[code] ?: mutableListOf()
        for (it in l) {
            if (it.equals(_receipt?.skuCode, true)) {
                return true
            }
        }

        val bs = receiptEntity?.data?.barcodes?.getOr(code, null) ?: return false

        for (it in bs.list ?: emptyList()) {

            if (_receipt?.skuId.equals(it.skuId, true)) {
                // Records the matched SKU code for this barcode in the list that the lookup above
                // returned.
                l.add(_receipt?.skuCode ?: "")
                return true
            }
        }

        return false
    }

    fun pieceReceipt(code: String, units: List<SkuUnitData>,
                     unitCache: MutableMap<String, SkuUnitData>) {

        // An empty scan is ignored without any message.
        if (code.length == 0) {
            return
        }

        // If no regex rule parses the scan, it is treated as a plain SKU or barcode.
        val attr = parseSku(code, receiptEntity?.data?.regexList) ?: let {

            pieceReceiptBySku(code, units, unitCache)

            return
        }

        val barcode = attr.barcode

        // A parsed scan without a barcode is dropped without any message.
        if (barcode.isNullOrEmpty()) {

            return
        } else if (!checkSku(barcode)) {

            pieceReceiptBySku(barcode, units, unitCache)

            return
        }

        // With no parsed quantity, one scan counts as 1.
        var attrQty = attr.qty() ?: BigDecimal.ONE

        // A case barcode multiplies the parsed quantity by the unit's conversion, e.g. parsed 2
        // with unitQty 12 adds 24. This path ignores antiScan and always adds.
        if (!attr.packing.isNullOrEmpty()) { //判断是否是整件

            Dats.unitsAt(this, toReceipt?.warehouseSkuId) { skuUnits ->

                // 整件数量 = 解析数量 × 包装单位换算数量
                val unit = skuUnits.firstOrNull { it.unitCode == attr.packing } ?: return@unitsAt

                attrQty = attrQty.multiply(unit.unitQty ?: BigDecimal.ZERO)

                _qty = _qty?.add(attrQty)

                convert2DisplayForPiece("totalQty", skuUnits, _qty)
            }
        } else {

            if (antiScan) {

                when {

                    (_qty ?: BigDecimal.ZERO) >= attrQty -> _qty = _qty?.subtract(attrQty)
                    else -> {

                        showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))

                        return
                    }
                }
            } else {

                _qty = _qty?.add(attrQty)
            }
            convert2DisplayForPiece("totalQty",
                units, _qty)
        }
    }

    fun pieceReceiptBySku(code: String, units: List<SkuUnitData>,
                          unitCache: MutableMap<String, SkuUnitData>) {

        // A direct SKU-code scan always counts exactly one base unit.
        if (code.equals(other = toReceipt?.skuCode, ignoreCase = true)) {

            if (antiScan) {

                when {

                    (_qty ?: BigDecimal.ZERO) >= BigDecimal.ONE -> _qty = _qty?.subtract(BigDecimal.ONE)
                    else -> {

                        showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))

                        return
                    }
                }
            } else {

                _qty = _qty?.add(BigDecimal.ONE)
            }

            convert2DisplayForPiece("totalQty",
                units, _qty)
        } else {

            val barcodeInfo = receiptEntity?.data?.barcodes?.get(code) ?: let {

                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE))
                return
            }

            var finded = false
            // 只处理第一个与当前明细商品一致的条码单位
            for (it in barcodeInfo.list ?: emptyList()) {

                if (it.skuId != toReceipt?.skuId) {
                    continue
                }

                finded = true

                if (antiScan) {

                    when {

                        (_qty ?: BigDecimal.ZERO) >= unitCache[it.unitCode]?.unitQty
                        ?: BigDecimal.ZERO -> _qty = _qty?.subtract(unitCache[it.unitCode]?.unitQty ?: BigDecimal.ZERO)
                        else -> {
                            // Unlike the other reverse-scan paths, this does not return, so the
                            // display below is still refreshed.
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))
                        }
                    }
                } else _qty = _qty?.add(unitCache[it.unitCode]?.unitQty ?: BigDecimal.ZERO)

                // Only the first matching unit is applied, so a barcode listed twice for this SKU
                // counts once.
                break
            }

            if (!finded) {

                showMsg(Translate.translate(Constant.TrasnKey.RF_CANT_FIND_ITEM_BY_CODE))
                return
            }

            convert2DisplayForPiece("totalQty",
                units, _qty)
        }
    }

    open fun fillValue(attr: AttributeTempleteData, last: Map<String, String>?, dats: DatEns) {

        // The value is taken from the first source that has one: the current input, then the last
        // submitted values, then the detail's stored attributes, then the template default.
        var lastValue = getAttrValue(attr.code) ?: last?.getOr(attr.code, "")

        if (lastValue.isNullOrEmpty()) {

            // 取收货明细上已有的属性值
            lastValue = receiptEntity?.data?.receiptDetailAttributes?.getOr(toReceipt?.id
                    ?: "", null)?.let {
                when (attr.code) {
                    "lot" -> it.lot
                    "manufactureDate" -> it.manufactureDate
                    "expirationDate" -> it.expirationDate
                    "agingDate" -> it.agingDate

                    "attribute1" -> it.attribute1
                    "attribute2" -> it.attribute2
                    "attribute3" -> it.attribute3
                    "attribute4" -> it.attribute4
                    "attribute5" -> it.attribute5
                    "attribute6" -> it.attribute6
                    "attribute7" -> it.attribute7
                    "attribute8" -> it.attribute8
                    "attribute9" -> it.attribute9
                    "attribute10" -> it.attribute10
                    "attribute11" -> it.attribute11
                    "attribute12" -> it.attribute12
                    "attribute13" -> it.attribute13
                    "attribute14" -> it.attribute14
                    "attribute15" -> it.attribute15
                    "attribute16" -> it.attribute16
                    "attribute17" -> it.attribute17
                    "attribute18" -> it.attribute18
                    "attribute19" -> it.attribute19
                    "attribute20" -> it.attribute20
                    "attribute21" -> it.attribute21
                    "attribute22" -> it.attribute22
                    "attribute23" -> it.attribute23
                    "attribute24" -> it.attribute24
                    "attribute25" -> it.attribute25
                    "attribute26" -> it.attribute26
                    "attribute27" -> it.attribute27
                    "attribute28" -> it.attribute28
                    "attribute29" -> it.attribute29
                    "attribute30" -> it.attribute30

                    else -> null
                }
            }
        }

        // Date attributes are stored without dashes, e.g. yyyy-MM-dd becomes yyyyMMdd, whether the
        // value comes from history or from the template default.
        if ("manufactureDate" == attr.code ||
            "expirationDate" == attr.code ||
            "agingDate" == attr.code) {

            // 日期类属性去掉分隔符 "-"
            if (lastValue.isNullOrEmpty()) {

                dats.fillValue = attr.fillValue?.replace("-", "")
            } else {

                dats.fillValue = lastValue.replace("-", "")
            }
            return
        }

        if (lastValue.isNullOrEmpty()) {

            dats.fillValue = attr.fillValue
        } else {

            dats.fillValue = lastValue
        }
    }
}
