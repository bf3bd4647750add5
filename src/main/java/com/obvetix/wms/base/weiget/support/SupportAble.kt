/*
 * Maps a conventions string to a predicate taking channel, page, name, value and src.
 */
package com.obvetix.wms.base.weiget.support

interface SupportAble {
    fun support(conventions: String): (channel:String, page:String,
                                       name:String, value:Any, src:String?)->Boolean
}
