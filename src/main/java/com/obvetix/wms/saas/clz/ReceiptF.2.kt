package com.obvetix.wms.saas.clz

import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.ScrollerImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CASE_SPECIFICATION
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_SN
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_TC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SIZE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_WIDGET
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import java.math.BigDecimal

open class ReceiptF : BaseFragmentV1() , Observer {

    @JvmField
    var attributeDatEns: List<DatEns>? = null

    @JvmField
    var size: Int = 0

    @JvmField
    var totalQty: BigDecimal? = null

    override fun init() {
        when(thisPage()?.id?:""){
            "receipt_code"->{
                Dats.cleanTmp()
                originDats = null
                orderCode = null
                clearReceiptDat()
                Dats.config(this){
                    // putAway is "true" only for the exact string "true"; a missing or other value
                    // gives "false".
                    putAway = (it[quick_putaway_artif] == "true").toString()
                    setSwitchValue(quick_putaway_artif, it[quick_putaway_artif])
                    setSwitchValue(manual_collect_containerCode, it[manual_collect_containerCode] ?: "false")
                    setSwitchValue(scan_by_piece, it[scan_by_piece])
                    setSwitchValue(aggregation_receipt_units, it[aggregation_receipt_units])

                    var canQuickPutaway = Dats.quickPutAway()
                    // When quick putaway is not allowed, the saved switch is forced to "false" and
                    // hidden, so an earlier "true" setting cannot stay in effect.
                    if (!canQuickPutaway ) {
                        Dats.saveConfig(this,quick_putaway_artif,"false")
                        setSwitchValue(quick_putaway_artif, "false")
                        idAt("quick_putaway_artif")?.changeVisibility(View.GONE)
                    }
                }
            }

            "receipt_sku"->{
                _receiptDas.clear()
                toPutAwayDats.clear()
                originDats = null
                receipt_platform = null

                var platformSp = idAt("receipt_platform_spinner") as? SpinnerImpl
                platformSp?.apply {
                    fillFirst(true)
                    Dats.ReceiptPlatfromAt(this@ReceiptF,{
                        // An empty or null platform list clears both the choice and the adapter,
                        // so no stale platform from a previous order stays selected.
                        if (it == null || it.isEmpty()) {
                            setValue(null)
                            setSelection(0)
                            receipt_platform = null
                            clearAdapter()
                        } else {
                            val list = ArrayList<String>()
                            for (item in it) {
                                list.add(item.platformName ?: "")
                            }
                            setValue(list)
                            setOnSelectListener(platformSp,0)
                        }
                    })
                }

                fun setCodeVal(isReceiptCode:Boolean){
                    val code = if (isReceiptCode) receiptEntity?.data?.receiptHeader?.code else receiptEntity?.data?.receiptHeader?.erpOrderCode
                    idAt("orderCode")?.setValue(code)
                }
                // The compare ignores case. Whichever code the user typed (the receipt code or the
                // ERP order code) is the one shown again; if orderCode is null, the ERP order code
                // is shown.
                val isReceiptCode = orderCode?.equals(receiptEntity?.data?.receiptHeader?.code,true) == true
                setCodeVal(isReceiptCode)

            }
            "receipt_to_received" ->{
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()

                val isReceiptCode = orderCode?.equals(receiptEntity?.data?.receiptHeader?.code,true) == true
                val code = if (isReceiptCode) receiptEntity?.data?.receiptHeader?.code else receiptEntity?.data?.receiptHeader?.erpOrderCode
                idAt("orderCode")?.setValue(code) //展示上一页输入的单据号

                val list = receiptEntity?.data?.receiptDetails
                // With no receipt details there is nothing to pick, so the page reports it and
                // goes back before the list widget is touched.
                if (list == null  || list.isEmpty()) {
                    val msg = Translate.translate(RF_NO_DETAILS_TO_RECEIVE)
                    showMsg(msg)
                    back()
                    return
                }

                val vList = idAt("list") ?: return
                val target = ArrayList<MutableMap<String,String>>()
                val tmp = ArrayList<ReceiptEntity.DataBean.ReceiptDetailsBean>()
                receiptEntity?.data?.receiptDetails?.forEach {
                    it?.apply {
                        val dat = LinkedHashMap<String, String>()
                        dat["skuCode"] = skuCode ?: ""
                        dat["skuName"] = skuName ?: ""
                        dat["openQty"] = this.openQty?.display() ?: ""
                        target.add(dat)
                        tmp.add(it)
                    }
                }
                // Null entries in receiptDetails are skipped, so the list can still end up empty
                // even when the size check above passed.
                if (target.isEmpty()) {
                    val msg = Translate.translate(RF_NO_DETAILS_TO_RECEIVE)
                    showMsg(msg)
                    back()
                    return
                }

                // Seven or fewer rows fit on one page, so paging is skipped and the previous/next
                // buttons get a listener that does nothing.
                if (target.size > 7) {
                    //拆分页
                    var idx = 0
                    // Both lists are split into pages of 7 with the same chunking, so page idx of
                    // the display rows always lines up with page idx of the detail beans. For
                    // example, 16 rows give pages of 7, 7 and 2, and the index reads "1 / 3".
                    val spilted = spilteList(target, 7)
                    val tmpSpilted = spilteList(tmp, 7)
                    vList.setValue(spilted[idx])
                    // tmp is the list handed to the click listener, so it is emptied and refilled
                    // in place on every page change; a tap at row n then resolves against the page
                    // on screen, not the whole order.
                    tmp.clear() //只取这一页的对应的数据
                    tmp.addAll(tmpSpilted[idx])

                    val indexView = idAt("index")
                    indexView?.setValue("${idx + 1} / ${spilted.size}")

                    (idAt("previous") as View?)?.setOnClickListener {
                        // Paging wraps around: stepping back from the first page goes to the last
                        // one.
                        idx--
                        if (idx < 0) {
                            idx = spilted.size - 1
                        }
                        vList.setValue(spilted[idx])
                        tmp.clear()
                        tmp.addAll(tmpSpilted[idx])
                        indexView?.setValue("${idx + 1} / ${spilted.size}")
                    }



                    (idAt("next") as View?)?.setOnClickListener {
                        // Stepping past the last page wraps to the first one.
                        idx++
                        if (idx > spilted.size - 1) {
                            idx = 0
                        }
                        vList.setValue(spilted[idx])
                        tmp.clear()
                        tmp.addAll(tmpSpilted[idx])
                        indexView?.setValue("${idx + 1} / ${spilted.size}")
                    }

                    (vList as? ListImpl)?.setOnClickListener(receiptListClick6(vList, this@ReceiptF, tmp))
                } else {
                    vList.setValue(target)

                    val indexView = idAt("index")
                    if (indexView != null && indexView is TextImpl) {
                        indexView?.setText("1 / 1")
                    }

                    (idAt("next") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
                    (idAt("previous") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)

                    (vList as? ListImpl)?.setOnClickListener(receiptListClick7(vList, this@ReceiptF, tmp))
                }

            }

            "receipt_cs_collect"->{
                originDats = null
                toPutAwayDats.clear()

                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                val l = listOf("edit_length","edit_width","edit_height","edit_widget","edit_csQty")
                for (it in l) {
                    var v = idAt(it)
                    if (v != null && v is EditImpl) {
                        v.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) //只能输入数字
                    }
                }

                //判断要不要收尺寸箱规，顶标题，是否要显示单独的长宽高收集
                var title = buildString {
                    append(Translate.translate(RF_COLLECT))
                    // The title is built from which items still need collecting. For example, size
                    // and case both needed gives "collect + size & weight & case spec"; case only
                    // gives "collect + case spec".
                    if (_collectWidget){
                        append(Translate.translate(RF_SIZE))
                        append("&")
                        append(Translate.translate(RF_WIDGET))
                        if (_collectCs) {
                            append("&")
                            append(Translate.translate(RF_CASE_SPECIFICATION))
                        }
                    } else {
                        if (_collectCs) {
                            append(Translate.translate(RF_CASE_SPECIFICATION))
                        }
                    }

                }

                idAt("title")?.setValue(title)
                idAt("size_notice")?.setValue(title)

                enableCollectWidget()

                if (_collectCs) {
                    // If the SKU already has a CS unit, case spec is already known and collection
                    // is switched off. The EA unit name becomes the hint for the case quantity
                    // field.
                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId) {
                        it.forEach {
                            when(it.unitCode){
                                "CS"->{
                                    _collectCs = false
                                    return@forEach
                                }
                                "EA"->{
                                    val csQty = idAt("edit_csQty") ?: return@unitsAt
                                    if (csQty is EditImpl) {
                                        csQty.setHint(it.unitName)
                                    }
                                }
                            }
                        }

                        // If nothing is left to collect, this page is skipped and receiving goes
                        // straight on, by piece or by case, and this page is closed.
                        if (_collectWidget || _collectCs) {
                            enableCollectCs()
                            autoCsWidgetEnterEvent(l)
                        } else {
                            checkReceiptByPiece{ isByPiece ->
                                startTo(if(isByPiece) "receipt_detail_piece" else "receipt_detail")
                            }
                            (getActivity() as BaseActivity).close("receipt_cs_collect")
                        }

                    }
                } else {
                    enableCollectCs()
                    if (_collectWidget) {
                        autoCsWidgetEnterEvent(l)
                    } else {
                        checkReceiptByPiece{ isByPiece ->
                            startTo(if(isByPiece) "receipt_detail_piece" else "receipt_detail")
                        }
                        (getActivity() as BaseActivity).close("receipt_cs_collect")
                    }
                }


            }

            "receipt_detail" ->{ //整箱收货界面
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()
                spilteUnit = null

                attrEAQty {
                    // A full-case receipt starts from zero when no EA quantity is known. The piece
                    // page below starts from one instead.
                    _qty = it ?: BigDecimal.ZERO
                    idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                    idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE) //是否允许拒收
                    }

                    val aggregationReceiptUnits = receiptUnitsYes1()
                    val noAggregationReceiptUnits = receiptUnitsNo2()
                    aggregationReceiptUnits(aggregationReceiptUnits,noAggregationReceiptUnits)

                    var qtyInput: IWidget? = idAt("edit_qty")
                    if (qtyInput != null && qtyInput is EditImpl) {
                        attrQty()?.apply {
                            qtyInput?.setText(display())
                            // The cursor is put after the prefilled quantity, so typing adds to it
                            // rather than being inserted at the start.
                            qtyInput?.setSelection(qtyInput?.valueAsString()?.length ?: 0)
                        }
                        val selectView: IWidget? = idAt("unit_select")
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptUnitsCallback3(qtyInput, this@ReceiptF, selectView))
                    }

                    val spinner = idAt("unit_select")
                    if (spinner != null && spinner is SpinnerImpl) {
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptUnitsCallback4(spinner, this@ReceiptF))
                        spinner.setOnSelectListener(receiptSelect5(this@ReceiptF, qtyInput))
                    }

                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptUnitsCallback6(this@ReceiptF))

                    bus.register(EVENT_REJECT,this)
                }
            }

            "receipt_detail_piece" ->{ //散件收货界面
                originDats = null

                attrEAQty {
                    _qty = it ?: BigDecimal.ONE

                    _receiptDas.clear()
                    toPutAwayDats.clear()
                    spilteUnit = null
                    idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                    idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE) //是否允许拒收
                    }

                    val aggregationReceiptUnits = receiptUnitsYes1()
                    val noAggregationReceiptUnits = receiptUnitsNo2()
                    aggregationReceiptUnits(aggregationReceiptUnits,noAggregationReceiptUnits)

                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptPieceUnits3(this))

                    val edit = idAt("edit_sku")
                    if (edit != null && edit is EditImpl) {
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptPieceUnits4(edit, this))
                    }

                    bus.register(EVENT_REJECT,this)
                }
            }

            //库存状态采集
            "receipt_inventorysts"->{
                originDats = null
                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName)

                Dats.inventoryStsAt(this) { //库存状态列表
                    idAt("inventorysts")?.apply  {
                        if (this !is SpinnerImpl) return@apply

                        var select : IWidget? = this

                        var valueList = ArrayList<String>()
                        it.forEach { valueList.add(it.name ?: "") }
                        select.fillFirst(false)
                        select.setValue(valueList)

                        select.setOnSelectListener(receiptInventorySelect2(it))

                        Dats.inventoryStsAt(this@ReceiptF,receiptInventoryCallback3(this@ReceiptF, select))
                    }

                }

                //disposal code，仅在使用处置方式=YES时显示下拉列表
                val isUse = receiptEntity?.data?.receiptHeaderSettings?.useDisposalCode == "YES"
                if (isUse) {
                    Dats.disposeAt(this@ReceiptF) {
                        idAt("disposalCode")?.apply  {
                            if (this !is SpinnerImpl) return@apply

                            val select: IWidget? = this

                            val valueList = ArrayList<String>()
                            it.forEach { valueList.add(it.name ?: "") }

                            select.fillFirst(false)
                            select.setValue(valueList)

                            select.setOnSelectListener(receiptDisposalSelect2(it))
                        }

                    }
                } else {
                    idAt("disposalCode")?.changeVisibility(View.INVISIBLE)
                    idAt("disposalCodeTv")?.changeVisibility(View.INVISIBLE)
                }
                
            }
            //属性采集界面
            "receipt_attribute_collect"->{
                originDats = null

                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                //模板校验
                if (attributeTempletes == null || attributeTempletes?.isEmpty() != false) {
                    showMsg(Translate.translate(RF_DATA_ERROR))
                    Logger.log("属性模板为空")
                    return
                }

                val container = idAt("scroller")
                if (container == null) {
                    showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
                    Logger.log("属性采集，找不到容器控件")
                    return
                } else {
                    if (container !is ScrollerImpl) {
                        showMsg(Translate.translate(RF_DATA_ERROR_CANT_FIND_WIDGET))
                        Logger.log("属性采集，container 不是容器")
                        return
                    }
                }

                val templates = ArrayList<DatEns>()

                val last = Dats.lastReceiptAttr(toReceipt?.warehouseSkuId ?: "")

                attributeTempletes?.forEach {
                    val temp = DatEns()
                    templates.add(temp)
                    temp.anotherName = it.anotherName
                    temp.attributeTemplateId = it.attributeTemplateId
                    temp.autoFill = it.autoFill
                    temp.code = it.code
                    temp.editable = it.editable
                    // A field that is not editable stays enabled only while it has no fill value,
                    // so a missing fixed value can still be entered by hand.
                    temp.enable = if (it.editable == "NO") it.fillValue.isNullOrEmpty() else true //如果不可编辑且有填充值，就不可编辑
                    temp.required = it.required
                    fillValue(it, last, temp)
                    temp.id = it.id
                    temp.maxLength = it.maxLength
                    temp.minLength = it.minLength
                    temp.name = it.name
                    temp.status = it.status
                    temp.validationRule = it.validationRule
                }
                //动态创建控件
                val layoutInflater = LayoutInflater.from(getActivity())
                val inputs = ArrayList<EditImpl>()
                attributeDatEns = templates
                var manufactureDate: EditImpl? = null
                var expirationDate: EditImpl? = null
                var agingDate: EditImpl? = null
                templates.forEachIndexed { index, mm ->
                    val mainView: View = layoutInflater.inflate(
                        com.obvetix.wms.base.R.layout.view_custom_input,
                        null
                    )

                    // A blank or whitespace-only anotherName falls back to the template name.
                    val name = if (mm.anotherName?.trim().isNullOrEmpty()) mm.name else mm.anotherName
                    val tView = mainView.findViewById<TextView>(R.id.tv)
                    tView.text = name
                    mm.edit = mainView.findViewById<EditImpl>(R.id.editImpl)


                    //添加子控件
                    container.container.addView(mainView)

                    mm.edit?.setText(mm.fillValue)
                    //设置是否可编辑
                    mm.edit?.isEnabled = mm.enable
                    // Only enabled fields take part in Enter navigation; disabled ones are skipped
                    // over.
                    if (mm.edit?.isEnabled != false) {
                        inputs.add(mm.edit!!)
                    }
                    if (mm.edit?.isEnabled != false) {
                        mm.edit?.apply {
                            setOnEnterListener {
                                // Enter does nothing until this field passes its own check.
                                // Otherwise focus moves to the next enabled input, and Enter on
                                // the last input confirms all attributes.
                                if (!mm.checkDatEns()) return@setOnEnterListener
                                 var count = inputs.size

                                for (idx in 0 until count) {

                                    val edit = inputs[idx]
                                    if (edit != mm.edit) continue
                                    inputs.getOrNull(idx + 1)?.requestFocus()

                                    if (idx == inputs.size - 1) {
                                        confirmAtAttributes()
                                    }
                                }

                            }
                        }
                    }

                    if (mm.code == "manufactureDate")  manufactureDate = mm.edit
                    if (mm.code == "expirationDate") expirationDate = mm.edit
                    if (mm.code == "agingDate")  agingDate = mm.edit
                }


                // The date fields take digits only, capped at 8 characters.
                manufactureDate?.typeNum()
                agingDate?.typeNum()
                expirationDate?.typeNum()

                manufactureDate?.filters = arrayOf(InputFilter.LengthFilter(8))
                agingDate?.filters = arrayOf(InputFilter.LengthFilter(8))
                expirationDate?.filters = arrayOf(InputFilter.LengthFilter(8))

                onPageHasFocus()
                linkEditImpl(manufactureDate,expirationDate)
            }

            COLLECT_SN->{
                bus.register(EVENT_SN_COLLECT_COMPLETE,this)
                toPutAwayDats.clear()

                checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { sn, tc ->
                    idAt("title")?.setValue(Translate.translate( if (sn) RF_COLLECT_SN else RF_COLLECT_TC))

                    if (tc) {
                        editAt("edit_sn") {
                        }
                    }
                }

                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                spinnerAt("spinner") {
                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,receiptSnUnits1(it))
                }

                updateSnIndex("index")

            }

            "receipt_container"->{
                originDats = null

                size = _receiptDas.size
                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId) { units ->
                    var r = BigDecimal(0)
                    for (it in _receiptDas){
                        for (unit in units) {
                            if (it.qtyUM == unit.unitCode) {
                                r = r.add((it._qty ?: BigDecimal.ZERO).multiply(unit.unitQty))
                                break
                            }
                        }
                    }

                    var l = ArrayList<_ReceiptDat>()
                    _receiptDas.forEach {
                        l.add(it)
                    }
                    // A snapshot of the collected lines is kept in originDats, so later edits to
                    // _receiptDas do not change it.
                    originDats = l.toList()

                    totalQty = BigDecimal.ZERO
                    _receiptDas.forEach {
                        // EA lines are added as they are; other units are scaled by unitQty. For
                        // example, 2 CS at 12 plus 5 EA gives 29.
                        if (it.qtyUM == "EA") {
                            totalQty = totalQty?.add(it._qty ?: BigDecimal.ZERO)
                        } else {
                            for (unit in units) {
                                if (unit.unitCode == it.qtyUM) {
                                    totalQty = totalQty?.add(it._qty?.multiply(unit.unitQty ?: BigDecimal.ZERO) ?: BigDecimal.ZERO)
                                    break
                                }
                            }
                        }
                    }

                    setContainerNotice("tv")
                }

            }

            "receipt_putaway"->{

                // The putaway total is recomputed from zero each time, so opening the page again
                // does not add the totals twice.
                totalQty = BigDecimal.ZERO
                toPutAwayDats.forEach {
                    totalQty = totalQty?.add(it.totalQty ?: BigDecimal.ZERO)
                }
                size = toPutAwayDats.size
                updatePutAwayUi()

            }

            "receipt_reject"->{
                var receipt = toReceipt
                // Without a current receipt line there is nothing to reject, so the page reports
                // an error and pops itself.
                if (receipt == null) {
                    showMsg(Translate.translate(RF_DATA_ERROR))
                    (getActivity() as BaseActivity).pop(this@ReceiptF)
                } else {
                    idAt("order_code")?.setValue(receipt.receiptCode)//单据编码
                    idAt("skuCode")?.setValue(receipt.skuCode) //商品code
                    idAt("skuName")?.setValue(receipt.skuName) //商品名称

                    fillRejectValue(receipt,receiptRejectCallback1(receipt))

                }
            }
        }
    }

}
