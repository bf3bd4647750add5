package com.obvetix.wms.saas.entity.pick

import java.math.BigDecimal

/**
 * One stock row a pick line can be taken from (rfpicktask/findAvailableInventory, or built from a
 * findInvs row on the change-location page). inventoryId keys confirmInvIds of an override pick.
 */
data class PickInvDataEntity(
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
    val attributeId: String?,
    val expirationDate: String?,
    val id: String?,
    val locationCode: String?,
    val lot: String?,
    val lpn: String?,
    val manufactureDate: String?,
    val onHandQty: BigDecimal?,
    val inventoryId: String? = null,
    val shelfLifeSts: String?
)
