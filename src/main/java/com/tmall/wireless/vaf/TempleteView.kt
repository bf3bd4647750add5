/*
 * Declares a view contract whose load accepts any object.
 */
package com.tmall.wireless.vaf

interface TempleteView{
    fun load(field: Any)
}
