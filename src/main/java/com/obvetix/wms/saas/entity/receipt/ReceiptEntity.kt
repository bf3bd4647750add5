package com.obvetix.wms.saas.entity.receipt

/**
 * Reply of the receipt query (envelope: code "0" is success). Only the parts the framework reads
 * stand here so far: the barcode parse rules.
 */
data class ReceiptEntity(
    val code: String? = null,
    val message: String? = null,
    val success: Boolean? = null,
    val data: DataBean? = null
) {
    data class DataBean(
        val regexList: List<AttrParserRule>? = null
    ) {
        /**
         * A barcode parse rule of a company or warehouse company; each field is a regular
         * expression or delimiter, absent when the rule does not use it.
         */
        data class AttrParserRule(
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
            val attribute30Regex: String? = null,
            val barcodeRegex: String? = null,
            val expirationDateRegex: String? = null,
            val lengthRegex: String? = null,
            val lotRegex: String? = null,
            val manufactureDateRegex: String? = null,
            val packingAtTextAsCS: String? = null,
            val packingAtTextAsPK: String? = null,
            val packingAtTextAsPL: String? = null,
            val packingRegex: String? = null,
            val qtyRegex: String? = null,
            val serialNumberDelimiter: String? = null,
            val serialNumberRegex: String? = null,
            val subStringAtRegex: String? = null,
            val subStringRegex: String? = null,
            val traceCodeDelimiter: String? = null,
            val traceCodeRegex: String? = null
        )
    }
}
