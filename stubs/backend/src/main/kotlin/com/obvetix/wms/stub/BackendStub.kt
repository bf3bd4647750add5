// Stand-in for the warehouse backend (not the real server): an HTTP server on the JDK that answers
// the app's API from an in-memory state seeded from seed.json.
package com.obvetix.wms.stub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher

val mapper = ObjectMapper()

/** A request the backend turns down: answered with HTTP 200 and an error envelope. */
class Refused(msg: String) : Exception(msg)

fun refuse(msg: String): Nothing = throw Refused(msg)

/**
 * Reply families the app parses. A: BaseEntity style, numeric code 0 = OK. B: data-class style,
 * code "0" = OK. Both carry success, msg and message, so JBaseEntity-style readers also work.
 */
class Route(val family: Char, val anonymous: Boolean, val handler: (Call) -> Any?)

fun a(handler: (Call) -> Any?) = Route('A', false, handler)
fun b(handler: (Call) -> Any?) = Route('B', false, handler)
fun anonymousA(handler: (Call) -> Any?) = Route('A', true, handler)
fun anonymousB(handler: (Call) -> Any?) = Route('B', true, handler)

fun envelope(family: Char, ok: Boolean, data: Any?, msg: String = "", code: Int = if (ok) 0 else 1): Map<String, Any?> =
    linkedMapOf(
        "code" to if (family == 'A') code else code.toString(),
        "success" to ok, "succ" to ok, "msg" to msg, "message" to msg, "data" to data
    )

/** One request as a handler sees it. */
class Call(
    val stub: BackendStub,
    val path: String,
    val query: Map<String, String>,
    val body: JsonNode,
    private val exchange: HttpExchange,
    val user: ObjectNode?
) {
    val state get() = stub.state
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    /** The language asked for (header lang, else x-locale), if the state knows it, else the first one. */
    val lang: String
        get() {
            val langs = state.rows("languages").mapNotNull { it.str("code") }
            val asked = header("lang") ?: header("x-locale")
            return langs.firstOrNull { it.equals(asked, true) } ?: langs.first()
        }
    /** Body `{value: x}`, or a bare string body. */
    val value: String get() = body.str("value") ?: if (body.isTextual) body.asText() else ""
    fun text(key: String): String? = body.str(key)
    /** Base URL this request came in on, for URLs handed back to the app. */
    val base: String get() = "http://" + (header("Host") ?: stub.hostPort) + "/"
    val warehouseId: String get() = user?.str("defaultWarehouse") ?: refuse("No warehouse chosen")
    fun tr(key: String): String = stub.translate(lang, key)
}

fun JsonNode?.str(key: String): String? = this?.get(key)?.takeUnless { it.isNull }?.asText()
fun JsonNode?.rows(key: String): List<ObjectNode> = (this?.get(key) as? ArrayNode)?.map { it as ObjectNode } ?: emptyList()
fun JsonNode.row(table: String, key: String, value: String?): ObjectNode? = rows(table).firstOrNull { it.str(key) == value }
fun obj(vararg pairs: Pair<String, Any?>): ObjectNode = mapper.valueToTree(linkedMapOf(*pairs))

/**
 * The stand-in server. [start] binds a loopback port (0 = any free one) and returns it; [state] is
 * the live data, which tests may read or change between requests.
 */
class BackendStub(private val port: Int = 0, seed: String = "/seed.json") {
    val state: ObjectNode = mapper.readTree(BackendStub::class.java.getResourceAsStream(seed)) as ObjectNode
    private val sessions = mutableMapOf<String, String>() // jwt -> username
    private val loginKeys = mutableSetOf<String>()
    private val rsa by lazy { KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair() }
    private var server: HttpServer? = null

    val hostPort: String
        get() = server!!.address.let { (if (':' in it.hostString) "[${it.hostString}]" else it.hostString) + ":" + it.port }
    /** The URL to give the app (Api.BASE and Api.AUTH). */
    val url: String get() = "http://$hostPort/"

    fun start(): Int {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { serve(it) }
            start()
        }
        return server!!.address.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun translate(lang: String, key: String): String {
        val all = state["translations"]
        return all[lang].str(key) ?: all.firstNotNullOfOrNull { it.str(key) } ?: key
    }

    fun newSession(username: String): String = UUID.randomUUID().toString().also { sessions[it] = username }
    fun endSession(jwt: String?) = sessions.remove(jwt)

    fun newLoginKey(): Map<String, String> {
        val key = UUID.randomUUID().toString()
        loginKeys += key
        return mapOf("loginKey" to key, "rsaPublicKey" to Base64.getEncoder().encodeToString(rsa.public.encoded))
    }

    /** The password as sent: plain, or with a loginKey, RSA (PKCS#1) encrypted with the public key and Base64 encoded. */
    fun password(sent: String?, loginKey: String?): String? {
        if (loginKey == null) return sent
        if (!loginKeys.remove(loginKey)) refuse("Login key expired, fetch a new one")
        return try {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, rsa.private) }
            String(cipher.doFinal(Base64.getDecoder().decode(sent ?: "")))
        } catch (e: Exception) {
            null
        }
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        val query = ex.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val (k, v) = (it.split("=", limit = 2) + "")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        } ?: emptyMap()
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body: JsonNode = if (raw.isBlank()) JsonNodeFactory.instance.objectNode()
        else try { mapper.readTree(raw) } catch (e: Exception) { JsonNodeFactory.instance.textNode(raw) }
        var status = 200
        val reply: Any? = synchronized(state) {
            val route = routes[path]
            val user = sessions[ex.requestHeaders.getFirst("jwt")]?.let { state.row("users", "username", it) }
            when {
                route == null -> { status = 404; envelope('A', false, null, "No such endpoint: $path", 404) }
                !route.anonymous && user == null -> {
                    status = 401
                    envelope('A', false, null, translate(ex.requestHeaders.getFirst("lang") ?: "", "RF__401_ERROR"), 401)
                }
                else -> try {
                    val data = route.handler(Call(this, path, query, body, ex, user))
                    if (data is ByteArray) data else envelope(route.family, true, data)
                } catch (e: Refused) {
                    envelope(route.family, false, null, e.message ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                    status = 500
                    envelope('A', false, null, e.toString(), 500)
                }
            }
        }
        val bytes = if (reply is ByteArray) reply else mapper.writeValueAsBytes(reply)
        ex.responseHeaders.add("Content-Type", if (reply is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** Starts the stand-in on the port of -Dstub.port (or env STUB_PORT), default 8089, on the loopback address. */
fun main() {
    val port = (System.getProperty("stub.port") ?: System.getenv("STUB_PORT") ?: "8089").toInt()
    val stub = BackendStub(port)
    stub.start()
    println("Backend stand-in listening on ${stub.url} (enter this as the server URL in the app)")
}
