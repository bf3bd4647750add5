/*
 * Contract for parsers that take a value through with, then build a JSONObject.
 */
package com.obvetix.wms.base.json

import org.json.JSONObject

interface IJsonParser {
    fun with(dat: Any?)
    fun parser(): JSONObject
}
