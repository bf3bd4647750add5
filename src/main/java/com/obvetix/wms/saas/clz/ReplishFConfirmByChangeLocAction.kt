/*
 * Binds askApi2ConfirmByChangeLoc on one ReplishF instance into a no-argument callback for later
 * use.
 */
package com.obvetix.wms.saas.clz

/**
 * Callback that asks for confirmation with a changed location.
 */
class ReplishFConfirmByChangeLocAction(private val target: ReplishF): Function0<Unit> {
    override fun invoke() {
        target.askApi2ConfirmByChangeLoc()
    }

}
