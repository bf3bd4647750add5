package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus

/*
 *@Description 创建 bus 对象工厂
 */
object BusFactory : ()->Bus {
    /**
     * Returns a new Bus on each call, so callers never share an instance.
     */
    override fun invoke(): Bus {
        return Bus()
    }
}
