/*
 * Factory object that supplies a Bus for the receipt screen's companion.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.bus.Bus

/**
 * Each call returns a new Bus instance, never a shared one.
 */
internal object ReceiptFCompanionBusFactory : ()->Bus{
    override fun invoke() = com.obvetix.wms.base.bus.Bus()
}
