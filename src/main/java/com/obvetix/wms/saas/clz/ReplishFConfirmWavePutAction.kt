/*
 * Defers askApi2ConfirmWavePut on a fixed ReplishF until invoked, holding no other state.
 */
package com.obvetix.wms.saas.clz

/**
 * Callback that triggers the wave-put confirmation on the given screen.
 */
class ReplishFConfirmWavePutAction(private val target: ReplishF): Function0<Unit> {
    override fun invoke() {
        target.askApi2ConfirmWavePut()
    }

}
