package com.obvetix.wms.saas.entity.receipt

import com.obvetix.wms.saas.entity.BaseEntity
import java.math.BigDecimal

/**
 * Reply of findOpenContainerHeaders: the mixed-SKU containers of a receipt not yet closed.
 */
class UnClosedContainerEntity : BaseEntity() {
    /**
     * Both the list and its entries may be null, so every entry needs a null check.
     */
    var data: List<Data?>? = null

    /**
     * code defaults to an empty string, not null. The quantities may be null.
     */
    data class Data(
        val code: String = "",
        val itemQty: BigDecimal? = null,
        val checkInQty: BigDecimal? = null
    )
}
