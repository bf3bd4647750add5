/*
 * Robolectric tests of the cycle count job. They scan a task, a location and items, enter counted
 * quantities, and check the status, countedQty and difference written to the task's detail rows in
 * stub.state. Other tests add stock lines the task lacks through the add-stock page and request a
 * recount from the difference list. They also check the refusal messages for unknown codes.
 */
package com.obvetix.wms.saas.clz

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.fasterxml.jackson.databind.node.ArrayNode
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.stub.rows
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Cycle count (CycleF) of task CC0001 through its pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CycleFTest : StandInJobTest("cycle", CycleF::class.java) {
    /**
     * Reads detail rows of the first cycle count task only; first throws if no row has the id.
     */
    private fun line(id: String) = stub.state.rows("cycleCountTasks")[0].rows("details").first { it.str("id") == id }
    /**
     * Joins status, countedQty and difference with spaces; a missing field prints as null, as in
     * "OPEN null null 1".
     */
    private fun counted(id: String) = line(id).let { "${it.str("status")} ${it.str("countedQty")} ${it.str("difference")}" }

    private fun toLocation(loc: String) {
        open("cycle")
        enter("edit_taskCode", "CC0001", CycleF.CYCLE_LOC)
        enter("edit_code", loc, CycleF.CYCLE_ITEM)
    }

    /** Scans the item and enters the counted qty as often as asked. */
    private fun count(item: String, vararg qty: String) {
        enter("edit_code", item, CycleF.CYCLE_TASK)
        // Each quantity is a separate entry; the tests below enter a count twice when it differs
        // from the system quantity.
        qty.forEach { enter("cycledQty", it) }
    }

    /** From CABLE-C's task page at P-01-02 to the add-stock page, once its owner and status lists are filled. */
    private fun toAddStock() {
        toLocation("P-01-02")
        enter("edit_code", "CABLE-C", CycleF.CYCLE_TASK)
        click("addStock")
        // Waits until both the owner and inventorysts spinners hold items, since choose needs them
        // filled.
        await { page() == CycleF.CYCLE_ADD_STOCK && listOf("owner", "inventorysts").all { (top().idAt(it) as SpinnerImpl).adapter.l.isNotEmpty() } }
    }

    private fun tapRow(pos: Int) {
        // Searches depth-first for the first RecyclerView inside the list widget.
        fun find(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val rv = find(top().idAt("list") as View)!!
        // The RecyclerView is measured and laid out by hand at 480 by 800 so that view holders
        // exist for findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 800)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    }

    @Test
    fun countsALocationWithAMatchingAndADifferingLine() {
        toLocation("P-01-02")
        count("CABLE-C", "100")
        await { page() == CycleF.CYCLE_ITEM }
        // This line is counted as 4 twice and is expected to end as ccd2 with difference -1.
        count("6901234567908", "4", "4")
        // Finishing the location returns to the location page, recommending A-01-01 next.
        await { page() == CycleF.CYCLE_LOC && text("recommonLoc")?.endsWith("A-01-01") == true }
        assertEquals(listOf("COUNTED 100 0", "COUNTED 4 -1"), listOf("ccd3", "ccd2").map { counted(it) })
    }

    @Test
    fun requestsARecountFromTheDifferenceList() {
        toLocation("P-01-02")
        count("CABLE-C", "90", "90")
        await { page() == CycleF.CYCLE_ITEM }
        click("diff")
        await { page() == CycleF.CYCLE_DIFF }
        tapRow(0)
        // reset sends CABLE-C back to the task page; ccd3 is reopened with its count cleared and
        // recount set to 1.
        click("reset")
        await { page() == CycleF.CYCLE_TASK }
        assertEquals("CABLE-C", text("skuCode"))
        assertEquals("OPEN null null 1", counted("ccd3") + " " + line("ccd3").str("recount"))
    }

    @Test
    fun countsAnEmptyLocationAndAllOfALocationAsZero() {
        open("cycle")
        enter("edit_taskCode", "CC0001", CycleF.CYCLE_LOC)
        enter("edit_code", "A-01-02")
        await { text("recommonLoc")?.endsWith("A-01-01") == true }
        enter("edit_code", "A-01-01", CycleF.CYCLE_ITEM)
        // zero, confirmed with yes, counts everything at the location as 0, giving ccd1 a
        // difference of -240.
        click("zero")
        answer(true)
        await { line("ccd1").str("status") == "COUNTED" }
        assertEquals(listOf("COUNTED 0 0", "COUNTED 0 -240"), listOf("ccd4", "ccd1").map { counted(it) })
    }

    @Test
    fun addsStockTheTaskLacks() {
        toAddStock()
        enter("edit_skuCode", "TSHIRT-01")
        // CycleF.skuId is set once the SKU code resolves.
        await { CycleF.skuId == "ws1" }
        choose("owner", "Acme Trading")
        choose("inventorysts", "Good")
        enter("cycledQty", "7")
        // A fifth detail row appears once the added stock is saved.
        await { stub.state.rows("cycleCountTasks")[0].rows("details").size == 5 }
        val added = line("ccd5")
        // The added line carries sysQty 0, so its difference equals the counted 7.
        assertEquals("P-01-02 ws1 wc1 GOOD 0 COUNTED 7 7", listOf("locationCode", "warehouseSkuId", "warehouseCompanyId", "inventorySts", "sysQty").joinToString(" ") { added.str(it)!! } + " " + counted("ccd5"))
    }

    @Test
    fun addsNoStockUnderAnEarlierSkuWhenACodeFindsNone() {
        toAddStock()
        enter("edit_skuCode", "TSHIRT-01")
        await { CycleF.skuId == "ws1" }
        // A code that finds no SKU shows a message. The later quantity entry is refused with
        // another message, and the detail count stays at 4.
        enter("edit_skuCode", "NOSUCH")
        message()
        choose("owner", "Acme Trading")
        choose("inventorysts", "Good")
        enter("cycledQty", "7")
        message()
        assertEquals(4, stub.state.rows("cycleCountTasks")[0].rows("details").size)
    }

    @Test
    fun addsStockUnderTheSkuChosenAmongOnesOfTheSameCode() {
        (stub.state["skus"] as ArrayNode).add(row("skus", "id", "ws1").deepCopy().put("id", "ws6").put("warehouseCompanyId", "wc2").put("companyId", "co2").put("name", "Cotton T-shirt (Globex)"))
        toAddStock()
        enter("edit_skuCode", "TSHIRT-01")
        val sku = top().idAt("skuName") as SpinnerImpl
        await { sku.adapter.l.size == 2 }
        // Taps the item in the list the dialog shows, as its rows do.
        listOf("Cotton T-shirt", "Cotton T-shirt (Globex)").forEach { sku.onClick(it, sku.adapter.l.indexOf(it)) }
        choose("owner", "Globex Retail")
        choose("inventorysts", "Good")
        enter("cycledQty", "7")
        await { stub.state.rows("cycleCountTasks")[0].rows("details").size == 5 }
        // The added line uses ws6, the SKU picked last.
        assertEquals("ws6", line("ccd5").str("warehouseSkuId"))
    }

    @Test
    fun asksEachLineForTheSecondEntryOfADifferingCount() {
        (stub.state.rows("cycleCountTasks")[0]["details"] as ArrayNode).add(line("ccd3").deepCopy().put("id", "ccd9").put("sysQty", 50))
        toLocation("P-01-02")
        count("CABLE-C", "30", "30")
        // After ccd3 is counted at 30, current moves to ccd9, which needs its own second entry; a
        // single 30 is refused and ccd9 stays OPEN.
        await { counted("ccd3") == "COUNTED 30 -70" && (top() as CycleF).current?.id == "ccd9" }
        message()
        enter("cycledQty", "30")
        assertEquals(Translate.translate(TrasnKey.RF_PLEASE_CHECK_QTY), message())
        assertEquals("OPEN", line("ccd9").str("status"))
    }

    @Test
    fun refusesAnUnknownTaskAndALocationOutsideTheTask() {
        open("cycle")
        enter("edit_taskCode", "CC9999")
        // Unknown task codes and locations outside the task are refused; after the refused
        // location the page stays on CYCLE_LOC.
        assertEquals("No open count task CC9999", message())
        enter("edit_taskCode", "CC0001", CycleF.CYCLE_LOC)
        enter("edit_code", "DOCK-01")
        assertEquals("Location DOCK-01 is not in count task CC0001", message())
        assertEquals(CycleF.CYCLE_LOC, page())
    }
}
