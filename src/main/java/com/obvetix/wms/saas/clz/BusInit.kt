/*
 * Factory that returns a new Bus on every invocation.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus

class BusInit : () -> Bus {
    override fun invoke(): Bus = Bus()
}
