/*
 * Routes a successful pick-task query according to the shared companion taskType. It stores the
 * non-null tasks in the companion pickTasks, stores the scanned code in plaid for both plaid
 * modes, and then chooses the next page. For a non-empty list, collectSn on the first task picks
 * PICK_COLLECT_SN or PICK_DISTRBUTE_TASK. Each mode treats an empty result differently. A taskType
 * matching none of the three branches changes nothing and opens no page.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.logger.Logger
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.PICK_COLLECT_SN
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.PICK_DISTRBUTE_TASK
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.PICK_DISTRIBUTE_TASKCODE
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PICK_TASK_CODE
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PLAID_ARTI
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PLAID_SYS
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.pickTasks
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.plaid
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.taskType
import com.obvetix.wms.saas.entity.pick.PickTaskEntity
import com.obvetix.wms.saas.entity.pick.collectSn

/**
 * Stores the queried pick tasks and opens the page that fits the current task type.
 */
internal class TaskDistributeHandler(private val code: String,
                                     private val distributeF: PickDistributeF) :
        (PickTaskEntity) -> Unit {

    override fun invoke(taskEntity: PickTaskEntity) {
        when (taskType) {
            TYPE_TASK_BY_PLAID_ARTI -> {
                plaid = code
                // filterNotNull drops null entries, so a list holding only nulls becomes empty. A
                // null data field leaves pickTasks null.
                pickTasks = taskEntity.data?.filterNotNull()?.toMutableList()

                // In this mode only, an empty result is not an error: pickTasks is normalised to
                // null and the task-code page opens instead.
                if (pickTasks.isNullOrEmpty()) {
                    pickTasks = null
                    distributeF.startTo(PICK_DISTRIBUTE_TASKCODE)
                } else {
                    // Only the first task is tested. For example, if collectSn is false for the
                    // first of three tasks, PICK_DISTRBUTE_TASK opens whatever the other two need.
                    distributeF.startTo(if (collectSn(pickTasks?.getOrNull(0))) {
                        PICK_COLLECT_SN
                    } else {
                        PICK_DISTRBUTE_TASK
                    })
                }


            }

            // plaid is not assigned in this mode, so any value from an earlier scan stays in
            // place.
            TYPE_TASK_BY_PICK_TASK_CODE -> {
                pickTasks = taskEntity.data?.filterNotNull()?.toMutableList()
                // Here an empty result shows the translated data-error message and logs it.
                // pickTasks stays an empty list, or null when data was null, and no page opens.
                if (pickTasks.isNullOrEmpty()) {
                    distributeF.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))

                    Logger.log("数据异常，没有任务明细")
                } else {
                    distributeF.startTo(if (collectSn(pickTasks?.getOrNull(0))) {
                        PICK_COLLECT_SN
                    } else {
                        PICK_DISTRBUTE_TASK
                    })
                }
            }

            TYPE_TASK_BY_PLAID_SYS -> {
                // Behaves like the manual plaid mode, except that an empty result is reported as
                // an error instead of opening the task-code page.
                plaid = code
                pickTasks = taskEntity.data?.filterNotNull()?.toMutableList()
                if (pickTasks.isNullOrEmpty()) {
                    distributeF.showMsg(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR))

                    Logger.log("数据异常，没有任务明细")
                } else {
                    distributeF.startTo(if (collectSn(pickTasks?.getOrNull(0))) {
                        PICK_COLLECT_SN
                    } else {
                        PICK_DISTRBUTE_TASK
                    })
                }
            }
        }


    }
}
