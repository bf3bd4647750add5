package com.obvetix.wms.saas.clz

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.bus.Bus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.saas.entity.AttributeTempleteData
import com.obvetix.wms.saas.entity.SkuInfoData
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import java.math.BigDecimal

class ReceiptF : BaseFragmentV1(), Observer {

    var size = 0
    var totalQty: BigDecimal? = null

    companion object {
        /**
         * Shared by every fragment instance and kept for the whole process, so entries stay until
         * they are cleared explicitly.
         */
        val _receiptDas: MutableList<_ReceiptDat> = ArrayList()
        val toPutAwayDats: MutableList<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean> = ArrayList()
        lateinit var isPutAway: String
        lateinit var EVENT_REJECT: String
            private set

        /**
         * Lazy, so EVENT_REJECT must be assigned before the first access to bus; the Bus then
         * keeps that first value even if EVENT_REJECT changes later.
         */
        val bus: Bus by lazy { Bus(EVENT_REJECT) }

        var receiptEntity: ReceiptEntity? = null
        var defaultUnitCode: String? = null
        var spilteUnit: String? = null
        var toReceipt: ReceiptEntity.DataBean.ReceiptDetailsBean? = null
        var skuInfo: SkuInfoData? = null
        var receipt_platform: String? = null
        var _collectWidget = false
        var _click = false
        var _attr: BaseFragmentV1.Attr? = null
        var _collectCs = false
        var _qty: BigDecimal? = null
        var orderCode: String? = null
        var attributeTempletes: List<AttributeTempleteData>? = null
        lateinit var aggregation_receipt_units: String
            private set
        lateinit var scan_by_piece: String
            private set
        var originDats: MutableList<_ReceiptDat>? = ArrayList()
        lateinit var manual_collect_containerCode: String
            private set
        lateinit var quick_putaway_artif: String
            private set

    }

    //收货生成的批次
    class _ReceiptDat {
        fun getAttribute29(): String? {
            return attribute29
        }

        fun setAttribute29(attribute29: String?) {
            this.attribute29 = attribute29
        }

        fun getAttribute30(): String? {
            return attribute30
        }

        fun setAttribute30(attribute30: String?) {
            this.attribute30 = attribute30
        }

        fun getTrackingCodeHistoryList(): MutableList<Map<String, String>>? {
            return trackingCodeHistoryList
        }

        fun setTrackingCodeHistoryList(trackingCodeHistoryList: MutableList<Map<String, String>>?) {
            this.trackingCodeHistoryList = trackingCodeHistoryList
        }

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
        /**
         * Holds "YES" or "NO", defaulting to "NO".
         */
        var mixLpn: String = "NO"//yes or no
        /**
         * Evaluated when each instance is created, so ReceiptF.isPutAway must already be assigned;
         * reading an unassigned lateinit throws UninitializedPropertyAccessException. Later
         * changes to isPutAway do not affect existing instances.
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
        private var attribute29: String? = null
        private var attribute30: String? = null
        private var trackingCodeHistoryList: MutableList<Map<String, String>>? = null
        var receivingMethod: String? = null
        var inventorySts: String? = null

        /**
         * Maps a flag to YES/NO: null or empty gives "NO", "true" gives "YES", "false" gives "NO",
         * and any other text is returned unchanged, e.g. "YES" stays "YES".
         */
        fun convert(str: String?): String {
            if (str == null || str.isEmpty()) return "NO"
            if (str == "true") return "YES"
            return if (str == "false") "NO" else str
        }

        fun getQty(): String {
            return qty
        }

        fun setQty(qty: String) {
            this.qty = qty
        }

        /**
         * Starts empty rather than null, so getQty() never returns null.
         */
        private var qty = ""
    }


    inner class Adapter : RecyclerView.Adapter<SpinnerImpl.Holder>() {
        var onItemClickListener : (Int) ->Unit = {}
        /**
         * Lazy because the fragment context may be absent when the adapter is built; the first
         * inflate needs the fragment attached.
         */
        val inflater by lazy { LayoutInflater.from(context) }
        val l = mutableListOf<String>()
        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not shown
         * until set() is called again.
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
            // Returns without binding if the position is outside the list, e.g. when a bind runs
            // after set() has shrunk it.
            val item = l.getOrNull(position) ?: return
            holder.with(item)
            // Captures the bound position; this stays correct only because set() refreshes every
            // row with notifyDataSetChanged.
            holder.label.setOnClickListener { onItemClickListener(position) }
        }

        override fun getItemCount() = l.size

    }
}
