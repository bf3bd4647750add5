/*
 * Returns a new, empty Bus each time this object is invoked.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus

object InvFBusInitializer : () -> Bus{
    override fun invoke(): Bus {
        return Bus()
    }
}
