/*
 * Pushes a data map into the list widget, if there is one.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.IWidget

class ReplishFUpdateTaskUi(private val list: IWidget?): (Map<String, String>) -> Unit {
    override fun invoke(dat: Map<String, String>) {
        list?.setValue(dat)
    }
}
