/*
 * Builds a POST request with a JSON body taken from one of three sources. A set object wins, then
 * a non-empty raw string, and otherwise the collected parameter map is used. Map values go through
 * formatIfBigDecimal, so BigDecimals are sent as their display() text. The single-entry setters
 * drop null values.
 */
package com.obvetix.wms.base.net

import com.fasterxml.jackson.core.JsonProcessingException
import com.obvetix.wms.base.display
import com.obvetix.wms.base.json.JSON
import com.obvetix.wms.base.logger.RequestLogger
import java.math.BigDecimal
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody

class PostApi : Api<PostApi>() {
    private val map: MutableMap<String, Any?> by lazy { mutableMapOf<String, Any?>() }
    private var any: Any? = null
    private var pamaras: String? = null

    fun loadPamara(k: String, v: Any?): PostApi {
        if (v == null) return this
        map.put(k, formatIfBigDecimal(v))
        return this
    }
    /**
     * Unlike the Any overload, this one stores the string without formatting.
     */
    fun value(value: String): PostApi {
        map.put("value", value)
        return this
    }
    fun value(value: Any): PostApi {
        map.put("value", formatIfBigDecimal(value))
        return this
    }

    fun loadPamaras(map: Map<String, Any?>): PostApi {
        map.forEach { (k: String, v: Any?) ->
            if (v != null) {
                this.map.put(k, formatIfBigDecimal(v))
            }
        }
        return this
    }

    /**
     * The callback fills the map; afterwards every value, including nulls added there, is
     * rewritten with BigDecimal formatting.
     */
    fun loadPamaras(func: (map: MutableMap<String, Any?>) -> Unit): PostApi {
        func.invoke(map)
        val newMap: MutableMap<String, Any?> = mutableMapOf()
        map.forEach { (k: String, v: Any?) ->
            newMap[k] = formatIfBigDecimal(v)
        }

        // putAll only overwrites keys the callback already added, so nulls placed by the callback
        // stay in the map.
        map.putAll(newMap)
        return this
    }


    fun `object`(any: Any?): PostApi {
        // A null argument leaves any earlier object in place.
        if (any != null) this.any = any
        return this
    }

    private fun formatIfBigDecimal(any: Any?): Any? {
        if (any == null) return null
        if (any is BigDecimal) return any.display()
        return any
    }

    fun string(str: String): PostApi {
        pamaras = str
        return this
    }

    @Throws(JsonProcessingException::class)
    override fun loadRequest(): Request {
        // For example, string("") with the map {a=1} falls through to the map and sends {"a":1}. A
        // set object would override both.
        val pamaras: String = this.any?.let {
            JSON.objectMapper.writeValueAsString(it)
        }
            ?: this.pamaras?.let {
                if (it.isEmpty())
                    JSON.objectMapper.writeValueAsString(map)
                else
                    it
            }
            ?: JSON.objectMapper.writeValueAsString(map)

        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), pamaras)

        val url = url()

        val logger = RequestLogger
        logger.log(url)
        logger.log(pamaras)

        return if (url.startsWith("http")) {
            requestBuilder
                .url(url)
                .method("POST", body)
                .build()
        } else {
            requestBuilder
                .url(Api.BASE + url)
                .method("POST", body)
                .build()
        }

    }
}
