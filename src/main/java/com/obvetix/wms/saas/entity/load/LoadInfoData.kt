/*
 * Holds a load's code and id, both of which may be null.
 */
package com.obvetix.wms.saas.entity.load

data class LoadInfoData(
    val code: String?,
    val id: String?
)
