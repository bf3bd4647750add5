/*
 * Fills query parameters: the current task code for by-pick-task-code queries, otherwise plaid
 * under "value". Either value may be null.
 */
package com.obvetix.wms.saas.clz

object DoQueryAction : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(params: MutableMap<String, Any?>) {
        if (PickDistributeF.taskType == PickDistributeF.TYPE_TASK_BY_PICK_TASK_CODE) {
            params.put("taskCode", PickDistributeF.current?.detail?.taskCode)
        } else {
            params.put("value", PickDistributeF.plaid)
        }
    }
}
