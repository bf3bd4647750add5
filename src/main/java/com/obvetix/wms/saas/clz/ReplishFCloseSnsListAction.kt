/*
 * Binds close on one ReplishF instance into a no-argument callback.
 */
package com.obvetix.wms.saas.clz

/**
 * Callback that closes the given screen when invoked.
 */
class ReplishFCloseSnsListAction(private val target: ReplishF): Function0<Unit> {
    override fun invoke() {
        target.close()
    }

}
