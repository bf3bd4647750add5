/*
 * Shared Jackson setup for turning maps into typed objects and loosely parsing JSON text into
 * maps. Both helpers return null or an empty map instead of failing on absent input.
 */
package com.obvetix.wms.base.json

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.Collections

object JSON {
    /**
     * Built on first use; unknown JSON fields are ignored when reading, and null properties are
     * left out when writing.
     */
    val objectMapper: ObjectMapper by lazy {
        jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
    }

    /**
     * Converts by writing the map to a JSON string and reading it back as clz; a null map gives
     * null.
     */
    fun <T> map2Bean(map: Map<Any, Any>?, clz: Class<*>): T? {
        if (null == map) {
            return null
        }
        return objectMapper.readValue(objectMapper.writeValueAsString(map), clz) as? T
    }

    fun mapOf(string: String?): Map<String, Any?> {
        if (null == string || string.isEmpty()) {
            return Collections.emptyMap()
        }
        // Single quotes are accepted by turning them into double quotes before parsing
        @Suppress("UNCHECKED_CAST")
        return try {
            objectMapper.readValue(string.replace("\'", "\""), Map::class.java) as Map<String, Any?>
        } catch (e: Exception) {
            Collections.emptyMap()
        }
    }
}
