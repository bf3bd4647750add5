/*
 * Carries one status string which, unlike the fields of DataX, cannot be null.
 */
package com.obvetix.wms.saas.entity.cycle

data class LocInfoDataX(
    val status: String
)
