package com.obvetix.wms.saas.entity.pick

/**
 * The lot attributes of a pick line or a received line, all read-only.
 */
data class AttributeDataBean(
    val lot: String?,
    val manufactureDate: String?,
    val expirationDate: String?,
    val agingDate: String?,
    val attribute1: String?,
    val attribute2: String?,
    val attribute3: String?,
    val attribute4: String?,
    val attribute5: String?,
    val attribute6: String?,
    val attribute7: String?,
    val attribute8: String?,
    val attribute9: String?,
    val attribute10: String?,
    val attribute11: String?,
    val attribute12: String?,
    val attribute13: String?,
    val attribute14: String?,
    val attribute15: String?,
    val attribute16: String?,
    val attribute17: String?,
    val attribute18: String?,
    val attribute19: String?,
    val attribute20: String?,
    val attribute21: String?,
    val attribute22: String?,
    val attribute23: String?,
    val attribute24: String?,
    val attribute25: String?,
    val attribute26: String?,
    val attribute27: String?,
    val attribute28: String?,
    val attribute29: String?,
    val attribute30: String?,
    val shelfLifeSts: String?
)
