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
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.User
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.net.Callback
import com.obvetix.wms.base.net.Net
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
    fun stop() = stub.stop()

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
    private fun line(id: String) = stub.state["receipts"].flatMap { it["details"] }.first { it.str("id") == id }
    private fun expectMessage(text: String) {
        await { toast() != null }
        assertEquals(text, toast())
        ShadowToast.reset()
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
        assertEquals("5", edit("edit_qty").value())
        click("submit")
        await { page() == ReceiptF.RECEIPT_INVENTORY_STS && ReceiptF._receiptDas[0].inventorySts == "GOOD" }
        click("submit")
        await { page() == ReceiptF.RECEIPT_ATTRIBUTE_COLLECT }
        (top() as ReceiptF).attributeDatEns!![0].edit!!.setText("LOT42")
        click("submit")
        await { page() == ReceiptF.RECEIPT_PUTAWAY }
        assertEquals("5", line("rd1").str("receivedQty"))
        val lpn = top().idAt("LPN")!!.valueAsString()
        val stock = { stub.state["inventory"].first { it.str("lpn") == lpn } }
        assertEquals("DOCK-01 5 LOT42", stock().let { "${it.str("locationCode")} ${it.str("qty")} ${it.str("lot")}" })

        enter("toLocation", "A-01-01")
        await { stock().str("locationCode") == "A-01-01" }
    }
}
