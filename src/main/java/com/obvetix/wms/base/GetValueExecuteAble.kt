/*
 * Base for commands whose argument may be a constant, the page data, one data field or a nested
 * getValue, getMapParamValue or getParam command. getValue resolves the argument and passes the
 * result to a callback rather than returning it.
 */
package com.obvetix.wms.base

import com.obvetix.wms.saas.base.util.Util

abstract class GetValueExecuteAble(cmd: String, f: BaseF) : ExecuteAble(cmd, f) {

    //    getValue(value)
    //    getMapParamValue(value)
    //    getParam(key)
    @Throws(Exception::class)
    fun getValue(dat: TmpDat, _value: String, func: (Any?) -> Unit) {
        val value = _value.trim()
        when {
            isText(value) -> //目标为常量
                func(idOf(value))
            value == "data" -> //目标为data
                func(dat.data())
            value.startsWith("data.") -> { //目标为data对像内字段
                // Only the second dot segment is used, so data.a.b reads field a.
                val _k = value.split(".")[1].trim()
                func(dat._data(_k))
            }
            value.startsWith("getValue(") || value.startsWith("getMapParamValue(") || value.startsWith("getParam(") -> {
                val z = ExecuteFactory.with(value, f)[0]
                z.execute(dat, { func(it) }, Util.Func.NOTHING)
                return
            }
            else -> //其他一律当常量处理
                func(value)
        }
    }


}
