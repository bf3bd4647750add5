package com.obvetix.wms.saas.clz

import android.os.Looper
import com.obvetix.wms.stub.BackendStub
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.robolectric.Shadows.shadowOf
import java.util.Collections

/** The work handed to RxJava's schedulers (requests, their callbacks) that has not run yet. */
private val pending: MutableSet<Runnable> = Collections.synchronizedSet(HashSet())

/** Counts the work scheduled from here on, for drainScheduledWork. */
fun countScheduledWork() = RxJavaPlugins.setScheduleHandler { work ->
    object : Runnable {
        // Removes the work in finally, so work that throws still stops counting as pending.
        override fun run() = try { work.run() } finally { pending.remove(this) }
    }.also { pending.add(it) }
}

/**
 * Stops the stand-in, then lets the requests and callbacks still on their way end within this test,
 * so that none of them reaches the next test's stand-in.
 */
fun BackendStub.stopAndDrain() {
    stop()
    drainScheduledWork()
    // Forgets work that never ran, so that it does not hold up the next test's drain.
    pending.clear()
}

/** Lets the requests and callbacks set off so far end, with what they set off in turn, until none has been waiting for a while. */
fun drainScheduledWork() {
    // Stops after 20 consecutive empty checks, about 100 ms of sleep. It gives up after 2000
    // rounds without failing.
    var quiet = 0
    for (i in 1..2000) {
        shadowOf(Looper.getMainLooper()).idle()
        quiet = if (pending.isEmpty()) quiet + 1 else 0
        if (quiet == 20) break
        Thread.sleep(5)
    }
}
