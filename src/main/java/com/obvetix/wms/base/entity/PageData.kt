package com.obvetix.wms.base.entity

/**
 * identifier defaults to the creation time in milliseconds, so each instance made without one gets
 * a fresh value.
 */
data class PageData(
    val clz: String?,
    val id: String?,
    val structure: String?,
    var compiled: ByteArray?,
    val identifier: String = System.currentTimeMillis().toString(),
    val onLoad: String?,
) {
    /** Drops the compiled template when recompile is set, so the next showing compiles the structure afresh. */
    fun clear(recompile: Boolean) {
        if (recompile) compiled = null
    }
}
