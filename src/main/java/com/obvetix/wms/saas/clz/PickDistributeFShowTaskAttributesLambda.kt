/*
 * Builds a code-to-label map from the attribute template. It hands this map, an empty map and the
 * task to the list update lambda run by Dats.inventoryStsAt.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.Dats
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.entity.AttributeTemplete
import com.obvetix.wms.saas.entity.pick.PickTaskData

internal class PickDistributeFShowTaskAttributesLambda(
    val f: PickDistributeF,
    val current: PickTaskData?,
    val list: IWidget
) :
    (AttributeTemplete) -> Unit {
    override fun invoke(attr: AttributeTemplete) {
        // dat starts empty and is filled by the inventory status callback.
        val dat: MutableMap<String, String> = mutableMapOf()
        val map: MutableMap<String, String> = mutableMapOf()
        // Null entries are skipped, and duplicate codes keep the label of the last entry. Example:
        // code batch with name Batch and alias Lot maps to Lot.
        attr.data?.forEach {
            it?.run {
                // Maps each attribute code to its alias, falling back to its name; a null code is
                // keyed as "".
                map[this.code ?: ""] = if (this.anotherName.isNullOrEmpty()) {
                    this.name ?: ""
                } else {
                    this.anotherName ?: ""
                }
            }
        }

        Dats.inventoryStsAt(f, PickDistributeFUpdateUiListLambda(current, dat, f, map, list))
    }

}
