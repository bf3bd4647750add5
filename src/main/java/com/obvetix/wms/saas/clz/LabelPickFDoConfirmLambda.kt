/*
 * Confirms a label pick. If the current task collects serial numbers, the collected count must
 * equal the task's total quantity. Otherwise the SKU check runs first. Both paths clear input,
 * confirm, then show success, clear and close the owner.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.entity.pick.collectSn
import java.math.BigDecimal

class LabelPickFDoConfirmLambda(
    private val owner: LabelPickF
) : () -> Unit {
    override fun invoke() {
        if (collectSn(PickF.current)) {
            // compareTo ignores scale, so 5.00 matches 5. Null counts become zero, so a missing
            // count and a missing total compare equal and confirmation goes ahead.
            if ((owner.snCollectedQty ?: BigDecimal.ZERO).compareTo(PickF.current?.detail?.totalQty ?: BigDecimal.ZERO) == 0) {
                owner.clearInput()
                owner.doConfirmActually {
                    owner.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    owner.clear()
                    owner.close()
                }
            } else {
                owner.showMsg(Translate.translate(Constant.TrasnKey.RF_SERIAL_NUM_MUST_SAME_WITH_SYS))
            }
        } else {
            owner.checkSku(false, false) {
                owner.clearInput()
                owner.doConfirmActually {
                    owner.showMsg(Translate.translate(Constant.TrasnKey.RF_ACTION_SUCCESS))
                    owner.clear()
                    owner.close()
                }
            }
        }
    }
}
