/*
 * Runs the confirm flow: an SKU check when needed, then quantity entry, then clearing the input
 * and sending the confirmation.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.entity.pick.collectSn

class DoConfirmAction(
    private val distributeF: PickDistributeF
) : () -> Unit {
    override fun invoke() {
        // Tasks that collect serial numbers skip the SKU check and go straight to quantity entry.
        when (collectSn(PickDistributeF.current)) {
            true -> distributeF.getPickQty(false) {
                distributeF.clearInput()
                distributeF.doConfirmActually(it)
            }

            else -> distributeF.checkSku(false, false) {
                distributeF.getPickQty(false) {
                    distributeF.clearInput()
                    distributeF.doConfirmActually(it)
                }
            }
        }
    }
}
