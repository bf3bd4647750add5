/*
 * Runs Net against a local HttpServer on a free loopback port. It checks what goes over the wire
 * and how replies reach the callback. Each request's headers and body are recorded in seen, and
 * the path picks the reply: /ok answers code 0 with data, /denied answers code "9999", and any
 * other path answers HTTP 500. Callbacks arrive on the main looper, so await idles it in a loop
 * until a value appears or ten seconds pass.
 */
package com.obvetix.wms.base.net

import android.os.Looper
import com.obvetix.wms.base.BaseActivity
import com.obvetix.wms.base.Translate
import com.obvetix.wms.base.bus.GlobalBus
import com.obvetix.wms.base.bus.Observer
import com.obvetix.wms.base.entity.StringEntity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetEngineTest {
    private lateinit var server: HttpServer
    private val seen = mutableMapOf<String, String?>()

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is read back from server.address to build
        // Api.BASE.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            for (h in listOf("jwt", "lang", "x-locale", "x-rf-nav", "x-rf-action")) seen[h] = ex.requestHeaders.getFirst(h)
            seen["body"] = ex.requestBody.readBytes().decodeToString()
            val (status, reply) = when (ex.requestURI.path) {
                "/ok" -> 200 to """{"code":0,"data":"v"}"""
                "/denied" -> 200 to """{"code":"9999"}"""
                else -> 500 to "boom"
            }
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        Api.BASE = "http://127.0.0.1:${server.address.port}/"
    }

    @After
    fun stop() {
        server.stop(0)
        // Resets the shared static state so later tests start with no base URL and no navigation
        // header.
        Api.BASE = ""
        Api.withNav(null)
    }

    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns as soon as the probe gives a non-null value; a callback that never fires
            // ends in an AssertionError after ten seconds.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    private class Result : Callback<StringEntity>() {
        var entity: StringEntity? = null
        var failed: String? = null
        override fun onComplete(t: StringEntity?, responseMsg: String) {
            entity = t
        }

        override fun onFailed(msg: String) {
            failed = msg
        }
    }

    @Test
    fun postSendsHeadersAndParsesTheReply() {
        BaseActivity.jwt = "token-1"
        Api.withNav("nav-1")
        val r = Result()
        Net.post().url("ok").withAction("act-1").loadPamara("k", "v").execute(r)

        // A numeric code 0 still reaches onComplete with data parsed as "v", and onFailed is not
        // called.
        assertEquals("v", await { r.entity }.data)
        assertNull(r.failed)
        // The jwt, navigation and action set on the client come back as headers. The language goes
        // out as both lang and x-locale. The loadPamara pairs travel as a JSON object body.
        assertEquals("token-1", seen["jwt"])
        assertEquals(Translate.lang(), seen["lang"])
        assertEquals(Translate.lang(), seen["x-locale"])
        assertEquals("nav-1", seen["x-rf-nav"])
        assertEquals("act-1", seen["x-rf-action"])
        assertEquals("""{"k":"v"}""", seen["body"])
    }

    @Test
    fun errorReplyGoesToOnFailed() {
        val r = Result()
        Net.post().url("broken").execute(r)

        // HTTP 500 goes to onFailed with a message ending in the status code, and entity stays
        // null.
        assertTrue(await { r.failed }.endsWith("500"))
        assertNull(r.entity)
    }

    @Test
    fun refusedActionIsPublished() {
        var event: String? = null
        val observer = object : Observer {
            override fun onEvent(event1: String, from: Any, value: String?) {
                event = value
            }
        }
        GlobalBus.register(GlobalBus.EVENT_9999, observer)
        val r = Result()
        Net.post().url("denied").withAction("act-2").execute(r)

        // A "9999" reply publishes the request's action on GlobalBus.EVENT_9999 instead of
        // delivering an entity.
        assertEquals("act-2", await { event })
        assertNull(r.entity)
        GlobalBus.unRegister(GlobalBus.EVENT_9999, observer)
    }
}
