/*
 * Wraps the selected inventory status name and the list given at construction in
 * InventoryStsSaveAction, run through Util.Schedulers.runOnIO.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.base.util.Util
import com.obvetix.wms.saas.entity.InventoryStsDataObject

class InventoryStsSelectCallback(private val l: List<InventoryStsDataObject>) : (String)->Unit {

    override fun invoke(name: String) {
        Util.Schedulers.runOnIO(InventoryStsSaveAction(l, name))
    }


}
