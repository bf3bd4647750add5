/*
 * Exercises the inventory job through its query, transfer, move-all and summary pages. Each test
 * checks both what InvF exposes statically (invs and the current page) and the inventory rows the
 * stub holds afterwards. Every step that starts work waits for a page change or a toast before
 * state is read. The helpers read stub.state directly, so expected values come from the stored
 * rows and not from the page.
 */
package com.obvetix.wms.saas.clz

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Stock query, moves and the summary, driven through the inv pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InvFTest : StandInJobTest("inv", InvF::class.java) {
    private fun open() = open("inv")
    /**
     * Sets the text of the field for a later click, such as query, to use.
     */
    private fun type(id: String, value: String) = (top().idAt(id) as EditImpl).setText(value)
    private fun rows() = stub.state["inventory"].map { it as ObjectNode }
    /** SKU code and quantity of each stock row at a location. */
    private fun at(loc: String) = rows().filter { it.str("locationCode") == loc && it["qty"].asInt() > 0 }
        .map { r -> stub.state["skus"].first { it.str("id") == r.str("warehouseSkuId") }.str("code") + "=" + r["qty"].asInt() }.sorted()

    @Test
    fun queriesThenMovesPartOfARecordWithinItsFreeQuantity() {
        open()
        type("edit_loc", "P-01-01")
        click("query")
        await { page() == InvF.INV_DETAIL }
        assertEquals(listOf("inv2"), InvF.invs.map { it.id })
        click("transfer")
        await { page() == InvF.INV_TRANSFER }
        // The page prefills 30 although the row holds 36. The next step types 31, one above it,
        // and the refusal leaves the row at 36.
        assertEquals("30", (top().idAt("edit_qty") as EditImpl).valueAsString())
        enter("edit_loc", "STG-01")
        enter("edit_qty", "31")
        await { toast() != null }
        assertEquals(listOf("TSHIRT-01=36"), at("P-01-01"))
        // 10 is within the 30, so P-01-01 drops from 36 to 26 and STG-01 gets a row of 10.
        enter("edit_qty", "10")
        // Back on the query page, the refresh repeats the last search and opens its new result.
        await { page() == InvF.INV_DETAIL && InvF.invs.firstOrNull()?.onHandQty?.toInt() == 26 }
        assertEquals(listOf("TSHIRT-01=26"), at("P-01-01"))
        assertEquals(listOf("TSHIRT-01=10"), at("STG-01"))
    }

    @Test
    fun movesAllThatALocationHolds() {
        open()
        click("moveAll")
        await { page() == InvF.INV_TRANSFER_QUERY }
        type("edit_loc", "P-01-02")
        click("query")
        await { page() == InvF.INV_TRANSFER_ALL }
        enter("edit_loc", "P-01-01")
        // at() drops rows whose quantity is zero, so moved rows vanish from P-01-02. The wait ends
        // once PHONE-X1=2 alone is left there, and P-01-01 then holds PHONE-X1 at 3.
        await { at("P-01-02") == listOf("PHONE-X1=2") }
        assertEquals(listOf("CABLE-C=100", "PHONE-X1=3", "TSHIRT-01=36"), at("P-01-01"))
    }

    @Test
    fun summarySumsTheRowsOfALocation() {
        (stub.state["inventory"] as ArrayNode).add(rows().first { it.str("id") == "inv1" }.deepCopy().put("id", "inv1b").put("lpn", "LPN0009").put("qty", 60))
        open()
        click("sum")
        await { page() == InvF.SUM_QUERY }
        type("edit_sku", "TSHIRT-01")
        click("query")
        await { page() == InvF.SUM_DETAIL }
        // The expected map is built the same way from the stored rows: rows of ws1 in wh1 are
        // grouped by location and their quantities summed. toPlainString turns the page's decimals
        // into plain digit strings for the comparison.
        val held = rows().filter { it.str("warehouseSkuId") == "ws1" && it.str("warehouseId") == "wh1" }.groupBy { it.str("locationCode") }
        assertEquals(held.mapValues { (_, r) -> r.sumOf { it["qty"].asInt() }.toString() }, InvF.invs.associate { it.locationCode to it.onHandQty?.toPlainString() })
        assertEquals("300", top().listAt("list")!!.value().first { it.templete.id == "onHandQty" }.value)
    }

    @Test
    fun refusesAQueryWithNoFieldFilled() {
        open()
        click("query")
        await { toast() != null }
        assertEquals(InvF.INV_QUERY, page())
        assertEquals(0, InvF.invs.size)
    }
}
