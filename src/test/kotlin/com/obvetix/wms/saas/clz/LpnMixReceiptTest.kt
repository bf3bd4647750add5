/*
 * Drives the container receipt menus end to end under Robolectric. Each test opens a menu entry
 * and scans a receipt, then containers or SKUs. It steps through the detail, inventory-status,
 * attribute, serial and putaway pages and checks the stub's JSON state for container statuses,
 * inventory rows and serials. The before-hook resets companion fields on ReceiptF and the shared
 * Dats config, and maps the batch and mixed menu names to their fragments. Pages change
 * asynchronously, so every step polls with await until a page name or companion field changes
 * before the next scan.
 */
package com.obvetix.wms.saas.clz

import android.view.View.MeasureSpec.EXACTLY
import com.fasterxml.jackson.databind.node.ArrayNode
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ListImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
import com.obvetix.wms.stub.obj
import com.obvetix.wms.stub.str
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

/** Receiving containers built in advance, one or many, and mixed-SKU containers, through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LpnMixReceiptTest : StandInJobTest("lpnReceipt", LpnReceiptF::class.java) {
    @Before
    fun jobs() {
        // Config and receipt_platform outlive a single test, so both are cleared first; open()
        // waits for receipt_platform to become non-null, and a value left over from an earlier
        // test would let that wait pass at once.
        Dats.config.clear()
        ReceiptF.receipt_platform = null
        Dats.actions.add(Dats.id_quickPutaway())
        // These entries let open(nav) with "lpnBatchReceipt" or "mixReceipt" start the matching
        // fragment class.
        BaseActivityClzs["lpnBatchReceipt"] = LpnBatchReceiptF::class.java
        BaseActivityClzs["mixReceipt"] = MixReceiptF::class.java
    }

    /** Opens a menu entry as Menu2F does, turns on a switch of its first page if asked, and scans a receipt. */
    private fun open(nav: String, receipt: String, switch: String? = null) {
        open(nav)
        // The switch is toggled on the first page, and the wait holds until the stub has stored it
        // as the string "true" in the first user's config, so the receipt scan already sees the
        // setting.
        switch?.let {
            toggle(it)
            await { stub.state["users"][0]["settings"]["config"].str(it) == "true" }
        }
        enter("edit_receiptCode", receipt)
        // Waiting on receipt_platform as well as the page name keeps the next scan from running
        // before the receipt has loaded.
        await { page() == "receipt_lpn" && ReceiptF.receipt_platform != null }
    }

    private fun expectMessage(text: String) {
        await { toast() != null }
        assertEquals(text, toast())
    }
    /**
     * Text is set again on every poll until ReceiptF._qty equals the value by compareTo, so "24"
     * matches 24.00 whatever its scale.
     */
    private fun qty(v: String) = await { (top().idAt("edit_qty") as EditImpl).setText(v); ReceiptF._qty?.compareTo(BigDecimal(v)) == 0 }
    /**
     * The non-empty check matters because all() is true on an empty list, which would pass before
     * any line exists.
     */
    private fun statusGood() = await { ReceiptF._receiptDas.isNotEmpty() && ReceiptF._receiptDas.all { it.inventorySts == "GOOD" } }
    /**
     * Every attribute except expirationDate is filled: lot gets the given value, and each other
     * field gets the fixed date string.
     */
    private fun attributes(lot: String) = (top() as ReceiptF).attributeDatEns!!.forEach {
        if (it.code != "expirationDate") it.edit!!.setText(if (it.code == "lot") lot else "20250101")
    }
    /**
     * One "sku qty location" entry per inventory row of the LPN, in stub order, joined by ", ",
     * e.g. "ws3 24 A-01-02".
     */
    private fun stock(lpn: String) = stub.state["inventory"].filter { it.str("lpn") == lpn }
        .joinToString { "${it.str("warehouseSkuId")} ${it["qty"].asInt()} ${it.str("locationCode")}" }
    /**
     * Gives containerCode:status for each LPN of the receipt with that id; a container with no
     * status prints null, as in "LPN1002:null".
     */
    private fun lpns(receipt: String) = stub.state["receipts"].first { it.str("id") == receipt }["lpns"]
        .joinToString { "${it.str("containerCode")}:${it.str("status")}" }
    private fun container(code: String) = stub.state["containers"].first { it.str("code") == code }

    @Test
    fun receivesOneContainerAndPutsItAway() {
        open("lpnReceipt", "RCV0002", LpnReceiptF.QUICKPUT_AWAY)
        enter("edit_containerCode", "LPN1001")
        await { page() == ReceiptF.RECEIPT_DETAIL }
        qty("24")
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS }
        statusGood()
        click("submit")
        await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
        attributes("L7")
        click("submit")
        await { page() == ReceiptF.RECEIPT_PUTAWAY }
        // Only the scanned container is RECEIVED; the other container on r2 still has no status.
        assertEquals("LPN1001:RECEIVED, LPN1002:null", lpns("r2"))
        enter("toLocation", "A-01-02")
        // The putaway moves the container's single row, 24 of ws3, to A-01-02.
        await { stock("LPN1001") == "ws3 24 A-01-02" }
        // The lot typed on the attribute page is carried onto the newest inventory row.
        assertEquals("L7", stub.state["inventory"].last().str("lot"))
    }

    @Test
    fun autoChecksInASerialControlledContainerOnceItsSerialsAreScanned() {
        open("lpnReceipt", "RCV0005")
        toggle("auto_check_in")
        // LPN3001 and LPN3002 take a quantity first; a null count skips the detail and status
        // pages for LPN3003.
        listOf("LPN3001" to "2", "LPN3002" to "12", "LPN3003" to null).forEach { (lpn, n) ->
            enter("edit_containerCode", lpn)
            n?.let {
                await { page() == ReceiptF.RECEIPT_DETAIL }
                qty(it)
                click("submit")
                await { page() == ReceiptF.RECEIPT_INVENTORY_STS }
                statusGood()
                click("submit")
            }
            // LPN3002 collects attributes, while the other two each take two serials, and the
            // second scan completes the container.
            if (lpn == "LPN3002") {
                await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
                attributes("L9")
                click("submit")
            } else {
                // The serial page fills its unit by a request of its own; a user scans once it shows.
                await { page() == BaseFragmentV1.COLLECT_SN && text("spinner") == "Each" }
                enter("edit_sn", "PHX1${lpn}1")
                // Waiting until the first serial is recorded keeps the second scan from racing it.
                await { (top() as ReceiptF).recordedSns.size == 1 }
                enter("edit_sn", "PHX1${lpn}2")
            }
            // After LPN3003, the last of the loop, the page falls back to receipt_code instead of
            // the LPN scan.
            await { page() == (if (lpn == "LPN3003") "receipt_code" else LpnReceiptF.RECEIPT_LPN) && "$lpn:RECEIVED" in lpns("r5") }
        }
        // Serials are stored in scan order on the newest inventory row.
        assertEquals("[\"PHX1LPN30031\",\"PHX1LPN30032\"]", stub.state["inventory"].last()["serialNumbers"].toString())
    }

    @Test
    fun refusesAContainerThatIsNotOnTheReceipt() {
        open("lpnReceipt", "RCV0002")
        enter("edit_containerCode", "LPN2001")
        // LPN2001 is not on RCV0002, so the scan is refused and the page stays on the LPN scan.
        expectMessage(Translate.translate(TrasnKey.RF_CANT_FIND_THE_RECEIPT_CONTAINER))
        assertEquals(LpnReceiptF.RECEIPT_LPN, page())
    }

    @Test
    fun receivesABatchOfContainersAfterTakingOneBack() {
        open("lpnBatchReceipt", "PO-1004")
        listOf("LPN2001", "LPN2002", "LPN2003").forEach { enter("edit_containerCode", it) }
        // scanded holds the containers gathered for the batch, one entry per accepted scan.
        await { LpnBatchReceiptF.scanded.size == 3 }
        click("showReceived")
        await { page() == LpnBatchReceiptF.RECEIPT_RECEIVED }
        // Scanning on the received list takes LPN2003 back out of the batch, so the count drops
        // from 3 to 2.
        enter("antiScan", "LPN2003")
        await { LpnBatchReceiptF.scanded.size == 2 }
        top().back()
        // The LPN page shows the remaining count, and the submit receives those two.
        await { page() == LpnReceiptF.RECEIPT_LPN && top().idAt("scanded")!!.valueAsString() == "2" }
        click("submit")
        await { page() == ReceiptF.RECEIPT_DETAIL && ReceiptF._receiptDas.size == 2 }
        // Choosing Good is repeated on each poll until every line has taken it, in case the
        // spinner is not ready yet.
        await { (top().idAt("inventorysts") as SpinnerImpl).onClick("Good", 0); ReceiptF._receiptDas.all { it.inventorySts == "GOOD" } }
        click("submit")
        // LPN2003, taken back, and LPN2004, never scanned, stay without status.
        await { lpns("r4") == "LPN2001:RECEIVED, LPN2002:RECEIVED, LPN2003:null, LPN2004:null" && page() == LpnReceiptF.RECEIPT_LPN }
        // With no putaway, each received container holds 20 of ws4 at DOCK-01.
        assertEquals("ws4 20 DOCK-01/ws4 20 DOCK-01", stock("LPN2001") + "/" + stock("LPN2002"))
    }

    @Test
    fun receivesABatchOfOneSerialControlledContainer() {
        open("lpnBatchReceipt", "RCV0005")
        enter("edit_containerCode", "LPN3001")
        await { LpnBatchReceiptF.scanded.size == 1 }
        click("submit")
        await { page() == ReceiptF.RECEIPT_DETAIL && ReceiptF._receiptDas.size == 1 }
        await { (top().idAt("inventorysts") as SpinnerImpl).onClick("Good", 0); ReceiptF._receiptDas.all { it.inventorySts == "GOOD" } }
        click("submit")
        // A batch of one serial-controlled container still goes to serial collection after the
        // status page.
        await { page() == BaseFragmentV1.COLLECT_SN && text("spinner") == "Each" }
        enter("edit_sn", "PHX1LPN30011")
        await { (top() as ReceiptF).recordedSns.size == 1 }
        enter("edit_sn", "PHX1LPN30012")
        await { "LPN3001:RECEIVED" in lpns("r5") }
    }

    @Test
    fun refusesABatchOfTwoSkus() {
        open("lpnBatchReceipt", "PO-1004")
        enter("edit_containerCode", "LPN2001")
        enter("edit_containerCode", "LPN2004")
        // LPN2004 is refused after LPN2001, with CABLE-C filled into the translated message's {}
        // placeholder, and the batch keeps only LPN2001.
        expectMessage(Translate.translate(TrasnKey.RF_PLEASE_SCAN_CONTAINER_AT).replace("{}", "CABLE-C"))
        assertEquals(listOf("LPN2001"), LpnBatchReceiptF.scanded.map { it.receiptContainerHeader.code })
    }

    /** On the LPN page of a mixed receipt: scans the LPN and receives a quantity of one SKU into it, up to its inventory status. */
    private fun receive(lpn: String?, barcode: String, n: String) {
        // A null lpn keeps the container already scanned, so a second SKU is received into the
        // same LPN.
        lpn?.let { enter("edit_lpn", it) }
        await { page() == ReceiptF.RECEIPT_SKU }
        enter("receipt_sku_edit", barcode)
        await { page() == ReceiptF.RECEIPT_DETAIL }
        qty(n)
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS }
        statusGood()
    }

    @Test
    fun receivesTwoSkusIntoOneContainerClosesItAndPutsItAway() {
        open("mixReceipt", "PO-1003", MixReceiptF.MIX_QUICK_PUTAWAY_ARTIF)
        receive("MIX01", "6909876543227", "5")
        // Submitting the status page leads back to the SKU page of MIX01 for the next SKU.
        click("submit")
        receive(null, "6909876543210", "12")
        click("submit")
        await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
        attributes("L8")
        // Closing the container from the attribute page leads straight to putaway, and the
        // container's receiptStatus becomes CLOSED.
        click("confirmAndCloseContainer")
        await { page() == ReceiptF.RECEIPT_PUTAWAY }
        assertEquals("CLOSED", container("MIX01").str("receiptStatus"))
        // Rows appear in receive order at DOCK-01, ws4 then ws3, and the putaway then moves both.
        assertEquals("ws4 5 DOCK-01, ws3 12 DOCK-01", stock("MIX01"))
        enter("toLocation", "A-01-02")
        await { stock("MIX01") == "ws4 5 A-01-02, ws3 12 A-01-02" }
    }

    @Test
    fun refusesAnLpnOpenForAnotherReceipt() {
        (stub.state["containers"] as ArrayNode).add(obj("id" to "cm", "code" to "MIX02", "status" to "IN_USE", "receiptId" to "r3", "receiptStatus" to "OPEN"))
        open("mixReceipt", "PO-1001")
        enter("edit_lpn", "MIX02")
        expectMessage("Container MIX02 is open for receipt RCV0003")
        assertEquals(MixReceiptF.RECEIPT_LPN, page())
    }

    @Test
    fun listsAContainerLeftOpenAndClosesIt() {
        open("mixReceipt", "PO-1003")
        receive("MIX03", "6909876543227", "5")
        click("submit")
        // Without quick putaway or closing, the SKU page returns with no lines, and MIX03 stays
        // OPEN.
        await { page() == ReceiptF.RECEIPT_SKU && ReceiptF._receiptDas.isEmpty() }
        top().back()
        click("unclosed")
        await { page() == MixReceiptF.RECEIPT_UN_CLOSED && MixReceiptF.unclosed?.size == 1 }
        assertEquals("OPEN", container("MIX03").str("receiptStatus"))
        (top().idAt("list") as ListImpl).apply { measure(800 or EXACTLY, 800 or EXACTLY); layout(0, 0, 800, 800) }.getChildAt(0).performClick()
        click("close_container")
        await { page() == MixReceiptF.RECEIPT_LPN }
        assertEquals("CLOSED", container("MIX03").str("receiptStatus"))
    }
}
