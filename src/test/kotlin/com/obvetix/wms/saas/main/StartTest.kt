/*
 * Robolectric tests that drive the app's start screens against an in-process BackendStub. Each
 * test starts the stub and writes its URL and English into the "config" preferences before any
 * activity is built, then drives LoginActivity. Robolectric only records the activities a screen
 * starts, so next() waits for each started intent, checks its target and builds that activity
 * itself. The stub answers on other threads, so every check polls the main looper through await,
 * and stop drains the outstanding work so that no reply reaches the next test's stub.
 */
package com.obvetix.wms.saas.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.weiget.viewImpl.AutoEditImpl
import com.obvetix.wms.base.weiget.viewImpl.TitleImpl
import com.obvetix.wms.saas.CommonActivity
import com.obvetix.wms.saas.R
import com.obvetix.wms.saas.base.Files
import com.obvetix.wms.saas.clz.LogF
import com.obvetix.wms.saas.clz.countScheduledWork
import com.obvetix.wms.saas.clz.stopAndDrain
import com.obvetix.wms.saas.login.LoginActivity
import com.obvetix.wms.stub.BackendStub
import com.obvetix.wms.stub.row
import com.obvetix.wms.stub.str
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The start: login, main menu, sub-menu, warehouse, language, log out, update check, log viewer. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val stub = BackendStub()

    @Before
    fun start() {
        // Installed before the stub and any activity, so every request scheduled in this test is
        // counted and can be drained by stopAndDrain.
        countScheduledWork()
        stub.start()
        // commit() writes synchronously, so LoginActivity already reads this server URL and
        // language when it is built; the texts asserted below are the English ones.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
            .putString(LoginActivity.SERVER_URL, stub.url).putString("lang", "en").commit()
    }

    @After
    fun stop() = stub.stopAndDrain()

    /**
     * Gives up after 4000 rounds of idling plus a 5 ms sleep, at least 20 seconds; each round runs
     * the callbacks that replies have posted to the main looper.
     */
    private fun await(done: () -> Boolean) {
        repeat(4000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out")
    }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun login(password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.id_user).setText("operator")
        login.findViewById<EditText>(R.id.id_pwd).setText(password)
        login.findViewById<View>(R.id.id_btn).performClick()
        return login
    }

    /**
     * nextStartedActivity hands each recorded intent out once, so the loop keeps the first one
     * seen and the same intent is not matched again.
     */
    private fun <T : Activity> next(from: Activity, clz: Class<T>): T {
        var intent: Intent? = null
        await { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        assertEquals(clz.name, intent!!.component?.className)
        return Robolectric.buildActivity(clz, intent).setup().get()
    }

    /** Signs in and waits for the main menu's tiles. */
    private fun mainMenu(): Pair<MainActivity, MenuF> {
        val main = next(login("wms-2024"), MainActivity::class.java)
        // The tiles arrive asynchronously after sign-in, so waiting on the menu adapter's list is
        // what makes the menu ready to use.
        await { (main.findF(MainActivity.MENU1) as? MenuF)?.menuAdapter?.l?.isNotEmpty() == true }
        return main to main.findF(MainActivity.MENU1) as MenuF
    }

    @Test
    fun logsInWithTheRightPasswordOnly() {
        // A wrong password must only show the error: no session token and no activity started.
        val refused = login("wrong")
        await { toast() != null }
        assertEquals("Wrong user name or password", toast())
        assertNull(BaseActivity.jwt)
        assertNull(shadowOf(refused).nextStartedActivity)

        mainMenu()
        assertTrue(!BaseActivity.jwt.isNullOrEmpty())
    }

    @Test
    fun aTileOpensItsSubMenuAndAnEntryItsJobPage() {
        val (main, menu) = mainMenu()
        // The menu shows one tile per navNode in the stub's menu.
        assertEquals(stub.state["menu"]["navNodes"].size(), menu.menuAdapter.l.size)
        // Key 1 picks the first tile, which opens Menu2F; the same key there picks its first
        // entry, which starts CommonActivity for that entry.
        main.onKeyDown(KeyEvent.KEYCODE_1, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1))
        await { main.topF() is Menu2F }
        val sub = main.topF() as Menu2F
        assertEquals(menu.menuAdapter.l[0].children!!.size, sub.adapter.l.size)
        main.onKeyDown(KeyEvent.KEYCODE_1, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1))
        val job = next(main, CommonActivity::class.java)
        await { job.topF()?.view != null }
        assertEquals(sub.adapter.l[0].id, job.menuId())
    }

    @Test
    fun switchesWarehouseAndLanguage() {
        val (main, menu) = mainMenu()
        // Needs at least two warehouses in the seed, since first() throws when all are default.
        val other = menu.warehousAdapter.l.first { it.isDefault != true }
        menu.onClick(main.findViewById(R.id.warehouses), menu.warehousAdapter.l.indexOf(other))
        // The switch counts only once the stub's user row has the new default warehouse and the
        // title shows its name.
        await { stub.state.row("users", "username", "operator")!!.str("defaultWarehouse") == other.warehouseId }
        await { main.findViewById<TitleImpl>(R.id.vtitle).center.text.toString() == other.warehouseName }

        val logOut = main.findViewById<TextView>(R.id.logOut)
        // Kept to tell when the log-out label has been translated.
        val english = logOut.text.toString()
        menu.showLangSelectDialog()
        val list = menu.langSelectDialog.findViewById<RecyclerView>(R.id.recyclerView)
        // The dialog's list binds its rows asynchronously, so the first non-English row must exist
        // before it can be clicked.
        await { list.findViewHolderForAdapterPosition(menu.adapter.l.indexOfFirst { it.code != "en" }) != null }
        list.findViewHolderForAdapterPosition(menu.adapter.l.indexOfFirst { it.code != "en" })!!.itemView.performClick()
        await { (main.findF(MainActivity.MENU1) as? MenuF)?.view?.findViewById<TextView>(R.id.logOut)?.text?.toString()?.let { it.isNotEmpty() && it != english } == true }
        assertNotEquals("en", Translate.lang())
    }

    @Test
    fun logsOutBackToTheLoginScreen() {
        val (main, _) = mainMenu()
        main.findViewById<View>(R.id.logOut).performClick()
        next(main, LoginActivity::class.java)
        assertNull(BaseActivity.jwt)
    }

    @Test
    fun aNewerVersionIsDownloadedAndInstalled() {
        val apk = File.createTempFile("wms", ".apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The client record now names version 1.1 and this three-byte file as its package, for the
        // update check that runs after sign-in.
        stub.state.withObjectProperty("client").put("version", "1.1").put("apk", apk.path)
        // Files keeps the storage root of the first test that ran in this process: point it at this test's.
        val root = Files::class.java.getDeclaredField("rootPath\$delegate").apply { isAccessible = true }.get(null)!!
        // rootPath is a lazy delegate; overwriting its stored _value points Files at this test's
        // external files directory.
        root.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(root, RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path)
        val (main, _) = mainMenu()
        var intent: Intent? = null
        // The downloaded package is handed to the installer as an ACTION_VIEW intent with the
        // package-archive MIME type.
        await { shadowOf(main).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("application/vnd.android.package-archive", intent!!.type)
    }

    @Test
    fun theLogViewerListsARequestJustMade() {
        val (main, _) = mainMenu()
        // Typing this code opens LogF, whose list must then show the user-info request made during
        // sign-in.
        main.findViewById<AutoEditImpl>(R.id.autoComplete).setText("111111")
        await { main.topF() is LogF }
        val rows = main.topF()!!.requireView().findViewById<RecyclerView>(R.id.rv)
        await { (rows.adapter as LogF.Adapter).l.any { "api/auth/user/info" in it } }
    }
}
