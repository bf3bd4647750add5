/*
 * Pairs a nullable code with a nullable name, one entry of a DisposalData values list.
 */
package com.obvetix.wms.saas.entity

data class DisposalDataValue(
    val code: String?,
    val name: String?
)
