/*
 * Forwards each received map unchanged to the wrapped list widget's setValue, the same as
 * InvFListValueSetter.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.ListImpl

class InvFListValueSetterSecond(private val listImpl: ListImpl) : (Map<String, String>) -> Unit {
    override fun invoke(map: Map<String, String>) {
        listImpl.setValue(map)
    }
}
