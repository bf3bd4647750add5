/*
 * Models the reply of getReceiptForCheckIn as nested classes. The outer class carries code,
 * message and success. DataBean groups the receipt header, its settings, the open lines, the
 * barcode map, per-line lot attributes, parse rules and LPN containers. Almost every member
 * defaults to null or to an empty list, so any of them can be left out when an instance is built.
 * barcodes is the only var in DataBean because _barcodeIgnoreCase swaps that map for a
 * case-insensitive copy, and it must run before barcode look-ups for them to ignore case.
 */
package com.obvetix.wms.saas.entity.receipt

import com.obvetix.wms.saas.entity.pick.AttributeDataBean
import java.math.BigDecimal
import java.util.TreeMap

/**
 * Reply of getReceiptForCheckIn: code "0" is success, data holds the receipt with its open lines,
 * barcodes and parse rules.
 */
data class ReceiptEntity(
    val code: String? = null,
    val message: String? = null,
    val success: Boolean? = null,
    val data: DataBean? = null
) {
    /**
     * barcodes and receiptDetailAttributes are keyed by barcode and by receipt-detail id.
     */
    data class DataBean(
        var barcodes: Map<String, BarcodeBean>? = null,
        val buildLpnReceiptContainers: List<BuildLpnReceiptContainersBean>? = null,
        val receiptDetailAttributes: Map<String, AttributeDataBean>? = null,
        val receiptDetails: List<ReceiptDetailsBean>? = null,
        val receiptHeader: ReceiptHeaderBean? = null,
        val receiptHeaderSettings: ReceiptHeaderSettingsBean? = null,
        val regexList: List<AttrParserRule>? = null
    ) {
        /** Makes barcode look-ups ignore case. */
        fun _barcodeIgnoreCase() {
            // Copies the map into a TreeMap ordered by String.CASE_INSENSITIVE_ORDER, so a look-up
            // with "abc1" finds the entry stored under "ABC1". Keys that differ only by case
            // collapse into one entry, and putAll leaves the value that comes last in the source
            // map's iteration order. A null map stays null. Later changes to the old map are not
            // seen by the copy.
            barcodes = barcodes?.let { TreeMap<String, BarcodeBean>(String.CASE_INSENSITIVE_ORDER).apply { putAll(it) } }
        }

        /**
         * The receipt's id, code and erpOrderCode; each may be null.
         */
        data class ReceiptHeaderBean(
            val id: String? = null,
            val code: String? = null,
            val erpOrderCode: String? = null
        )

        /** A barcode parse rule: regular expressions that take the parts out of a scanned code. */
        data class AttrParserRule(
            val lengthRegex: String? = null,
            val subStringRegex: String? = null,
            val subStringAtRegex: String? = null,
            val barcodeRegex: String? = null,
            val packingRegex: String? = null,
            val packingAtTextAsPL: String? = null,
            val packingAtTextAsCS: String? = null,
            val packingAtTextAsPK: String? = null,
            val qtyRegex: String? = null,
            val lotRegex: String? = null,
            val manufactureDateRegex: String? = null,
            val expirationDateRegex: String? = null,
            val serialNumberRegex: String? = null,
            val serialNumberDelimiter: String? = null,
            val traceCodeRegex: String? = null,
            val traceCodeDelimiter: String? = null,
            val attribute1Regex: String? = null,
            val attribute2Regex: String? = null,
            val attribute3Regex: String? = null,
            val attribute4Regex: String? = null,
            val attribute5Regex: String? = null,
            val attribute6Regex: String? = null,
            val attribute7Regex: String? = null,
            val attribute8Regex: String? = null,
            val attribute9Regex: String? = null,
            val attribute10Regex: String? = null,
            val attribute11Regex: String? = null,
            val attribute12Regex: String? = null,
            val attribute13Regex: String? = null,
            val attribute14Regex: String? = null,
            val attribute15Regex: String? = null,
            val attribute16Regex: String? = null,
            val attribute17Regex: String? = null,
            val attribute18Regex: String? = null,
            val attribute19Regex: String? = null,
            val attribute20Regex: String? = null,
            val attribute21Regex: String? = null,
            val attribute22Regex: String? = null,
            val attribute23Regex: String? = null,
            val attribute24Regex: String? = null,
            val attribute25Regex: String? = null,
            val attribute26Regex: String? = null,
            val attribute27Regex: String? = null,
            val attribute28Regex: String? = null,
            val attribute29Regex: String? = null,
            val attribute30Regex: String? = null
        )

        /** One receipt line; built empty and filled by the LPN jobs, so every member is a var. */
        class ReceiptDetailsBean {
            // This id is the key used in DataBean.receiptDetailAttributes to find the line's lot
            // attributes.
            var id: String? = null
            var receiptId: String? = null
            var receiptCode: String? = null
            var companyId: String? = null
            var companyCode: String? = null
            var warehouseCompanyId: String? = null
            var warehouseSkuId: String? = null
            var skuId: String? = null
            var skuCode: String? = null
            var skuName: String? = null
            var sku: String? = null
            var skuDescr: String? = null
            var cover: String? = null
            // The quantities are BigDecimal and keep their scale. Compare them with compareTo,
            // because equals also checks scale, so 1.0 and 1.00 are not equal.
            var qty: BigDecimal? = null
            var qtyUM: String? = null
            var unitName: String? = null
            var unitQty: BigDecimal? = null
            var totalQty: BigDecimal? = null
            var openQty: BigDecimal? = null
            var qtyUMCanBeRejected: String? = null
            var inventorySts: String? = null
            var shelfLife: Int? = null
        }

        /**
         * Pairs one container header with its detail rows. The header has no default and cannot be
         * null, so every instance needs one. The rows default to an empty list.
         */
        data class BuildLpnReceiptContainersBean(
            val receiptContainerDetails: List<ReceiptPutAwayEntity.DataBean.ReceiptContainerDetailsBean> = emptyList(),
            val receiptContainerHeader: ReceiptContainerHeader
        )

        /** Switches of the receipt header, "YES"/"NO" (shelfLifeControl also "REJECT"). */
        data class ReceiptHeaderSettingsBean(
            val collectCs: String? = null,
            val collectSizeWeight: String? = null,
            val defaultInventorySts: String? = null,
            val shelfLifeControl: String? = null,
            val useDisposalCode: String? = null
        )

        /**
         * The rows that one scanned barcode resolves to, each naming a SKU and a unit code; a
         * barcode can map to several rows. list defaults to empty, never null.
         */
        data class BarcodeBean(val list: List<ListBean> = emptyList()) {
            /**
             * unitCode cannot be null and defaults to an empty string, unlike the other two
             * members.
             */
            data class ListBean(
                val barcode: String? = null,
                val skuId: String? = null,
                val unitCode: String = ""
            )
        }
    }
}
