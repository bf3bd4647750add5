/*
 * Appends timestamped messages and stack traces to a per-day log file, and reads that file back.
 * At startup it schedules removal of dated log folders that are past the retention limit. Writes
 * go through one cached append-mode writer, which is reopened after any write failure. The lines
 * returned by read are handed back through Util.Schedulers.runOnUI.
 */
package com.obvetix.wms.base.logger

import android.annotation.SuppressLint
import android.util.Log
import com.obvetix.wms.base.BuildConfig
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.Files
import com.obvetix.wms.saas.base.util.Util
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

object Logger {
    private var writter: OutputStreamWriter? = null

    init {
        // Deletes daily log folders older than the configured retention time
        Util.Schedulers.runOnIO {
            val today = System.currentTimeMillis()
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            Files.path("log").listFiles()?.forEach folder@ {
                try {
                    val that = simpleDateFormat.parse(it.name).time
                    // Counts whole days between now and the folder date, truncated: 331,200,000 ms
                    // (92 hours) gives 3. Folders whose names do not parse as yyyyMMdd throw and
                    // are skipped.
                    val delta = abs(today - that) / (1000 * 60 * 60 * 24)
                    if (delta > Constant.Config.log_retention_time) {
                        it.deleteRecursively()
                    }
                } catch (e: Exception) {
                    if (BuildConfig.DEBUG) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Fixed on first use, so a process running past midnight keeps writing into the folder of the
     * day it started logging.
     */
    private val current: String by lazy {
        val l = System.currentTimeMillis()
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        simpleDateFormat.format(Date(l))
    }

    @delegate:SuppressLint("SimpleDateFormat")
    private val formatter by lazy { SimpleDateFormat("HH:mm:ss") }
    private val f by lazy {
        Files.file("log${File.separator}$current", "log")
    }

    /**
     * Passes back the non-empty lines, with every tab removed from lines that begin with one. On
     * any error the callback gets a one-item list holding the exception message instead.
     */
    fun read(func: (List<String>) -> Unit) {
        Util.Schedulers.runOnIO {
            try {
                var str: String?
                val reader = BufferedReader(
                    InputStreamReader(FileInputStream(f))
                )
                val l = mutableListOf<String>()
                while (reader.readLine().apply { str = this } != null) {
                    if (str?.isNotEmpty() == true)
                        l.add(if ((str ?: "").startsWith("\t")) {
                            str?.replace("\t", "") ?: ""
                        } else {
                            str.orEmpty()
                        })
                }
                Util.Schedulers.runOnUI {
                    func.invoke(l)
                }
            } catch (e: Exception) {
                Util.Schedulers.runOnUI {
                    func.invoke(listOf(
                        e.message ?: e.localizedMessage
                    ))
                }
            }
        }
    }

    fun log(msg: String?) {
        if (null == msg || msg.isEmpty()) {
            return
        }
        Util.Schedulers.runOnSingle {
            if (BuildConfig.DEBUG) {
                Log.e(
                    "ERROR",
                    "${formatter.format(Date())}-----------------------------write start------------------------------------>\n"
                )
                Log.e("ERROR", msg ?: "-------emptyMsg-------")
                Log.e(
                    "ERROR", "\n-----------------------------write end------------------------------------>\n"
                )
            }
            // A failed write closes and drops the cached writer, so the next call opens a fresh
            // one.
            try {
                // The time and the message are written with no separator between them, then
                // flushed so each entry reaches the file at once.
                getWritter().write(formatter.format(Date()))
                getWritter().write((msg ?: "-------emptyMsg-------") + "\n")
                getWritter().flush()
            } catch (e: Exception) {
                try {
                    writter?.close()
                    writter = null
                } catch (e: Exception) {
                }
            }
        }
    }

    @Throws(FileNotFoundException::class, UnsupportedEncodingException::class)
    private fun getWritter(): OutputStreamWriter {
        // Returns the cached writer if present; otherwise opens the day's file under the object
        // lock and caches it.
        val tmp = writter
        if (tmp != null) {
            return tmp
        }
        // FileOutputStream in append mode keeps earlier entries of the day when the file is
        // opened again.
        val tmp1 = synchronized(this) {
            OutputStreamWriter(
                FileOutputStream(f, true), "UTF-8"
            ).also { writter = it }
        }
        return tmp1
    }

    fun log(t: Throwable?) {
        if (null == t) {
            return
        }
        Util.Schedulers.runOnSingle {
            if (BuildConfig.DEBUG) {
                t.printStackTrace()
            }
            // Routes the stack trace text through log(msg), which schedules its own write and
            // skips empty text.
            log(Log.getStackTraceString(t))
        }
    }
}
