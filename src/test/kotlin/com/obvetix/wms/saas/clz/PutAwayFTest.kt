/*
 * Tests put-away of a single LPN through PutAwayF and of a cart through CartPutAwayF. Before each
 * test CartPutAwayF is registered under its menu key, and the overridePutaway grant is added.
 * stock() shows an inventory row as location/lpn, so one string tells whether stock moved and
 * whether it changed LPN. task() reads a put-away task with its details. Cart tests follow
 * CartPutAwayF's static current line by its batchId as lines are skipped, confirmed or split.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Put-away of an LPN and of a cart, driven through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PutAwayFTest : StandInJobTest("putaway", PutAwayF::class.java) {
    @Before
    fun jobs() {
        Dats.actions.add(Dats.id_overridePutaway())
        BaseActivityClzs["cartPutaway"] = CartPutAwayF::class.java
    }

    /**
     * A row without an LPN reads as "null" here, as the cart test expects for stock taken off its
     * cart.
     */
    private fun stock(id: String) = stub.state["inventory"].first { it.str("id") == id }.let { it.str("locationCode") + "/" + it.str("lpn") }
    private fun task(id: String) = stub.state["putawayTasks"].first { it.str("id") == id }

    @Test
    fun putsAnLpnAwayToItsProposedLocation() {
        open("putaway")
        enter("edit_putawayCode", "LPN0002")
        await { page() == PutAwayF.PUTAWAY_TASK }
        click("confirm")
        await { task("pt1").str("status") == "DONE" }
        // Confirming with no change puts inv6 at the proposed A-01-02 and keeps LPN0002.
        assertEquals("A-01-02/LPN0002", stock("inv6"))
    }

    @Test
    fun putsAnLpnAwayToAnotherLocationThatTracksLpns() {
        open("putaway")
        enter("edit_putawayCode", "LPN0002")
        await { page() == PutAwayF.PUTAWAY_TASK }
        click("changeLoc")
        await { page() == PutAwayF.PUTAWAT_CHANGELOC }
        enter("confirm_loc", "A-02-01")
        await { (top() as PutAwayF).locInfo?.code == "A-02-01" }
        // A-02-01 asks for an LPN, and the row takes the scanned LPN1002 in place of LPN0002.
        enter("confirm_lpn", "LPN1002")
        await { page() == PutAwayF.PUTAWAY_CODE }
        assertEquals("A-02-01/LPN1002", stock("inv6"))
    }

    @Test
    fun refusesAnLpnWithoutTaskAndALocationThatIsNoInventoryLocation() {
        open("putaway")
        enter("edit_putawayCode", "LPN0001")
        await { toast() != null }
        assertEquals("No put-away task for LPN LPN0001", toast())
        assertEquals(PutAwayF.PUTAWAY_CODE, page())

        enter("edit_putawayCode", "LPN0002")
        await { page() == PutAwayF.PUTAWAY_TASK }
        click("changeLoc")
        await { page() == PutAwayF.PUTAWAT_CHANGELOC }
        enter("confirm_loc", "STG-01")
        await { (top() as PutAwayF).locInfo?.code == "STG-01" }
        click("submit")
        // The earlier toast still counts as shown, so the wait matches the new message by its
        // start.
        await { toast()?.startsWith("Location") == true }
        assertEquals("Location STG-01 is not an inventory location", toast())
        // inv6 stays where it started.
        assertEquals("DOCK-01/LPN0002", stock("inv6"))
    }

    @Test
    fun skipsOneCartLineAndConfirmsTheOther() {
        open("cartPutaway")
        enter("edit_putawayCode", "CART03")
        await { page() == PutAwayF.PUTAWAY_TASK && CartPutAwayF.current != null }
        assertEquals("pb3", CartPutAwayF.current?.detail?.batchId)
        click("doSkip")
        await { CartPutAwayF.current?.detail?.batchId == "pb4" }
        click("confirm")
        await { task("pt3")["details"].any { it.str("status") == "DONE" } }
        // The confirmed pb4 closes and the skipped pb3 stays open. Stock inv8 leaves the cart for
        // P-01-01, while inv9 is still on CART03 at DOCK-02.
        assertEquals(listOf("pb4" to "DONE", "pb3" to "OPEN"), task("pt3")["details"].map { it.str("batchId") to it.str("status") })
        assertEquals("P-01-01/null", stock("inv8"))
        assertEquals("DOCK-02/CART03", stock("inv9"))
    }

    @Test
    fun goesOnToTheCartLineAfterAConfirmedOne() {
        open("cartPutaway")
        enter("edit_putawayCode", "CART05")
        await { page() == PutAwayF.PUTAWAY_TASK && CartPutAwayF.current?.detail?.batchId == "pb5" }
        click("confirm")
        await { CartPutAwayF.current?.detail?.batchId != "pb5" }
        assertEquals("pb6 1 / 2", CartPutAwayF.current?.detail?.batchId + " " + text("index"))
    }

    @Test
    fun movesATypedQuantityOfACartLineWithItsSerialsInOneConfirm() {
        open("cartPutaway")
        enter("edit_putawayCode", "CART05")
        await { page() == PutAwayF.PUTAWAY_TASK && CartPutAwayF.current != null }
        click("doSkip")
        await { CartPutAwayF.current?.detail?.batchId == "pb6" }
        click("changeLoc")
        await { page() == PutAwayF.PUTAWAT_CHANGELOC }
        enter("qty", "2")
        enter("confirm_loc", "P-01-01", BaseFragmentV1.COLLECT_SN)
        val f = top() as CartPutAwayF
        // Waits for the line's five serials to be loaded before scanning; five matches its
        // totalQty before the move.
        await { f.cache.size == 5 }
        enter("edit_sn", "PHX1E0000001")
        await { f.scanded.size == 1 }
        // The second scan carries the serial after an SKU barcode and an S. It still counts as
        // PHX1E0000002, and with 2 of 2 collected the move is sent.
        enter("edit_sn", "6901234567908SPHX1E0000002")
        await { page() == PutAwayF.PUTAWAY_TASK && CartPutAwayF.current?.detail?.totalQty?.toInt() != 5 }
        // 5 - 2 leaves 3 on the cart line, and the moved serials sit on the new P-01-01 row.
        assertEquals(3, CartPutAwayF.current?.detail?.totalQty?.toInt())
        assertEquals("[\"PHX1E0000001\",\"PHX1E0000002\"]", stub.state["inventory"].first { it.str("warehouseSkuId") == "ws2" && it.str("locationCode") == "P-01-01" }["serialNumbers"].toString())
    }
}
