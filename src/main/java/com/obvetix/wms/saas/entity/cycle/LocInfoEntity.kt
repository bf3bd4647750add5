/*
 * Wraps a LocInfoDataX payload with a code and a message, all nullable.
 */
package com.obvetix.wms.saas.entity.cycle

data class LocInfoEntity(
    val code: String?,
    val data: LocInfoDataX?,
    val message: String?
)
