/*
 * Responds to a tap on a container row. It stores the unit of the chosen container's first detail
 * as ReceiptF's default unit, then hands that container to lpnReceiptF.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.saas.entity.receipt.ReceiptEntity

/**
 * Row-tap handler for the LPN container list; pos is first mapped through the list widget before
 * indexing tmp.
 */
internal class LpnReceiptFSinglePageContainerClickCallback(
    private val vList: IWidget,
    private val tmp: List<ReceiptEntity.DataBean.BuildLpnReceiptContainersBean>,
    private val lpnReceiptF: LpnReceiptF
) :
    (Int) -> Unit {
    override fun invoke(pos: Int) {
        // Preconditions: vList must be a ListImpl and the index mSelectedAt returns must be within
        // tmp's range, or the cast or get throws.
        val selectedAt = (vList as ListImpl).mSelectedAt(pos)
        // The first detail's quantity unit becomes the shared default; an empty or null detail
        // list sets it to null.
        ReceiptF.defaultUnitCode = tmp.get(selectedAt)?.receiptContainerDetails?.getOrNull(0)?.qtyUM
        // The default unit is assigned first, so handleReceiptContainer runs with it already set.
        lpnReceiptF.handleReceiptContainer(tmp.get(selectedAt))
    }
}
