/*
 * Runs the whole start path under Robolectric with native graphics. It starts a BackendStub
 * server, points the login screen at its URL through the change-URL dialog, logs in, and builds
 * MainActivity from the intent the login screen started. It waits until the first menu has entries
 * and the window has a size. It then draws the decor view into target/start.png and prints every
 * visible, non-blank text.
 */
package com.obvetix.wms.saas

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.obvetix.wms.saas.login.LoginActivity
import com.obvetix.wms.saas.main.MainActivity
import com.obvetix.wms.saas.main.MenuF
import com.obvetix.wms.stub.BackendStub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: the stand-in from stubs/, then the app from its launcher, signed in as the
 * stand-in's user, up to the main menu; the screen is left in target/start.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val stub = BackendStub()
        stub.start()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.changeServerUrl).performClick()
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        dialog.findViewById<EditText>(R.id.text)!!.setText(stub.url)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        login.findViewById<EditText>(R.id.id_user).setText("operator")
        login.findViewById<EditText>(R.id.id_pwd).setText("wms-2024")
        login.findViewById<View>(R.id.id_btn).performClick()
        // Login takes two requests, so this polls until the login screen has started an activity,
        // and that intent is used to build MainActivity.
        val intent = await { shadowOf(login).nextStartedActivity }
        // visible() attaches the window so the decor view is laid out and gets a size for drawing.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
        await { (main.findF(MainActivity.MENU1) as? MenuF)?.menuAdapter?.l?.takeIf { it.isNotEmpty() } }
        val root = main.window.decorView
        // Waits for layout; createBitmap throws when the width or height is zero.
        await { (root.width > 0).takeIf { it } }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: " + File("target/start.png").absolutePath)
        texts(root).forEach { println(it) }
        stub.stop()
    }

    /**
     * Up to 3000 tries 5 ms apart, about 15 seconds plus idle time. On timeout the latest toast
     * text, if any, goes into the error.
     */
    private fun <T> await(value: () -> T?): T {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    /**
     * Hidden subtrees are skipped whole. EditText counts as a TextView, so typed input is printed
     * too, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
