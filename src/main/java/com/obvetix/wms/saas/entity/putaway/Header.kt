/*
 * Nullable id, referenceContCode and taskType strings that PutAwayData carries as its header.
 */
package com.obvetix.wms.saas.entity.putaway

data class Header(
    val id: String?,
    val referenceContCode: String?,
    val taskType: String?
)
