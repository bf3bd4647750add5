/*
 * Runs a multi-page RF receiving flow in one fragment class, where init switches on the current
 * page id to set up that page and link turns named UI conventions into actions. State that must
 * survive from one page to the next sits in the companion object: receiptEntity is the queried
 * receipt, toReceipt the chosen detail, _qty the running quantity, _receiptDas the receipt lines
 * waiting to be confirmed and toPutAwayDats the containers waiting for putaway. Most steps hand
 * their result to a callback, whether from units, config or a server call, and the next page is
 * opened from inside it with startTo, popTo or close. Confirmation posts the lines one at a time
 * through confirmAt, chained by getNextFunc, then reloads the receipt and either opens putaway or
 * returns to the sku or code page.
 */
package com.obvetix.wms.saas.clz

import android.app.AlertDialog
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.Translate.translate
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.display
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.base.equals
import com.obvetix.wms.base.getOr
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.ScrollerImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.Constant.TrasnKey.RF_ACTION_SUCCESS
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CANCLE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CASE_SPECIFICATION
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_SN
import com.obvetix.wms.constant.Constant.TrasnKey.RF_COLLECT_TC
import com.obvetix.wms.constant.Constant.TrasnKey.RF_CONFIRM
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET
import com.obvetix.wms.constant.Constant.TrasnKey.RF_DATA_ERROR_THIS_PAGE_IS_NULL
import com.obvetix.wms.constant.Constant.TrasnKey.RF_IF_RECEIPT_WITH_EXPIRATIONDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_CODE_CANT_BE_EMPTY
import com.obvetix.wms.constant.Constant.TrasnKey.RF_RECEIPT_COMPLETE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_SIZE
import com.obvetix.wms.constant.Constant.TrasnKey.RF_WIDGET
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.BaseEntity
import com.obvetix.wms.saas.entity.InventoryStsDataObject
import com.obvetix.wms.saas.entity.ListStringEntity
import com.obvetix.wms.saas.entity.SkuInfo
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.SkuUnitData
import com.obvetix.wms.saas.entity.SnControlData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean
import com.zhy.autolayout.utils.AutoUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import java.util.TreeSet
import java.util.regex.Pattern
import kotlin.collections.emptyList
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * Each receiving page is shown by a ReceiptF, and subclasses can override the open hooks. Through
 * Observer, onEvent receives the reject and serial-collection events posted on the shared bus.
 */
open class ReceiptF : BaseFragmentV1(), Observer {

    /**
     * These members are shared by every ReceiptF instance, so values set while one page is shown
     * can be read by the instance showing the next page. clearReceiptDat resets most of them when
     * a receipt session ends.
     */
    companion object {
        /**
         * These are the page ids. init and other methods match the same text as string literals,
         * so renaming one of these constants also means changing those literals.
         */
        const val RECEIPT_SKU= "receipt_sku"

        const val RECEIPT_CONTAINER = "receipt_container"

        const val RECEIPT_DETAIL = "receipt_detail"

        const val RECEIPT_DETAIL_PIECE = "receipt_detail_piece"

        const val RECEIPT_TO_RECEIVED = "receipt_to_received"

        const val RECEIPT_CODE = "receipt_code"

        const val RECEIPT_INVENTORY_STS = "receipt_inventorysts"

        const val RECEIPT_ATTRIBUTE_COLLECT = "receipt_attribute_collect"

        const val RECEIPT_CS_SIZE_WIDGET_COLLECT = "receipt_cs_collect"

        const val RECEIPT_REJECT = "receipt_reject"
        const val RECEIPT_PUTAWAY = "receipt_putaway"

        /**
         * These config keys are used both to read Dats.config maps and as ids of the switch
         * widgets on the receipt code page.
         */
        val quick_putaway_artif = "quick_putaway_artif"
        val manual_collect_containerCode = "manual_collect_containerCode"
        val scan_by_piece = "scan_by_piece"
        val aggregation_receipt_units = "aggregation_receipt_units"

        /**
         * This holds the receipt returned by the last successful GET_RECEIPT call.
         * askApiToQueryReceiptCode stores it even when the receipt has no details.
         */
        var receiptEntity: ReceiptEntity? = null
        /**
         * checkCollectCsAndWidget fills this from the server, and checkGoodShelfLife reads
         * goodShelfLife from it. When it is null and shelf-life control is on, the shelf-life
         * check stops with a data error.
         */
        var skuInfo: SkuInfoData? = null
        /**
         * This is the code typed on the receipt code page. If it equals the header code ignoring
         * case, later pages show the receipt code; otherwise they show the ERP order code.
         */
        var orderCode: String? = null
        var attributeTempletes: List<AttributeTempleteData>? = null
        /**
         * This is the receipt detail being received, and most pages read the sku id, sku code,
         * openQty and warehouseSkuId from it. receiptAtDetail sets it.
         */
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        /**
         * This must be non-empty before queryBySku or showDetails2bReceived is accepted. The
         * receipt_sku page resets it to null.
         */
        var receipt_platform:String? = null
        /**
         * This is the running quantity of the current detail. The detail pages seed it from
         * attrEAQty, and pieceReceipt and pieceReceiptBySku then add to it or subtract from it
         * with each scan.
         */
        var _qty:BigDecimal? = null
        /**
         * These are the attributes parsed from the last scanned code. queryFor sets this, and
         * fillValue, getAttrValue and the quantity pages read it.
         */
        var _attr:BaseFragmentV1.Attr? = null
        /**
         * These are the lines to confirm. confirmAt removes the head after each successful post,
         * so getNext always returns the next unconfirmed line.
         */
        val _receiptDas = mutableListOf<_ReceiptDat>()
        /**
         * These are container details returned by confirmation that still need a location.
         * confirmAtPutaway works through them from the first one.
         */
        val toPutAwayDats =  mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
        /**
         * The container page stores a snapshot of _receiptDas here. setContainerNotice shows plain
         * "LPN" when the snapshot is empty.
         */
        var originDats:List<_ReceiptDat>? = null
        /**
         * This starts as "YES", but init and link store "true" or "false" in it.
         * _ReceiptDat.convert maps these values to YES or NO when a line is created.
         */
        var isPutAway = "YES"
        // the quick-putaway switch ("true"/"false"), read by _ReceiptDat as isPutAway
        @set:JvmName("putAway") var putAway: String by ::isPutAway
        /**
         * This is the unit code identified by the last scan: "EA" for a direct sku code match, or
         * the unit of the matching barcode entry. The aggregation display in
         * convert2DisplayForPiece starts its breakdown at this unit.
         */
        var defaultUnitCode:String? = null
        var spilteUnit:String? = null
        /**
         * checkCollectCsAndWidget sets these from the header and sku settings. The cs_collect page
         * reads them to pick its title, the enabled fields and the Enter chain.
         */
        var _collectCs = false
        var _collectWidget = false
        var _click = false
        /**
         * confirmReject posts this event after a reject succeeds. The detail pages register for
         * it, so their onEvent reloads the receipt.
         */
        val EVENT_REJECT = "event_reject"

        val bus: Bus by lazy {
            Bus()
        }
        /**
         * Steps the page index back by one and wraps around from the first page to the last. For
         * example, index 0 of 3 pages becomes -1 and then 2. It then shows that page, updates the
         * "k / n" label and refills tmp with that page's backing items.
         */
        private fun showPreviousPage(
            index: Ref.IntRef,
            spilted: List<Any?>,
            vList: IWidget,
            widget: IWidget?,
            tmp: MutableList<Any?>,
            tmpSpilted: List<Any?>,
            it: View,
        ) {
            if (--index.element < 0) {
                index.element += spilted.size
            }
            vList.setValue(spilted[index.element])
            widget?.setValue("${index.element + 1} / ${spilted.size}")
            tmp.clear()
            tmp.addAll(tmpSpilted[index.element] as Collection<Any?>)
        }

        /**
         * Steps the page index forward by one and wraps around with a modulo. For example, index 2
         * of 3 pages becomes 3 and then 3 % 3 = 0. It refreshes the list, the label and tmp in the
         * same way as showPreviousPage.
         */
        private fun showNextPage(
            index: Ref.IntRef,
            spilted: List<Any?>,
            vList: IWidget,
            widget: IWidget?,
            tmp: MutableList<Any?>,
            tmpSpilted: List<Any?>,
            it: View,
        ) {
            if (++index.element >= spilted.size) {
                index.element = index.element % spilted.size
            }
            vList.setValue(spilted[index.element])
            widget?.setValue("${index.element + 1} / ${spilted.size}")
            tmp.clear()
            tmp.addAll(tmpSpilted[index.element] as Collection<Any?>)
        }
    }

    /**
     * The "anti_scan" convention sets this. When it is true, piece scans subtract from _qty
     * instead of adding, and serial scans remove codes instead of recording them.
     */
    var antiScan = false

    /**
     * These are the attribute fields built on the attribute page, each holding its own EditImpl.
     * confirmAtAttributes validates them, and onPageHasFocus focuses the first empty one.
     */
    var attributeDatEns: List<DatEns>? = null

    /**
     * This is the number of lines when the container page opens, or the number of containers on
     * the putaway page. setContainerNotice shows the 1-based position as size - _receiptDas.size +
     * 1.
     */
    var size = 0

    /**
     * On the container page this is the quantity of all lines converted by their units' unitQty.
     * On the putaway page it is the sum of the containers' totalQty.
     */
    var totalQty: BigDecimal? = null

    /**
     * confirmReject matches this against the unit codes to find the unit of the reject quantity.
     * If nothing matches, the reject ends with a data error.
     */
    var unitUm: String? = null


    /**
     * Maps a barcode to sku codes, and checkSku consults it after a direct sku code comparison
     * fails.
     */
    val barcodeCache by lazy {

        TreeMap<String/*barcode*/, MutableList<String>/*skuCode*/>()
    }

    /**
     * This supplies the rows of itemSelectDialog, and its click listener is replaced on each use,
     * so the position indexes the lists built by the current query.
     */
    val adapter: Adapter by lazy {
        Adapter()
    }

    /**
     * The dialog window is sized, moved to the bottom and given its background only once: on the
     * first show where the window attributes are available.
     */
    var itemSelectDialogFirstShow = true

    // Dialog listing the selectable items; its button closes it
    val itemSelectDialog: AlertDialog by lazy {
        val root = LayoutInflater.from(activity).inflate(2131427465, null)
        val recyclerView = root.findViewById<RecyclerView>(2131231059)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        val dialog = AlertDialog.Builder(activity).setView(root).create()
        root.findViewById<TextView>(R.id.btn).setOnClickListener { dialog.dismiss() }
        dialog
    }

    /**
     * Sets up the page this instance shows. A null page id falls back to "" and matches no branch,
     * so nothing is set up.
     */
    override fun init() {
        when(thisPage()?.id?:""){
            "receipt_code"->{
                // Starting from the receipt code page begins a new session, so temporary data, the
                // order code and all receipt state are cleared before the switches are restored
                // from the saved config.
                Dats.cleanTmp()
                originDats = null
                orderCode = null
                clearReceiptDat()
                Dats.config(this){
                    // The stored value is "true" only when the config holds exactly "true".
                    // Anything else, including a missing key, becomes "false".
                    putAway = (it[quick_putaway_artif] == "true").toString()
                    setSwitchValue(quick_putaway_artif, it[quick_putaway_artif])
                    setSwitchValue(manual_collect_containerCode, it[manual_collect_containerCode] ?: "false")
                    setSwitchValue(scan_by_piece, it[scan_by_piece])
                    setSwitchValue(aggregation_receipt_units, it[aggregation_receipt_units])

                    // When Dats.quickPutAway() is false, quick putaway is switched off in the
                    // saved config and on the switch, and the switch is hidden so it cannot be
                    // turned back on.
                    var canQuickPutaway = Dats.quickPutAway()
                    if (!canQuickPutaway ) {
                        Dats.saveConfig(this,quick_putaway_artif,"false")
                        setSwitchValue(quick_putaway_artif, "false")
                        idAt("quick_putaway_artif")?.changeVisibility(View.GONE)
                    }
                }
            }

            "receipt_sku"->{
                // Coming back to sku entry drops any lines, containers and platform choice left
                // from the previous detail, so a new sku query starts clean.
                _receiptDas.clear()
                toPutAwayDats.clear()
                originDats = null
                receipt_platform = null

                var platformSp = idAt("receipt_platform_spinner") as? SpinnerImpl
                platformSp?.apply {
                    fillFirst(true)
                    Dats.ReceiptPlatfromAt(this@ReceiptF, PlatformListCallback(this))
                }

                fun setCodeVal(isReceiptCode:Boolean){
                    val code = if (isReceiptCode) receiptEntity?.data?.receiptHeader?.code else receiptEntity?.data?.receiptHeader?.erpOrderCode
                    idAt("orderCode")?.setValue(code)
                }
                // For example, if the user typed the ERP order code, it differs from the header
                // code, so the field shows erpOrderCode rather than the receipt code.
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

                // Without details there is nothing to list, so the page reports this and goes back
                // instead of showing an empty list.
                val list = receiptEntity?.data?.receiptDetails
                if (list == null  || list.isEmpty()) {
                    val msg = Translate.translate(RF_NO_DETAILS_TO_RECEIVE)
                    showMsg(msg)
                    back()
                    return
                }

                val vList = idAt("list") ?: return
                val target = ArrayList<MutableMap<String,String>>()
                val tmp = ArrayList<ReceiptEntity.DataBean.ReceiptDetailsBean>()
                // Each row map and its bean are added together, so row i of target belongs to bean
                // i of tmp. The click callbacks rely on this pairing.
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
                if (target.isEmpty()) {
                    val msg = Translate.translate(RF_NO_DETAILS_TO_RECEIVE)
                    showMsg(msg)
                    back()
                    return
                }

                // More than 7 rows are split into pages of 7. For example, 17 rows give pages of
                // 7, 7 and 3 and the label "1 / 3". From then on, tmp holds only the beans of the
                // visible page.
                if (target.size > 7) {
                    //拆分页
                    var idx = 0
                    val spilted = spilteList(target, 7)
                    val tmpSpilted = spilteList(tmp, 7)
                    vList.setValue(spilted[idx])
                    tmp.clear() //只取这一页的对应的数据
                    tmp.addAll(tmpSpilted[idx])

                    val indexView = idAt("index")
                    indexView?.setValue("${idx + 1} / ${spilted.size}")

                    (idAt("previous") as View?)?.setOnClickListener {
                        // Previous wraps from the first page to the last one, and each step swaps
                        // tmp's contents in place so the click callback, which holds this same
                        // list, resolves positions on the current page.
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
                        // Next wraps from the last page back to the first, updating the list, tmp
                        // and the label together.
                        idx++
                        if (idx > spilted.size - 1) {
                            idx = 0
                        }
                        vList.setValue(spilted[idx])
                        tmp.clear()
                        tmp.addAll(tmpSpilted[idx])
                        indexView?.setValue("${idx + 1} / ${spilted.size}")
                    }

                    (vList as? ListImpl)?.setOnClickListener(ReceiptListClickCallback(vList, this@ReceiptF, tmp))
                } else {
                    // With 7 or fewer rows everything fits on one page: tmp keeps all beans and
                    // both arrows get the shared listener from Util.Func.
                    vList.setValue(target)

                    val indexView = idAt("index")
                    if (indexView != null && indexView is TextImpl) {
                        indexView?.setText("1 / 1")
                    }

                    (idAt("next") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)
                    (idAt("previous") as View?)?.setOnClickListener(Util.Func.ON_CLICK_LISTENER)

                    (vList as? ListImpl)?.setOnClickListener(ReceiptItemSelected(vList, this@ReceiptF, tmp))
                }

            }

            "receipt_cs_collect"->{
                originDats = null
                toPutAwayDats.clear()

                // The cs_collect page shows the chosen sku, then decides from _collectWidget and
                // _collectCs which dimension and case fields to enable and how to move on.
                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                // The order matters: autoCsWidgetEnterEvent drops the last entry, edit_csQty, when
                // only size is collected, and uses it alone when only the case quantity is
                // collected.
                val l = listOf("edit_length","edit_width","edit_height","edit_widget","edit_csQty")
                for (it in l) {
                    var v = idAt(it)
                    if (v != null && v is EditImpl) {
                        v.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL) //只能输入数字
                    }
                }

                //判断要不要收尺寸箱规，顶标题，是否要显示单独的长宽高收集
                var title = buildString {
                    // For example, with both flags set the title is the collect, size, "&",
                    // weight, "&" and case-specification texts joined. With only _collectCs it is
                    // the collect and case-specification texts.
                    append(Translate.translate(RF_COLLECT))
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
                    // A sku that already has a "CS" unit does not need case collection, so the
                    // flag is cleared. The EA unit's name becomes the hint of the case quantity
                    // field.
                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId) {
                        it.forEach {
                            when(it.unitCode){
                                "CS"->{
                                    _collectCs = false
                                    // This only moves on to the next unit; it does not leave the
                                    // callback.
                                    return@forEach
                                }
                                "EA"->{
                                    // Without the case quantity widget the whole units callback
                                    // ends here, so no fields are enabled and the page does not
                                    // move on.
                                    val csQty = idAt("edit_csQty") ?: return@unitsAt
                                    if (csQty is EditImpl) {
                                        csQty.setHint(it.unitName)
                                    }
                                }
                            }
                        }

                        // If something is still left to collect after the CS check, the fields are
                        // enabled and chained by Enter. Otherwise the flow moves on to the
                        // whole-case or piece page and closes this one.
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
                    // Without case collection the units are not loaded: the case field is disabled
                    // at once, and only the size fields decide whether the page stays open.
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
                // The whole-case page resets the lines and spilteUnit, then seeds _qty with the
                // scanned quantity in EA, or zero when nothing was scanned.
                originDats = null
                _receiptDas.clear()
                toPutAwayDats.clear()
                spilteUnit = null

                attrEAQty {
                    _qty = it ?: BigDecimal.ZERO
                    idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                    idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                    // The reject entry is hidden unless Dats.reject() allows rejecting.
                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE) //是否允许拒收
                    }

                    // aggregationReceiptUnits runs one of these two callbacks depending on the
                    // aggregation_receipt_units config.
                    val aggregationReceiptUnits = LoadUnitsForReceipt(this)
                    val noAggregationReceiptUnits = HideSpilteContainer(this)
                    aggregationReceiptUnits(aggregationReceiptUnits,noAggregationReceiptUnits)

                    var qtyInput: IWidget? = idAt("edit_qty")
                    if (qtyInput != null && qtyInput is EditImpl) {
                        // The quantity field is pre-filled with the raw scanned quantity, and the
                        // cursor is moved to the end of the text so further typing appends.
                        attrQty()?.apply {
                            qtyInput?.setText(display())
                            qtyInput?.setSelection(qtyInput?.valueAsString()?.length ?: 0)
                        }
                        val selectView: IWidget? = idAt("unit_select")
                        // The units are loaded three times with different callbacks: one wires the
                        // quantity input to the unit spinner, one picks the spinner's default unit
                        // and one fills the display of converted quantities.
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,QtyInputUnitsLoaded(qtyInput, this@ReceiptF, selectView))
                    }

                    val spinner = idAt("unit_select")
                    if (spinner != null && spinner is SpinnerImpl) {
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,SpinnerDefaultUnit(spinner, this@ReceiptF))
                        spinner.setOnSelectListener(UnitNameSelected(this@ReceiptF, qtyInput))
                    }

                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,ConvertUnitsToDisplay(this@ReceiptF))

                    // Registering here lets onEvent reload the receipt after the reject page posts
                    // EVENT_REJECT. onDetach unregisters it for the same two page ids.
                    bus.register(EVENT_REJECT,this)
                }
            }

            "receipt_detail_piece" ->{ //散件收货界面
                originDats = null

                attrEAQty {
                    // The piece page starts counting at one when no quantity was scanned, so the
                    // first loose piece counts without a scan. A scanned quantity is converted to
                    // EA first.
                    _qty = it ?: BigDecimal.ONE

                    _receiptDas.clear()
                    toPutAwayDats.clear()
                    spilteUnit = null
                    idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                    idAt("skuName")?.setValue(toReceipt?.skuName) //商品名称

                    if (!Dats.reject()) {
                        idAt("reject")?.changeVisibility(View.GONE) //是否允许拒收
                    }

                    val aggregationReceiptUnits = LoadUnitsForReceipt(this)
                    val noAggregationReceiptUnits = HideSpilteContainer(this)
                    aggregationReceiptUnits(aggregationReceiptUnits,noAggregationReceiptUnits)

                    // UnitsQtyCallback and EnterListenerBinder receive the loaded units, and sku
                    // scans typed into edit_sku are handled from there.
                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,UnitsQtyCallback(this))

                    val edit = idAt("edit_sku")
                    if (edit != null && edit is EditImpl) {
                        Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,EnterListenerBinder(edit, this))
                    }

                    bus.register(EVENT_REJECT,this)
                }
            }

            //库存状态采集
            "receipt_inventorysts"->{
                originDats = null
                idAt("skuCode")?.setValue(toReceipt?.skuCode) //商品code
                idAt("skuName")?.setValue(toReceipt?.skuName)

                // The spinner lists inventory status names in server order. A second load through
                // DefaultInventoryStsCallback chooses the status that is preselected.
                Dats.inventoryStsAt(this) { //库存状态列表
                    idAt("inventorysts")?.apply  {
                        if (this !is SpinnerImpl) return@apply

                        val select : SpinnerImpl = this

                        var valueList = ArrayList<String>()
                        it.forEach { valueList.add(it.name ?: "") }
                        select.fillFirst(false)
                        select.setValue(valueList)

                        select.setOnSelectListener(InventoryStsSelectCallback(it))

                        Dats.inventoryStsAt(this@ReceiptF,DefaultInventoryStsCallback(this@ReceiptF, select))
                    }

                }

                //disposal code，仅在使用处置方式=YES时显示下拉列表
                val isUse = receiptEntity?.data?.receiptHeaderSettings?.useDisposalCode == "YES"
                if (isUse) {
                    Dats.disposeAt(this@ReceiptF) {
                        idAt("disposalCode")?.apply  {
                            if (this !is SpinnerImpl) return@apply

                            val select: SpinnerImpl = this

                            val valueList = ArrayList<String>()
                            it.forEach { valueList.add(it.name ?: "") }

                            select.fillFirst(false)
                            select.setValue(valueList)

                            select.setOnSelectListener(DisposalSelectCallback(it))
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

                // The fields are added to the scroller's container, so the page stops unless that
                // widget exists and is a ScrollerImpl.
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

                // These are the last attribute values saved for this warehouse sku. fillValue uses
                // them when the scanned code carries no value for an attribute.
                val last = Dats.lastReceiptAttr(toReceipt?.warehouseSkuId ?: "")

                attributeTempletes?.forEach {
                    val temp = DatEns()
                    templates.add(temp)
                    temp.anotherName = it.anotherName
                    temp.attributeTemplateId = it.attributeTemplateId
                    temp.autoFill = it.autoFill
                    temp.code = it.code
                    temp.editable = it.editable
                    // A non-editable template stays enabled only when it has no fill value. For
                    // example, editable "NO" with fill value "L01" gives a disabled field, and
                    // editable "NO" with no fill value gives an enabled one.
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
                // One input view is inflated for each template in template order and added to the
                // scroller, and its EditImpl is stored back on the DatEns for validation.
                templates.forEachIndexed { index, mm ->
                    val mainView: View = layoutInflater.inflate(
                        com.obvetix.wms.base.R.layout.view_custom_input,
                        null
                    )

                    // The label uses anotherName unless it is blank after trimming, in which case
                    // it uses name.
                    val name = if (mm.anotherName?.trim().isNullOrEmpty()) mm.name else mm.anotherName
                    val tView = mainView.findViewById<TextView>(R.id.tv)
                    tView.text = name
                    mm.edit = mainView.findViewById<EditImpl>(R.id.editImpl)


                    //添加子控件
                    container.container.addView(mainView)

                    mm.edit?.setText(mm.fillValue)
                    //设置是否可编辑
                    mm.edit?.isEnabled = mm.enable
                    // Only enabled fields join the inputs list, so Enter skips disabled ones when
                    // moving focus.
                    if (mm.edit?.isEnabled != false) {
                        inputs.add(mm.edit!!)
                    }
                    if (mm.edit?.isEnabled != false) {
                        mm.edit?.apply {
                            // Enter validates this field, focuses the next enabled field and, on
                            // the last enabled field, confirms the whole page. For example, with 3
                            // enabled fields, Enter on the third has no next field and calls
                            // confirmAtAttributes.
                            setOnEnterListener {
                                if (!checkDatEns(mm)) return@setOnEnterListener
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


                // The date fields take digits only, at most 8, so that they hold yyyyMMdd text,
                // which checkDatEns later parses strictly.
                manufactureDate?.typeNum()
                agingDate?.typeNum()
                expirationDate?.typeNum()

                manufactureDate?.filters = arrayOf(InputFilter.LengthFilter(8))
                agingDate?.filters = arrayOf(InputFilter.LengthFilter(8))
                expirationDate?.filters = arrayOf(InputFilter.LengthFilter(8))

                onPageHasFocus()
                // Manufacture and expiration dates are linked, so filling one computes the other
                // from the sku's shelf life.
                linkEditImpl(manufactureDate,expirationDate)
            }

            COLLECT_SN->{
                // The page listens for the completion event so that onEvent clears the collected
                // codes once the collection is handed off.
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
                    // The spinner is filled with the sku's units. The unit chosen there is
                    // attached to each code recorded from a single scan.
                    Dats.unitsAt(this@ReceiptF,toReceipt?.warehouseSkuId,UnitsSpinnerFill(it ?: return@spinnerAt))
                }

                updateSnIndex("index")

            }

            "receipt_container"->{
                originDats = null

                // The line count is captured on entry, so the notice can show which line a
                // container code is being collected for.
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
                    originDats = l.toList()

                    totalQty = BigDecimal.ZERO
                    // For example, lines of 5 EA and 2 CS, with CS unitQty 12, give 5 + 24 = 29. A
                    // line whose unit is not found adds nothing.
                    _receiptDas.forEach {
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

                    // The notice shows either plain "LPN" or the progress template, depending on
                    // originDats and spilteUnit.
                    setContainerNotice("tv")
                }

            }

            "receipt_putaway"->{

                totalQty = BigDecimal.ZERO
                // A missing totalQty on a container counts as zero. updatePutAwayUi then shows the
                // first container, or completes at once when there is none.
                toPutAwayDats.forEach {
                    totalQty = totalQty?.add(it.totalQty ?: BigDecimal.ZERO)
                }
                size = toPutAwayDats.size
                updatePutAwayUi()

            }

            "receipt_reject"->{
                var receipt = toReceipt
                // Without a detail to reject, the page shows a data error and pops itself.
                // Otherwise it fills the fields and the unit conversions, and runs
                // SetToReceiptAction when the units have loaded.
                if (receipt == null) {
                    showMsg(Translate.translate(RF_DATA_ERROR))
                    (getActivity() as BaseActivity).pop(this@ReceiptF)
                } else {
                    idAt("order_code")?.setValue(receipt.receiptCode)//单据编码
                    idAt("skuCode")?.setValue(receipt.skuCode) //商品code
                    idAt("skuName")?.setValue(receipt.skuName) //商品名称

                    fillRejectValue(receipt,SetToReceiptAction(receipt))

                }
            }
        }
    }


    /**
     * This is the raw quantity parsed from the last scan, in the scanned unit, or null when no
     * scan set _attr.
     */
    fun attrQty() = _attr?.qty()

    /**
     * Converts the scanned quantity to EA with the EA unit's factor, using case-insensitive
     * matching on the unit code. For example, a scanned 3 with EA unitQty 1 gives 3. Without a
     * scanned quantity the callback gets null at once, without loading units.
     */
    fun attrEAQty(func: (BigDecimal?) -> Unit) {
        val qty = _attr?.qty()
        if (qty == null) {
            func(null)
            return
        }

        Dats.unitsAt(
            this@ReceiptF,
            toReceipt?.warehouseSkuId
        ) { units ->
            // Converts the scanned quantity into EA by the EA unit's factor
            val unitQty = units?.firstOrNull { "EA".equals(it.unitCode, true) }?.unitQty ?: BigDecimal.ONE
            func(qty.multiply(unitQty))
        }
    }

    /**
     * 1.唯一码识别
     * 11.重复识别
     * 12.可以识别 判断ean编码 sku编码
     * 13.任务已完成
     * 2。手动输入
     */
    fun recordSn(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        // In anti-scan mode the scan removes codes from the collected list instead of adding them.
        if (antiScan) {
            unRecordSn(attr, str, units, snControlData)
            return
        }

        // Once the collected count has reached the target, a further scan triggers the completion
        // hand-off again and is not recorded.
        if (tryCompleteCollectSn()) return

        doReallyRecord(attr, str, units, snControlData)
    }

    fun doReallyRecord(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        // Without parsed attributes, the whole scanned text is taken as one code.
        if (attr == null) {
            doLoadAsSn(str, snControlData, units)
            return
        }

        val skuNo = attr.barcode
        // A parsed barcode must belong to the current detail before any of its codes are used.
        if (!skuNo.isNullOrEmpty()) {
            if (!checkSku(skuNo)) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SKU_NOT_MATCH))
                return
            }
        }

        // snControl decides whether the serial numbers or the tracking codes of the parse are
        // used, and the same choice picks the rule and the messages below.
        val sns = if (snControlData.snControl()) {
            attr.serialNumbers()
        } else {
            attr.tcs()
        }

        if (sns.isNullOrEmpty()) {
            doLoadAsSn(str, snControlData, units)
            return
        }

        // A scan that yields several codes records all of them as EA. Each code counts as one
        // toward the target.
        if (sns.size != 1) {
            var unitName = ""
            for (unit in units) {
                if ("EA".equals(unit.unitCode, true)) {
                    unitName = unit.unitName ?: ""
                    break
                }
            }

            // The case-insensitive set drops both repeats within the scan and codes already in
            // snCache. For example, with [A1, a1, B2] scanned and B2 cached, only A1 is left.
            val _set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
            for (sn in sns) {
                if (!snCache.contains(sn)) {
                    _set.add(sn)
                }
            }

            if (_set.isEmpty()) {
                showMsg(
                    Translate.translate(
                        if (snControlData.snControl()) {
                            Constant.TrasnKey.RF_SN_REPEATED
                        } else {
                            Constant.TrasnKey.RF_TC_REPEATED
                        }
                    )
                )
                return
            }

            val _list = ArrayList<String>()
            if (snControlData.snControl()) {
                for (sn in _set) {
                    // A code is kept when there is no rule or when it passes the rule. Codes that
                    // fail are dropped without a message unless all of them fail.
                    if (snControlData.snRule?.checkIt(sn) != false) {
                        _list.add(sn)
                    }
                }
            } else {
                for (sn in _set) {
                    if (snControlData.tcRule?.checkIt(sn) != false) {
                        _list.add(sn)
                    }
                }
            }

            if (_list.isEmpty()) {
                if (snControlData.snControl()) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                } else {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                }
                return
            }

            // The new codes must not push the count past the limit. For example, with 8 collected,
            // a limit of 10 and 3 new codes, 11 > 10 rejects the whole scan.
            if (snNumOutOf(BigDecimal.valueOf(_list.size.toLong()))) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_NUM_CANT_OUT_OF))
                return
            }

            for (sn in _list) {
                recordedSns.add(
                    mapOf(
                        "key" to sn,
                        "id" to unitName,
                        "unitCode" to "EA"
                    )
                )
            }

            snCollectedQty = (snCollectedQty
                ?: BigDecimal.ZERO).add(BigDecimal.valueOf(_list.size.toLong()))

            // snCache is rewritten from every record so that later repeat checks see the new keys.
            recordedSns.forEach {
                snCache[it["key"] ?: ""] = it
            }

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
            return
        }

        // From here the scan carried exactly one code. It must be non-empty, pass the rule and not
        // be cached already before it is recorded with the spinner's unit.
        val sn = sns[0]
        if (sn.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_PARSE_FAILED))
            return
        }

        if (snControlData.snControl()) {
            if (snControlData.snRule?.checkIt(sn) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                return
            }
        } else {
            if (snControlData.tcRule?.checkIt(sn) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                return
            }
        }

        if (snCache.contains(sn)) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_SN_REPEATED
                    } else {
                        Constant.TrasnKey.RF_TC_REPEATED
                    }
                )
            )
            return
        }

        // Records the code with the unit chosen in the spinner
        spinnerAt("spinner") { it?.let(ReceiptFRecordSnAction(units, this, sn)) }
    }

    /**
     * Returns whether adding bigDecimal codes would exceed snLimit. A null argument never counts
     * as over the limit, and a null limit counts as zero.
     */
    fun snNumOutOf(bigDecimal: BigDecimal?): Boolean {
        if (bigDecimal == null) {
            return false
        }

        return (snCollectedQty ?: BigDecimal.ZERO)
            .add(bigDecimal)
            .compareTo(snLimit() ?: BigDecimal.ZERO) > 0
    }

    /** The quantity that serial collection counts up to: the first receipt entry's totalQty. */
    open fun snLimit(): BigDecimal? = _receiptDas.getOrNull(0)?.totalQty

    /**
     * Takes the raw scanned text as one code: it is rejected when already cached or when it fails
     * the rule, and otherwise recorded with the spinner's unit.
     */
    fun doLoadAsSn(
        str: String,
        snControlData: SnControlData,
        units: List<SkuUnitData>,
    ) {
        if (snCache.contains(str)) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_SN_REPEATED
                    } else {
                        Constant.TrasnKey.RF_TC_REPEATED
                    }
                )
            )
            return
        }

        if (snControlData.snControl()) {
            if (snControlData.snRule?.checkIt(str) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_SN_VERIFY_FAILED))
                return
            }
        } else {
            if (snControlData.tcRule?.checkIt(str) == false) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_TC_VERIFY_FAILED))
                return
            }
        }

        // Records the code with the unit chosen in the spinner
        spinnerAt("spinner") { it?.let(ReceiptFLoadSnAction(units, this, str)) }
    }

    /**
     * Removes scanned codes from the collection and recomputes the count from what is left. Each
     * remaining record is weighted by its unit's unitQty from this map.
     */
    fun unRecordSn(
        attr: Attr?,
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
    ) {
        val eAQtyMap = mutableMapOf<String, BigDecimal>().apply {
            units.forEach {
                this[it.unitCode ?: ""] = it.unitQty ?: BigDecimal.ZERO
            }
        }

        if (attr == null) {
            doUnRecordAsSn(str, units, snControlData, eAQtyMap)
            return
        }

        val sns = if (snControlData.snControl()) {
            attr.serialNumbers()
        } else {
            attr.tcs()
        }

        // Without parsed codes, the whole scanned text is the code to remove.
        if (sns.isNullOrEmpty()) {
            doUnRecordAsSn(str, units, snControlData, eAQtyMap)
            return
        }

        // Only codes that are actually cached are removed. If none of the scanned codes is cached,
        // an error is shown and nothing changes.
        val _set = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        for (sn in sns) {
            if (snCache.contains(sn)) {
                _set.add(sn)
            }
        }

        if (_set.isEmpty()) {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_CANT_FIND_THE_SN
                    } else {
                        Constant.TrasnKey.RF_CANT_FIND_THE_TC
                    }
                )
            )
            return
        }

        _set.forEach { snCache.remove(it) }

        val _recorded = ArrayList<Map<String, String>>()
        // The count is rebuilt from zero, so the null branch below is not taken. For example, 3
        // remaining EA records with EA unitQty 1 give 3. Records whose unit is not in the map add
        // zero.
        snCollectedQty = BigDecimal.ZERO

        recordedSns.forEach {
            val temp = it["key"] ?: ""
            if (!_set.contains(temp)) {
                _recorded.add(it)

                snCollectedQty =
                    if (snCollectedQty == null) snCollectedQty else snCollectedQty!!.add(
                        eAQtyMap[it["unitCode"]] ?: BigDecimal.ZERO
                    )
            }
        }

        // The list is rebuilt rather than edited, and the widget, the index label and the
        // completion check are refreshed afterwards.
        recordedSns.clear()
        recordedSns.addAll(_recorded)

        try {
            listAt("list")?.setCmdValue(recordedSns)
        } catch (e: Exception) {
            Logger.log(e)
            e.printStackTrace()
            showMsg(e.message ?: e.localizedMessage)
        }

        updateSnIndex("index")
        tryCompleteCollectSn()
    }

    /**
     * Removes a single code given as plain text. Records are compared to it ignoring case, and the
     * count is recomputed from the remaining records' units as in unRecordSn.
     */
    fun doUnRecordAsSn(
        str: String,
        units: List<SkuUnitData>,
        snControlData: SnControlData,
        map: Map<String, BigDecimal>,
    ) {
        if (snCache.contains(str)) {
            snCache.remove(str)

            val _recorded = ArrayList<Map<String, String>>()
            snCollectedQty = BigDecimal.ZERO

            recordedSns.forEach {
                val temp = it["key"] ?: ""
                if (!str.equals(temp, true)) {
                    _recorded.add(it)

                    snCollectedQty =
                        if (snCollectedQty == null) snCollectedQty else snCollectedQty!!.add(
                            map[it["unitCode"]] ?: BigDecimal.ZERO
                        )
                }
            }

            recordedSns.clear()
            recordedSns.addAll(_recorded)

            try {
                listAt("list")?.setCmdValue(recordedSns)
            } catch (e: Exception) {
                Logger.log(e)
                e.printStackTrace()
                showMsg(e.message ?: e.localizedMessage)
            }

            updateSnIndex("index")
            tryCompleteCollectSn()
        } else {
            showMsg(
                Translate.translate(
                    if (snControlData.snControl()) {
                        Constant.TrasnKey.RF_CANT_FIND_THE_SN
                    } else {
                        Constant.TrasnKey.RF_CANT_FIND_THE_TC
                    }
                )
            )
        }
    }

    /**
     * Shows progress as "collected / target". For example, 4 codes collected against a first line
     * of totalQty 10 shows "4 / 10".
     */
    open fun updateSnIndex(id: String) {
        val widget = idAt(id) ?: return

        widget.setValue(
            (
                snCollectedQty ?: BigDecimal.ZERO
            ).display() + " / " + _receiptDas.getOrNull(0)?.totalQty?.let {
                it.display()
            }
        )
    }

    /**
     * Collects the non-empty serialNumber values from sns. For tracking codes it asks the server
     * and passes the returned list on with valid true or false. A null response or a failed call
     * shows a message and does not invoke func. Otherwise the local list is passed on as valid.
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

                Net.post().url(Api.CHECK_SNS_WHEN_REC).loadPamaras(ReceiptFCheckSnsParams(l)).execute(
                        object : Callback<ListStringEntity>() {
                            override fun onComplete(t: ListStringEntity?, responseMsg: String) {

                                if (t == null) {
                                    showMsg(responseMsg)
                                } else if (t.error()) {

                                    showMsg(t._msg() ?: responseMsg)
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
     * Collection is complete only when the count equals the first line's totalQty by compareTo, so
     * 10 and 10.00 match. It then hands off through TryCompleteCollectSnLambda and returns true.
     * It returns false when the count is null or differs from the target.
     */
    open fun tryCompleteCollectSn(): Boolean {

        val sns = snCollectedQty
        val qty = _receiptDas.getOrNull(0)?.totalQty ?: BigDecimal.ZERO

        if (sns == null ||
                sns.compareTo(qty) != 0) {
            return false
        }

        val receiptQty = _receiptDas.getOrNull(0)
        checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, TryCompleteCollectSnLambda(receiptQty, this))

        return true
    }

    /**
     * 判断扫描的条码是否属于当前收货明细的商品
     */
    fun checkSku(code: String): Boolean {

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
                l.add(_receipt?.skuCode ?: "")
                return true
            }
        }

        return false
    }

    fun pieceReceipt(code: String, units: List<SkuUnitData>,
                     unitCache: MutableMap<String, SkuUnitData>) {

        // An empty scan is ignored.
        if (code.length == 0) {
            return
        }

        // A code that cannot be parsed is handled as a plain sku code or barcode.
        val attr = parseSku(code, receiptEntity?.data?.regexList) ?: let {

            pieceReceiptBySku(code, units, unitCache)

            return
        }

        val barcode = attr.barcode

        // A parse with no barcode changes nothing. A barcode that does not belong to this detail
        // is passed on to the barcode lookup.
        if (barcode.isNullOrEmpty()) {

            return
        } else if (!checkSku(barcode)) {

            pieceReceiptBySku(barcode, units, unitCache)

            return
        }

        // A parse without a quantity counts as one unit of its packing.
        var attrQty = attr.qty() ?: BigDecimal.ONE

        // A case barcode multiplies the parsed quantity by the unit's conversion, e.g. parsed 2
        // with unitQty 12 adds 24, or removes 24 when antiScan is on.
        if (!attr.packing.isNullOrEmpty()) { //判断是否是整件

            Dats.unitsAt(this, toReceipt?.warehouseSkuId) { skuUnits ->

                // 整件数量 = 解析数量 × 包装单位换算数量
                val unit = skuUnits.firstOrNull { it.unitCode == attr.packing } ?: return@unitsAt

                attrQty = attrQty.multiply(unit.unitQty ?: BigDecimal.ZERO)

                if (antiScan) {
                    // In anti-scan mode the quantity cannot go below zero. For example, with _qty
                    // 10, removing 12 is refused with a message.
                    if ((_qty ?: BigDecimal.ZERO) < attrQty) {
                        showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))
                        return@unitsAt
                    }
                    _qty = _qty?.subtract(attrQty)
                } else {
                    _qty = _qty?.add(attrQty)
                }

                convert2DisplayForPiece("totalQty", skuUnits, _qty)
            }
        } else {

            // Without a packing unit the parsed quantity is applied as it is, in the base unit.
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

        // Scanning the sku code itself counts as exactly one piece, added or removed.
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

            // Otherwise the code must be a barcode in the receipt's map, and its first entry with
            // the current skuId gives the unit. For example, a CS entry with unitQty 12 adds 12. A
            // unit missing from unitCache adds zero.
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

                    // When there is not enough quantity in anti-scan mode, a message is shown and
                    // nothing is subtracted, but the loop still ends and the display is refreshed
                    // below.
                    when {

                        (_qty ?: BigDecimal.ZERO) >= unitCache[it.unitCode]?.unitQty
                        ?: BigDecimal.ZERO -> _qty = _qty?.subtract(unitCache[it.unitCode]?.unitQty ?: BigDecimal.ZERO)
                        else -> {
                            showMsg(Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF))
                        }
                    }
                } else _qty = _qty?.add(unitCache[it.unitCode]?.unitQty ?: BigDecimal.ZERO)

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

    /**
     * Chooses a field's initial text in this order: the value from the current scan, the value
     * last saved for this sku, the value already on the receipt detail's attributes, and finally
     * the template's fillValue.
     */
    open fun fillValue(attr: AttributeTempleteData, last: Map<String, String>?, dats: DatEns) {

        // A scanned value of "" is not null, so the saved value is skipped, but the empty check
        // below still falls through to the receipt detail.
        var lastValue = getAttrValue(attr.code) ?: last?.getOr(attr.code ?: "", "")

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

        // Date attributes lose their "-" separators, so text in yyyy-MM-dd form becomes yyyyMMdd
        // and fits the 8-digit date fields.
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
    /**
     * Returns the scanned value for an attribute code. Without a scan, or for an unknown code, it
     * returns null.
     */
    fun getAttrValue(code: String?): String? {
        if (code.isNullOrEmpty()) {
            return null
        }
        if (_attr == null) {
            return null
        }
        return when (code) {
            "attribute1" -> _attr?.attribute1
            "attribute2" -> _attr?.attribute2
            "attribute3" -> _attr?.attribute3
            "attribute4" -> _attr?.attribute4
            "attribute5" -> _attr?.attribute5
            "attribute6" -> _attr?.attribute6
            "attribute7" -> _attr?.attribute7
            "attribute8" -> _attr?.attribute8
            "attribute9" -> _attr?.attribute9
            "attribute10" -> _attr?.attribute10
            "attribute11" -> _attr?.attribute11
            "attribute12" -> _attr?.attribute12
            "attribute13" -> _attr?.attribute13
            "attribute14" -> _attr?.attribute14
            "attribute15" -> _attr?.attribute15
            "attribute16" -> _attr?.attribute16
            "attribute17" -> _attr?.attribute17
            "attribute18" -> _attr?.attribute18
            "attribute19" -> _attr?.attribute19
            "attribute20" -> _attr?.attribute20
            "attribute21" -> _attr?.attribute21
            "attribute22" -> _attr?.attribute22
            "attribute23" -> _attr?.attribute23
            "attribute24" -> _attr?.attribute24
            "attribute25" -> _attr?.attribute25
            "attribute26" -> _attr?.attribute26
            "attribute27" -> _attr?.attribute27
            "attribute28" -> _attr?.attribute28
            "attribute29" -> _attr?.attribute29
            "attribute30" -> _attr?.attribute30
            "lot" -> _attr?.lot
            "manufactureDate" -> _attr?.manufactureDate
            "expirationDate" -> _attr?.expirationDate
            "agingDate" -> null
            else -> null
        }
    }

    /**
     * Validates one attribute field and stores the cleaned value in value. On failure it clears
     * the field where needed, focuses it, shows a message and returns false.
     */
    fun checkDatEns(it: DatEns): Boolean {
        val str = it?.edit?.text.toString()
        // An empty optional field passes with a null value. An empty required field fails with a
        // prompt naming the field.
        if (str.isEmpty()) {
            if (it.required != "YES") {
                it.value = null
                return true
            }
            it.edit?.requestFocus()
            showMsg(Translate.translate(Constant.TrasnKey.RF_PLEASE_INPUT) + (if (it.anotherName.isNullOrEmpty()) {
                it.name
            } else it.anotherName))
            return false
        }
        // The length is measured on the trimmed text and checked only when a positive bound
        // exists. The "{}" placeholders in the message become %s and are filled with the name, min
        // and max.
        if ((it.minLength ?: 0) > 0 || (it.maxLength ?: 0) > 0) {
            val lenght = str.trim().length
            val max = it.maxLength?:0
            if ((max > 0) and (lenght > max)) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_LENGTH_FORMATTER_ERROR)
                    .replace("""{}""","""%s""").format(if (it.anotherName.isNullOrEmpty()) {
                    it.name
                } else it.anotherName, it.minLength.toString(), it.maxLength.toString()))
                return false
            }
            
            val min = it.minLength ?: 0
            if ((min > 0) and (lenght < min)) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_LENGTH_FORMATTER_ERROR)
                    .replace("""{}""","""%s""").format(if (it.anotherName.isNullOrEmpty()) {
                    it.name
                } else it.anotherName, it.minLength.toString(), it.maxLength.toString()))
                return false
            }
        }
        // Date fields are parsed strictly as yyyyMMdd and stored as yyyy-MM-dd, so an impossible
        // day such as the 32nd fails. Date fields skip the regex check.
        if ((it.code == "manufactureDate") or (it.code == "expirationDate") or (it.code == "agingDate")) {
            try {
                val baseFormatter = SimpleDateFormat("yyyy-MM-dd")
                baseFormatter.isLenient = false
                val baseBaseFormatter = SimpleDateFormat("yyyyMMdd")
                baseBaseFormatter.isLenient = false
                it.value = baseFormatter.format(baseBaseFormatter.parse(str))
            } catch (e: Exception) {
                it.edit?.setText("")
                it.edit?.requestFocus()
                showMsg(Translate.translate(Constant.TrasnKey.RF_DATE_FORMATTER_ERROR))
                return false
            }
            return true
        }
        // Other fields must fully match the validation rule found by name. A field with no rule
        // accepts any non-empty text.
        if (regex(str, Dats.validationRuleAt(it.validationRule))) {
            it.value = str
            return true
        }
        it.edit?.setText("")
        it.edit?.requestFocus()
        showMsg(Translate.translate(Constant.TrasnKey.RF_FORMATTER_ERROR))
        return false
    }

    /**
     * Shows the first container still waiting for a location. When none is left, putaway is
     * complete.
     */
    open fun updatePutAwayUi() {
        if (toPutAwayDats.isEmpty()) {
            completeAtPutaway()
            return
        }
        val dat = toPutAwayDats[0]

        this.idAt("LPN")?.apply {
            setValue(dat.containerCode)
        }
    }

    /**
     * Shows plain "LPN" when the snapshot is empty or there is no spilteUnit. Otherwise it fills
     * the template with the total, the first unit's name and the position. For example, size 3
     * with 2 lines left shows position 2 of 3.
     */
    fun setContainerNotice(id: String?) {
        val widget = idAt(id ?: return) ?: return
        if ((originDats?.isEmpty() == true) or (spilteUnit.isNullOrEmpty() == true)) {
            widget.setValue("LPN")
            return
        }
        Dats.unitsAt(this, toReceipt?.warehouseSkuId) {
            widget.setValue(Translate.translate(Constant.TrasnKey.RF_PUTAWAY_INDEX_TEMPLETE)
                .replace("""{}""","""%s""").format(totalQty?.display() ?: "", it.getOrNull(0)?.unitName ?: "", size - _receiptDas.size + 1, size))
        }
    }

    // Keeps the two date fields apart by the sku's shelf life in days.
    fun linkEditImpl(c:EditImpl?, p:EditImpl?) {
        if (c == null) {
            return
        }
        if (p == null) {
            return
        }
        // A missing or zero shelf life leaves the two fields unlinked.
        val shelfLife = toReceipt?.shelfLife ?: 0
        if (shelfLife == 0) {
            return
        }
        // While this flag is set both listeners return at once, so filling or blanking one field
        // cannot feed back into the other listener.
        var ignore = Ref.BooleanRef()
        val formatter = SimpleDateFormat("yyyyMMdd")
        formatter.isLenient = false
        val calendar = Calendar.getInstance()
        // With shelfLife 30, a manufacture date in the first field puts the day 30 days later into
        // the second field. Text that cannot be parsed, such as a half-typed date, blanks the
        // other field.
        c.setOnTextChangedListener {
            if (ignore.element) {
                return@setOnTextChangedListener
            }
            try {
                ignore.element = true
                p.setValue(formatter.format(calendar.apply { time = formatter.parse(c.value())
                    add(Calendar.DATE, shelfLife)
                }.time))
                ignore.element = false
            } catch (e: Exception) {
                ignore.element = true
                p.setValue("")
                ignore.element = false
            }
        }
        // The reverse direction subtracts the shelf life, so an expiration date puts the day 30
        // days earlier into the first field.
        p.setOnTextChangedListener {
            if (ignore.element) {
                return@setOnTextChangedListener
            }
            try {
                ignore.element = true
                c.setValue(formatter.format(calendar.apply {time = formatter.parse(p.value())
                    add(Calendar.DATE, -shelfLife)
                }.time))
                ignore.element = false
            } catch (e: Exception) {
                ignore.element = true
                c.setValue("")
                ignore.element = false
            }
        }
    }

    /**
     * Returns false for empty input and true for an empty pattern. Otherwise the whole string must
     * match the pattern. An invalid pattern is logged and counts as no match.
     */
    fun regex(str1: String?, regrx: String?): Boolean {
        if (str1.isNullOrEmpty()) {
            return false
        }
        if (regrx.isNullOrEmpty()) {
            return true
        }
        return try {
            val pattern = Pattern.compile(regrx)
            pattern.matcher(str1).matches()
        }catch (e:Exception) {
            Logger.log(e)
            false
        }
    }

    /**
     * Returns the name of the default inventory status: first the status last chosen for this
     * receipt code and sku, then the detail's own status matched by code or name, then the header
     * default. A header default that matches no entry is returned as it stands.
     */
    fun getDefaultInventorySts(l: List<InventoryStsDataObject> ): String? {
        Dats.lastInventorySys("${toReceipt?.receiptCode}-${toReceipt?.skuId}").apply {
            if (isNullOrEmpty().not()) {
                l.forEach {  if (it.code == this) {
                    return it.name
                } }
            }
        }
        if (toReceipt?.inventorySts?.isEmpty() != true) {
            for(i in l) {
                if ((i.code == toReceipt?.inventorySts) or (i.name == toReceipt?.inventorySts)) {
                    return i.name
                }
            }
        }
        var sts:String? = receiptEntity?.data?.receiptHeaderSettings?.defaultInventorySts
        if(sts.isNullOrEmpty().not()) {
            for(i in l) {
                if ((i.code == sts) or (i.name == sts)) {
                    sts = i.name
                    break
                }
            }
        }
        return sts
    }


    /**
     * Unregisters the same events that init registers for these page ids. Leaving the putaway page
     * drops any containers still waiting.
     */
    override fun onDetach() {
        super.onDetach()
        if (thisPage()?.id == "receipt_detail" || thisPage()?.id == "receipt_detail_piece") {
            bus.unRegister(EVENT_REJECT, this)
        }
        if (thisPage()?.id == COLLECT_SN) bus.unRegister(EVENT_SN_COLLECT_COMPLETE, this)
        if (thisPage()?.id == "receipt_putaway") {
            toPutAwayDats.clear()
        }
    }


    /**
     * Breaks a total into units greedily from the last unit down to index 1, and names the
     * remainder with l[0]. For example, EA 1, IN 6 and CS 24 with a total of 30 show " 1 CS 1
     * IN(30EA)".
     */
    fun convert2DisplayForPiece(id: String, l: List<SkuUnitData>, total: BigDecimal?, aggregation: Boolean) {
        val widget = idAt(id)?:return
        var sb = StringBuffer()
        if (l.isEmpty())return
        if (total == null ) {
            val data = l.getOrNull(0)
            widget.setValue("0${data?.unitName}")
        } else {
            var t = total
            var scale  = 0
            if(!aggregation){
                for(i in l.size-1 downTo  1){
                    if(l.getOrNull(i)==null)continue
                    if(l.getOrNull(i)!!.unitQty ==null)continue
                    val unitQty = l[i]!!.unitQty!!

                    if(t.compareTo(unitQty)<0)continue
                    if (unitQty.compareTo(BigDecimal.ZERO) == 0)continue
                    // The quotient is rounded to 2 places and then truncated by toInt. For
                    // example, 47 / 24 gives 1.96 and then 1, leaving 23 for the smaller units.
                    scale = t.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                    sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                    t -= unitQty * scale.toBigDecimal()
                }
                if (t.compareTo(BigDecimal.ZERO) != 0){
                    sb.append(t.display()).append(l[0]?.unitName)
                }
                sb.append("(").append(total.display()).append(l[0]?.unitName).append(")")
            }else{
                // In aggregation mode the breakdown starts at the default unit. With no default
                // unit, every unit takes part. For example, with default IN, the CS unit is
                // skipped and the units from IN down are used.
                var isUnit = defaultUnitCode.isNullOrEmpty() // 无默认单位时所有单位都参与换算
                for(i in l.size-1 downTo  1){
                    if(l.getOrNull(i)==null)continue
                    val get = l[i]
                    if(get ==null || get.unitQty == null)continue
                    val unitQty = get.unitQty!!
                    if (isUnit || l[i]!!.unitCode == defaultUnitCode){
                        // The flag is set once the default unit is reached, so every smaller unit
                        // after it also takes part.
                        if(!isUnit){
                            isUnit = !isUnit
                        }
                        if(t.compareTo(unitQty)<0)continue
                        scale = t.divide(unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= unitQty * scale.toBigDecimal()
                    }
                }
                if (t.compareTo(BigDecimal.ZERO) != 0) sb.append(t.display()).append(l[0]?.unitName)
                sb.append("(").append(total.display()).append(l[0]?.unitName).append(")")
            }
            widget.setValue(sb.toString())
        }
    }

    /**
     * Reads the config on every call, then breaks the total into units. The yes branch skips units
     * without a unitQty. The no branch leaves the lambda on the first unit without one, so the
     * widget keeps its old text.
     */
    fun convert2DisplayForPiece(id: String, l: List<SkuUnitData>, total: BigDecimal?) {
        val widget = idAt(id)?:return
        if (l.isEmpty()) return
        if (total == null ) {
            val data = l.getOrNull(0)
            widget.setValue("0${data?.unitName}")
        } else {
            var t: BigDecimal = total
            Dats.config(this) {
                aggregationReceiptUnits({
                    val sb = StringBuffer()
                    var scale = 0
                    for(i in l.size-1 downTo  1){
                        if(l.getOrNull(i)==null)continue
                        if(l.getOrNull(i)!!.unitQty == null)continue
                        if(t.compareTo(l[i]!!.unitQty!!)<0)continue
                        if (l[i]!!.unitQty?.compareTo(BigDecimal.ZERO) == 0)continue
                        scale = t.divide(l[i]!!.unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= l[i]!!.unitQty?.times(scale.toBigDecimal())!!
                    }
                    if (t.compareTo(BigDecimal.ZERO) != 0){
                        sb.append(t.display()).append(l[0]?.unitName)
                    }
                    sb.append("(").append(total.display()).append(l[0]?.unitName).append(")")
                    widget.setValue(sb.toString())
                }) {
                    val sb = StringBuffer()
                    var scale = 0
                    for(i in l.size-1 downTo  1){
                        // The elvis return leaves the whole lambda when a unit has no unitQty, so
                        // no value is set on the widget. Units bigger than the running remainder t
                        // are skipped.
                        if((l[i]?.unitQty?:return@aggregationReceiptUnits) > t || l[i]?.unitQty?.compareTo(BigDecimal.ZERO) == 0)continue
                        scale = t.divide(l[i]!!.unitQty, 2, RoundingMode.HALF_UP).toInt()
                        sb.append(" ").append(scale).append(" ").append(l[i]?.unitName)
                        t -= l[i]!!.unitQty?.times(scale.toBigDecimal())!!
                    }
                    if (t.compareTo(BigDecimal.ZERO) != 0){
                        sb.append(t.display()).append(l[0]?.unitName)
                    }
                    sb.append("(").append(total.display()).append(l[0]?.unitName).append(")")
                    widget.setValue(sb.toString())
                }
            }
        }
    }

    /**
     * Shows the current detail's openQty broken into whole units, without spaces and with l[0] as
     * the remainder unit. For example, openQty 30 with CS 24 and IN 6 shows "1CS1IN(30EA)".
     * Missing widget, units, detail or openQty leave the widget unchanged.
     */
    fun convertUnitDisplay(id: String, l: List<SkuUnitData>?) {
        if (id.isEmpty()) return
        val widget = idAt(id)?:return
        if(l==null || l.isEmpty()) return
        val recp = toReceipt ?:return
        val sb = StringBuffer()
        var t = recp.openQty ?:return
        var scale = 0
        for(i in l.size-1 downTo  1){
            if(l[i] == null || l[i]?.unitQty ==null )continue
            val unitQty = l[i]!!.unitQty!!
            if(t.compareTo(unitQty)<0)continue
            if(unitQty.compareTo(BigDecimal.ZERO) == 0)continue
            // divideToIntegralValue gives the exact whole-unit count, with no rounding step.
            scale = t.divideToIntegralValue(unitQty).toInt()
            sb.append(scale).append(l[i]?.unitName)
            t -= unitQty * scale.toBigDecimal()
        }
        if (t.compareTo(BigDecimal.ZERO) != 0) sb.append(t.display()).append(l[0]?.unitName)
        sb.append("(").append(recp.openQty.display()).append(l[0]?.unitName).append(")")
        widget.setValue(sb.toString())
    }

    /**
     * Wires the Enter chain for the cs_collect page's three cases: size and case both collected,
     * only size, or only the case quantity.
     */
    fun autoCsWidgetEnterEvent(l: List<String>) {
        if (_collectWidget) {
            if (_collectCs) {
                // With both flags set, all present fields, from length to case quantity, are
                // chained in list order.
                val vArr = arrayListOf<EditImpl>()
                l.forEachIndexed { _, id ->
                    idAt(id)?:return@forEachIndexed
                    if ( idAt(id) is EditImpl) vArr.add(idAt(id) as EditImpl)
                }
                (0 until vArr.size).forEach { vArr[it].setOnEnterListener(ReceiptFSizeWeightCaseEnterListener(vArr, it, this@ReceiptF)) }
            } else {
                // With only size collected, the case block is hidden and the last id, edit_csQty,
                // is left out of the chain.
                val size = nvhAt("cs")
                size?.gone()
                val vArr = arrayListOf<EditImpl>()
                l.forEachIndexed { index, id ->
                    if (index == l.size - 1) return@forEachIndexed
                    if (idAt(id) is EditImpl) vArr.add(idAt(id) as EditImpl)
                }
                (0 until vArr.size).forEach { vArr[it].setOnEnterListener(ReceiptFSizeWeightEnterListener(vArr, it, this@ReceiptF)) }
            }
        } else {
            // With only the case quantity collected, the size block and its notice are hidden, and
            // Enter on the case quantity field alone confirms.
            val size = nvhAt("size")
            size?.gone()
            idAt("size_notice")?.changeVisibility(View.GONE)
            if (_collectCs) {
                val fl = l.lastOrNull()?:return
                val v = idAt(fl)?: return
                if (v is EditImpl) v.setOnEnterListener(ReceiptFCaseQuantityEnterListener(v, this))
            }
        }
    }

    /**
     * Enables or disables the four dimension fields together, then moves focus to the right place
     * on the page.
     */
    fun enableCollectWidget(){
        (idAt("edit_length") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_width") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_height") as? EditImpl)?.setEnabled(_collectWidget)
        (idAt("edit_widget") as? EditImpl)?.setEnabled(_collectWidget)
        onPageHasFocus()
    }

    fun enableCollectCs(){
        (idAt("edit_csQty") as? EditImpl)?.setEnabled(_collectCs)
    }

    /**
     * Handles a convention only when the base class did not. Branches return true once handled,
     * and a few fall through to return false.
     */
    override fun link(
            conventions: String,
            id: String,
            event: String,
            from: Any,
            value: String?
    ): Boolean {
        if (!super.link(conventions, id, event, from, value)) {
            when (conventions) {
                "switch_changed" -> {
                    when (id) {
                        quick_putaway_artif -> {
                            // Only the quick-putaway switch updates isPutAway, which new
                            // _ReceiptDat lines then read. Every switch is saved under its widget
                            // id.
                            isPutAway = "$value"
                        }
                    }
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
                    antiScan = value == "true"
                    return true
                }
                "askApiToQueryNormalReceiptCode" -> {
                    // A new receipt query drops the cached attributes and all receipt state before
                    // asking the server.
                    Dats.cleanReceiptAttrCache()
                    clearReceiptDat()
                    orderCode = null
                    askApiToQueryNormalReceiptCode()
                    return true
                }
                "queryBySku" -> {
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
                    // The quantity comes from _qty, not from the widget text. The widget is only
                    // required to exist and is passed on to the non-split action.
                    val it = idAt("edit_qty") ?: idAt("edit_sku")
                        ?: run {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET)
                            )
                            return true
                        }
                    // The lines are rebuilt from scratch on every confirm, so repeated presses do
                    // not pile up lines.
                    _receiptDas.clear()
                    val qty = _qty ?: run {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR)
                        )
                        Logger.log("数据异常，收货数量 _qty == null")
                        return true
                    }
                    // A zero quantity is refused before the over-receiving check.
                    if (qty.compareTo(BigDecimal.ZERO) == 0) {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO)
                        )
                        return true
                    }
                    // Quantities below openQty pass locally, and others go through the server
                    // check. Then the aggregation config picks between splitting the quantity and
                    // the edit-based action.
                    checkReceiptQty(qty, toReceipt?.id, "NORMAL", null
                    ) {
                        aggregationReceiptUnits(ReceiptSplitAction(this, qty),
                                ReceiptEditAction(it, qty, this)
                        )
                    }

                    return true
                }
                "confirmAtInventorySts" -> { // 确认有库存状态
                    // Every line needs an inventory status before the attribute templates are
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
                    // The quantity is read from the widget that raised the convention if there is
                    // one, otherwise from edit_qty. Only the literal "0" is refused here.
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

                    if (qty == "0") {
                        showMsg(
                                Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO)
                        )
                        return true
                    }
                    // A valid quantity moves focus on to the reason field. This branch then falls
                    // through and returns false.
                    requestFocus("rejectedReason") // 聚焦到 理由 输入框
                }
                "loadSns" -> { // 加载序列号
                    loadSns()
                    return true
                }
                "confirmAtSns" -> { // 采集序列号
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
                        // After a successful reject this page pops itself, and the detail page is
                        // notified so it reloads the receipt.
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

    /**
     * Checks the reject quantity in the selected unit against openQty in base units, then posts
     * it. For example, 2 CS with unitQty 12 is 24 against openQty 20, which is refused. The
     * quantity and unit code are posted as entered.
     */
    open fun confirmReject(to2Rejected: ReceiptEntity.DataBean.ReceiptDetailsBean, func: () -> Unit) {

        val qty = idAt("edit_qty")?.valueAsString()?.trim()

        if (qty.isNullOrEmpty()) {
            return showMsg(
                    Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_NULL)
            )
        }
        try {
            // Non-numeric text makes BigDecimal throw, which is reported as illegal input and
            // clears the field.
            val bd = BigDecimal(qty)
            Dats.unitsAt(
                    this,
                    to2Rejected.warehouseSkuId
            ) { units ->
                units.forEach { un ->
                    if (unitUm == un.unitCode) {
                        val bd1 = bd.multiply(un.unitQty)
                        if (bd1 > to2Rejected.openQty) {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_QTY_OUT_OF)
                            )
                            return@unitsAt editAt(
                                    "edit_qty",
                                    ReceiptFClearRejectInput
                            )
                        }
                        if (bd1.compareTo(BigDecimal.ZERO) == 0) {
                            showMsg(
                                    Translate.translate(Constant.TrasnKey.RF_QTY_CANT_BE_ZERO)
                            )
                            return@unitsAt editAt(
                                    "edit_qty",
                                    ReceiptFFocusRejectInput
                            )
                        }
                        // The first unit that matches unitUm decides the outcome. If none matches,
                        // the data error below is shown.
                        return@unitsAt askApi2Reject(
                                to2Rejected,
                                qty = bd,
                                qtyUm = un.unitCode ?: "",
                                reason = idAt("rejectedReason")?.valueAsString(),
                                func
                        )
                    }
                }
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
        // The location is read and the field is cleared at once, so the next container starts with
        // an empty field.
        val _w = idAt("toLocation") ?: return showMsg(
                Translate.translate(Constant.TrasnKey.RF_DATA_ERROR_CANT_FIND_WIDGET)
        ).apply { Logger.log("数据异常，找不到货位输入框") }
        val toLocation = _w.valueAsString()
        _w.setValue("")

        if (toLocation.isNullOrEmpty()) {
            return showMsg(
                    Translate.translate(Constant.TrasnKey.RF_PUTAWAY_LOCATION_CANT_BE_NULL)
            )
        }
        val dat = toPutAwayDats.getOrNull(0)
        // With no container left, putaway is complete. Otherwise the config is loaded and
        // ReceiptFPutawayAction puts the first container away.
        if (dat == null) {
            completeAtPutaway()
        } else {
            Dats.config(
                    this,
                    ReceiptFPutawayAction(
                            dat,
                            toLocation,
                            this
                    )
            )
        }

    }

    /**
     * With lines still pending, sku codes under serial or tracking control return to the SN page
     * and post the completion event. Other skus go back through
     * ReceiptFPopToManualContainerCallback. With no lines left, the receipt is reloaded.
     */
    fun completeAtPutaway() {
        if(!_receiptDas.isNullOrEmpty()){
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId) { sn, tc ->
                if (sn || tc) {
                    if(!_receiptDas.isNullOrEmpty()) {
                        (activity as BaseActivity).popTo(COLLECT_SN)
                        bus.notify(EVENT_SN_COLLECT_COMPLETE, this, null)
                    }else Dats.config(
                            this,
                            ReceiptFPopToManualContainerCallback(this)
                    )
                } else Dats.config(
                        this,
                        ReceiptFPopToManualContainerCallback(this)
                )
            }
        }else {
            completeAndRefreshDat()
        }

    }

    //确认属性采集
    fun confirmAtAttributes() {
        // all stops at the first field that fails, so only that field gets its message and focus.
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

        // Each attribute code is mapped to its checked value, where a missing value becomes "".
        // The map is saved as this sku's last values, which fillValue offers next time.
        val attrMap: MutableMap<String, String> = attributeDatEns!!.map { (it.code ?: "") to (it.value ?: "") }.toMap(mutableMapOf())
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
        val productDate = _rd?.manufactureDate
        val pxDate = _rd?.expirationDate
        // A manufacture date after now is refused, and so is one after the expiration date. Both
        // dates are already in yyyy-MM-dd form from checkDatEns.
        if (!productDate.isNullOrEmpty()) {
            val dFormat = SimpleDateFormat("yyyy-MM-dd")
            try {
                val pDate = dFormat.parse(productDate)
                val nowDate = Date()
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
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, ReceiptFConfirmAtAttributesBoth(this))
        }
    }

    //确认属性采集 - 已贴标
    fun confirmAtContainerCode() {
        //入库箱码
        val widgetContainerCode = idAt("edit_containerCode")
        // Only the first pending line gets the container code. The quick-putaway config then
        // decides whether putaway follows at once.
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
            checkCollectSnOrTrackingCode(toReceipt?.warehouseSkuId, ReceiptFConfirmCallback(this, _rd, clickPutAway))
        })
    }

    //请求属性模板
    open fun askApiToGetAttrtemplete() {
        // Clears old templates first. A receipt detail without templates skips the attribute page
        // and goes straight to the shelf-life check.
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
                        if (t.data.isNullOrEmpty()) {
                            checkGoodShelfLife(ReceiptFAskAttrtemplete(this@ReceiptF))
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

    /**
     * Runs func at once when qty is below openQty. Otherwise it asks the server whether
     * over-receiving is allowed. For example, openQty 10 with qty 10 goes to the server. A missing
     * openQty stops with a data error.
     */
    fun checkReceiptQty(qty: BigDecimal, receiptDetailId: String?, receivingMethod: String, containerId: String?, func: () -> Unit) {
        val total = toReceipt?.openQty
        if (total == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            Logger.log("检查超收数量时，openQty == null")
            return
        }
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
            val widget = idAt(entry.key)
            // Missing, non-EditImpl or disabled fields are left out of the request. An enabled
            // field that is blank, zero or not numeric stops everything and gets the focus.
            if (widget == null || widget !is EditImpl || !widget.isEnabled) return@entry
            val dimensionesString = widget.text.toString().trim()
            if (dimensionesString.isEmpty()) {
                showMsg(Translate.translate(Constant.TrasnKey.RF_COLLECT_NOT_COMPLETE))
                widget.tryRequestFocus()
                return
            }
            try {
                val big = BigDecimal(dimensionesString)
                if (big.compareTo(BigDecimal.ZERO) == 0) {
                    showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                    widget.tryRequestFocus()
                    return
                }
                // Values are sent rounded to 7 decimal places, half up.
                mCm[entry.value] = big.setScale(7, RoundingMode.HALF_UP).display()
            } catch (e: Exception) {
                Logger.log(e)
                showMsg(Translate.translate(Constant.TrasnKey.RF_ILLEGAL_INPUT))
                widget.setText("")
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
                    // The unit cache is dropped so that units changed by this update are loaded
                    // fresh. Then the flow continues to the whole-case or piece page.
                    Dats.clearUnitCache()
                    //尺寸修改成功，继续下一个环节（按件收货检查）
                    checkReceiptByPiece(ReceiptFAskUpdateSizeOnComplete(this@ReceiptF))
                    (activity as BaseActivity).close("receipt_cs_collect")
                }
            }

        })
    }

    //通过输入框中的内容进行查询
    fun queryFor() {
        // Each new sku query resets the scanned attributes, the click flag and the default unit
        // before parsing.
        _attr = null
        _click = false
        defaultUnitCode = null
        val skuCode = idAt("receipt_sku_edit")?.valueAsString()
        //清空内容
        idAt("receipt_sku_edit")?.setValue("")
        if (skuCode.isNullOrEmpty()) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ITEMCODE_CANT_BE_NULL))
            return
        }
        val detailSize = receiptEntity?.data?.receiptDetails?.size ?: 0
        if (detailSize == 0) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_NO_DETAILS_TO_RECEIVE))
            return
        }
        val regex = receiptEntity?.data?.regexList
        // A parsed code with a barcode is looked up through query. A code without a parse or
        // without a barcode is treated as a sku code.
        val attr = parseAttr(skuCode, regex)
        val receipt = receiptEntity
        if (attr != null) {
            _attr = attr
            val barcode = attr.barcode
            if (barcode.isNullOrEmpty()) {
                queryAsSkuCode(skuCode, receipt)
            } else {
                //继续查询下一个接口
                query(barcode, ReceiptQueryForCallback(attr, this))
            }
        } else {
            queryAsSkuCode(skuCode, receipt)
        }
    }

    /**
     * Tries the barcode map first. Only then does it look for a detail whose sku code matches
     * ignoring case, and such a match sets the default unit to EA.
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
     * Resolves a barcode to a receipt detail. One matching entry, or one matching detail, is
     * received at once. Several matching details open the selection dialog. It returns true when a
     * detail was taken or the dialog was shown, so the caller skips its own error.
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
                val l = mutableListOf<ReceiptEntity.DataBean.ReceiptDetailsBean>()

                val bs = mutableListOf<String>()

                // l and bs grow together, so a dialog position picks both the detail and its unit
                // code.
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
                        // The dialog width is set from AutoUtils' percentage helper, the dialog is
                        // placed at the bottom and given its background. This happens on the first
                        // show only.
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
                    defaultUnitCode = bs[pos]
                    receiptAtDetail(l[pos])
                }

                return true
            }
        }

        return false
    }

    /**
     * Works like queryAsSkuCode followed by queryAsBarcode, but reports the detail and unit code
     * through func. A sku code match wins and reports "EA". Failures show a message and report
     * (null, null).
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
                // With a single barcode entry, a detail that cannot be found is reported as null
                // together with that entry's unit code.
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
     * Returns the first receipt detail with the barcode entry's skuId. An empty receipt returns
     * null without a message, and ignoreError suppresses the not-found message.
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

    /**
     * Makes the detail current, then either opens the cs_collect page or goes straight to the
     * whole-case or piece choice, depending on the collect settings.
     */
    open fun receiptAtDetail(it: ReceiptEntity.DataBean.ReceiptDetailsBean) {

        Dats.clearUnitCache()

        if (BigDecimal.ZERO.equals(it.openQty)) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))
            return
        }
        toReceipt = it

        checkCollectCsAndWidget(
            receiptEntity?.data?.receiptHeaderSettings,
            it
        ) { collectCs, collectSizeWidget, skuInfo ->
            _collectCs = collectCs
            _collectWidget = collectSizeWidget
            if (collectCs || collectSizeWidget) {
                startTo("receipt_cs_collect")
            } else {
                checkReceiptByPiece(ReceiptAtDetailCallback(this))
            }
        }
    }

    /**
     * Reads the scan_by_piece config and passes the result to func as a Boolean.
     */
    open fun checkReceiptByPiece(func: (Boolean) -> Unit) {

        Dats.config(this, ReceiptFScanByPieceConfigCallback(func))
    }

    /**
     * Decides whether case quantity and size/weight must be collected. When the header disables
     * both and shelf-life control, no server call is made. Otherwise each flag is true only when
     * both the header and the sku say "YES", where null counts as "YES".
     */
    open fun checkCollectCsAndWidget(
        header: ReceiptEntity.DataBean.ReceiptHeaderSettingsBean?,
        it: ReceiptEntity.DataBean.ReceiptDetailsBean,
        func: (Boolean, Boolean, SkuInfoData?) -> Unit,
    ) {
        skuInfo = null

        if (header == null) {
            showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))
            return
        }

        if ((header.collectCs == "NO" && header.collectSizeWeight == "NO" && header.shelfLifeControl == "NO")) {
            func.invoke(false, false, null)
            return
        }

        Net.post()
            .url(Api.Receipt.CHECK_SKU_INFO)
            .loadPamara("value", it.warehouseSkuId)
            .execute(object : Callback<SkuInfo>() {
                override fun onComplete(t: SkuInfo?, responseMsg: String) {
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
                        // For example, header collectCs "YES" with sku collectCs "NO" gives false,
                        // and header null with sku null gives true.
                        val collectCs =
                            "YES" == (header.collectCs ?: "YES") && (t.data.collectCs
                                ?: "YES") == "YES"
                        val collectWidget =
                            "YES" == (header.collectSizeWeight ?: "YES") && (t.data.collectSizeWeight
                                ?: "YES") == "YES"
                        // skuInfo is kept even when nothing needs collecting, because
                        // checkGoodShelfLife reads goodShelfLife from it later.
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


    open fun showDetails2bReceived() {
        val details = receiptEntity?.data?.receiptDetails
        if (details.isNullOrEmpty())
            return showMsg(translate(RF_NO_DETAILS_TO_RECEIVE))
        (activity as BaseActivity).startTo("receipt_to_received")
    }

    open fun askApiToQueryNormalReceiptCode() {
        this.askApiToQueryReceiptCode("NORMAL")
    }

    fun askApiToQueryReceiptCode(type:String) {

        // The code is read and the field cleared. The code is stored as orderCode, and the page
        // moves on from the current page id only after the receipt loads.
        val code = idAt("edit_receiptCode")?.valueAsString()
        idAt("edit_receiptCode")?.setValue("")
        if (code.isNullOrEmpty()) return showMsg(translate(RF_RECEIPT_CODE_CANT_BE_EMPTY))

        orderCode = code

        askApiToQueryReceiptCode(code, type, false) {
            val id = thisPage()?.id
            if (id.isNullOrEmpty())
                return@askApiToQueryReceiptCode showMsg(translate(RF_DATA_ERROR_THIS_PAGE_IS_NULL))
            startNext(id, Util.Func.NOTHING)
        }
    }

    /**
     * With manual container codes switched on, the container page is opened. Otherwise func runs.
     */
    open fun checkCollectLpn(func:()->Unit) {

        Dats.config(this) {
            if("true" == it[manual_collect_containerCode]) startTo("receipt_container")
            else func()
        }
    }

    fun checkGoodShelfLife(func:()->Unit) {
        val shelfLifeControl =
            receiptEntity?.data?.receiptHeaderSettings?.shelfLifeControl

        // Shelf-life control "NO" always passes. A missing or non-positive goodShelfLife, or a
        // line without an expiration date, passes as well.
        if ("NO" == shelfLifeControl) return func.invoke()

        val skuInfoData = skuInfo
        if (null == skuInfoData) {
            showMsg(translate(RF_DATA_ERROR))
            return Logger.log("检查收货预警时，skuInfo 为空")
        }

        val goodShelfLife = skuInfoData.goodShelfLife
        if (null == goodShelfLife || goodShelfLife <= 0) {
            // 如果没有保质期设置，直接通过
            return func()
        }

        val red = _receiptDas.getOrNull(0)
        if(null == red) {
            showMsg(translate(RF_DATA_ERROR))
            return  Logger.log("检查收货预警时，找不到收货数据")
        }

        val expirationDate = red.expirationDate
        if (expirationDate.isNullOrEmpty()) return func.invoke()

        // 此处验证逻辑：
        // 比较当前时间与过期时间，计算剩余时间，如果大于等于保质期，则通过验证，如果小于保质期
        // 则根据配置项，进行警告与否决

        val formatter = SimpleDateFormat("yyyy-MM-dd")
        formatter.isLenient = false
        try {
            val exTime = formatter.parse(expirationDate).time
            val cuTime = Date().time
            val ago = 1000L * 60 * 60 * 24
            //相差天数
            val days = (exTime - cuTime) / ago
            if (days >= goodShelfLife) {
                //不到保质期，有效期充足
                return func()
            }
            //和货品主数据验证
            //当前有效期剩余天数与货品主数据中配置的保质期天数比较
            // 此处配置可以是：不检查，警告与否决
            if ("REJECT" == receiptEntity?.data?.receiptHeaderSettings?.shelfLifeControl) {
                return showMsg(translate(RF_REJECT_RECEIPT_FOR_EXPIRATIONDATE))

            } else { //装运剩余天数小于保质期天数
                androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                    .setMessage(
                        translate(RF_IF_RECEIPT_WITH_EXPIRATIONDATE)
                    )
                    .setNegativeButton(translate(RF_CANCLE),null)
                    .setPositiveButton(translate(RF_CONFIRM)) { _, _ -> func() }
                    .show()
            }

        } catch (e: Exception) {
            showMsg(e.message?:e.localizedMessage)
            Logger.log(e)
        }

    }

    /**
     * Loads a receipt by code and receiving method. receiptEntity is replaced on every successful
     * response. An empty detail list calls func only when ignoreError is set; otherwise the
     * empty-receipt message is shown.
     */
    open fun askApiToQueryReceiptCode(code:String, type: String ,ignoreError:Boolean, func:()->Unit) {

        Dats.clearAttributeCache()
        Net.post()
            .url(Api.Receipt.GET_RECEIPT)
            .loadPamara("code", code)
            .loadPamara("receivingMethods", type)
            .byF(this)
            .execute(object : Callback<ReceiptEntity>() {
                override fun onComplete(t: ReceiptEntity?, responseMsg: String) {
                    if (null == t) return showMsg(responseMsg)
                    if (t.code != "0") return (if (!t.message.isNullOrEmpty()) showMsg(t.message) else showMsg(responseMsg))

                    receiptEntity = t

                    if (t.data?.receiptDetails?.isEmpty() ?: true) {
                        if(ignoreError) return func()
                        return showEmptyError()
                    }

                    t.data.barcodes?.let {
                        // The barcode map is switched to case-insensitive lookup whenever it has
                        // entries.
                        if (it.isNotEmpty()) t.data._barcodeIgnoreCase()
                    }

                    func()
                }

                override fun onFailed(msg: String) {
                    showMsg(msg)
                }
            })
    }

    open fun showEmptyError() = showMsg(translate(RF_NO_ITEM_TO_RECEIVED_FOR_STD_RECEIPT))

    fun completeAndRefreshDat(){

        // The code is read before clearReceiptDat nulls toReceipt. After the reload the flow
        // returns to sku entry, or to code entry when nothing is left to receive.
        val code = toReceipt?.receiptCode
        clearReceiptDat()

        askApiToQueryReceiptCode(
            code?:"",
            "NORMAL",
            true) {
            showMsg(translate(RF_RECEIPT_COMPLETE))
            Dats.cleanTmp()
            if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()){
                Dats.cleanReceiptAttrCache()
                return@askApiToQueryReceiptCode (activity as BaseActivity).popTo("receipt_code")
            }
            (activity as BaseActivity).popTo("receipt_sku")
        }

    }


    open fun getNext(): ReceiptF._ReceiptDat? {

        return _receiptDas.getOrNull(0)
    }


    /**
     * Builds the callback for one confirmAt result. It collects the returned container when
     * putaway is needed, then confirms the next head line with a fresh callback. For example, 3
     * lines give 3 posts and then one finish step.
     */
    open fun getNextFunc(
        config: Map<String, String>,
        needPutAway: Boolean,
    ): (ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean?) -> Unit {

        return {
            val next = getNext()
            if (null != it && needPutAway) toPutAwayDats.add(it)

            if (null == next) {
                // The containers and context are copied before clearReceiptDat empties them, and
                // restored after the reload so that the putaway page has them.
                if (!toPutAwayDats.isEmpty()) {
                    showMsg(translate(RF_ACTION_SUCCESS))

                    val code = toReceipt?.receiptCode?:""

                    val l = mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
                    l.addAll(toPutAwayDats)
                    val _toReceipt =  toReceipt
                    val _spilte = spilteUnit

                    clearReceiptDat()

                    askApiToQueryReceiptCode(code, "NORMAL", true) {
                        // 恢复待上架数据后进入上架
                        toPutAwayDats.addAll(l)
                        toReceipt = _toReceipt
                        spilteUnit = _spilte
                        startTo("receipt_putaway")
                    }

                } else {
                    showMsg(translate(RF_ACTION_SUCCESS))
                    val code = toReceipt?.receiptCode?:""

                    clearReceiptDat()

                    askApiToQueryReceiptCode(code, "NORMAL", true) {
                        Dats.cleanTmp()
                        if (receiptEntity?.data?.receiptDetails.isNullOrEmpty()) {
                            Dats.cleanReceiptAttrCache()
                            (activity as BaseActivity).popTo("receipt_code")
                        } else {
                            (activity as BaseActivity).popTo("receipt_sku")
                        }
                    }
                }
            } else {
                confirmAt(next, getNextFunc(config, needPutAway))
            }
        }
    }

    open fun confirmAll(){
        // 取出数据
        val next = getNext()
        if (null == next) {
            showMsg(translate(RF_DATA_ERROR))
            return Logger.log("没有可收货数据")
        }

        needPutAway { config, needPutAway ->
            // 循环调用去确认
            confirmAt(next, getNextFunc(config, needPutAway))
        }
    }

    open fun needPutAway(func : (Map<String, String>, Boolean) -> Unit) {

        Dats.config(this, ReceiptNeedPutAwayCallback(func))

    }

    /**
     * Posts one line. On success the head of _receiptDas is removed, each container detail gets
     * its header's location, and func receives the first detail of the first header, or null. On
     * failure the chain stops and the remaining lines stay pending.
     */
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
                                 if (t == null)
                                 {
                                     showMsg(responseMsg)
                                 }
                                 else
                                 {
                                     if (t.code != "0")
                                     {
                                         showMsg(t.message?.ifEmpty { responseMsg } ?: responseMsg)
                                     }
                                     else
                                     {
                                         _receiptDas.removeFirstOrNull()//删除掉已经完成的一条收货明细
                                         //返回的数据有，容器明细列表和容器列表
                                         //遍历容器列表将库位信息赋给容器明细
                                         t.data?.forEach { header ->
                                             header.receiptContainerDetails?.forEach {
                                                 it.toLocationCode = header.receiptContainerHeader?.toLocationCode
                                                 it.toLocationId = header.receiptContainerHeader?.toLocationId
                                             }
                                         }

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

    /**
     * Resets the session state. orderCode, _qty, receipt_platform and isPutAway are not touched
     * here.
     */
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

    /**
     * Splits a list into chunks of count items. For example, 17 items with count 7 give chunks
     * [0,7), [7,14) and [14,17). start stops once it catches up with end.
     */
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
            val tmpEnd = min(end * count, from.size)
            l.add(ArrayList(from.subList(start * count, tmpEnd)))

            /*
              if(i + 1) * count < from.size
              即当start<end时，条件恒成立，然而，有可能count过大，导致上一步即此次而产生的index已经越界，
              即 tmpEnd = list.size，即index造成越界
              因此 需要判断，下次index 的取整index是否小于 list.size
             */
            ++start
            if (end * count < from.size)
            {
                ++end
            }
        }

        return l
    }


    /**
     * When attribute fields exist, the first empty one gets the focus, and if none is empty the
     * focus stays put. The base behavior runs only when there are no attribute fields.
     */
    override fun onPageHasFocus()
    {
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

    /**
     * Rejects a quantity on a receipt detail, posting the detail and receipt ids. On success it
     * shows a message and runs func.
     */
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

    /**
     * Rejects a quantity on a container detail by its id. An empty id stops before any request.
     */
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

    fun fillRejectValue(data: ReceiptEntity.DataBean.ReceiptDetailsBean, after: () -> Unit)
    {
        // The reject form is filled from the detail. The quantity input, the unit spinner fill and
        // the unit selection each get the units through their own callback.
        editAt("receipt_sku_edit", ReceiptFRejectSkuNameHintSetter(data))
        val editWidget = idAt("edit_qty")
        if (editWidget != null && editWidget is EditImpl)
        {
            val spinner = idAt("unit_select")
            Dats.unitsAt(this, data.warehouseSkuId, ReceiptFRejectQtyInputSetup(editWidget, this, spinner))
        }
        val widget: IWidget? = idAt("unit_select")
        if (widget != null && widget is SpinnerImpl)
        {
            Dats.unitsAt(this, data.warehouseSkuId, ReceiptFRejectUnitSpinnerFill(widget, this, data))
            if (editWidget != null) Dats.unitsAt(this, data.warehouseSkuId, ReceiptFRejectUnitSelectSetup(widget, this, editWidget))
        }
        Dats.unitsAt(this, data.warehouseSkuId)
        {
            var widget = idAt("totalQty")
            widget?.setValue("0" + it.getOrNull(0)?.unitName)
            // toReceipt is set only while convertUnitDisplay reads openQty from it. It is nulled
            // again before after() runs.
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
            // Once serial collection is handed off, the list, the count and the cache are cleared,
            // so the next line starts from "0 / total".
            BaseFragmentV1.EVENT_SN_COLLECT_COMPLETE -> //sn收集完毕，同步
            {
                val list = listAt("list")
                list?.setCmdValue(null)

                //采集完毕，清空结果，计算
                snCollectedQty = BigDecimal.ZERO
                recordedSns.clear()
                snCache.clear()

                updateSnIndex("index")
            }
            else ->
            {
                // For any other event, the receipt is queried again and toReceipt is re-bound to
                // the refreshed detail with the same id. If no detail matches, this page is popped.
                val receiptCode = toReceipt?.receiptCode
                val code = toReceipt?.id
                var find = Ref.BooleanRef()
                askApiToQueryReceiptCode(receiptCode ?: "", "NORMAL", true, ReceiptOnEventAction(code ?: "", find, this))
            }
        }
    }


    /**
     * Reads the aggregation_receipt_units config and runs either yes or no.
     */
    open fun aggregationReceiptUnits(yes: () -> Unit, no: () -> Unit)
    {
        Dats.config(this, ReceiptFAggregationUnitsConfigCallback(yes, no))
    }

    /**
     * Gets the serial input widget and loads the sku's units. ReceiptLoadSnsUnitsCallback then
     * handles the entered codes.
     */
    private fun loadSns()
    {
        editAt("edit_sn") { editImpl ->
            Dats.unitsAt(this@ReceiptF, toReceipt?.warehouseSkuId, ReceiptLoadSnsUnitsCallback(this@ReceiptF, editImpl))
        }
    }


    //收货生成的批次
    class _ReceiptDat {
        var receiptDetailId: String? = null
        var disposalCode: String? = null
        var totalQty: BigDecimal? = null
        var _qty: BigDecimal? = null
        var lot: String? = null
        var fromLocationId: String? = null
        var cartPos: String? = null
        var cartCode: String? = null
        var containerCode: String? = null
        var containerId: String? = null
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
        var expirationDate: String? = null
        var manufactureDate: String? = null
        var agingDate: String? = null
        var attribute16: String? = null
        var attribute17: String? = null
        var attribute18: String? = null
        var attribute19: String? = null
        var attribute20: String? = null
        var mixLpn: String = "NO"//yes or no
        /**
         * Computed once, when the line is created, from the quick-putaway value at that moment.
         * For example, "true" becomes "YES".
         */
        var isPutaway = convert(ReceiptF.isPutAway) //yes or no
        var serialNumberList: MutableList<Map<String, String>>? = null
        var qtyUM: String? = null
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
        var trackingCodeHistoryList: MutableList<Map<String, String>>? = null
        var receivingMethod: String? = null
        var inventorySts: String? = null

        /**
         * Maps null or empty to "NO", "true" to "YES" and "false" to "NO". Any other text, such as
         * "YES", passes through unchanged.
         */
        fun convert(str: String?): String {
            if (str == null || str.isEmpty()) return "NO"
            if (str == "true") return "YES"
            return if (str == "false") "NO" else str
        }

        /**
         * Starts empty rather than null, so qty is never null.
         */
        var qty = ""

        var barcode: String? = null
        var quantity: String? = null

        //desc 收货时是否立即上架
        var clickPutAway: String? = null
    }


    /**
     * Rows of sku code and name for the item selection dialog. A click reports the row position,
     * and the caller uses it to index its parallel lists.
     */
    inner class Adapter : RecyclerView.Adapter<SpinnerImpl.Holder>() {
        private var onItemClickListener : (Int) ->Unit = {}
        fun setOnItemClickListener(l: (Int) -> Unit) { onItemClickListener = l }
        val inflater by lazy { LayoutInflater.from(context) }
        val l = mutableListOf<String>()
        /**
         * The rows are replaced as a whole and the view is refreshed.
         */
        fun set(l: List<String>) {
            this.l.clear()
            this.l.addAll(l)
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpinnerImpl.Holder {
            // spinner list item layout
            return SpinnerImpl.Holder(inflater.inflate(2131427430, parent, false))
        }

        override fun onBindViewHolder(holder: SpinnerImpl.Holder, position: Int) {
            val item = l.getOrNull(position) ?: return
            holder.with(item)
            // The position is captured at bind time and passed to the current listener when the
            // label is tapped.
            holder.label.setOnClickListener { onItemClickListener(position) }
        }

        override fun getItemCount() = l.size

    }
}
