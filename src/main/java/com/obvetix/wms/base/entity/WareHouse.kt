/*
 * Wraps one WareHouseData with a string code, an untyped message and a success flag.
 */
package com.obvetix.wms.base.entity

data class WareHouse(
    val code: String?,
    val data: WareHouseData?,
    val message: Any?,
    val success: Boolean?
)
