/*
 * Pairs one Header with its list of PutAwayDetail items, and either may be null.
 */
package com.obvetix.wms.saas.entity.putaway

data class PutAwayData(
    val details: List<PutAwayDetail>?,
    val header: Header?
)
