package com.obvetix.wms.saas.clz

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
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * The companion holds the receiving flow's state, so every instance of this fragment and its
 * subclasses reads and writes the same values until clearReceiptDat resets them.
 */
open class ReceiptF : BaseFragmentV1(), Observer
{
    companion object
    {
        var _attr: BaseFragmentV1.Attr? = null
        var receiptEntity: ReceiptEntity? = null
        var skuInfo: SkuInfoData? = null
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        var _collectWidget: Boolean = false
        var _collectCs: Boolean = false
        var defaultUnitCode: String? = null
        // Pending receipt lines, consumed from the front: each successful confirm removes exactly
        // one entry.
        val _receiptDas = mutableListOf<_ReceiptDat>()
        var attributeTempletes: List<AttributeTempleteData>? = null

        var originDats: List<_ReceiptDat>? = null
        val toPutAwayDats = mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
    }

    var attributeDatEns: List<DatEns>? = null
    // A null dat shows a data error and sends no request, so func is never called in that case.
    open fun confirmAt(dat: _ReceiptDat?, func: (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit)
    {
        if (dat == null)
        {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("收货数据为空")
            return
        }
        Net.post().url(Api.Receipt.CONFIRM)
                .byF(this@ReceiptF)
                .`object`(dat)
                .execute(object : Callback<ReceiptPutAwayEntity>()
                         {
                             override fun onComplete(t: ReceiptPutAwayEntity?, responseMsg: String)
                             {
                                 // A null body, or a code other than "0", only shows a message;
                                 // the pending list is left untouched so the same line can be
                                 // confirmed again.
                                 if (t == null)
                                 {
                                     showMsg(responseMsg)
                                 }
                                 else
                                 {
                                     if (t.code != "0")
                                     {
                                         // An empty server message falls back to the transport
                                         // message, as does a null one.
                                         showMsg(t.message?.ifEmpty { responseMsg } ?: responseMsg)
                                     }
                                     else
                                     {
                                         // Removal happens before func runs, so func already sees
                                         // the list without the confirmed line.
                                         _receiptDas.removeFirstOrNull()//删除掉已经完成的一条收货明细
                                         //返回的数据有，容器明细列表和容器列表
                                         //遍历容器列表将库位信息赋给容器明细
                                         t.data?.forEach { header ->
                                             header.receiptContainerDetails?.forEach {
                                                 it.toLocationCode = header.receiptContainerHeader?.toLocationCode
                                                 it.toLocationId = header.receiptContainerHeader?.toLocationId
                                             }
                                         }

                                         // Only the first detail of the first container is handed
                                         // on; func gets null when the response holds no
                                         // containers or no details.
                                         func(t.data?.getOrNull(0)?.receiptContainerDetails?.getOrNull(0))
                                     }
                                 }
                             }

                             override fun onFailed(msg: String)
                             {
                                 showMsg(msg)
                             }
                         })

    }

    // This resets the shared companion state and the temporary and SN data in Dats, so it must run
    // before a new receipt starts or stale lines carry over.
    open fun clearReceiptDat()
    {
        _attr = null
        receiptEntity = null
        skuInfo = null
        toReceipt = null
        _collectWidget = false
        _collectCs = false
        defaultUnitCode = null
        _receiptDas.clear()

        attributeTempletes = null

        originDats = null
        toPutAwayDats.clear()

        Dats.cleanTmp()
        Dats.cleanSnControl()
    }

    // This splits from into consecutive chunks of count items, keeping order; the last chunk may
    // be shorter. For example, 5 items with count 2 give [a,b], [c,d], [e]. A list no longer than
    // count comes back as one chunk, the same list object, which is not copied.
    fun <T> spilteList(from: List<T>, count: Int): List<List<T>>
    {
        if (from.size <= count)
        {
            return listOf(from)
        }
        val l = ArrayList<List<T>>()
        var start = 0
        var end = 1

        while (start < end)
        {
            // This clamps the last chunk to the list size, so with 5 items and count 2 the third
            // chunk ends at 5, not 6.
            val tmpEnd = min(end * count, from.size)
            // Each subList view is copied, so later changes to from do not alter the chunks.
            l.add(ArrayList(from.subList(start * count, tmpEnd)))

            /*
              if(i + 1) * count < from.size
              即当start<end时，条件恒成立，然而，有可能count过大，导致上一步即此次而产生的index已经越界，
              即 tmpEnd = list.size，即index造成越界
              因此 需要判断，下次index 的取整index是否小于 list.size
             */
            ++start
            // end only advances while another chunk remains, which lets start catch up and end the
            // loop.
            if (end * count < from.size)
            {
                ++end
            }
        }

        return l
    }


    override fun onPageHasFocus()
    {
        // The first empty attribute field takes focus. The return leaves onPageHasFocus, so super
        // runs only when attributeDatEns is null, not when every field is filled.
        attributeDatEns?.let {
            it.forEach {
                if (it.edit?.text.isNullOrEmpty())
                {
                    it.edit?.requestFocus()
                    return
                }
            }
        } ?: super.onPageHasFocus()
    }

    var unitUm: String? = null

    // This rejects against a receipt detail. func runs only after the server reports success.
    open fun askApi2Reject(it: ReceiptEntity.DataBean.ReceiptDetailsBean, qty: BigDecimal, qtyUm: String, reason: String?, func: () -> Unit)
    {
        Net.post().url(Api.Receipt.REJECTED_DETAIL)
                .byF(this)
                .loadPamara("receiptDetailId", it.id)
                .loadPamara("receiptId", it.receiptId)
                .loadPamara("qtyUM", qtyUm)
                .loadPamara("qty", qty.display())
                .loadPamara("rejectedReason", reason)
                .withAction(Dats.id_reject())
                .execute(object : Callback<BaseEntity>()
                         {
                             override fun onComplete(t: BaseEntity?, responseMsg: String)
                             {
                                 if (t == null)
                                 {
                                     showMsg(responseMsg)
                                 }
                                 else
                                 {
                                     if (t.error())
                                     {
                                         showMsg(t._msg(), responseMsg)
                                     }
                                     else
                                     {
                                         showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                         func()
                                     }
                                 }
                             }

                             override fun onFailed(msg: String)
                             {
                                 showMsg(msg)
                             }
                         })
    }

    // This rejects against a container detail by id. An empty id stops before any request.
    open fun askApi2Reject(id: String, qty: BigDecimal, qtyUm: String, reason: String?, func: () -> Unit)
    {
        if (id.isNullOrEmpty())
        {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            log("id isNullOrEmpty")
            return
        }

        Net.post().url(Api.Receipt.REJECTED_LPN)
                .byF(this)
                .loadPamara("containerDetailId", id)
                .loadPamara("qtyUM", qtyUm)
                .loadPamara("qty", qty.display())
                .loadPamara("rejectedReason", reason)
                .withAction(Dats.id_reject())
                .execute(object : Callback<BaseEntity>()
                         {
                             override fun onComplete(t: BaseEntity?, responseMsg: String)
                             {
                                 if (t == null)
                                 {
                                     showMsg(responseMsg)
                                 }
                                 else
                                 {
                                     if (t.error())
                                     {
                                         showMsg(t._msg(), responseMsg)
                                     }
                                     else
                                     {
                                         showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                                         func()
                                     }
                                 }
                             }

                             override fun onFailed(msg: String)
                             {
                                 showMsg(msg)
                             }
                         })
    }

    // Several unitsAt callbacks are registered for the same SKU. Each one fills a different
    // widget: the default unit, the unit choices, the converted quantity, and the total.
    fun fillRejectValue(data: ReceiptEntity.DataBean.ReceiptDetailsBean, after: () -> Unit)
    {
        editAt("receipt_sku_edit") {
            it.qrcode = data.sku

            it.skuDescr = data.skuDescr
            it.skuImage = data.cover
        }
        val editWidget = idAt("edit_qty")
        if (editWidget != null && editWidget is EditImpl)
        {
            val spinner = idAt("unit_select")
            Dats.unitsAt(this, data.warehouseSkuId)
            {
                unitUm = it.getOrNull(0)?.unitCode
                spinner?.setValue(unitUm)
                // A quantity that has already been entered is kept; only an empty field is set to
                // "0".
                if (editWidget.text().isEmpty())
                {
                    editWidget.setValue("0")
                }
            }

        }
        val widget: IWidget<SpinnerImpl>? = idAt("unit_select")
        if (widget != null && widget is SpinnerImpl)
        {
            Dats.unitsAt(this, data.warehouseSkuId)
            {
                widget.setValues(Dats.convert2Units(it), DatEns.TransKey.UNIT_CODE)
                TranslateControl.add(this, DatEns.addSelfData(widget.getValues(), DatEns.TransKey.UNIT_NAME, DatEns.TransKey.UNIT_NAME_TRANS))
                // The rejectable unit is set after the choices are loaded, so the value can match
                // one of them.
                widget.setValue(data.qtyUMCanBeRejected)
            }
            Dats.unitsAt(this, data.warehouseSkuId)
            {
                // converts the entered quantity into the selected unit
                Dats.convert(this, toReceipt?.warehouseSkuId, (editWidget as? EditImpl)?.text(), widget.text()) {
                    editWidget?.setValue(it.toString())
                }
            }
        }
        Dats.unitsAt(this, data.warehouseSkuId)
        {
            var widget = idAt("totalQty")
            widget?.setValue("0" + it.getOrNull(0)?.unitName)
            // toReceipt is set only for the duration of convertUnitDisplay and then cleared, so
            // afterwards it stays null even if it held a value before.
            toReceipt = data
            convertUnitDisplay("totalQty", it)
            toReceipt = null
            after()

        }
    }

    override fun onEvent(event: String, from: Any, value: String?)
    {
        when (event)
        {
            // When SN collection finishes, the list command, the collected count and the SN caches
            // are reset, so the next collection starts from zero.
            BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE -> //sn收集完毕，同步
            {
                val list = listAt("list")
                list?.setCmdValue(null)

                //采集完毕，清空结果，计算
                setSnCollectedQty(BigDecimal.ZERO)
                getRecordedSns().clear()
                getSnCache().clear()

                updateSnIndex("index")
            }
            else ->
            {
                // For any other event, the receipt is queried again and toReceipt is re-bound to
                // the refreshed detail with the same id. If no detail matches, toReceipt keeps its
                // old object.
                val receiptCode = toReceipt?.receiptCode
                val code = toReceipt?.id
                var find = Ref.BooleanRef()
                askApiToQueryReceiptCode(receiptCode ?: "", "NORMAL", true) {
                    receiptEntity?.data?.forEach {
                        it.receiptDetails?.forEach {
                            if (it.id == code)
                            {
                                toReceipt = it
                                find.element = true
                                // This only ends the current lambda call, so find is needed to
                                // skip the remaining receipts.
                                return@forEach
                            }
                        }

                        if (find.element)
                        {
                            return@forEach
                        }
                    }
                }
            }
        }
    }


    open fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit)
    {
        Dats.config(this) {
            // Only the exact value "1" counts as enabled; a null config or any other value takes
            // the no branch.
            if (it?.receivingAggregationUnits == "1")
            {
                yes()
            }
            else
            {
                no()
            }
        }
    }

    private fun loadSns()
    {
        editAt("edit_sn") { editImpl ->
            Dats.unitsAt(this@ReceiptF, toReceipt?.warehouseSkuId) {
                toReceipt?.let { re ->
                    var result = mutableListOf<Data>()
                    Dats.snList()?.forEach {
                        // Each collected SN becomes a row. A missing quantity is shown as zero,
                        // and the SN's own unit fills both unit slots.
                        result.add(Data(it, re, (it.collectedQuantity ?: BigDecimal.ZERO).display(), it.qtyUm, it.qtyUm))
                    }
                    var widget = (listAt("list")?.adapter as? TileAdapter<Data>)

                    widget?.updateDats(result)
                    merge(result)
                }
                // The SN input is cleared after the list is rebuilt, ready for the next scan.
                editImpl.setValue("")
            }
        }
    }

}
