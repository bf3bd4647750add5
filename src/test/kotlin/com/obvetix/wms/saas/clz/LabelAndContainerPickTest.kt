/*
 * Tests the label pick and container pick jobs, which reuse PickF's pages and constants. The
 * shared base resets Dats config and actions before every test. It also registers two further jobs
 * by menu key, so subclasses can open them by name. Settings are written into the first user's
 * config in the stub, and the job reads them when its first page opens, so a test sets them before
 * open.
 */
package com.obvetix.wms.saas.clz

import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job pages of the picking variants, opened from their menu entry against the stand-in. */
abstract class PickVariantJobTest : StandInJobTest("labelPick", LabelPickF::class.java) {
    @Before
    fun jobs() {
        Dats.clearConfig()
        Dats.clearAction()
        // Maps menu keys to job classes so open("containerPick") and open("pickDistribute") can
        // find them.
        BaseActivityClzs["containerPick"] = ContainerPickF::class.java
        BaseActivityClzs["pickDistribute"] = PickDistributeF::class.java
    }

    /** The user's setting [key] at the stand-in, which the job reads when its first page opens. */
    fun setting(key: String, value: String) = (stub.state["users"][0]["settings"]["config"] as ObjectNode).put(key, value)

    /** Waits for the task page to show the line at [loc] (the page fills in once the settings are in). */
    fun awaitLine(page: String, loc: String) = await { page() == page && top().idAt("edit_loc")?.valueAsString() == loc }
    /**
     * Searches the details of every pick task; first throws if the id is absent, which fails the
     * test.
     */
    fun line(id: String) = stub.state["pickTasks"].flatMap { it["details"] }.first { it.str("id") == id }
    fun task(id: String) = stub.state["pickTasks"].first { it.str("id") == id }
}

@RunWith(RobolectricTestRunner::class)
class LabelAndContainerPickTest : PickVariantJobTest() {

    @Test
    fun picksALabelWholeOnScanningItsSku() {
        // With checkSku granted, one SKU scan closes line pd4 with its whole 12 picked, and no
        // quantity is typed.
        Dats.actions.add(Dats.id_checkSku())
        open("labelPick")
        enter("edit_taskCode", "OB0002")
        awaitLine(PickF.PICK_TASK, "P-01-01")
        enter("edit_sku", "6901234567892")
        await { line("pd4").str("status") == "CLOSED" }
        assertEquals("12", line("pd4").str("pickedQty"))
        await { page() == PickF.PICK_CODE }
    }

    @Test
    fun quickPickConfirmsTheLabelWithoutTheTaskPage() {
        // Set before open, this lets the task code alone close pd4, and the job ends on PICK_CODE
        // without the task page being worked.
        setting("if_quick_pick", "true")
        open("labelPick")
        enter("edit_taskCode", "OB0002")
        await { line("pd4").str("status") == "CLOSED" }
        assertEquals(PickF.PICK_CODE, page())
    }

    @Test
    fun refusesALabelWithoutTask() {
        open("labelPick")
        enter("edit_taskCode", "OB0001")
        await { toast() != null }
        assertEquals("Nothing to pick for OB0001", toast())
        assertEquals(PickF.PICK_CODE, page())
    }

    @Test
    fun picksAContainerAfterBindingATransportContainer() {
        // With bind2transCont on, the container code first leads to a page asking for a transport
        // container, whose code TB0001 is then stored on task pk4.
        setting("bind2transCont", "true")
        open("containerPick")
        enter("edit_taskCode", "OB0003")
        await { page() == ContainerPickF.BIND_TRANSCONT }
        enter("edit_taskCode", "TB0001")
        awaitLine(PickF.PICK_TASK, "P-01-02")
        assertEquals("TB0001", task("pk4").str("transContainerCode"))
        enter("pickQty", "5")
        await { line("pd5").str("status") == "CLOSED" }
        assertEquals("5", line("pd5").str("pickedQty"))
    }
}
