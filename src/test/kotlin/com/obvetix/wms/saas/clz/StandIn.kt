package com.obvetix.wms.saas.clz

import android.os.Looper
import com.obvetix.wms.stub.BackendStub
import org.robolectric.Shadows.shadowOf

/**
 * Stops the stand-in, then lets the requests and callbacks still on their way end within this test,
 * so that none of them reaches the next test's stand-in.
 */
fun BackendStub.stopAndDrain() {
    stop()
    repeat(150) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
