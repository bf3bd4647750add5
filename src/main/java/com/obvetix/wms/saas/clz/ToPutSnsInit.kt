/*
 * Factory returning a new empty insertion-ordered map of SnDetail lists.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.SnDetail

class ToPutSnsInit : () -> LinkedHashMap<String, List<SnDetail>> {
    override fun invoke(): LinkedHashMap<String, List<SnDetail>> = linkedMapOf()
}
