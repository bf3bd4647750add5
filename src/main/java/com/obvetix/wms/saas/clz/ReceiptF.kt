package com.obvetix.wms.saas.clz

import android.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.entity.DatEns
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal

class ReceiptF : BaseFragmentV1(), Observer {

    companion object {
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

        val quick_putaway_artif = "quick_putaway_artif"
        val manual_collect_containerCode = "manual_collect_containerCode"
        val scan_by_piece = "scan_by_piece"
        val aggregation_receipt_units = "aggregation_receipt_units"

        /**
         * Companion fields are static: they outlive any one fragment instance and are shared by
         * every ReceiptF, so they must be reset explicitly between receipts.
         */
        var receiptEntity: ReceiptEntity? = null
        var skuInfo: SkuInfoData? = null
        var orderCode: String? = null
        var attributeTempletes: MutableList<AttributeTempleteData>? = null
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        var receipt_platform:String? = null
        var _qty:BigDecimal? = null
        var _attr:BaseFragmentV1.Attr? = null
        /**
         * The list reference is fixed; contents are cleared or refilled in place rather than
         * replaced.
         */
        val _receiptDas = mutableListOf<_ReceiptDat>()
        val toPutAwayDats =  mutableListOf<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean>()
        var originDats:List<_ReceiptDat>? = null
        var isPutAway = "YES"
        var defaultUnitCode:String? = null
        var spilteUnit:String? = null
        var _collectCs = false
        var _collectWidget = false
        var _click = false
        val EVENT_REJECT = "event_reject"

        /**
         * Delegates to the Bus object itself; the lazy wrapper only defers the first access.
         */
        val bus: Bus by lazy {
            Bus
        }
    }

    var antiScan = false

    var attributeDatEns: List<DatEns>? = null

    var size = 0

    var totalQty: BigDecimal? = null

    var unitUm: String? = null

    /**
     * Created empty on first use and kept for the life of the fragment.
     */
    val barcodeCache by lazy {
        mutableListOf<String>()
    }

    val adapter: Adapter by lazy {
        Adapter()
    }

    var itemSelectDialogFirstShow = true

    // Dialog listing the selectable items; its button closes it
    val itemSelectDialog: AlertDialog by lazy {
        // Inflated with a null parent because the view becomes the dialog's content, not a child
        // of an existing layout.
        val root = LayoutInflater.from(activity).inflate(2131427465, null)
        val recyclerView = root.findViewById<RecyclerView>(2131231059)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Shares the fragment's single adapter, so data changes made through it show in the dialog
        // without rebinding.
        recyclerView.adapter = adapter
        val dialog = AlertDialog.Builder(activity).setView(root).create()
        root.findViewById<TextView>(R.id.btn).setOnClickListener { dialog.dismiss() }
        dialog
    }
}
