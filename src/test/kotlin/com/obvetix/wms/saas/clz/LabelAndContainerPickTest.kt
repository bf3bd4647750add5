package com.obvetix.wms.saas.clz

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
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

/** Job pages of the picking variants, opened from their menu entry against the stand-in. */
abstract class PickVariantJobTest {
    val stub = BackendStub()
    lateinit var activity: CommonActivity

    @Before
    fun start() {
        stub.start()
        Api.BASE = stub.url
        Api.AUTH = stub.url
        BaseActivity.jwt = stub.newSession("operator")
        Dats.clearConfig()
        Dats.clearAction()
        BaseActivityClzs["labelPick"] = LabelPickF::class.java
        BaseActivityClzs["containerPick"] = ContainerPickF::class.java
        BaseActivityClzs["pickDistribute"] = PickDistributeF::class.java
    }

    @After
    fun stop() = stub.stopAndDrain()

    /** The user's setting [key] at the stand-in, which the job reads when its first page opens. */
    fun setting(key: String, value: String) = (stub.state["users"][0]["settings"]["config"] as ObjectNode).put(key, value)

    fun open(nav: String) {
        var loaded = false
        Dats.pageAt(null, nav) { BaseActivity.page = Page("0", it, null, true); loaded = true }
        await { loaded }
        Api.withNav(nav)
        activity = Robolectric.buildActivity(CommonActivity::class.java, Intent().putExtra("id", nav)).setup().get()
        await { top().view != null }
    }

    fun await(done: () -> Boolean) {
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out on page ${page()}, last message ${toast()}")
    }

    fun top(): BaseF = activity.topF()!!
    fun page() = top().thisPage()?.id
    fun enter(id: String, value: String) {
        val edit = top().idAt(id) as EditImpl
        edit.setText(value)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }
    /** Waits for the task page to show the line at [loc] (the page fills in once the settings are in). */
    fun awaitLine(page: String, loc: String) = await { page() == page && top().idAt("edit_loc")?.valueAsString() == loc }
    fun line(id: String) = stub.state["pickTasks"].flatMap { it["details"] }.first { it.str("id") == id }
    fun task(id: String) = stub.state["pickTasks"].first { it.str("id") == id }
    fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class LabelAndContainerPickTest : PickVariantJobTest() {

    @Test
    fun picksALabelWholeOnScanningItsSku() {
        Dats.actions.add(Dats.id_checkSku())
        open("labelPick")
        enter("edit_taskCode", "OB0002")
        awaitLine(PickF.PICK_TASK, "P-01-01")
        enter("edit_sku", "6901234567892")
        await { line("pd4").str("status") == "CLOSED" }
        assertEquals("12", line("pd4").str("pickedQty"))
        await { page() == PickF.PICK_CODE }
    }

    @Test
    fun quickPickConfirmsTheLabelWithoutTheTaskPage() {
        setting("if_quick_pick", "true")
        open("labelPick")
        enter("edit_taskCode", "OB0002")
        await { line("pd4").str("status") == "CLOSED" }
        assertEquals(PickF.PICK_CODE, page())
    }

    @Test
    fun refusesALabelWithoutTask() {
        open("labelPick")
        enter("edit_taskCode", "OB0001")
        await { toast() != null }
        assertEquals("Nothing to pick for OB0001", toast())
        assertEquals(PickF.PICK_CODE, page())
    }

    @Test
    fun picksAContainerAfterBindingATransportContainer() {
        setting("bind2transCont", "true")
        open("containerPick")
        enter("edit_taskCode", "OB0003")
        await { page() == ContainerPickF.BIND_TRANSCONT }
        enter("edit_taskCode", "TB0001")
        awaitLine(PickF.PICK_TASK, "P-01-02")
        assertEquals("TB0001", task("pk4").str("transContainerCode"))
        enter("pickQty", "5")
        await { line("pd5").str("status") == "CLOSED" }
        assertEquals("5", line("pd5").str("pickedQty"))
    }
}
