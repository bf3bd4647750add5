/*
 * No-argument action that moves the ReplishF screen to PICK_COLLECT_SN.
 */
package com.obvetix.wms.saas.clz

class CheckLpnCollectSn(private val f: ReplishF) : () -> Unit {
    override fun invoke() = f.startTo(ReplishF.PICK_COLLECT_SN)
}
