/*
 * Creates a new, empty mutable list of DataBaseDataValue on each call.
 */
package com.obvetix.wms.saas

import com.obvetix.wms.saas.entity.DataBaseDataValue

object ShelfLifeStsFactory: () -> MutableList<DataBaseDataValue> {
    override fun invoke(): MutableList<DataBaseDataValue> {
        return mutableListOf<DataBaseDataValue>()
    }

}
