package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Receipt screen logic. Its state sits in the companion object, so it is shared by every instance
 * and lives past any single fragment until it is overwritten.
 */
open class ReceiptF : BaseFragmentV1(), Observer {

    companion object {
        /**
         * The receipt detail line being received. Its warehouseSkuId keys the attribute cache, and
         * its openQty is the limit for the over-receipt check.
         */
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        /**
         * 当前正在操作的收货记录数据
         */
        val _receiptDas: MutableList<_ReceiptDat> = mutableListOf()

        /**
         * 当前正在操作的收货单信息
         */
        var receiptEntity: ReceiptEntity? = null

        /**
         * 当前正在使用的属性采集模板
         */
        var attributeTempletes: List<AttributeTempleteData>? = null

        /**
         * Holds the attributes parsed from the last scanned code. It is reset to null at the start
         * of each queryFor.
         */
        var _attr: BaseFragmentV1.Attr? = null
        var _click: Boolean = false

        var defaultUnitCode: String? = null
    }

    var attributeDatEns: List<DatEns>? = null

    //确认属性采集
    fun confirmAtAttributes() {
        // An empty or null list skips this per-field check and is rejected by the next block.
        if (attributeDatEns != null && attributeDatEns!!.isNotEmpty()) {
            val checkResult = attributeDatEns!!.all { checkDatEns(it) }
            if (!checkResult) {
                return
            }
        }
        if (attributeDatEns == null || attributeDatEns!!.isEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("属性采集数据为空")
            return
        }

        // A field with no value maps to "" rather than being dropped. Rows therefore get "" for
        // fields the template shows, and null only for fields it does not contain.
        val attrMap: MutableMap<String, String> = attributeDatEns!!.map { it.code to (it.value ?: "") }.toMap(mutableMapOf())
        //把属性采集记录到缓存里
        Dats.saveReceiptAttr(toReceipt?.warehouseSkuId ?: "", attrMap)

        //连同收货保存的属性也一并保存
        _receiptDas.forEach {
            //属性域
            it.agingDate = attrMap["agingDate"]
            it.lot = attrMap["lot"]
            it.expirationDate = attrMap["expirationDate"]
            it.manufactureDate = attrMap["manufactureDate"]
            it.attribute1 = attrMap["attribute1"]
            it.attribute2 = attrMap["attribute2"]
            it.attribute3 = attrMap["attribute3"]
            it.attribute4 = attrMap["attribute4"]
            it.attribute5 = attrMap["attribute5"]
            it.attribute6 = attrMap["attribute6"]
            it.attribute7 = attrMap["attribute7"]
            it.attribute8 = attrMap["attribute8"]
            it.attribute9 = attrMap["attribute9"]
            it.attribute10 = attrMap["attribute10"]
            it.attribute11 = attrMap["attribute11"]
            it.attribute12 = attrMap["attribute12"]
            it.attribute13 = attrMap["attribute13"]
            it.attribute14 = attrMap["attribute14"]
            it.attribute15 = attrMap["attribute15"]
            it.attribute16 = attrMap["attribute16"]
            it.attribute17 = attrMap["attribute17"]
            it.attribute18 = attrMap["attribute18"]
            it.attribute19 = attrMap["attribute19"]
            it.attribute20 = attrMap["attribute20"]
            it.attribute21 = attrMap["attribute21"]
            it.attribute22 = attrMap["attribute22"]
            it.attribute23 = attrMap["attribute23"]
            it.attribute24 = attrMap["attribute24"]
            it.attribute25 = attrMap["attribute25"]
            it.attribute26 = attrMap["attribute26"]
            it.attribute27 = attrMap["attribute27"]
            it.attribute28 = attrMap["attribute28"]
            it.attribute29 = attrMap["attribute29"]
            it.attribute30 = attrMap["attribute30"]
        }

        //检查生产日期是否合法
        val _rd = _receiptDas.getOrNull(0)
        // Only the first row's dates are checked. The loop above gave all rows the same values.
        val productDate = _rd?.manufactureDate
        val pxDate = _rd?.expirationDate
        if (!productDate.isNullOrEmpty()) {
            val dFormat = SimpleDateFormat("yyyy-MM-dd")
            try {
                // Dates must use the yyyy-MM-dd pattern. A string that cannot be parsed throws,
                // and the exception message is shown before returning.
                val pDate = dFormat.parse(productDate)
                val nowDate = Date()
                // The parsed date is midnight at the start of that day, so today's date passes and
                // only a later day is rejected.
                if (pDate.time > nowDate.time) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_MANUFACTUREDATE_CANT_AFTER_TO_NOW))
                    return
                }
            } catch (e: Exception) {
                Logger.log(e)
                showMsg(e.message ?: e.localizedMessage)
                return
            }
            if (!pxDate.isNullOrEmpty()) {
                //比较生产日期，有效期
                try {
                    val pDate = dFormat.parse(productDate)
                    val pxd = dFormat.parse(pxDate)
                    // after() is strict, so a manufacture date equal to the expiration date is
                    // accepted.
                    if (pDate.after(pxd)) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_MANUFACTUREDATE_CANT_AFTER_TO_EXPIRATIONDATE))
                        return
                    }
                } catch (e: Exception) {
                    Logger.log(e)
                    showMsg(e.message ?: e.localizedMessage)
                    return
                }
            }
        }
        //检查保质期属性
        checkGoodShelfLife {
            //检查唯一码采集
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, collectSnCallback(this))
        }
    }

    //确认属性采集 - 已贴标
    fun confirmAtContainerCode() {
        //入库箱码
        val widgetContainerCode = idAt<IWidget>("edit_containerCode")
        if (widgetContainerCode == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET))
            Logger.log("找不到 入库箱输入控件")
            return
        }
        val containerCode = widgetContainerCode.valueAsString()
        //清空内容
        widgetContainerCode.setValue("")
        if (containerCode.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_CONTAINERCODE_CANT_BE_NULL))
            return
        }

        val _rd = _receiptDas.getOrNull(0)
        if (_rd == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("找不到收货数据")
            return
        }
        //保存入库箱号到本地
        _rd.containerCode = containerCode
        //入库时是否立即上架
        Dats.config(this, { map ->
            val clickPutAway = "true" == map[quick_putaway_artif]
            //检查唯一码采集
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, collectSnContainerCallback(this, _rd, clickPutAway))
        })
    }

    //请求属性模板
    open fun askApiToGetAttrtemplete() {
        // Cleared before the request, so a failed or error response leaves no template from an
        // earlier line.
        attributeTempletes = null
        Net.post()
            .url(Api.Receipt.GET_ATTRIBUTE_TEMPLETE)
            .loadPamara("value", toReceipt?.id)  //收货明细id
            .byF(this)
            .execute(object : Callback<AttributeTemplete>() {
                override fun onFailed(msg: String) = showMsg(msg)

                override fun onComplete(t: AttributeTemplete?, responseMsg: String) {
                    if (t == null) {
                        showMsg(responseMsg)
                    } else if (t.code != "0") {
                        showMsg(if (t.message.isNullOrEmpty()) responseMsg else t.message)
                    } else {
                        // With no template, the shelf-life check runs directly and the collect
                        // screen is skipped.
                        if (t.data.isNullOrEmpty()) {
                            checkGoodShelfLife(attrTemplateShelfLifeCheck(this@ReceiptF))
                        } else {
                            //取出模板
                            attributeTempletes = t.data.filterNotNull()
                            //跳转到属性采集
                            startTo("receipt_attribute_collect")
                        }
                    }
                }

            })
    }

    fun checkReceiptQty(qty: BigDecimal, receiptDetailId: String?, receivingMethod: String, containerId: String?, func: () -> Unit) {
        val total = toReceipt?.openQty
        if (total == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("检查超收数量时，openQty == null")
            return
        }
        // Example with openQty 10: a qty of 9 continues locally. A qty of 10 or more asks the
        // server first, and func runs only if the server reports no error.
        if (qty < total) {
            func()
        } else {
            //向服务器检查超收
            Net.post()
                .url(Api.Receipt.CHECK_OVER_RECEIVING)
                .byF(this@ReceiptF)
                .loadPamara("totalQty", qty.display())
                .loadPamara("receiptDetailId", receiptDetailId)
                .loadPamara("receivingMethod", receivingMethod)
                .loadPamara("containerId", containerId)
                .execute(object : Callback<BaseEntity>() {
                    override fun onFailed(msg: String) = showMsg(msg)

                    override fun onComplete(t: BaseEntity?, responseMsg: String) {
                        if (t == null) {
                            showMsg(responseMsg)
                        } else if (t.error()) {
                            showMsg(t._msg(), responseMsg)
                        } else {
                            func()
                        }
                    }
                })
        }
    }

    //发起接口
    fun askApiToUpdateSizeAndWidgetAndCSQty() {
        //准备数据
        val mCm = linkedMapOf<String, String>()
        mapOf(
            "edit_length" to "unitLength",
            "edit_width" to "unitWidth",
            "edit_height" to "unitHeight",
            "edit_widget" to "unitWeight",
            "edit_csQty" to "csQty",
        ).forEach entry@{ entry ->
            val widget = idAt<IWidget>(entry.key)
            // Missing, disabled or non-edit widgets are skipped and their parameter is not sent.
            // An enabled but empty one stops the whole request.
            if (widget == null || widget !is EditImpl || !widget.isEnabled) return@entry
            val dimensionesString = widget.text.toString().trim()
            if (dimensionesString.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_COLLECT_NOT_COMPLETE))
                widget.tryRequestFocus()
                return
            }
            try {
                val big = BigDecimal(dimensionesString)
                // compareTo ignores scale, so "0", "0.0" and "0.000" are all rejected as zero.
                if (big.compareTo(BigDecimal.ZERO) == 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                    widget.tryRequestFocus()
                    return
                }
                // Rounds to 7 decimal places, half up. For example, 1.23456789 becomes 1.2345679.
                mCm[entry.value] = big.setScale(7, RoundingMode.HALF_UP).display()
            } catch (e: Exception) {
                Logger.log(e)
                showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                widget.text = ""
                widget.tryRequestFocus()
                return
            }
        }
        val postApi = Net.post()
            .url(Api.Receipt.UPDATE_SKU_CSQTY_SIZEWEIGHT)
            .loadPamara("skuId", toReceipt?.skuId)
            .byF(this)
        mCm.forEach {
            postApi.loadPamara(it.key, it.value)
        }
        postApi.execute(object : Callback<BaseEntity>() {
            override fun onFailed(msg: String) = showMsg(msg)

            override fun onComplete(t: BaseEntity?, responseMsg: String) {
                if (t == null) {
                    showMsg(responseMsg)
                } else if (t.error()) {
                    showMsg(t._msg(), responseMsg)
                } else {
                    // The cached unit data is cleared so later reads pick up the new size, weight
                    // and case quantity.
                    Dats.clearUnitCache()
                    //尺寸修改成功，继续下一个环节（按件收货检查）
                    checkReceiptByPiece(pieceCheckCallback(this@ReceiptF))
                    (activity as BaseActivity).close("receipt_cs_collect")
                }
            }

        })
    }

    //通过输入框中的内容进行查询
    fun queryFor() {
        // Per-scan state is reset before validating, so an earlier scan cannot leak into this
        // query even when the query stops early.
        _attr = null
        _click = false
        defaultUnitCode = null
        val skuCode = idAt<IWidget>("receipt_sku_edit")?.valueAsString()
        //清空内容
        idAt<IWidget>("receipt_sku_edit")?.setValue("")
        if (skuCode.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ITEMCODE_CANT_BE_NULL))
            return
        }
        // A missing entity, data or detail list counts as zero details.
        val detailSize = receiptEntity?.data?.receiptDetails?.size ?: 0
        if (detailSize == 0) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE))
            return
        }
        val regex = receiptEntity?.data?.regexList
        // A code that matches none of the receipt's regexes is treated as a plain item code.
        val attr = parseAttr(skuCode, regex)
        val receipt = receiptEntity
        if (attr != null) {
            _attr = attr
            val barcode = attr.barcode
            // A parse result without a barcode still falls back to the raw scanned text.
            if (barcode.isNullOrEmpty()) {
                queryAsSkuCode(skuCode, receipt)
            } else {
                //继续查询下一个接口
                query(barcode, queryForCallback(attr, this))
            }
        } else {
            queryAsSkuCode(skuCode, receipt)
        }
    }

    /**
     * One pending receipt record. Date fields are yyyy-MM-dd strings, and the attribute fields are
     * filled from the collected attribute map by field code.
     */
    class _ReceiptDat {
        //desc lotCode
        var lot: String? = null

        //desc 效期，yyyy-MM-dd
        var expirationDate: String? = null

        //desc 生产日期，yyyy-MM-dd
        var manufactureDate: String? = null

        var barcode: String? = null
        var quantity: String? = null
        var containerCode: String? = null
        var attribute1: String? = null
        var attribute2: String? = null
        var attribute3: String? = null
        var attribute4: String? = null
        var attribute5: String? = null
        var attribute6: String? = null
        var attribute7: String? = null
        var attribute8: String? = null
        var attribute9: String? = null
        var attribute10: String? = null
        var attribute11: String? = null
        var attribute12: String? = null
        var attribute13: String? = null
        var attribute14: String? = null
        var attribute15: String? = null
        var attribute16: String? = null
        var attribute17: String? = null
        var attribute18: String? = null
        var attribute19: String? = null
        var attribute20: String? = null
        var attribute21: String? = null
        var attribute22: String? = null
        var attribute23: String? = null
        var attribute24: String? = null
        var attribute25: String? = null
        var attribute26: String? = null
        var attribute27: String? = null
        var attribute28: String? = null
        var attribute29: String? = null
        var attribute30: String? = null

        //desc 贮存天数
        var agingDate: String? = null

        //desc 收货时是否立即上架
        var clickPutAway: String? = null
    }


}
