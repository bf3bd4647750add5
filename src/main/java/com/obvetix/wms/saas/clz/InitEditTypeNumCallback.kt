/*
 * Stateless singleton callback that applies typeNum to each edit widget it receives.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.weiget.viewImpl.EditImpl

object InitEditTypeNumCallback: (EditImpl)-> Unit {
    override fun invoke(edit: EditImpl) {
        edit.typeNum()
    }
}
