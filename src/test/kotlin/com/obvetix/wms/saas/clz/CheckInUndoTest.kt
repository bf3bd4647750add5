/*
 * Robolectric tests that drive the receiving job pages step by step. They type into edits, click
 * buttons and await page changes, then check the rows kept in stub.state and the toast messages.
 * Each test starts from cleared config and temporary data, with the cancel and reject page classes
 * registered under their job names. The helpers line and expectMessage read results back, and
 * checkIn posts a receiving confirm directly through Net to set up received containers.
 */
package com.obvetix.wms.saas.clz

import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.entity.receipt.ReceiptPutAwayEntity
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** Receiving onto a cart, cancelling a check-in and rejecting goods, driven through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckInUndoTest : StandInJobTest("cartCheckIn", GroupReceipt::class.java) {
    @Before
    fun jobs() {
        // Clears data that outlives a single test, so each test starts from the same state.
        Dats.config.clear()
        Dats.cleanTmp()
        // Maps job names to page classes so that open("cancleReceipt") and open("rejectReceipt")
        // can launch them.
        BaseActivityClzs["cancleReceipt"] = CancleReceiptF::class.java
        BaseActivityClzs["rejectReceipt"] = RejectReciptF::class.java
    }

    /**
     * Casts to EditImpl, so an id bound to another widget type throws.
     */
    private fun edit(id: String) = top().idAt(id) as EditImpl
    private fun expectMessage(text: String) {
        // Waits for a toast, compares it, then resets ShadowToast so that a later expectMessage
        // cannot see the old one.
        await { toast() != null }
        assertEquals(text, toast())
        ShadowToast.reset()
    }
    /**
     * Finds a receipt detail by id across all receipts and returns the named quantity without
     * trailing zeros, e.g. 30.000000 becomes "30". first and !! throw if the line or field is
     * missing.
     */
    private fun line(id: String, qty: String) =
        stub.state["receipts"].flatMap { it["details"] }.first { it.str("id") == id }.str(qty)!!.toBigDecimal().stripTrailingZeros().toPlainString()

    /** From the cart page to the inventory status page: cart, receipt, SKU, quantity and position. */
    private fun toCartPosition(pos: String) {
        open("cartCheckIn")
        await { ReceiptF.receipt_platform != null }
        enter("groupCartCode", "CART02")
        await { page() == ReceiptF.RECEIPT_CODE }
        enter("edit_receiptCode", "RCV0010")
        await { page() == ReceiptF.RECEIPT_SKU }
        enter("receipt_sku_edit", "6909876543227")
        await { page() == ReceiptF.RECEIPT_DETAIL }
        // The text is retyped inside await until ReceiptF._qty equals 30. compareTo ignores scale,
        // so a _qty of 30.000000 matches.
        await { edit("edit_qty").setText("30"); ReceiptF._qty?.compareTo(BigDecimal(30)) == 0 }
        enter("posCode", pos)
        // Also waits until the first receipt line's inventory status is GOOD before submitting.
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
    }

    @Test
    fun receivesALineOntoACartPosition() {
        toCartPosition("02")
        // Receiving returns to the SKU page, and line rcyd1 then shows receivedQty 30.
        await { page() == ReceiptF.RECEIPT_SKU && line("rcyd1", "receivedQty") == "30" }
        // Takes the newest stock row to be the last one in the inventory list.
        val stock = stub.state["inventory"].last()
        assertEquals("DOCK-01 CART02 02 30", listOf("locationCode", "lpn", "cartPos").joinToString(" ") { stock.str(it)!! } + " " + stock.str("qty")!!.toBigDecimal().toPlainString())
    }

    @Test
    fun refusesAnUnknownCartPosition() {
        toCartPosition("09")
        // Position 09 does not exist on CART02, so an error toast appears and nothing is received.
        expectMessage("No position 09 on cart CART02")
        assertEquals("0", line("rcyd1", "receivedQty"))
    }

    /** Checks in qty of line rd4 (RCV0003) into a container on DOCK-01, as the receiving confirm sends it. */
    private fun checkIn(container: String, qty: String) {
        var done = false
        // Posts the receiving confirm straight through Net, bypassing the pages. done becomes true
        // only when the response code is "0", and a failure fails the test.
        Net.post().url(Api.Receipt.CONFIRM).loadPamara("receiptDetailId", "rd4").loadPamara("qty", qty).loadPamara("qtyUM", "EA")
            .loadPamara("totalQty", qty).loadPamara("fromLocationId", "l1").loadPamara("containerCode", container).loadPamara("receivingMethod", "NORMAL")
            .execute(object : Callback<ReceiptPutAwayEntity>() {
                override fun onComplete(t: ReceiptPutAwayEntity?, responseMsg: String) { done = t?.code == "0" }
                override fun onFailed(msg: String) = fail(msg)
            })
        await { done }
    }

    @Test
    fun cancelsOneOfTwoReceivedContainers() {
        // Two check-ins on line rd4 give two containers to choose between when cancelling.
        checkIn("CX0001", "20")
        checkIn("CX0002", "10")
        open("cancleReceipt")
        enter("editInput", "RCV0003")
        val f = top() as CancleReceiptF
        // The container list fills asynchronously after the receipt code is entered.
        await { f.l.size == 2 }
        assertEquals(listOf("CX0001" to "20", "CX0002" to "10"), f.l.map { it["key"] to it["value"] })
        click("cancleReceipt")
        // Cancelling with nothing selected must be refused.
        expectMessage(Translate.translate(TrasnKey.RF_PLEASE_SELECT_ITEM))
        // The list is measured and laid out by hand so that getChildAt returns views; tapping
        // child 3 must set selected_pos to 3.
        top().listAt("list")!!.apply { measure(0, 0); layout(0, 0, 480, 800) }.getChildAt(3).performClick()
        assertEquals(3, f.selected_pos)
        click("cancleReceipt")
        // After the cancel, only CX0001 remains: rd4's receivedQty drops to 20, only CX0001 holds
        // rd4 stock, and CX0002 becomes EMPTY.
        await { f.l.size == 1 }
        assertEquals("CX0001", f.l[0]["key"])
        assertEquals("20", line("rd4", "receivedQty"))
        assertEquals(listOf("CX0001"), stub.state["inventory"].filter { it.str("receiptDetailId") == "rd4" }.map { it.str("lpn") })
        assertEquals("EMPTY", stub.state["containers"].first { it.str("code") == "CX0002" }.str("status"))
    }

    @Test
    fun rejectsPartOfALine() {
        open("rejectReceipt")
        enter("edit_receiptCode", "RCV0001")
        await { page() == RejectReciptF.REJECT_SKU }
        enter("receipt_sku_edit", "6901234567892")
        // unitUm becomes EA once the SKU's units are loaded, which the test uses as the sign that
        // the detail page is ready.
        await { (top() as ReceiptF).unitUm == "EA" }
        click("submit")
        // Submitting with an empty quantity is refused first.
        expectMessage(Translate.translate(TrasnKey.RF_QTY_CANT_BE_NULL))
        edit("edit_qty").setText("20")
        edit("rejectedReason").setText("torn")
        click("submit")
        await { line("rd1", "rejectedQty") == "20" }
        // Besides the stored rejectedQty, the cached ReceiptF.receiptEntity must show rd1's
        // openQty as 100.
        await { ReceiptF.receiptEntity?.data?.receiptDetails?.first { it.id == "rd1" }?.openQty?.compareTo(BigDecimal(100)) == 0 }
    }

    @Test
    fun rejectsPartOfAnLpnButNotMoreThanItHolds() {
        open("rejectReceiptLpn")
        enter("edit_lpn", "LPN1001")
        // Scanning the LPN goes straight to the quantity page.
        await { page() == RejectReciptF.REJECT_QTY && (top() as ReceiptF).unitUm == "EA" }
        await { top().idAt("skuName")!!.valueAsString() == "UHT Milk 1L" }
        assertEquals("MILK-1L", top().idAt("skuCode")!!.valueAsString())
        click("submit")
        expectMessage(Translate.translate(TrasnKey.RF_QTY_CANT_BE_NULL))
        edit("edit_qty").setText("25")
        click("submit")
        // 25 exceeds what the LPN holds, so the out-of-range message appears; 10 then succeeds.
        expectMessage(Translate.translate(TrasnKey.RF_QTY_OUT_OF))
        edit("edit_qty").setText("10")
        edit("rejectedReason").setText("dented")
        click("submit")
        await { line("rd3", "rejectedQty") == "10" }
        // The reject must also be recorded on the LPN's own detail row.
        val lpn = stub.state["receipts"].flatMap { it["lpns"] ?: emptyList() }.first { it.str("containerCode") == "LPN1001" }
        assertEquals("10", lpn["details"][0].str("rejectedQty"))
    }
}
