/*
 * Tests the page stack of CommonActivity under Robolectric. A page with three plain entries, a, b
 * and c, each mapped to PageF, is moved through startTo, popTo, closeToAndStart and back. The main
 * looper is idled after each step so pending fragment work is done before the assertions run.
 */
package com.obvetix.wms.base

import android.os.Looper
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.entity.PageData
import com.obvetix.wms.saas.CommonActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    /**
     * A bare page with no template, so the stack can be tested with a plain layout only.
     */
    class PageF : BaseF() {
        override fun useTemplete() = false
        override fun getLayoutRes() = R.layout.view_progress
    }

    @Test
    fun pageStack() {
        BaseActivity.page = Page("0", listOf("a", "b", "c").map { PageData("plain", it, "<x/>", null, onLoad = null) }, null, true)
        val controller = Robolectric.buildActivity(CommonActivity::class.java)
        val activity = controller.get()
        // Registered before setup so the first entry can be created as PageF when the activity
        // starts.
        activity.clzs["plain"] = PageF::class.java
        controller.setup()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        val a = activity.topF()!!
        assertEquals("a", a.tag)

        activity.startTo("b")
        idle()
        val b = activity.findF("b")!!
        assertEquals(b, activity.topF())
        assertTrue(a.isHidden && b.isAdded && !b.isHidden)

        activity.popTo("a")
        idle()
        assertEquals(a, activity.topF())
        assertFalse(b.isAdded)
        assertFalse(a.isHidden)

        activity.startTo("b")
        activity.startTo("c")
        // After b and c were pushed, this leaves a and c with c on top, as the next two checks
        // confirm.
        activity.closeToAndStart("a", "c")
        idle()
        activity.ids { assertEquals(setOf("a", "c"), it) }
        assertEquals("c", activity.topF()!!.tag)

        activity.back()
        idle()
        assertEquals(a, activity.topF())
        activity.back()
        // Going back from the last page finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
