/*
 * Holds code, message and a nullable String-to-String map, with no success flag.
 */
package com.obvetix.wms.saas.entity

data class SkuNameEntity(
    val code : String?,
    val data : Map<String,String>?,
    val message : String?
)
