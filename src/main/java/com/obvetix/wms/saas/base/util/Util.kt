/*
 * Small app-wide helpers: thread switching on RxJava schedulers, shared no-op callbacks, and a
 * custom toast that may vibrate.
 */
package com.obvetix.wms.saas.base.util

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.obvetix.wms.base.App
import com.obvetix.wms.base.weiget.IWidget
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.constant.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

object Util {

    object Schedulers {
        fun runOnUI(func: () -> Unit) {
            // The task is posted to the main looper, so it runs later even when called from the UI
            // thread.
            AndroidSchedulers.mainThread().scheduleDirect { func() }
        }

        fun runOnIO(func: () -> Unit) {
            // The IO pool may run several tasks at once, in no set order.
            io.reactivex.rxjava3.schedulers.Schedulers.io().scheduleDirect { func() }
        }

        /**
         * One thread for all callers, so the tasks run in the order they were handed over.
         */
        fun runOnSingle(func: () -> Unit) {
            io.reactivex.rxjava3.schedulers.Schedulers.single().scheduleDirect { func() }
        }
    }

    /**
     * Shared no-op values. Callers compare them by reference, so each stays one instance.
     */
    object Func {
        val NOTHING: () -> Unit = {}
        val NOTHING_ANY: (Any?) -> Unit = {}
        val NOTHING_STRING: (String) -> Unit = {}
        val NOTHING_INT: (Int) -> Unit = {}
        val NOTHING1: (IWidget, (Boolean) -> Unit) -> Unit = { _, _ -> }
        val ON_CLICK_LISTENER = View.OnClickListener { }
    }

    object Toast {
        /**
         * Safe from any thread: the toast is posted to the UI thread. It vibrates when both
         * virbate and Constant.Config.virbate are on.
         */
        fun show(msg: String?, virbate: Boolean = true) {
            // A null or empty message shows nothing and does not vibrate.
            if (msg.isNullOrEmpty()) return
            Schedulers.runOnUI {
                val ctx = App.instance()
                val tv = TextView(ctx)
                tv.text = msg
                tv.setTextColor(Color.WHITE)
                tv.setPadding(40, 24, 40, 24)
                tv.setBackgroundResource(R.drawable.toast_shape)
                // A plain TextView on the toast_shape background replaces the default toast layout
                // and is centred on the screen.
                val toast = android.widget.Toast(ctx)
                toast.duration = android.widget.Toast.LENGTH_SHORT
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.view = tv
                toast.show()
                if (virbate && Constant.Config.virbate) {
                    val v = ctx.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        v?.vibrate(200)
                    }
                }
            }
        }
    }
}
