/*
 * Cmd filters a raw command string down to a fixed set of characters and holds the data provider
 * of the host fragment f. execute() splits the filtered text on ';' and runs each piece on
 * RxJava's computation pool. Each piece can navigate through the host BaseActivity, clear the
 * provider, or load the constructor data into it. An exception from a navigation step is logged,
 * shown through f.showMsg and passed to the callback, and the remaining commands are not run. The
 * helper methods read "key,value" and name segments from a char array, sharing one AtomicInteger
 * cursor across calls and writing into the maps t1 and p1.
 */
package com.obvetix.wms.base

import com.obvetix.wms.base.logger.Logger
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger

/**
 * data is the payload that only setAll() reads, and f supplies the activity, message display and
 * data provider.
 */
class Cmd(cmd: String, val data: Map<String, Any?>?, val f: BaseF) {

    /**
     * Holds the filtered text. Spaces and any character not accepted in init are dropped, so
     * "open( Abc )" becomes "open(Abc)".
     */
    val cmd: String
    /**
     * Captured from f.dats() once at construction, and setAll() writes into this instance.
     */
    val dats: DatProviderImpl

    init {
        // keep only command characters; full-width punctuation becomes its ASCII form
        val sb = StringBuffer()
        // Each character goes to the first matching branch, and the else branch drops it, so a
        // tab, hyphen or non-ASCII letter disappears.
        cmd.toCharArray().forEach {
            when {

                // Spaces are dropped even inside parentheses, so an argument such as "a b" arrives
                // as "ab".
                it == ' ' -> {
                }
                it in 'a'..'z' -> {
                    sb.append(it)
                }
                it in 'A'..'Z' -> {
                    sb.append(it)
                }
                it in '0'..'9' -> {
                    sb.append(it)
                }
                it == '(' -> {
                    sb.append(it)
                }
                it == ')' -> {
                    sb.append(it)
                }
                it == ';' -> {
                    sb.append(it)
                }
                it == ',' -> {
                    sb.append(it)
                }
                it == '_' -> {
                    sb.append(it)
                }
                it == '.' -> {
                    sb.append(it)
                }
                it == ':' -> {
                    sb.append(it)
                }
                it == '/' -> {
                    sb.append(it)
                }
                // Full-width forms are rewritten to ASCII so that the ';' split and the '(' and
                // ')' lookups in execute also work for them.
                it == '（' -> {
                    sb.append("(")
                }
                it == '）' -> {
                    sb.append(")")
                }
                it == '；' -> {
                    sb.append(";")
                }
                it == '，' -> {
                    sb.append(",")
                }
                else -> {

                }

            }
        }
        this.cmd = sb.toString().replace("\\p{C}", "")
        dats = f.dats()
    }

    companion object {
        const val DATA = "data"

        /**
         * Tests the raw text rather than filtered text. For example, "open(A)" and "a;b" give
         * true, while "abc" and "a(b" give false because "a(b" does not end with ')'.
         */
        fun isCmd(str: String): Boolean {
            when {
                str.contains("()") -> {
                    return true
                }
                str.contains("（）") -> {
                    return true
                }
                str.contains(";") -> {
                    return true
                }
                str.contains("；") -> {
                    return true
                }
                str.contains("(") && str.endsWith(")") -> {
                    return true
                }
                str.contains("（") && str.endsWith("）") -> {
                    return true
                }
                else -> {
                    return false
                }
            }
        }

        /**
         * Default callback that ignores the error, used by execute() and as the default for the
         * list overload.
         */
        val NOTHING = { _: Exception? -> }
    }

    fun closeAll() {
        // Finishes the whole host activity, and a null activity makes this a no-op.
        f.getActivity()?.finish()
    }

    fun clear() {
        // Empties every entry of the provider that f.dats() returns at call time.
        f.dats().clearDat()
    }

    /**
     * Asks the host activity to close fragment f. With no activity nothing happens, but an
     * activity that is not a BaseActivity makes the cast throw.
     */
    fun close() {
        (f.getActivity() as BaseActivity?)?.closeNow(f)
    }

    fun execute() {
        // Runs the commands with errors going only to the log and the message display.
        execute(NOTHING)
    }

    fun execute(callback: (Exception) -> Unit) {
        // The call returns at once, and parsing, dispatch and the callback all run later on a
        // computation thread.
        Schedulers.computation().scheduleDirect {
            // Splits on ';' only, so "clear();open(A);" gives "clear()", "open(A)" and a final ""
            // entry, which the loop skips.
            val cmds = cmd.split(";")
            execute(cmds, callback)
        }
    }

    /**
     * Commands run in list order. Empty entries, such as the one after a trailing ';', are
     * skipped. "closeAll()" and "close()" stop the remaining commands, and so does a caught
     * exception once its message has been shown and it has been handed to the callback.
     */
    fun execute(cmds: List<String>, callback: (Exception) -> Unit = NOTHING) {
        for (command in cmds) {
            if (command.isEmpty()) {
                continue
            }
            when {

                "closeAll()".equals(command, true) -> {
                    closeAll()
                    break
                }
                "close()".equals(command, true) -> {
                    close()
                    break
                }
                "clear()".equals(command, true) -> {
                    // Unlike close, clear does not end the loop, so commands after it still run.
                    clear()
                }
                "openNext()".equals(command, true) -> {
                    try {
                        // Whatever startNext passes to its lambda is shown with showMsg and does
                        // not stop the loop; only an exception thrown out of startNext reaches the
                        // catch.
                        f.startNext {
                            f.showMsg(it)
                        }
                    } catch(e: Exception) {
                        e.printStackTrace()
                        Logger.log(e)
                        f.showMsg(e.message ?: e.localizedMessage)
                        callback(e)
                        break
                    }
                }
                command.startsWith("open(", true) -> {
                    try {
                        // The id is the text between the first '(' and the first ')', so
                        // "open(Abc)" gives "Abc". Without a ')', indexOf returns -1 and substring
                        // throws, which lands in the catch.
                        val id = command.substring(command.indexOf("(") + 1, command.indexOf(")"))
                        (f.getActivity() as BaseActivity).startTo(id)
                    } catch(e: Exception) {
                        e.printStackTrace()
                        Logger.log(command)
                        Logger.log(e)
                        f.showMsg(e.message ?: e.localizedMessage)
                        callback(e)
                        break
                    }
                }
                "setAll()".equals(command, true) -> {
                    // Merges the constructor data into dats with trimmed keys, and existing keys
                    // absent from data keep their values. Null or empty data leaves the provider
                    // untouched.
                    if (data != null && data.isNotEmpty()) {
                        dats.load(data)
                    }
                }
                command.startsWith("getPamaras(", true) -> {

                }
                command.startsWith("setPamaras(", true) -> {
                }

                // Exact "close()" was matched earlier, so this branch handles only calls with an
                // argument; the prefix match ignores case, so "CLOSE(x)" also lands here.
                command.startsWith("close(", true) -> {
                    try {
                        val id = command.substring(command.indexOf("(") + 1, command.indexOf(")"))
                        (f.getActivity() as BaseActivity?)?.close(id)
                    } catch(e: Exception) {
                        e.printStackTrace()
                        Logger.log(command)
                        Logger.log(e)
                        f.showMsg(e.message ?: e.localizedMessage)
                        callback(e)
                        break
                    }
                }
                // Asks the activity to pop back to the given id, and errors end the loop as for
                // open(.
                command.startsWith("closeTo(", true) -> {
                    try {
                        val id = command.substring(command.indexOf("(") + 1, command.indexOf(")"))
                        (f.getActivity() as BaseActivity?)?.popTo(id)
                    } catch(e: Exception) {
                        e.printStackTrace()
                        Logger.log(command)
                        Logger.log(e)
                        f.showMsg(e.message ?: e.localizedMessage)
                        callback(e)
                        break
                    }
                }
                command.startsWith("request(") -> {

                }
            }
        }

    }

    /**
     * Compares rpattern with the characters at the cursor, upper-casing both sides when ignoreCase
     * is set. On a full match idx moves past the pattern, so "getValue(" found at 4 leaves idx at
     * 13. On a mismatch idx is unchanged, and an empty pattern matches without moving.
     */
    fun equals(_cs: CharArray, idx: AtomicInteger, rpattern: String, ignoreCase: Boolean): Boolean {
        val cs = rpattern.toCharArray()
        if (cs.isEmpty()) {
            return true
        }
        val base = idx.get()
        val len = rpattern.length
        for (offset in 0..len - 1) {
            if (ignoreCase == true) {
                // getOrNull yields null past the array end, and null never equals a char, so a
                // pattern running off the end fails instead of throwing.
                if (_cs.getOrNull(base + offset)?.uppercaseChar() != cs[offset].uppercaseChar()) {
                    return false
                }
            } else {
                if (_cs.getOrNull(base + offset) != cs[offset]) {
                    return false
                }
            }
        }

        idx.addAndGet(rpattern.length)

        return true
    }

    /**
     * Parses "key,value" from idx into t1. The key is every character up to the first ','. The
     * value is a quoted literal, getValue(name) read from t1, or getParentValue(name) read from
     * p1. For example, "k,'v'" sets t1["k"] = "v", and any other value form throws with the rest
     * of the command text.
     */
    fun setValue(array: CharArray, idx: AtomicInteger, t1: MutableMap<String, Any?>, p1: MutableMap<String, Any?>) {
        val sb = StringBuffer()
        var i = idx.get()
        // The bounds check runs after each append, so reaching the array end before a ',' throws
        // instead of reading past it.
        while (array[i] != ',') {
            sb.append(array[i])
            ++i
            if (i < array.size) {
                continue
            } else {
                throw java.lang.Exception("cant deal cmd with setVale(  at $idx -- ${cmd.substring(idx.get())}\ncmd = $cmd")
            }
        }
        ++i
        // Puts the cursor on the first value character, which the equals tests below check
        // against.
        idx.set(i)
        val key = sb.toString()

        if (array[i] == '\'') {
            //then it key = 'anystring'
            i++
            sb.setLength(0)
            // The literal ends at the next quote and has no escape. In this branch idx stays on
            // the opening quote; only the getValue and getParentValue branches move it.
            while (array[i] != '\'') {
                sb.append(array[i])
                ++i
                if (i < array.size) {
                    continue
                } else {
                    throw java.lang.Exception("cant deal cmd with setVale(  at $idx -- ${cmd.substring(idx.get())}\ncmd = $cmd")
                }
            }
            t1[key] = sb.toString()
        } else if (equals(array, idx, "getValue(", true) == true) {
            t1[key] = getValue(array, idx, t1)
        } else if (equals(array, idx, "getParentValue(", true) == true) {
            t1[key] = getParentValue(array, idx, p1)
        } else {
            throw java.lang.Exception("cant deal cmd with setVale(  at ${idx.get()} -- ${cmd.substring(idx.get())}\ncmd = $cmd")
        }

    }

    /**
     * Uses the same grammar as setValue but stores into p1, while getValue on the right still
     * reads t1, so "k,getValue(x)" copies t1["x"] into p1["k"].
     */
    fun setParentValue(array: CharArray, idx: AtomicInteger, t1: MutableMap<String, Any?>, p1: MutableMap<String, Any?>) {
        val sb = StringBuffer()
        var i = idx.get()
        while (array[i] != ',') {
            sb.append(array[i])
            ++i
            if (i < array.size) {
                continue
            } else {
                throw java.lang.Exception("cant deal cmd with setVale(  at $idx -- ${cmd.substring(idx.get())}\ncmd = $cmd")
            }
        }
        ++i
        idx.set(i)
        val key = sb.toString()

        if (array[i] == '\'') {
            //then it key = 'anystring'
            i++
            sb.setLength(0)
            while (array[i] != '\'') {
                sb.append(array[i])
                ++i
                if (i < array.size) {
                    continue
                } else {
                    throw java.lang.Exception("cant deal cmd with setVale(  at $idx -- ${cmd.substring(idx.get())}\ncmd = $cmd")
                }
            }
            p1[key] = sb.toString()
        } else if (equals(array, idx, "getValue(", true) == true) {
            p1[key] = getValue(array, idx, t1)
        } else if (equals(array, idx, "getParentValue(", true) == true) {
            p1[key] = getParentValue(array, idx, p1)
        } else {
            throw java.lang.Exception("cant deal cmd with setVale(  at ${idx.get()} -- ${cmd.substring(idx.get())}\ncmd = $cmd")
        }

    }

    /**
     * Collects characters from idx up to the next ')' or the array end and returns p1's value for
     * that name, or null if it is absent. idx ends on the ')', so for "a)" read from 0 it ends at
     * 1.
     */
    fun getParentValue(array: CharArray, idx: AtomicInteger, p1: MutableMap<String, Any?>): Any? {
        var i = 0
        val sb = StringBuffer()
        while (idx.get() + i < array.size && array[idx.get() + i] != ')') {
            sb.append(array[idx.get() + i])
            ++i
        }
        if (idx.get() + i <= array.size) {
            idx.addAndGet(i)
            return p1[sb.toString()]
        } else {
            throw java.lang.Exception("cant deal cmd setVale at $idx with ${cmd.substring(idx.get())}\n cmd = $cmd")
        }

    }

    /**
     * Works like getParentValue but looks the name up in t1.
     */
    fun getValue(array: CharArray, idx: AtomicInteger, t1: MutableMap<String, Any?>): Any? {
        var i = 0
        val sb = StringBuffer()
        while (idx.get() + i < array.size && array[idx.get() + i] != ')') {
            sb.append(array[idx.get() + i])
            ++i
        }
        if (idx.get() + i <= array.size) {
            idx.addAndGet(i)
            return t1[sb.toString()]
        } else {
            throw java.lang.Exception("cant deal cmd setVale at $idx with ${cmd.substring(idx.get())}\n cmd = $cmd")
        }

    }

    /**
     * Reads a name the same way as getValue and removes it from t1. A missing key is ignored, and
     * idx ends on the ')'.
     */
    fun removeValue(array: CharArray, idx: AtomicInteger, t1: MutableMap<String, Any?>) {
        var i = 0
        val sb = StringBuffer()
        while (idx.get() + i < array.size && array[idx.get() + i] != ')') {
            sb.append(array[idx.get() + i])
            ++i
        }
        if (idx.get() + i <= array.size) {
            idx.addAndGet(i)
            t1.remove(sb.toString())
        } else {
            throw java.lang.Exception("cant deal cmd setVale at $idx with ${cmd.substring(idx.get())}\n cmd = $cmd")
        }

    }

    /**
     * Reads a name the same way as getParentValue and removes it from p1, leaving idx on the ')'.
     */
    fun removeParentValue(array: CharArray, idx: AtomicInteger, p1: MutableMap<String, Any?>) {
        var i = 0
        val sb = StringBuffer()
        while (idx.get() + i < array.size && array[idx.get() + i] != ')') {
            sb.append(array[idx.get() + i])
            ++i
        }
        if (idx.get() + i <= array.size) {
            idx.addAndGet(i)
            p1.remove(sb.toString())
        } else {
            throw java.lang.Exception("cant deal cmd setVale at $idx with ${cmd.substring(idx.get())}\n cmd = $cmd")
        }
    }
}
