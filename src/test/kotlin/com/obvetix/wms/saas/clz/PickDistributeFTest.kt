/*
 * Runs the pick-and-distribute job in its three modes, each chosen through the PICK_JOB_MODE user
 * setting before the job opens. pickAll picks the first batch and returns, for each cart position,
 * its code and total quantity from PickDistributeF.distributeDatas. The tests compare these pairs
 * with the split they expect and with the detail status stored in the stub.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PICK_TASK_CODE
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PLAID_ARTI
import com.obvetix.wms.saas.clz.PickDistributeF.Companion.TYPE_TASK_BY_PLAID_SYS
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pick and sort in each job mode: one batch picked, then the page of what each cart position gets. */
@RunWith(RobolectricTestRunner::class)
class PickDistributeFTest : PickVariantJobTest() {

    private fun scan(mode: String, code: String) {
        setting(PickDistributeF.PICK_JOB_MODE, mode)
        open("pickDistribute")
        // The job reads the setting after opening; the wait keeps the scan from arriving before
        // taskType matches the mode.
        await { PickDistributeF.taskType == mode }
        enter("edit_taskCode", code)
    }

    /** Picks [qty] of the first batch and answers the positions the page then shows. */
    private fun pickAll(loc: String, qty: String): List<Pair<String?, Int?>> {
        awaitLine(PickDistributeF.PICK_DISTRBUTE_TASK, loc)
        enter("pickQty", qty)
        await { page() == PickDistributeF.PICK_DISTRIBUTE }
        return PickDistributeF.distributeDatas!!.map { it.posCode to it.totalQty?.toInt() }
    }

    @Test
    fun cartAssignedBySystem() {
        scan(TYPE_TASK_BY_PLAID_SYS, "CART02")
        // 6 picked split as 4 to position 01 and 2 to 02, closing both details of pk5.
        assertEquals(listOf("01" to 4, "02" to 2), pickAll("P-01-01", "6"))
        assertEquals(listOf("CLOSED", "CLOSED"), task("pk5")["details"].map { it.str("status") })
    }

    @Test
    fun byTaskCode() {
        scan(TYPE_TASK_BY_PICK_TASK_CODE, "PK0005")
        assertEquals(listOf("01" to 4, "02" to 1), pickAll("P-01-01", "5"))
        // 5 picked split as 4 + 1. The third detail keeps 0 picked and stays OPEN.
        assertEquals(listOf("4" to "CLOSED", "1" to "CLOSED", "0" to "OPEN"), task("pk5")["details"].map { it.str("pickedQty") to it.str("status") })
    }

    @Test
    fun cartClaimedByHandTakesATask() {
        scan(TYPE_TASK_BY_PLAID_ARTI, "CART04")
        await { page() == PickDistributeF.PICK_DISTRIBUTE_TASKCODE }
        enter("edit_taskCode", "PK0006")
        assertEquals(listOf("01" to 3, "02" to 1), pickAll("P-01-02", "4"))
        assertEquals("CART04", task("pk6").str("cartCode"))
    }

    @Test
    fun refusesACartWithoutTasks() {
        // In system mode CART04 has no task to hand out, so the job shows RF_DATA_ERROR and stays
        // on the code page.
        scan(TYPE_TASK_BY_PLAID_SYS, "CART04")
        await { toast() != null }
        assertEquals(Translate.translate(Constant.TrasnKey.RF_DATA_ERROR), toast())
        assertEquals(PickDistributeF.PICK_DISTRIBUTE_CODE, page())
    }
}
