/*
 * Holds the nullable code, trackLpn, id and locationClass values carried in LocInfo.data.
 */
package com.obvetix.wms.saas.entity

data class LocInfoData(
    val code: String?,
    val trackLpn: String?,
    val id: String?,
    val locationClass: String?
)
