/*
 * Declares one yes-or-no check that implementers run against a string id.
 */
package com.obvetix.wms.base.I

interface Interceptor {
    fun intercept(id: String): Boolean
}
