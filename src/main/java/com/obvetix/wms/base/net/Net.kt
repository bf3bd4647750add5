/*
 * Gives out a new GetApi or PostApi on each call, so builder state never carries over between
 * requests.
 */
package com.obvetix.wms.base.net

object Net {
    fun get() = GetApi()

    fun post() = PostApi()
}
