/*
 * Shared response status fields, which BaseEntityEnst extends to carry a payload.
 */
package com.obvetix.wms.saas.entity

open class BaseEntity {
    var code: Int = 0
    var boolean: Boolean = false
    var msg: String? = ""
    var message: String? = ""

    /**
     * Falls back to message when msg is null or empty.
     */
    fun _msg(): String? {
        return if (msg == null || msg!!.isEmpty()) {
            message
        } else msg
    }

    /**
     * Any nonzero code counts as an error; the default 0 means success.
     */
    fun error(): Boolean {
        return code != 0
    }
}
