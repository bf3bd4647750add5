/*
 * Builds a map from attribute code to display label and hands it, with the list widget, to
 * Dats.inventoryStsAt for the next step.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.AttributeTemplete

class LabelPickFUpdateUiLambda(
    private val owner: LabelPickF,
    private val list: IWidget
) : (AttributeTemplete) -> Unit {
    override fun invoke(attrKey: AttributeTemplete) {
        val templateMap = mutableMapOf<String, String>()
        attrKey.data.orEmpty().forEach {
            it?.let { attr ->
                val key = attr.code.orEmpty()
                // A non-empty anotherName wins over name. Null entries are skipped, and a repeated
                // code keeps the last label.
                val value = attr.anotherName.takeIf { !it.isNullOrEmpty() } ?: attr.name.orEmpty()
                (key to value).also {
                    templateMap.put(it.first, it.second)
                }
            }
        }
        Dats.inventoryStsAt(owner, LabelPickFInventoryStsLambda(mutableMapOf(), owner, templateMap, list))
    }
}
