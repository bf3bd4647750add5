/*
 * Wraps one LoadInfoData payload with a code, a message and two nullable success flags.
 */
package com.obvetix.wms.saas.entity.load

data class LoadInfoEntity(
    val code: String?,
    val `data`: LoadInfoData?,
    val message: String?,
    val succ: Boolean?,
    val success: Boolean?
)
