/*
 * A dialog showing the progress layout on a transparent window, with an atomic flag read through
 * locked(). show and dismiss set and clear the flag, while lock and unlock change it without
 * touching the dialog.
 */
package com.obvetix.wms.base.weiget.viewImpl

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.obvetix.wms.base.R
import java.util.concurrent.atomic.AtomicBoolean

class Progress : Dialog {
    constructor(ctxt: Context) : super(ctxt)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_progress)
        window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    /**
     * Because lock and unlock change only this flag, it can differ from whether the dialog is
     * showing.
     */
    val lock: AtomicBoolean by lazy {
        AtomicBoolean(false)
    }

    override fun show() {
        super.show()
        lock.set(true)
    }

    override fun dismiss() {
        super.dismiss()
        lock.set(false)
    }

    fun lock() {
        lock.set(true)
    }

    fun unlock() {
        lock.set(false)
    }

    fun locked(): Boolean {
        return lock.get()
    }
}
