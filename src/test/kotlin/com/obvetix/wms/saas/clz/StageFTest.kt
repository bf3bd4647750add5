/*
 * Drives StageF through tray, container and pallet staging and checks the containers and
 * stageLocations rows the stub keeps. Pallets are containers rows as well, found by code through
 * container().
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Staging (StageF): containers onto a tray, a container and a pallet onto stage locations. */
@RunWith(RobolectricTestRunner::class)
class StageFTest : StandInJobTest("stage", StageF::class.java) {
    private fun container(code: String) = row("containers", "code", code)

    @Test
    fun putsTwoContainersOnATrayAndTakesOneOff() {
        open("stageTray")
        enter("edit_lpn", "PLT001", StageF.ADD_TO_TRAY)
        listOf("OB0001", "OB0002").forEachIndexed { i, code ->
            enter("edit", code)
            await { text("scan_add_qty") == "${i + 1}" }
        }
        // With anti_scan on, the next scan takes a container off: OB0001 loses its palletCode
        // while the add count stays 2.
        toggle("anti_scan")
        enter("edit", "OB0001")
        await { text("scan_remove_qty") == "1" }
        assertEquals(listOf(null, "PLT001"), listOf("OB0001", "OB0002").map { container(it).str("palletCode") })
        assertEquals("2", text("scan_add_qty"))
    }

    @Test
    fun stagesAContainerAtItsProposedLocationAndOneAtALocationInUse() {
        open("stageContainer")
        enter("edit_container", "OB0001", StageF.CONTAINER_STAGE)
        // The proposed location is the last word of the stageLoc text.
        assertEquals("STG-01", text("stageLoc")?.substringAfterLast(" "))
        enter("edit_code", "STG-01", StageF.CONTAINER_STAGE_CODE)

        enter("edit_container", "OB0003", StageF.CONTAINER_STAGE)
        assertEquals("STG-02", text("stageLoc")?.substringAfterLast(" "))
        // STG-01 is not OB0003's proposed STG-02 and already holds OB0001, so the page asks first
        // and answer(true) accepts.
        enter("edit_code", "STG-01")
        answer(true)
        await { page() == StageF.CONTAINER_STAGE_CODE }
        assertEquals(listOf("STG-01", "STG-01"), listOf("OB0001", "OB0003").map { container(it).str("stageLocationCode") })
        // The stage location lists both containers in scan order.
        assertEquals("[\"OB0001\",\"OB0003\"]", row("stageLocations", "locationCode", "STG-01")["containers"].toString())
    }

    @Test
    fun stagesAPallet() {
        // Puts OB0002 on PLT001 first, so the pallet counts one container.
        container("OB0002").put("palletCode", "PLT001")
        open("stagePallet")
        enter("edit_pallet", "PLT001", StageF.PALLET_STAGE)
        assertEquals("1", text("out_bond_container_qty"))
        enter("edit_code", "STG-01", StageF.PALLET_STAGE_CODE)
        // Staging the pallet sets its own locationCode and the stageLocationCode of the container
        // on it.
        assertEquals("STG-01" to "STG-01", container("PLT001").str("locationCode") to container("OB0002").str("stageLocationCode"))
    }

    @Test
    fun refusesATrayThatDoesNotExist() {
        open("stageTray")
        enter("edit_lpn", "PLT999")
        assertEquals("No pallet PLT999", message())
        // An unknown pallet keeps the page on the code entry.
        assertEquals(StageF.ADD_TO_TRAY_CODE, page())
    }
}
