/*
 * Turns a script string into commands. The text is split on semicolons, and each trimmed,
 * non-empty piece becomes one ExecuteAble, kept in source order. Exact no-argument calls are
 * matched first. The rest are chosen by their leading name in just, and unknown text becomes
 * Nothing.
 */
package com.obvetix.wms.base

object ExecuteFactory {

    fun with(cmd:String,f:BaseF) :List<ExecuteAble>{
        val  l = ArrayList<ExecuteAble>()
        // For example "clear(); nextPage()" gives Clear then NextPage, and an empty piece from a
        // trailing or doubled semicolon is skipped.
        cmd.split(";").forEach {
            val it=it.trim()
            if(it.isNotEmpty()) l.add(when(it){
                "closeAll()"  ->CloseAll(f)
                "nextPage()"  ->NextPage(f)
                "clear()"  ->Clear(f)
                "close()" ->Close(f)
                else ->just(it,f)
            })
        }
        return  l
    }

    /**
     * Returns the first prefix match in this order, so each command still yields exactly one
     * entry.
     */
    fun just(cmd:String,f:BaseF):ExecuteAble = when{
            cmd.startsWith("showPage(") ->ShowPage(cmd,f)
            cmd.startsWith("close(") ->_Close(cmd,f)
            cmd.startsWith("closeTo(") ->CloseTo(cmd,f)
            cmd.startsWith("request(") ->Request(cmd,f)
            cmd.startsWith("setValue(") ->SetValue(cmd,f)
            cmd.startsWith("getValue(") ->GetValue(cmd,f)
            cmd.startsWith("setAllValue(") ->SetAllValue(cmd,f)
            cmd.startsWith("setParam(") ->SetParam(cmd,f)
            cmd.startsWith("getParam(") ->GetPamara(cmd,f)
            cmd.startsWith("setAllParam(") ->SetAllPamara(cmd,f)
            cmd.startsWith("removeParam(") ->RemoveParam(cmd,f)
            cmd.startsWith("setMapParamValue(") ->SetMapParamValue(cmd,f)
            cmd.startsWith("getMapParamValue(") ->GetMapParamValue(cmd,f)
            cmd.startsWith("removeMapParamValue(") ->RemoveMapParamValue(cmd,f)
            cmd.startsWith("addListParamValue(") ->AddListParamValue(cmd,f)
            // The "(" in each prefix keeps "removeListParamValue(" from matching
            // "removeListParamValueAt(" and the reverse.
            cmd.startsWith("removeListParamValue(") ->RemoveListParamValue(cmd,f)
            cmd.startsWith("removeListParamValueAt(") ->RemoveListParamValueAt(cmd,f)
            cmd.startsWith("nextItem(") ->NextItem(cmd,f)
            cmd.startsWith("previousItem(") ->PreviousItem(cmd,f)
            cmd.startsWith("firstItem(") ->FirstItem(cmd,f)
            cmd.startsWith("lastItem(") ->LastItem(cmd,f)
            cmd.startsWith("bindGridText(") ->BindGridText(cmd,f)
            cmd.startsWith("setSelectStore(") ->SetSelectStore(cmd,f)
            cmd.startsWith("showMsg(") ->ShowMsg(cmd,f)
            cmd.startsWith("setFocus(") ->SetFocus(cmd,f)
            cmd.startsWith("showSelectltem(") ->ShowSelectltem(cmd,f)
            else ->Nothing(cmd,f)
        }

}
