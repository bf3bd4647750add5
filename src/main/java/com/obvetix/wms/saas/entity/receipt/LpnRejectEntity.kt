/*
 * Holds a code, a message and an LpnRejectedData payload, each of them nullable.
 */
package com.obvetix.wms.saas.entity.receipt

data class LpnRejectEntity(
    val code: String?,
    val data: LpnRejectedData?,
    val message: String?
)
