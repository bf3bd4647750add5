/*
 * Drives the single-receipt menu end to end under Robolectric. Each test scans a receipt and a
 * barcode, then moves through the quantity, status, attribute, serial, reject and putaway pages.
 * It checks both the toast text and the receipt lines and inventory kept in the stub's JSON state.
 * The before-hook clears config and temporary data and adds the quick-putaway and reject actions,
 * so every test starts from the same settings. Pages change asynchronously, so each step polls
 * with await before acting.
 */
package com.obvetix.wms.saas.clz

import android.view.View
import com.fasterxml.jackson.databind.node.ObjectNode
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal

/** Receiving against a receipt, driven through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReceiptFTest : StandInJobTest("receipt", ReceiptF::class.java) {
    @Before
    fun settings() {
        Dats.config.clear()
        Dats.cleanTmp()
        Dats.actions.addAll(listOf(Dats.id_quickPutaway(), Dats.id_reject()))
    }

    private fun open() = open("receipt")
    private fun edit(id: String) = top().idAt(id) as EditImpl
    /** A quantity of a receipt line in the stand-in, in plain digits. */
    private fun line(id: String, qty: String) =
        stub.state["receipts"].flatMap { it["details"] }.first { it.str("id") == id }.str(qty)!!.toBigDecimal().stripTrailingZeros().toPlainString()
    private fun expectMessage(text: String) {
        await { toast() != null }
        assertEquals(text, toast())
        // Resetting lets a later expectMessage wait for a new toast instead of seeing this one.
        ShadowToast.reset()
    }
    /** Types a quantity until the page has taken it (its listener comes with the units). */
    private fun qty(value: String) = await {
        edit("edit_qty").setText(value)
        ReceiptF._qty?.compareTo(BigDecimal(value)) == 0
    }

    /** Scans a receipt and a barcode (with its quantity) from the code page to the quantity page. */
    private fun toQuantity(receipt: String, scan: String) {
        enter("edit_receiptCode", receipt)
        await { page() == ReceiptF.RECEIPT_SKU && ReceiptF.receipt_platform != null }
        enter("receipt_sku_edit", scan)
        await { page() == ReceiptF.RECEIPT_DETAIL }
    }

    @Test
    fun receivesALineAndPutsItsContainerAway() {
        open()
        toggle(ReceiptF.quick_putaway_artif)
        // The setting must be saved before the receipt scan so that the flow ends on the putaway
        // page.
        await { stub.state["users"][0]["settings"]["config"].str(ReceiptF.quick_putaway_artif) == "true" }

        // The "*5" after the barcode carries a quantity of 5, which prefills edit_qty.
        toQuantity("PO-1001", "6901234567892*5")
        await { edit("edit_qty").value() == "5" && ReceiptF._qty?.compareTo(BigDecimal(5)) == 0 }
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
        await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
        (top() as ReceiptF).attributeDatEns!![0].edit!!.setText("LOT42")
        click("submit")
        await { page() == ReceiptF.RECEIPT_PUTAWAY }
        assertEquals("5", line("rd1", "receivedQty"))
        // The putaway page shows the LPN created for the line, which is used to find its inventory
        // row.
        val lpn = top().idAt("LPN")!!.valueAsString()
        val stock = { stub.state["inventory"].first { it.str("lpn") == lpn } }
        // Before putaway the five units sit at DOCK-01.
        assertEquals("DOCK-01 5 LOT42", stock().let { "${it.str("locationCode")} ${it.str("qty")} ${it.str("lot")}" })

        enter("toLocation", "A-01-01")
        await { stock().str("locationCode") == "A-01-01" }
    }

    @Test
    fun refusesWhatTheReceiptRulesForbid() {
        open()
        enter("edit_receiptCode", "RCV0001")
        await { page() == ReceiptF.RECEIPT_SKU && ReceiptF.receipt_platform != null }
        // This barcode is refused for RCV0001 before any quantity page opens.
        enter("receipt_sku_edit", "6909876543210")
        expectMessage(Translate.translate(TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))

        enter("receipt_sku_edit", "6901234567892")
        await { page() == ReceiptF.RECEIPT_DETAIL }
        // 121 is one more than the 120 open on rd1, so the submit is refused with that figure.
        qty("121")
        click("submit")
        expectMessage("Over-receiving: open quantity is 120")
        qty("0")
        click("submit")
        expectMessage(Translate.translate(TrasnKey.RF_QTY_TO_RECEIPT_CANT_BE_ZERO))

        qty("7")
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
        await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
        (top() as ReceiptF).attributeDatEns!![0].edit!!.setText("LOT-42")
        click("submit")
        expectMessage(Translate.translate(TrasnKey.RF_FORMATTER_ERROR))
        assertEquals(ReceiptF.RECEIPT_ATTRIBUTE_COLLECT, page())
        assertEquals("0", line("rd1", "receivedQty"))
    }

    @Test
    fun showsAPieceTotalInTheLargestUnitsThatFit() {
        open()
        toggle(ReceiptF.scan_by_piece)
        await { stub.state["users"][0]["settings"]["config"].str(ReceiptF.scan_by_piece) == "true" }
        enter("edit_receiptCode", "RCV0001")
        await { page() == ReceiptF.RECEIPT_SKU && ReceiptF.receipt_platform != null }
        // 25 pieces show as 2 Box and 1 Each, so one Box here holds 12 Each: 2 × 12 + 1 = 25.
        enter("receipt_sku_edit", "6901234567892*25")
        await { page() == ReceiptF.RECEIPT_DETAIL_PIECE }
        await { text("totalQty") == " 2 Box1Each(25Each)" }
    }

    @Test
    fun refusesASerialNumberScannedTwice() {
        open()
        toQuantity("RCV0001", "6901234567908")
        qty("2")
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
        await { page() == BaseFragmentV1.COLLECT_SN && top().idAt("spinner")!!.valueAsString() == "Each" }
        enter("edit_sn", "PHX1B0000001")
        await { (top() as ReceiptF).recordedSns.size == 1 }
        // A repeated serial is refused, and recordedSns keeps its single entry.
        enter("edit_sn", "PHX1B0000001")
        expectMessage(Translate.translate(TrasnKey.RF_SN_REPEATED))
        enter("edit_sn", "PHX1B0000002")
        // The second distinct serial fills the quantity of 2, so the line is received and the page
        // returns to SKU scanning.
        await { page() == ReceiptF.RECEIPT_SKU }
        assertEquals("2", line("rd2", "receivedQty"))
        assertEquals("[\"PHX1B0000001\",\"PHX1B0000002\"]", stub.state["inventory"].last()["serialNumbers"].toString())
    }

    @Test
    fun rejectsNoMoreThanIsOpen() {
        open()
        toQuantity("RCV0001", "6901234567892")
        click("reject")
        // The page waits for the EA unit before the quantity is typed.
        await { page() == ReceiptF.RECEIPT_REJECT && (top() as ReceiptF).unitUm == "EA" }
        enter("edit_qty", "121")
        edit("rejectedReason").setText("torn")
        click("submit")
        expectMessage(Translate.translate(TrasnKey.RF_QTY_OUT_OF))
        enter("edit_qty", "20")
        click("submit")
        // Rejecting 20 of the 120 open leaves an open quantity of 100 and returns to the detail
        // page.
        await { page() == ReceiptF.RECEIPT_DETAIL && ReceiptF.toReceipt?.openQty?.compareTo(BigDecimal(100)) == 0 }
        assertEquals("20", line("rd1", "rejectedQty"))
    }

    @Test
    fun showsTheDisposalCodeOnlyOnAReceiptThatUsesOne() {
        // The receipt's settings are replaced on each round with default status GOOD, and the
        // disposal code field and its label are visible only when useDisposalCode is YES.
        listOf("NO" to View.INVISIBLE, "YES" to View.VISIBLE).forEach { (use, shown) ->
            (row("receipts", "id", "r1") as ObjectNode).putObject("settings").put("useDisposalCode", use).put("defaultInventorySts", "GOOD")
            open()
            toQuantity("RCV0001", "6901234567892")
            qty("1")
            click("submit")
            await { page() == ReceiptF.RECEIPT_INVENTORY_STS }
            await { (top().idAt("disposalCode") as View).visibility == shown }
            assertEquals(shown, (top().idAt("disposalCodeTv") as View).visibility)
        }
    }
}
