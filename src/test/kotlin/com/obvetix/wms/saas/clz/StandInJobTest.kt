package com.obvetix.wms.saas.clz

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseActivityClzs
import com.obvetix.wms.base.BaseF
import com.obvetix.wms.base.R
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.entity.Page
import com.obvetix.wms.base.net.Api
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.base.weiget.viewImpl.EditImpl
import com.obvetix.wms.base.weiget.viewImpl.SpinnerImpl
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.Dats
import com.obvetix.wms.stub.BackendStub
import com.obvetix.wms.stub.rows
import com.obvetix.wms.stub.str
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A job driven through its pages, as Menu2F opens them, against the stand-in started in-process, signed in as its user. */
abstract class StandInJobTest(private val clz: String, private val fragment: Class<out BaseF>) {
    protected val stub = BackendStub()
    protected lateinit var activity: CommonActivity
    private var controller: ActivityController<CommonActivity>? = null

    @Before
    fun start() {
        countScheduledWork()
        stub.start()
        // The session comes before the address, so that no request reaches this stand-in without it.
        BaseActivity.jwt = stub.newSession("operator")
        Api.BASE = stub.url
        Api.AUTH = stub.url
        // Registers the fragment under its job name, so that CommonActivity can find it.
        BaseActivityClzs[clz] = fragment
        // The user speaks the stand-in's language, English, as chosen in the menu's drawer: the main screen loads its texts.
        Translate.lang("en")
        var loaded = false
        Translate.load(null as BaseActivity?) { loaded = true }
        await { loaded }
        // Drops any message shown while loading, so that a test's first wait sees only its own.
        ShadowToast.reset()
    }

    /** Ends the pages (they leave the job's event bus) and lets the requests the last step set off end against this stand-in. */
    @After
    fun stop() {
        // Ends the pages before draining, so that no callback lands on a page still listening.
        close()
        drainScheduledWork()
        stub.stopAndDrain()
    }

    /** Opens a menu entry as Menu2F does, in place of the one open before. */
    protected fun open(nav: String) {
        // Lets the previous page's requests end before it closes, so that none answer into the new
        // page.
        drainScheduledWork()
        close()
        var loaded = false
        // The page must be set before the activity is built, which reads it on setup.
        Dats.pageAt(null, nav) { BaseActivity.page = Page("0", it, null, true); loaded = true }
        await { loaded }
        Api.withNav(nav)
        controller = Robolectric.buildActivity(CommonActivity::class.java, Intent().putExtra("id", nav)).setup()
        activity = controller!!.get()
        await { top().view != null }
        // Runs what the first layout posted, so that the heights checked below are final.
        shadowOf(Looper.getMainLooper()).idle()
        // A page that shows nothing: its title or a field to scan or type into laid out with no height.
        (listOfNotNull(top().idAt("title")) + top().edits).filterIsInstance<View>().filter { it.isShown && it.height == 0 }
            .forEach { fail("page ${page()}: ${it.javaClass.simpleName} ${(it as IWidget).id()} has no height") }
    }

    private fun close() {
        // Walks the lifecycle down in order, so that the pages get their pause and destroy
        // callbacks.
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    protected fun await(done: () -> Boolean) {
        // Up to 4000 rounds of 5 ms, about 20 s plus idle time. The failure reports the page, if
        // an activity exists, and the last message.
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out on page ${if (::activity.isInitialized) page() else null}, last message ${toast()}")
    }

    protected fun top(): BaseF = activity.topF()!!
    protected fun page() = top().thisPage()?.id
    /** Widget [id] of the top page, once the requests and callbacks the app has set off have ended, as a user acts on a page whose answers are back. */
    private fun at(id: String) = drainScheduledWork().let { top().idAt(id) }
    protected fun enter(id: String, value: String) {
        val edit = at(id) as EditImpl
        edit.setText(value)
        // The scan fields act on the Enter key being released, as a scanner sends it.
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }
    /** Enters the value and waits for the page to become the given one. */
    protected fun enter(id: String, value: String, next: String) {
        enter(id, value)
        await { page() == next }
    }
    protected fun click(id: String) = (at(id) as View).performClick()
    protected fun toggle(id: String) = (at(id) as ViewGroup).getChildAt(0).performClick()
    protected fun text(id: String) = top().idAt(id)?.valueAsString()
    protected fun choose(spinner: String, item: String) = (at(spinner) as SpinnerImpl).onClick(item, 0)
    /** The rows of list [id], all laid out, each with the label and value it shows (a divider shows neither). */
    protected fun shown(id: String) = top().listAt(id)!!.apply { measure(0, 0); layout(0, 0, 480, 4000) }.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map { row -> row to listOf(R.id.id1, R.id.id2).mapNotNull { row.findViewById<TextView>(it)?.text?.toString() } }
    }
    /**
     * Null when no toast was shown or its view is not a TextView.
     */
    protected fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()
    /** Waits for a message and returns it, forgetting it for the next wait. */
    protected fun message(): String? {
        await { toast() != null }
        return toast().also { ShadowToast.reset() }
    }
    /** Answers the question dialog that is showing. */
    protected fun answer(yes: Boolean) {
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        // Lets the requests the question depends on end, so that clicking acts on their answers.
        drainScheduledWork()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the click's handlers before the caller looks at the page.
        shadowOf(Looper.getMainLooper()).idle()
    }
    protected fun row(table: String, key: String, value: String) = stub.state.rows(table).first { it.str(key) == value }
}
