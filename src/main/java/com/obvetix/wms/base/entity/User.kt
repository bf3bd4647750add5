/*
 * Holds a session token together with a code and two message fields.
 */
package com.obvetix.wms.base.entity

class User {
    var data: SessionBean? = null
    var message: String? = null
    var msg:String?=null
    var code: String = "0"

    class SessionBean {
        var token: String? = null
    }

    /**
     * Returns msg, or message when msg is null or empty.
     */
    fun msg(): String? {
        return if (msg.isNullOrEmpty()) {
            message
        } else msg
    }

}
