/*
 * Drives PickF, which picks by pick-task code, and ShipmentPickF, which picks by shipment task.
 * The tests check the stub's pick-task details and inventory rows along with PickF's static
 * current, locSelected and loc2Select. Before each test the Dats actions get four grants, which
 * the last test partly removes to run without location and SKU checks. Menus and unit choices are
 * worked through the dialogs Robolectric records. stock() formats a row as qty/allocatedQty, so
 * one string shows what left the shelf and what was released.
 */
package com.obvetix.wms.saas.clz

import android.view.ViewGroup
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Picking by pick-task code (PickF) and by shipment task (ShipmentPickF) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PickFTest : StandInJobTest("pick", PickF::class.java) {
    @Before
    fun jobs() {
        Dats.withAction(null)
        // Grants location and SKU checks, short pick and override pick; a test that must run
        // without some of them removes them afterwards.
        listOf("checkLocation", "checkSku", "shortPick", "overridePick").forEach { Dats.actions.add(it) }
        BaseActivityClzs["shipmentPick"] = ShipmentPickF::class.java
    }

    /** Waits for the line's page to show its location: the settings arrive after the page opens. */
    private fun shows(page: String, loc: String) = await { page() == page && (top().idAt("edit_loc") as EditImpl).hint == loc }
    /** Taps the stock row that the location list shows at [loc] with lot [lot], on its lot. */
    private fun row(loc: String, lot: String) {
        // Waits for the list's data as well as the page, since shown() reads the rows as they are
        // at the call.
        await { page() == PickF.PICK_SELECT_LOC && top().listAt("list")!!.datas().isNotEmpty() }
        val rows = shown("list")
        // A stock row shows as a Location line followed by its Lot line. The click goes on the Lot
        // line, and first() fails the test when no pair matches.
        rows.indices.first { rows[it].second == listOf("Location", loc) && rows[it + 1].second == listOf("Lot", lot) }.let { rows[it + 1].first.performClick() }
    }
    /** Chooses an entry of the page's "more" menu, as the user does in its dialog. */
    private fun more(name: String) = click("moreMenu").also { choose(name) }
    private fun unit(name: String) = (top().idAt("pickUnit") as SpinnerImpl).showDialog().also { choose(name) }
    private fun choose(name: String) {
        // Runs pending main-thread work so the dialog opened just before is shown and laid out.
        shadowOf(Looper.getMainLooper()).idle()
        fun find(v: View): View? = if (v is TextView && v.text.toString() == name) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searches depth-first through every dialog still showing and clicks the first TextView
        // whose text equals name; firstNotNullOf throws when none has it.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOf { find(it.window!!.decorView) }.performClick()
    }
    /** Waits for the toast [key] names, so a refusal is seen before the next step. */
    private fun refused(key: String) = Translate.translate(key).also { msg -> await { toast() == msg } }
    private fun line(id: String) = stub.state["pickTasks"].flatMap { it["details"] }.first { it.str("id") == id }
    private fun stock(id: String) = stub.state["inventory"].first { it.str("id") == id }.let { it.str("qty") + "/" + it.str("allocatedQty") }

    @Test
    fun picksATwoLineTaskByTaskCodeTheSkippedLineLast() {
        open("pick")
        enter("edit_taskCode", "PK0001")
        shows(PickF.PICK_TASK, "P-01-01")
        // Skipping pd1 moves on to the serial-number line pd2 at P-01-02, and the skipped line
        // comes back after it.
        more("Skip")
        shows(PickF.PICK_COLLECT_SN, "P-01-02")
        enter("edit_loc", "P-01-02")
        enter("edit_sn", "PHX1A0000001")
        enter("edit_sn", "PHX1A0000002")
        shows(PickF.PICK_TASK, "P-01-01")
        assertEquals("CLOSED", line("pd2").str("status"))
        assertEquals("3/0", stock("inv3"))
        // Relies on the third stored inventory row being the serial stock; the two scanned serials
        // are gone from its list.
        assertEquals(listOf("PHX1A0000003", "PHX1A0000004", "PHX1A0000005"), stub.state["inventory"][2]["serialNumbers"].map { it.asText() })

        enter("edit_loc", "P-01-01")
        enter("edit_sku", "6901234567892")
        enter("pickQty", "6")
        await { page() == PickF.PICK_CODE }
        assertEquals("CLOSED" to "6", line("pd1").str("status") to line("pd1").str("pickedQty"))
        // Before picking, inv2 reads 36/6, as the refusal test shows, so taking 6 lowers both
        // numbers by 6.
        assertEquals("30/0", stock("inv2"))
    }

    @Test
    fun picksAShipmentTaskInTwoGoesTheSecondFromAnotherLocation() {
        open("shipmentPick")
        enter("edit_taskCode", "PK0002")
        shows(PickF.PICK_TASK, "P-01-02")
        enter("edit_loc", "P-01-02")
        enter("edit_sku", "CABLE-C")
        enter("pickQty", "4")
        await { PickF.current?.detail?.id == "pd3-2" }
        assertEquals("CLOSED" to "4", line("pd3").str("status") to line("pd3").str("qty"))
        // Picking 4 of the 10 ordered closes pd3 at 4 and leaves the other 6 on a new open line,
        // pd3-2.
        assertEquals("OPEN" to "6", line("pd3-2").str("status") to line("pd3-2").str("qty"))

        more("Other location")
        await { page() == PickF.PICK_CHANGE_LOC }
        enter("confirm_loc", "DOCK-02")
        row("DOCK-02", "")
        await { PickF.locSelected?.inventoryId == "inv7" }
        enter("pickQty", "6")
        await { page() == PickF.PICK_CODE }
        assertEquals("CLOSED", stub.state["pickTasks"][1].str("status"))
        assertEquals("96/0", stock("inv5"))
        // inv5 ends at 96 here and at 97 after the short pick of 3 below, so each pick takes
        // exactly its amount off; inv7 gives the other 6.
        assertEquals("14/0", stock("inv7"))
    }

    @Test
    fun refusesWrongLocationSkuQuantityAndSerialsAndShortPicks() {
        open("pick")
        enter("edit_taskCode", "PK0001")
        shows(PickF.PICK_TASK, "P-01-01")
        enter("edit_loc", "P-01-02")
        refused(TrasnKey.RF_LOC_VERIFY_ERROR)
        enter("edit_loc", "P-01-01")
        enter("edit_sku", "MILK-1L")
        refused(TrasnKey.RF_SKU_VERIFY_ERROR)
        enter("edit_sku", "TSHIRT-01")
        // One box converts to 12 each, above the 6 the line asks for, so the pick is refused and
        // inv2 stays 36/6.
        unit("Box")
        // The page converts a typed quantity once its units, asked for on showing, have come.
        await { (top().idAt("pickQty") as EditImpl).setText("1"); text("pickQtyForEA") == "12 ( Each )" }
        enter("pickQty", "1")
        refused(TrasnKey.RF_CANT_PICK_OUT)
        assertEquals("36/6", stock("inv2"))
        unit("Each")

        (top().idAt("pickQty") as EditImpl).setText("4")
        // The 4 typed without confirming is booked as picked: pd1 closes with 4 and a short of 2,
        // and inv2 goes from 36/6 to 32/0 as the allocation is released.
        more("Short pick")
        shows(PickF.PICK_COLLECT_SN, "P-01-02")
        assertEquals(listOf("CLOSED", "4", "2"), listOf("status", "pickedQty", "shortPickQty").map { line("pd1").str(it) })
        assertEquals("32/0", stock("inv2"))

        enter("edit_loc", "P-01-02")
        enter("edit_sn", "PHX1A0000001")
        await { (top() as PickF).snCollectedQty?.toInt() == 1 }
        // The same serial in lower case is refused as repeated, so the repeat check ignores case.
        enter("edit_sn", "phx1a0000001")
        refused(TrasnKey.RF_SN_REPEATED)
        enter("edit_sn", "PHX1A0000009")
        await { toast() == "Serial number PHX1A0000009 is not in this stock" }
        assertEquals(1, (top() as PickF).snCollectedQty?.toInt())
        assertEquals("OPEN", line("pd2").str("status"))
    }

    @Test
    fun picksALineFromStockChosenInTheList() {
        open("pick")
        enter("edit_taskCode", "PK0001")
        shows(PickF.PICK_TASK, "P-01-01")
        more("Other location")
        await { page() == PickF.PICK_CHANGE_LOC }
        click("select")
        row("DOCK-02", "L2403")
        // The list offers three locations, and the chosen DOCK-02 lands in confirm_loc.
        assertEquals(listOf("A-01-01", "DOCK-01", "DOCK-02"), PickF.loc2Select?.map { it.locationCode })
        await { page() == PickF.PICK_CHANGE_LOC && (top().idAt("confirm_loc") as EditImpl).text.toString() == "DOCK-02" }
        enter("pickQty", "6")
        shows(PickF.PICK_COLLECT_SN, "P-01-02")
        assertEquals("CLOSED", line("pd1").str("status"))
        assertEquals("6/0" to "240/0", stock("inv8") to stock("inv1"))
        activity.ids { assertEquals(setOf(PickF.PICK_CODE, PickF.PICK_COLLECT_SN), it) }
        // pd1 was picked from elsewhere, so inv2 keeps its 36 while its allocation of 6 is
        // released.
        assertEquals("36/0", stock("inv2"))
    }

    @Test
    fun shortPicksTheLastShipmentLineWithoutScansWhenChecksAreNotGranted() {
        Dats.actions.removeAll(listOf("checkLocation", "checkSku"))
        open("shipmentPick")
        enter("edit_taskCode", "PK0002")
        await { page() == PickF.PICK_TASK && (top().idAt("edit_loc") as EditImpl).text.toString() == "P-01-02" }
        // Without checkSku the SKU field is disabled, and without checkLocation the location
        // already reads P-01-02, so the quantity can be given straight away.
        assertEquals(false, (top().idAt("edit_sku") as EditImpl).isEnabled)
        (top().idAt("pickQty") as EditImpl).setText("3")
        more("Short pick")
        await { page() == PickF.PICK_CODE }
        // 3 picked and 7 short make up the line's 10; inv5 loses just the 3.
        assertEquals(listOf("CLOSED", "3", "7"), listOf("status", "pickedQty", "shortPickQty").map { line("pd3").str(it) })
        assertEquals("97/0", stock("inv5"))
    }
}
