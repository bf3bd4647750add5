/*
 * Appends time-stamped entries to a log file in a per-day folder under "log", reads that file
 * back, and deletes old day folders. Both log overloads queue their work with runOnSingle and
 * share one lazily opened writer. A failed write closes and clears the writer, so the next
 * getWritter call reopens the file. Opening the object runs init, which prunes folders in the
 * background, and read loads the file on an IO scheduler and hands the lines back on the UI
 * scheduler.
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
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

@SuppressLint("SimpleDateFormat")
object RequestLogger {

    /**
     * The folder date is computed once per process, so every entry goes to the day on which the
     * object was first used.
     */
    val current:String by lazy {
        val timeMillis = System.currentTimeMillis()
        val format = SimpleDateFormat("yyyyMMdd")
        format.format(Date(timeMillis))
    }

    val formatter by lazy { SimpleDateFormat("HH:mm:ss") }


    @JvmField
    var writter:OutputStreamWriter?=null

    val f by lazy { return@lazy Files.file("log${File.separator}${current}", "requestLog")}

    fun read(func:(List<String>) ->Unit){

        Util.Schedulers.runOnIO {
            try {
                val bufferedReader = BufferedReader(InputStreamReader(FileInputStream(f)))

                val l = ArrayList<String>()
                while (true) {
                    // Blank lines are dropped; a tab-led line loses every tab, so "\tat A\tB"
                    // becomes "at AB".
                    val str = bufferedReader.readLine() ?: break

                    if (str.isNotEmpty()){
                        val s = if (str.startsWith("\t")) {
                            str.replace("\t", "")
                        } else str
                        l.add(s)
                    }
                }

                Util.Schedulers.runOnUI { func(l) }
            }catch (e:Exception){
                // On any failure the callback still runs, with a one-item list holding the
                // exception message.
                Util.Schedulers.runOnUI { func(listOf(e.message?:e.localizedMessage)) }
            }
        }
    }

    fun getWritter():OutputStreamWriter{
        
        // The first call opens the file; later calls reuse the stored writer until a failed log
        // clears it.
        return writter ?: synchronized(this){
            // FileOutputStream in append mode keeps the day's earlier entries when the file is
            // reopened after a write failure.
            OutputStreamWriter(FileOutputStream(f, true),"UTF-8").also {
                writter = it
            }
        }
    }

    fun log(msg : String?){
        if (msg.isNullOrEmpty()) return

        Util.Schedulers.runOnSingle {

            if (BuildConfig.DEBUG){

                Log.e("ERROR","${formatter.format(Date())}-----------------------------write start------------------------------------>\n")
                Log.e("ERROR",msg ?: "-------emptyMsg-------")
                Log.e("ERROR","\n-----------------------------write end------------------------------------>\n")
            }
            try {
                getWritter().write(formatter.format(Date()))
                getWritter().write(" :  $msg\n")
                getWritter().flush()
            }catch (e:Exception){
                try {
                    writter?.close()
                    writter = null
                } catch (e: Exception) {
                }
            }
        }
    }

    fun log(t :Throwable?) {

        if (t == null) return

        // The trace text is posted again through log(String), so it is written only after this
        // block runs.
        Util.Schedulers.runOnSingle {
            if (BuildConfig.DEBUG){
                t.printStackTrace()
            }

            log(Log.getStackTraceString(t))
        }
    }

    init {
        // Remove daily log directories older than the configured retention period
        Util.Schedulers.runOnIO {
            val today = System.currentTimeMillis()
            val format = SimpleDateFormat("yyyyMMdd")

            Files.path("log").listFiles()?.forEach {

                try {

                    // Names that are not yyyyMMdd make parse throw, and that folder is skipped.
                    format.parse(it.name)?.let{ date ->

                        var diff = Math.abs(today - date.time)/(24*60*60*1000)

                        // Whole days are truncated: a folder 3.9 days old counts as 3. The test is
                        // strict, so a folder exactly at the limit is kept.
                        if (diff > Constant.Config.log_retention_time){
                            it.deleteRecursively()
                        }
                    }

                }catch (e:Exception){
                    if (BuildConfig.DEBUG){
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
