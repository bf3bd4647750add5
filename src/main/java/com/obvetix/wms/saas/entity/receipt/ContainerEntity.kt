package com.obvetix.wms.saas.entity.receipt

import com.obvetix.wms.saas.entity.BaseEntity

/**
 * Reply of closeReceiptContainer: the closed container.
 */
class ContainerEntity : BaseEntity() {
    /**
     * Null when the reply carries no container body.
     */
    var data: ReceiptContainerDetail? = null
}
