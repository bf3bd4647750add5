package com.obvetix.wms.saas.clz

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.User
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.TrasnKey
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.saas.clz.base.BaseFragmentV1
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
import java.math.BigDecimal

/** Receiving against a receipt, driven through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ReceiptFTest {
    private val stub = BackendStub()
    private lateinit var activity: CommonActivity

    @Before
    fun start() {
        stub.start()
        Api.BASE = stub.url
        Api.AUTH = stub.url
        var token: String? = null
        Net.post().url(Api.login()).loadPamara("username", "operator").loadPamara("password", "wms-2024")
            .execute(object : Callback<User>() {
                override fun onComplete(t: User?, responseMsg: String) { token = t?.data?.token }
                override fun onFailed(msg: String) = fail(msg)
            })
        await { token != null }
        BaseActivity.jwt = token
        Dats.config.clear()
        Dats.cleanTmp()
        Dats.actions.addAll(listOf(Dats.id_quickPutaway(), Dats.id_reject()))
        BaseActivityClzs["receipt"] = ReceiptF::class.java
        ShadowToast.reset()
    }

    @After
    fun stop() = stub.stopAndDrain()

    /** Opens the menu entry as Menu2F does: its pages from the server, then CommonActivity. */
    private fun open() {
        var loaded = false
        Dats.pageAt(null, "receipt") { BaseActivity.page = Page("0", it, null, true); loaded = true }
        await { loaded }
        Api.withNav("receipt")
        activity = Robolectric.buildActivity(CommonActivity::class.java, Intent().putExtra("id", "receipt")).setup().get()
        await { top().view != null }
    }

    private fun await(done: () -> Boolean) {
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out on page ${if (::activity.isInitialized) page() else null}, last message ${toast()}")
    }

    private fun top(): BaseF = activity.topF()!!
    private fun page() = top().thisPage()?.id
    private fun edit(id: String) = top().idAt(id) as EditImpl
    private fun enter(id: String, value: String) {
        edit(id).setText(value)
        edit(id).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }
    private fun click(id: String) = (top().idAt(id) as View).performClick()
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    /** A quantity of a receipt line in the stand-in, in plain digits. */
    private fun line(id: String, qty: String) =
        stub.state["receipts"].flatMap { it["details"] }.first { it.str("id") == id }.str(qty)!!.toBigDecimal().stripTrailingZeros().toPlainString()
    private fun expectMessage(text: String) {
        await { toast() != null }
        assertEquals(text, toast())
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
        ((top().idAt(ReceiptF.quick_putaway_artif) as ViewGroup).getChildAt(0)).performClick()
        await { stub.state["users"][0]["settings"]["config"].str(ReceiptF.quick_putaway_artif) == "true" }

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
        val lpn = top().idAt("LPN")!!.valueAsString()
        val stock = { stub.state["inventory"].first { it.str("lpn") == lpn } }
        assertEquals("DOCK-01 5 LOT42", stock().let { "${it.str("locationCode")} ${it.str("qty")} ${it.str("lot")}" })

        enter("toLocation", "A-01-01")
        await { stock().str("locationCode") == "A-01-01" }
    }

    @Test
    fun refusesWhatTheReceiptRulesForbid() {
        open()
        enter("edit_receiptCode", "RCV0001")
        await { page() == ReceiptF.RECEIPT_SKU && ReceiptF.receipt_platform != null }
        enter("receipt_sku_edit", "6909876543210")
        expectMessage(Translate.translate(TrasnKey.RF_ITEM_NOT_EXIST_OR_RECEIPT_COMPLETE))

        enter("receipt_sku_edit", "6901234567892")
        await { page() == ReceiptF.RECEIPT_DETAIL }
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
        enter("edit_sn", "PHX1B0000001")
        expectMessage(Translate.translate(TrasnKey.RF_SN_REPEATED))
        enter("edit_sn", "PHX1B0000002")
        await { page() == ReceiptF.RECEIPT_SKU }
        assertEquals("2", line("rd2", "receivedQty"))
        assertEquals("[\"PHX1B0000001\",\"PHX1B0000002\"]", stub.state["inventory"].last()["serialNumbers"].toString())
    }

    @Test
    fun rejectsNoMoreThanIsOpen() {
        open()
        toQuantity("RCV0001", "6901234567892")
        click("reject")
        await { page() == ReceiptF.RECEIPT_REJECT && (top() as ReceiptF).unitUm == "EA" }
        enter("edit_qty", "121")
        edit("rejectedReason").setText("torn")
        click("submit")
        expectMessage(Translate.translate(TrasnKey.RF_QTY_OUT_OF))
        enter("edit_qty", "20")
        click("submit")
        await { page() == ReceiptF.RECEIPT_DETAIL && ReceiptF.toReceipt?.openQty?.compareTo(BigDecimal(100)) == 0 }
        assertEquals("20", line("rd1", "rejectedQty"))
    }
}
