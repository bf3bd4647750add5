/*
 * Turns a raw response string into the type bound to T by a concrete subclass, then hands it to
 * that subclass. The constructor reads T from the generic superclass once. doParse either keeps
 * the text (for String) or calls parse, runs the pretreatment hook and stores the result, which
 * entity() returns afterwards. parse relies on typeOf, which resolves a plain class or a Jackson
 * list type and caches both in maps shared by every Callback.
 */
package com.obvetix.wms.base.net

import android.os.Build
import com.fasterxml.jackson.databind.JavaType
import com.obvetix.wms.base.json.JSON
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class Callback<T> {
    private var entity: Any? = null
    private val type: Type

    /**
     * T is read from the direct superclass. A subclass that extends Callback without a type
     * argument has a plain Class superclass and fails here.
     */
    init {
        val superclass = javaClass.genericSuperclass
        if (superclass is Class<*>) { // sanity check, should never happen
            throw AssertionError("Missing type parameter...")
        }
        val parameterized = superclass as ParameterizedType
        type = parameterized.actualTypeArguments[0]
    }

    fun doParse(responseMsg: String): Any? {
        // A String target skips Jackson, so the stored entity is the unmodified response text.
        if (type.toString() == "class java.lang.String") {
            this.entity = responseMsg
        } else {
            this.entity = parse(responseMsg)
        }
        // The hook runs before doParse returns, so it sees the parsed entity first.
        pretreatment(this.entity as T, responseMsg)
        return this.entity
    }

    open fun pretreatment(t: T, responseMsg: String) {}

    abstract fun onFailed(msg: String)


    abstract fun onComplete(t: T?, responseMsg: String)

    fun doOnComplete(any: Any?, reponse: String) {
        onComplete(any as T?, reponse)
    }

    /**
     * Passes either a Class or a JavaType to Jackson, depending on what typeOf returned. The
     * result is cast to T without a check.
     */
    open fun parse(reponse: String): T? {
        val javaType = typeOf(type)
        return if (javaType is Class<*>) {
            JSON.objectMapper.readValue(reponse, javaType)
        } else {
            JSON.objectMapper.readValue(reponse, javaType as JavaType)
        } as T?
    }

    fun entity(): Any? {
        return entity
    }

    companion object {
        /**
         * Keyed by the type string, these caches live in the companion object, so all Callback
         * instances share them.
         */
        val clzCache by lazy { mutableMapOf<String, Class<*>>() }
        val javaTypeCache by lazy { mutableMapOf<String, JavaType>() }
        fun typeOf(type: Type): Any {
            // typeName is used from API 28 on; older devices fall back to toString, and the
            // parsing below must cope with both formats.
            val typeString = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                type.typeName
            } else {
                type.toString()
            }
            // List types become a Jackson collection type built from the element class.
            if (typeString.startsWith("java.util.List")) {
                val cached = javaTypeCache[typeString]
                if (cached != null) {
                    return cached
                }
                // strip the list prefix and the closing '>' to get the element class name
                var realTypeString = typeString.substring(25)

                // Drops the trailing '>' so that only the element class name is left.
                realTypeString = realTypeString.substring(0, realTypeString.length - 1)
                var clz = clzCache[realTypeString]
                if (clz == null) {
                    clz = Class.forName(realTypeString)
                    clzCache[realTypeString] = clz
                }
                val typeFactory = JSON.objectMapper.typeFactory
                val javaType = typeFactory.constructCollectionType(List::class.java, clz)
                javaTypeCache[typeString] = javaType
                return javaType
            } else {
                var clz = clzCache[typeString]
                if (clz == null) {
                    // A Class's toString has the form "class a.b.C", so the 6-character "class "
                    // prefix is removed before the lookup. The cache key stays the untrimmed
                    // string.
                    val className = if (typeString.startsWith("class ")) {
                        typeString.substring(6)
                    } else {
                        typeString
                    }
                    clz = Class.forName(className)
                    clzCache[typeString] = clz
                }
                return clz
            }

        }
    }
}
