/*
 * Supplies a new Bus each time it is invoked, wherever a () -> Bus factory is expected.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus

internal object CompanionBusFactory : () -> Bus {

    override fun invoke(): Bus {
        return Bus()
    }
}
