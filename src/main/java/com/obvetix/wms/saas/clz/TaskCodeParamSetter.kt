package com.obvetix.wms.saas.clz

import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PICK_TASK_CODE
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.taskType

/**
 * Puts the scanned code under "taskCode" or "value", depending on the task type.
 */
internal class TaskCodeParamSetter(private val code: String) : (MutableMap<String, Any>) -> Unit {
    /**
     * The task-code type sends the scan as "taskCode"; every other type, including an unset one,
     * sends it as "value".
     */
    override fun invoke(map: MutableMap<String, Any>) {
        when (taskType) {
            TYPE_TASK_BY_PICK_TASK_CODE -> {
                map["taskCode"] = code
            }

            else -> { map["value"] = code}

        }
    }
}
