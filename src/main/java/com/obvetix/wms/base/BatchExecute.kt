/*
 * Runs a queue of ExecuteAble steps one at a time on the Android main thread, then calls complete.
 * Each step starts the next through its callback, and all steps share one TmpDat. with replaces
 * the queue. doExecute starts a non-empty queue at most once per instance.
 */
package com.obvetix.wms.base

import com.obvetix.wms.saas.base.util.Util
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class BatchExecute {
    private val executed = AtomicBoolean(false)
    private val tmpDat: TmpDat by lazy { TmpDat() }
    private val list = LinkedList<ExecuteAble>()
    var complete: () -> Unit = Util.Func.NOTHING

    fun with(cmd: String, f: BaseF): BatchExecute {
        if (cmd.isEmpty()) {
            return this
        }
        // "null" in any letter case is treated as no command, leaving the queue unchanged.
        if (cmd.equals("null",true)) {
            return this
        }
        list.clear()
        list.addAll(ExecuteFactory.with(cmd, f))
        return this
    }

    fun with(l: List<ExecuteAble>): BatchExecute {
        list.clear()
        list.addAll(l)
        return this
    }

    fun doExecute() {
        if (list.isEmpty()) {
            return
        }
        if (executed.get()) {
            return
        }
        executed.set(true)
        execute()
    }

    /**
     * Each call posts one step; a step that never invokes its next callback stops the batch before
     * complete runs.
     */
    fun execute(): Disposable = AndroidSchedulers.mainThread().scheduleDirect {
        val nextItem = list.removeFirstOrNull()
        if (nextItem == null) {
            complete()
        } else {
            nextItem.execute(tmpDat, Util.Func.NOTHING_ANY) { execute() }
        }
    }
}
