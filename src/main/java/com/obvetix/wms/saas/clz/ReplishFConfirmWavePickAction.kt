/*
 * Defers askApi2ConfirmWavePick on a fixed ReplishF until invoked; it holds no state besides
 * target.
 */
package com.obvetix.wms.saas.clz

/**
 * Callback that triggers the wave-pick confirmation on the given screen.
 */
class ReplishFConfirmWavePickAction(private val target: ReplishF): Function0<Unit> {
    override fun invoke() {
        target.askApi2ConfirmWavePick()
    }

}
