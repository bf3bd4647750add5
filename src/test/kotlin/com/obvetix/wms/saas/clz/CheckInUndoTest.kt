package com.obvetix.wms.saas.clz

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.constant.Constant.TrasnKey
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
import unnamed.CancleReceiptF
import java.math.BigDecimal

/** Receiving onto a cart, cancelling a check-in and rejecting goods, driven through the job pages against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CheckInUndoTest {
    private val stub = BackendStub()
    private lateinit var activity: CommonActivity

    @Before
    fun start() {
        stub.start()
        Api.BASE = stub.url
        Api.AUTH = stub.url
        BaseActivity.jwt = stub.newSession("operator")
        Dats.config.clear()
        Dats.cleanTmp()
        BaseActivityClzs["cartCheckIn"] = GroupReceipt::class.java
        BaseActivityClzs["cancleReceipt"] = CancleReceiptF::class.java
        BaseActivityClzs["rejectReceipt"] = RejectReciptF::class.java
        ShadowToast.reset()
    }

    @After
    fun stop() = stub.stop()

    /** Opens a menu entry as Menu2F does: its pages from the server, then CommonActivity. */
    private fun open(nav: String) {
        var loaded = false
        Dats.pageAt(null, nav) { BaseActivity.page = Page("0", it, null, true); loaded = true }
        await { loaded }
        Api.withNav(nav)
        activity = Robolectric.buildActivity(CommonActivity::class.java, Intent().putExtra("id", nav)).setup().get()
        await { top().view != null }
    }

    private fun await(done: () -> Boolean) {
        repeat(1000) {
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
    private fun expectMessage(text: String) {
        await { toast() != null }
        assertEquals(text, toast())
        ShadowToast.reset()
    }
    private fun line(id: String, qty: String) =
        stub.state["receipts"].flatMap { it["details"] }.first { it.str("id") == id }.str(qty)!!.toBigDecimal().stripTrailingZeros().toPlainString()

    /** From the cart page to the inventory status page: cart, receipt, SKU, quantity and position. */
    private fun toCartPosition(pos: String) {
        open("cartCheckIn")
        await { ReceiptF.receipt_platform != null }
        enter("groupCartCode", "CART02")
        await { page() == ReceiptF.RECEIPT_CODE }
        enter("edit_receiptCode", "RCV0004")
        await { page() == ReceiptF.RECEIPT_SKU }
        enter("receipt_sku_edit", "6909876543227")
        await { page() == ReceiptF.RECEIPT_DETAIL }
        await { edit("edit_qty").setText("30"); ReceiptF._qty?.compareTo(BigDecimal(30)) == 0 }
        enter("posCode", pos)
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
    }

    @Test
    fun receivesALineOntoACartPosition() {
        toCartPosition("02")
        await { page() == ReceiptF.RECEIPT_SKU && line("rd6", "receivedQty") == "30" }
        val stock = stub.state["inventory"].last()
        assertEquals("DOCK-01 CART02 02 30", listOf("locationCode", "lpn", "cartPos").joinToString(" ") { stock.str(it)!! } + " " + stock.str("qty")!!.toBigDecimal().toPlainString())
    }

    @Test
    fun refusesAnUnknownCartPosition() {
        toCartPosition("09")
        expectMessage("No position 09 on cart CART02")
        assertEquals("0", line("rd6", "receivedQty"))
    }
}
