/*
 * Runs requests off the UI thread. addTask hands the Api to the IO scheduler, and run fills its
 * headers, sends it with retries and logs the reply. run then sorts the reply by HTTP status and
 * by the body's code field. Each outcome ends on the UI thread with doAfter: true for cancel,
 * refusal or failure, and false only after doOnComplete. A 401 clears the token and replaces the
 * open screens with the login screen.
 */
package com.obvetix.wms.base.net

import android.content.Intent
import com.fasterxml.jackson.core.JsonProcessingException
import com.obvetix.wms.base.App
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.BaseActivityActivitys
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.logger.RequestLogger
import com.obvetix.wms.constant.Constant
import com.obvetix.wms.saas.base.Files
import com.obvetix.wms.saas.base.util.Util
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Runs the requests built by Net off the UI thread and hands the parsed reply to the callback on
 * the UI thread.
 */
object NetEngine {

    private const val LOGIN = "com.obvetix.wms.saas.login.LoginActivity"

    /**
     * Built on first use and shared by every request and download.
     */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun addTask(api: Api<*>) {
        Util.Schedulers.runOnIO { run(api) }
    }

    private fun run(api: Api<*>) {
        if (api.cancled()) {
            Util.Schedulers.runOnUI { api.doAfter(true) }
            return
        }
        try {
            api.loadHeadPamaras()
            val request = api.loadRequest()
            // The body is read inside use, so the response is closed before the reply is handled.
            // A missing body counts as empty.
            val (status, body) = execute(request, api.repeatCount).use { it.code to (it.body?.string() ?: "") }
            RequestLogger.log("$status ${request.url}\n$body")
            val code = codeOf(body)
            when {
                // A 401 is recognised from either the HTTP status or a "401" code in the JSON
                // body, so it is checked before the status range.
                status == 401 || code == "401" -> Util.Schedulers.runOnUI {
                    api.doAfter(true)
                    toLogin()
                }
                status !in 200..299 -> fail(api, Translate.translate(Constant.TrasnKey.RF_UN_KNOWN_ERROR) + " : " + status)
                // The server refuses the module ("9999") or the action of the request: the
                // screens react to the event, the request ends as failed.
                code == "9999" -> {
                    GlobalBus.publish(GlobalBus.EVENT_9999, request.header("x-rf-action") ?: "9999")
                    Util.Schedulers.runOnUI { api.doAfter(true) }
                }
                else -> {
                    // Parsing runs on the IO thread. Cancellation is checked again on the UI
                    // thread because the request may have been cancelled while the reply was
                    // parsed.
                    val entity = api.callback.doParse(body)
                    Util.Schedulers.runOnUI {
                        if (api.cancled()) {
                            api.doAfter(true)
                        } else {
                            api.callback.doOnComplete(entity, body)
                            api.doAfter(false)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            RequestLogger.log(e)
            // Jackson's JsonProcessingException extends IOException, so it is excluded here: a
            // reply that cannot be parsed reports an unknown error, not a lost network.
            fail(api, if (e is IOException && e !is JsonProcessingException) Translate.translate(Constant.TrasnKey.RF_THE_NETWORK_IS_UNAVAILABLE)
            else Translate.translate(Constant.TrasnKey.RF_UN_KNOWN_ERROR) + " : " + (e.message ?: e.javaClass.simpleName))
        }
    }

    private fun fail(api: Api<*>, msg: String) {
        Util.Schedulers.runOnUI {
            api.callback.onFailed(msg)
            api.doAfter(true)
        }
    }

    /**
     * Retries a failed connection repeatCount more times; -1 means no retry.
     */
    @Throws(IOException::class)
    private fun execute(request: Request, repeatCount: Int): Response {
        // With repeatCount 2 a call is tried up to three times: left goes 2, 1, 0 and the third
        // failure is thrown. Both 0 and -1 allow a single try. Only IOExceptions are retried,
        // never an HTTP error status.
        var left = repeatCount
        while (true) {
            try {
                return client.newCall(request).execute()
            } catch (e: IOException) {
                if (left-- <= 0) throw e
            }
        }
    }

    private fun codeOf(body: String): String? {
        return try {
            // Yields null for a body that is not a JSON object or has no code. A numeric code is
            // turned into its text, so 401 and "401" match alike.
            JSONObject(body).opt("code")?.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The login is no longer valid: the token goes, every screen closes, the login screen opens.
     */
    private fun toLogin() {
        BaseActivity.jwt = null
        Util.Toast.show(Translate.translate(Constant.TrasnKey.RF__401_ERROR))
        synchronized(BaseActivityActivitys) {
            BaseActivityActivitys.forEach { it.get()?.finish() }
        }
        val app = App.instance()
        // The login screen is started from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK, and is named by its class name.
        app.startActivity(Intent().setClassName(app, LOGIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * GETs the absolute url of api into a file under "download"; the caller has loaded the headers.
     */
    fun download(api: GetApi, callback: Callback<File>) {
        Util.Schedulers.runOnIO {
            try {
                val request = api.loadRequest()
                // The file is named after the last non-empty path segment, for example
                // "report.pdf" from /files/report.pdf/, and is "download" when there is none.
                val name = request.url.pathSegments.lastOrNull { it.isNotEmpty() } ?: "download"
                val file = Files.newFile("download", name)
                execute(request, api.repeatCount).use { response ->
                    if (!response.isSuccessful) throw IOException("${response.code} ${request.url}")
                    response.body?.byteStream()?.use { input ->
                        file.outputStream().use { input.copyTo(it) }
                    }
                }
                Util.Schedulers.runOnUI { callback.doOnComplete(file, "") }
            } catch (e: Exception) {
                RequestLogger.log(e)
                Util.Schedulers.runOnUI {
                    callback.onFailed(e.message ?: Translate.translate(Constant.TrasnKey.RF_THE_NETWORK_IS_UNAVAILABLE))
                }
            }
        }
    }
}
