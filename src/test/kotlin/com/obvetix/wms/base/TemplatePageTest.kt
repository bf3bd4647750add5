/*
 * Robolectric tests that open a page fragment inside an activity from an inline XML template and
 * check what it renders. The template holds one of each widget element, and the tests check that
 * each is found by id with its initial text or bound value, and that Enter keys and clicks reach
 * the fragment's link hook. Other tests check hiding and showing, that the view compiler rejects
 * an unknown element by name, and that MyActivity shows its own template. open() must set the
 * static page and register the fragment class before the activity's setup runs.
 */
package com.obvetix.wms.base

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.draroro.compiler.virtualview.compiler.config.ConfigManager
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.base.weiget.viewImpl.BtnImpl
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.ScrollerImpl
import com.obvetix.wms.base.weiget.viewImpl.SwitchImpl
import com.obvetix.wms.base.weiget.viewImpl.TextImpl
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.base.weiget.viewImpl.VerifyImpl
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.MyActivity
import com.obvetix.wms.saas.clz.gone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TemplatePageTest {
    /**
     * A BaseF that records each link call as "conventions id event" and returns true, so the tests
     * can assert the order of dispatched commands.
     */
    class PageF : BaseF() {
        val links = mutableListOf<String>()
        override fun link(conventions: String, id: String, event: String, from: Any, value: String?): Boolean {
            links.add("$conventions $id $event")
            return true
        }
    }

    /**
     * Edit declares onEnter="enterCmd" and Btn declares onClick="clickCmd", which are the
     * conventions the first test expects in links. skuName has no text; the first test loads
     * "skuName" before opening and expects "Bolt M6" there.
     */
    private val template = """
        <NVHLayout orientation="V" layoutWidth="match_parent" layoutHeight="match_parent">
            <Title id="title" text="Receipt" layoutWidth="match_parent" layoutHeight="wrap_content" />
            <Body submit="" />
            <VHLayout orientation="V" layoutWidth="match_parent" layoutHeight="wrap_content">
                <Text id="sku" text="SKU-1" textSize="14" textColor="#333333" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <Text id="skuName" dats="skuName" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <Edit id="code" text="C-1" onEnter="enterCmd" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <AutoEdit id="auto" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <Spinner id="spinner" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <LinkEdit id="linkEdit" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <Verify id="verify" text="{'top':'Scan the location'}" layoutWidth="match_parent" layoutHeight="wrap_content" />
                <Switch id="switch" text="Print" layoutWidth="match_parent" layoutHeight="wrap_content" />
            </VHLayout>
            <FrameLayout layoutWidth="match_parent" layoutHeight="wrap_content">
                <Btn id="ok" text="OK" onClick="clickCmd" layoutWidth="match_parent" layoutHeight="wrap_content" />
            </FrameLayout>
            <NVHLayout id="lpnContainer" orientation="H" layoutWidth="match_parent" layoutHeight="wrap_content">
                <Img id="img" layoutWidth="40" layoutHeight="40" />
                <BigImg id="bigImg" layoutWidth="40" layoutHeight="40" />
                <Line id="line" color="#cccccc" layoutWidth="match_parent" layoutHeight="1" />
                <Space layoutWidth="match_parent" layoutHeight="10" />
            </NVHLayout>
            <List id="list" layoutWidth="match_parent" layoutHeight="wrap_content">
                <Field id="qty" name="Qty" />
            </List>
            <MoreMenu id="moreMenu" text="More" layoutWidth="match_parent" layoutHeight="wrap_content">
                <Field id="print" name="Print" />
            </MoreMenu>
            <ScrollerLayout id="scroller" layoutWidth="match_parent" layoutHeight="wrap_content" />
            <Menu layoutWidth="match_parent" layoutHeight="wrap_content">
                <Btn id="menuBtn" text="Logs" layoutWidth="match_parent" layoutHeight="wrap_content" />
            </Menu>
        </NVHLayout>
    """

    /**
     * Runs tasks queued on the paused main looper so posted rendering finishes before the asserts
     * read views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): PageF {
        // Stored on the static BaseActivity.page before the activity is built, so it is already in
        // place when setup runs.
        BaseActivity.page = Page("0", listOf(PageData("tpl", "p1", template, null, onLoad = null)), null, true)
        val controller = Robolectric.buildActivity(CommonActivity::class.java)
        // Registered before setup() so the "tpl" page is built as a PageF; otherwise the cast in
        // the return line throws ClassCastException.
        controller.get().clzs["tpl"] = PageF::class.java
        controller.setup()
        idle()
        return controller.get().topF() as PageF
    }

    @Test
    fun everyWidgetRendersAndReachesLink() {
        // Loaded before open() so the value exists when skuName renders.
        BaseActivityDatProvider.load("skuName", "Bolt M6")
        val f = open()
        // "body" is expected by id even though the Body element declares no id attribute.
        listOf("title", "sku", "code", "auto", "spinner", "linkEdit", "verify", "switch", "ok", "img", "bigImg",
            "line", "list", "moreMenu", "scroller", "body").forEach { assertNotNull(it, f.idAt(it)) }
        assertEquals("Receipt", (f.idAt("title") as TitleImpl).value())
        assertEquals("SKU-1", (f.idAt("sku") as TextImpl).text.toString())
        assertEquals("OK", (f.idAt("ok") as BtnImpl).text.toString())
        assertEquals("Bolt M6", (f.idAt("skuName") as TextImpl).text.toString())
        // The Verify text is a single-quoted map, and its 'top' entry is what the notice view
        // shows.
        assertEquals("Scan the location", (f.idAt("verify") as VerifyImpl).notice.text.toString())
        assertNotNull(f.menu())

        val list = f.listAt("list")!!
        // One row, keyed by the Field id "qty". idle() lets the list apply it before value()[0]
        // reads "7" back.
        list.setValue(listOf(mapOf("qty" to "7")))
        idle()
        assertEquals("7", list.value()[0].value)

        val lpn = f.nvhAt("lpnContainer")!!
        lpn.gone()
        assertEquals(View.GONE, lpn.visibility)

        val edit = f.idAt("code") as EditImpl
        // Only an ACTION_UP Enter is sent, and it alone must trigger onEnter, because links then
        // holds exactly one entry for it.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        (f.idAt("ok") as BtnImpl).performClick()
        // Order matters: the Enter entry comes before the click entry, matching the order of the
        // calls.
        assertEquals(listOf("enterCmd code onEnter", "clickCmd ok onClick"), f.links)
    }

    @Test
    fun hiddenWidgetsAreGoneUntilShownAgain() {
        val f = open()
        val verify = f.idAt("verify") as VerifyImpl
        // A null value hides the widget, and setting a new string makes it visible again.
        verify.setValue(null)
        assertEquals(View.GONE, verify.visibility)
        verify.setValue("{'top':'Scan the LPN'}")
        assertEquals(View.VISIBLE, verify.visibility)
        val scroller = f.idAt("scroller") as ScrollerImpl
        scroller.hidden(true)
        assertEquals(View.GONE, scroller.visibility)
        // With hideIfNull(true) set, hidden(false) still makes the scroller visible.
        scroller.hideIfNull(true)
        scroller.hidden(false)
        assertEquals(View.VISIBLE, scroller.visibility)
        val switch = f.idAt("switch") as SwitchImpl
        switch.hidden(true)
        assertEquals(View.GONE, switch.visibility)
    }

    @Test
    fun unknownElementFailsNamingIt() {
        val api = ViewCompilerFactory.getViewCompilerApi()
        // The loader reads config.properties from the app assets and is set before compile, which
        // uses it.
        api.setConfigLoader(object : ConfigManager.ConfigLoader {
            override fun getConfigResource() = App.instance().assets.open("config.properties")
        })
        val e = assertThrows(IllegalArgumentException::class.java) {
            api.compile("<NVHLayout><Bogus /></NVHLayout>".byteInputStream(), "bad", 0)
        }
        // The message is passed as the failure text, so a failing run prints what the compiler
        // reported.
        assertTrue(e.message, e.message!!.contains("Bogus"))
    }

    @Test
    fun myActivityShowsItsTemplate() {
        // setup() drives the activity through creation to resumed, so its template is already in
        // the container.
        val activity = Robolectric.buildActivity(MyActivity::class.java).setup().get()
        val container = activity.findViewById<View>(com.obvetix.wms.saas.R.id.container)
        assertTrue(find(container) { it is TextImpl && it.text.toString() == "Hello" })
    }

    /**
     * Depth-first search that checks each node before its children and stops at the first match,
     * because || and any() short-circuit.
     */
    private fun find(v: View, p: (View) -> Boolean): Boolean =
        p(v) || (v is android.view.ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it), p) })
}
