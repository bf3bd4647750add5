package com.obvetix.wms.saas.clz

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.stub.BackendStub
import com.obvetix.wms.stub.str
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Stock query, moves and the summary, driven through the inv pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class InvFTest {
    private val stub = BackendStub()
    private lateinit var activity: CommonActivity

    @Before
    fun start() {
        stub.start()
        Api.BASE = stub.url
        Api.AUTH = stub.url
        BaseActivity.jwt = stub.newSession("operator")
        BaseActivityClzs["inv"] = InvF::class.java
    }

    @After
    fun stop() = stub.stopAndDrain()

    /** Opens the menu entry as Menu2F does: its pages from the server, then CommonActivity. */
    private fun open() {
        var loaded = false
        Dats.pageAt(null, "inv") { BaseActivity.page = Page("0", it, null, true); loaded = true }
        await { loaded }
        Api.withNav("inv")
        activity = Robolectric.buildActivity(CommonActivity::class.java, Intent().putExtra("id", "inv")).setup().get()
        await { top().view != null }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out on page ${page()}, last message ${toast()}")
    }

    private fun top(): BaseF = activity.topF()!!
    private fun page() = top().thisPage()?.id
    private fun type(id: String, value: String) = (top().idAt(id) as EditImpl).setText(value)
    private fun enter(id: String, value: String) {
        type(id, value)
        (top().idAt(id) as EditImpl).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }
    private fun click(id: String) = (top().idAt(id) as View).performClick()
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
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
        assertEquals("30", (top().idAt("edit_qty") as EditImpl).valueAsString())
        enter("edit_loc", "STG-01")
        enter("edit_qty", "31")
        await { toast() != null }
        assertEquals(listOf("TSHIRT-01=36"), at("P-01-01"))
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
