/*
 * Groups one globalSet value with its optional list of code/name DisposalDataValue entries.
 */
package com.obvetix.wms.saas.entity

data class DisposalData(
    val globalSet: String?,
    val values: List<DisposalDataValue>?
)
