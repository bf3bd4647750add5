/*
 * Tests ReplishF replenishment in its wave and idle-time jobs. The pick part carries stock from a
 * source location onto a carrying LPN, which is stored with no location. The put part sets that
 * stock down at the target. Each test first grants overrideReplish, and checks read inventory rows
 * by location, LPN and SKU through qty().
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.Translate
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Replenishment (ReplishF), wave and idle-time, pick part and put part, driven through its pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReplishFTest : StandInJobTest("replish", ReplishF::class.java) {
    @Before
    fun actions() {
        Dats.actions.add(Dats.id_overrideReplish())
    }

    /** Runs an entry of the page's more-menu as the menu does. */
    private fun menu(action: String) = top().support(action)(action, action, "click", top().idAt("moreMenu")!!, null)
    /** Quantity of the stock row at a location (null: carried) on an LPN (null: none). */
    private fun qty(loc: String?, lpn: String?, sku: String) = stub.state["inventory"]
        .firstOrNull { it.str("locationCode") == loc && it.str("lpn") == lpn && it.str("warehouseSkuId") == sku }?.str("qty")

    /** Scans the task code and the LPN to carry, up to the pick page. */
    private fun toPick(nav: String, task: String, lpn: String) {
        open(nav)
        enter("edit_taskCode", task)
        await { page() == ReplishF.PICK_LPN }
        enter("edit_lpn", lpn)
        await { page() == ReplishF.PICK_TASK }
    }

    @Test
    fun wavePickThenPutFromThePutMenu() {
        toPick("waveReplenishmentOff", "RP0001", "LPN9001")
        click("confirm")
        await { page() == ReplishF.PICK_CODE }
        // Picking 24 leaves 216 of 240 (216 + 24) at A-01-01 and puts 24 on LPN9001.
        assertEquals("216" to "24", qty("A-01-01", "LPN0001", "ws1") to qty(null, "LPN9001", "ws1"))

        activity.finish()
        open("waveReplenishmentPut")
        enter("editCode", "LPN9001")
        await { page() == ReplishF.PUT_TASK }
        click("confirm")
        // P-01-01 held 36 of ws1, so the put of 24 makes 60; the emptied carrying row stays with
        // 0.
        await { qty("P-01-01", null, "ws1") == "60" }
        assertEquals("0", qty(null, "LPN9001", "ws1"))
    }

    @Test
    fun idleTimePickGoesOnToPut() {
        toPick("leisureReplenishmentOff", "RP0002", "LPN9002")
        // startPut goes from the pick straight to the put page of the same job.
        menu("startPut")
        await { page() == ReplishF.PUT_TASK }
        // 108 + 12: the pick moved 12 from LPN0004 at A-02-01 onto LPN9002.
        assertEquals("108" to "12", qty("A-02-01", "LPN0004", "ws3") to qty(null, "LPN9002", "ws3"))
        click("confirm")
        await { qty("P-01-02", null, "ws3") == "12" }
        assertEquals("0", qty(null, "LPN9002", "ws3"))
    }

    @Test
    fun refusesAnLpnInUseAndMoreThanTheTaskFromAnotherLocation() {
        open("waveReplenishmentOff")
        enter("edit_taskCode", "RP0001")
        await { page() == ReplishF.PICK_LPN }
        enter("edit_lpn", "LPN0004")
        await { toast() != null }
        assertEquals("LPN LPN0004 is in use at A-02-01", toast())
        assertEquals(ReplishF.PICK_LPN, page())

        enter("edit_lpn", "LPN9001")
        await { page() == ReplishF.PICK_TASK }
        menu("doChangeLoc")
        await { page() == ReplishF.CHANGE_LOC }
        click("select")
        await { page() == ReplishF.SELECT_LOC && top().listAt("list")!!.datas().isNotEmpty() }
        assertEquals(listOf(listOf("Location", "P-01-01"), listOf("Lot", "L2401")), shown("list").map { it.second }.filter { it.firstOrNull() in setOf("Location", "Lot") })
        click("confirm")
        await { ReplishF.locSelected != null }
        // Clears earlier toasts so the wait below sees only the answer to 25.
        ShadowToast.reset()
        enter("pickQty", "25")
        await { toast() != null }
        // 25 is above the 24 this task asks for, as the wave test shows, so nothing leaves
        // P-01-01.
        assertEquals(Translate.translate(Constant.TrasnKey.RF_CANT_PICK_OUT), toast())
        assertEquals("36", qty("P-01-01", null, "ws1"))

        enter("pickQty", "10")
        await { qty(null, "LPN9001", "ws1") == "10" }
        // 10 moves: 36 - 10 = 26.
        assertEquals("26", qty("P-01-01", null, "ws1"))
    }
}
